/*
 * Runs the app's main screen. A RadioGroup of four tabs drives switchFragment, which takes one
 * cached fragment instance per tab class and hides or shows it in a single container, so tab
 * fragments keep their state. Around that it handles a marketing campaign whose queried state
 * controls a floating red-packet icon and delayed dialogs, and a coupon dialog shown only right
 * after registration. It also requests runtime permissions each time the activity becomes visible
 * after a stop, and reacts to EventBus events asking for notification or other permissions.
 * Results of activities started here, or by fragments through fragmentActionListener, come back to
 * onActivityResult. currentIndex and currentFragment are the shared tab state, and pendingMaskView
 * carries a mask request from a bind result to the next switch to the current-data tab.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest.permission;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.managers.ancs.MTAncsManager;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.marketing.MTUserCoupon;
import com.wellevia.morethan.pay.helper.TFTMarketingActivityHelper;
import com.wellevia.morethan.pay.listeners.QueryCurrentActivityStatusListener;
import com.wellevia.morethan.services.BandMainService;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.ui.activities.pay.DiscountCouponActivity;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingRedPacketsMapActivity;
import com.wellevia.morethan.ui.dialogs.PermissionNotificationDialog;
import com.wellevia.morethan.ui.dialogs.SimpleCommonDialog;
import com.wellevia.morethan.ui.fragments.BaseFragment;
import com.wellevia.morethan.ui.fragments.TabCurrentFragment;
import com.wellevia.morethan.ui.fragments.TabDiscoveryFragment;
import com.wellevia.morethan.ui.fragments.TabMineFragment;
import com.wellevia.morethan.ui.fragments.TabServiceFragment;
import com.wellevia.morethan.ui.widgets.MaskView;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.MessageUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.wellevia.morethan.utils.notification.NotificationBindUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.Request;

/*
 * 主界面
 */
public class HealthMainActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult; REQUEST_ACTIVITY_CHECK_OTHER_APP has no case
     * there, so its results fall through to the default branch and go to super.
     */
    public static final int REQUEST_ACTIVITY_BIND=1001;
    public static final int REQUEST_ACTIVITY_EDIT_USER_INFO=1002;
    public static final int REQUEST_ACTIVITY_USER_SETTING=1003;
    public static final int REQUEST_ACTIVITY_DFU=1004;
    public static final int REQUEST_ACTIVITY_REQUEST_NOTIFICATION_PERMISSION=1005;
    public static final int REQUEST_ACTIVITY_CHECK_OTHER_APP =1006;

    /**
     * Tab indices passed to switchFragment and kept in currentIndex; they are not the radio button
     * view IDs, which tabCheckListener maps onto these values.
     */
    public static final int FRAGMENT_INDEX_CURRENT =1;//当日数据的fragment
    public static final int FRAGMENT_INDEX_DISCOVERY =2;//发现fragment
    public static final int FRAGMENT_INDEX_SERVICE =3;
    public static final int FRAGMENT_INDEX_MINE =4;//我的fragment


    /**
     * Starts at 0, which matches no tab, so the first switchFragment call is never skipped by its
     * same-index check.
     */
    private int currentIndex=0;
    private FragmentManager fragmentManager;
    /**
     * Keyed by fragment class name, so each tab class yields one instance that is reused on every
     * switch back to that tab; emptied by notifyFragmentsFinish.
     */
    private ArrayMap<String, BaseFragment> fragmentCache;
    /**
     * The fragment now shown; permission outcomes, activity results and the finish notice are
     * delivered to it through refreshFragment.
     */
    private BaseFragment currentFragment =null;
    private FrameLayout maskLayout;
    private MaskView maskView;
    private RadioGroup tabGroup;
    private LocationListener locationListener;
    private GpsStatus.Listener gpsStatusListener;
    private LocationManager locationManager;
    /**
     * Checked in onPause to decide whether removeLocationListeners runs.
     */
    private boolean locationListening;
    /**
     * Reset in onStop, so permissions are requested again after the activity has been fully
     * hidden, but not on a resume that follows only a pause, such as closing a dialog or the
     * permission prompt itself.
     */
    private boolean permissionsRequested=false;//标记是否已请求过权限
    private BandDataManager bandDataManager;
    private BraceletManager braceletManager;
    private String intentType;
    /**
     * Read from the launching intent; it gates the coupon query in checkUserCouponList and forces
     * the campaign dialog when the campaign is running.
     */
    private boolean isJustRegist;//是否是第一次注册账户
    /**
     * 所需权限
     */
    private final String[] requiredPermissions = new String[] {
            permission.READ_PHONE_STATE,
            permission.BLUETOOTH,
            permission.ACCESS_COARSE_LOCATION,
            permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Assigned in initData and used for campaign state and its service; onDestroy unbinds that
     * service.
     */
    private TFTMarketingActivityHelper marketingHelper;
    /**
     * Created with the no-argument constructor, so it is tied to the thread building the activity,
     * the main thread. It carries the delayed dialog and mask runnables and the refresh posted
     * from the bind sync thread; onDestroy removes everything still queued.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    /**
     * Holds the permission explanation dialog so at most one is shown; onResume and the
     * notification-permission result close it.
     */
    private PermissionNotificationDialog notificationDialog=null;

    /**
     * Given to each tab fragment in switchFragment so fragments start activities through this
     * activity and their results arrive in onActivityResult here.
     */
    private BaseFragment.FragmentActionListener fragmentActionListener=new BaseFragment.FragmentActionListener() {
        @Override
        public void onStartActivity(Intent intent, boolean isForResult) {
            if(intent!=null){
                if(isForResult){
                    // The request code comes from the intent's "request" int extra, or -1 when
                    // that extra is absent.
                    startActivityForResult(intent, intent.getIntExtra("request", -1));
                }else{
                    startActivity(intent);
                }

            }
        }

        @Override
        public void switchTab(int index) {
            // RadioGroup.check takes a view ID, so callers must pass a radio button ID, not a
            // FRAGMENT_INDEX value; the resulting check change reaches tabCheckListener, which
            // performs the switch.
            tabGroup.check(index);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.LogD(TAG, "onResume--->");
        // Request code 24 is not examined in onRequestPermissionsResult, which only looks at the
        // permission names returned.
        if(!permissionsRequested){
            /* request for the permisions needed */
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, requiredPermissions), 24);
            permissionsRequested=true;
        }
        // Any permission explanation dialog still open is closed when the activity comes back to
        // the foreground.
        if(notificationDialog!=null&&notificationDialog.isShowing()){
            notificationDialog.dismiss();
        }
        // The floating icon is refreshed only on the current-data tab, because switching to any
        // other tab hides it.
        if(currentIndex==FRAGMENT_INDEX_CURRENT){
            LogTool.LogD(TAG, "onResume---> showFloatingRedPacket");
            showFloatingRedPacket();
        }
        //Service的开启在OnResume的周期中
        boolean isServiceRunning = WelleviaUtil.isServiceRunning(BandMainService.class);
        LogTool.LogSaveNoLog(TAG, "BandMainService isServiceRunning Need Restart Service" + isServiceRunning);
        // The band service is started on every resume in which it is found not running.
        if (!isServiceRunning)
            startService(new Intent(HealthMainActivity.this, BandMainService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogTool.LogD(TAG, "onPause--->");
        // Listeners are removed only when the flag says they are active; removeLocationListeners
        // also checks its own conditions.
        if(locationListening){
            removeLocationListeners();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissions!=null){
            int len = permissions.length;
            for(int i=0;i<len;i++){
                LogTool.LogD(TAG, "onRequestPermissionsResult--->requestCode=" + requestCode + " per=" + permissions[i] + " grantRes=" + grantResults[i]);
                if(permissions[i].equals(permission.ACCESS_COARSE_LOCATION)&&currentFragment!=null){
                    if(grantResults.length==len){
                        Bundle bd = new Bundle();
                        bd.putInt("grant", grantResults[i]);
                        currentFragment.refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REQUEST_LOCATION_PERMISSION.ordinal(), bd));
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Clearing the flag before super makes the next onResume request permissions again.
        permissionsRequested=false;
        super.onStop();
    }

    /**
     * Only the shown fragment receives the finish message, and the cache is cleared only when such
     * a fragment exists.
     */
    private void notifyFragmentsFinish(){
        if(currentFragment !=null){
            currentFragment.refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_HEALTH_MAIN_ACTIVITY_FINISH.ordinal(), null));
            clearFragmentCache();
        }
    }

    @Override
    protected void onDestroy() {
        // Fragments are told first, then queued handler work is dropped and the EventBus
        // registration from initData is removed, so no runnable or event reaches the activity
        // after it is destroyed.
        notifyFragmentsFinish();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        marketingHelper.unBindService();
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initWindow() {

        //状态栏透明
        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initData() {
        LogTool.LogE_DEBUG(TAG, "TFTMarketingActivityHelper====> " + marketingHelper);
        // The launch extras decide whether the campaign dialog appears: "intent_type" equal to
        // "notify_red_packet", or "is_just_regist" true.
        Intent i = this.getIntent();
        if (i != null) {
            //启动来源类型
            intentType = i.getStringExtra("intent_type");
            isJustRegist = i.getBooleanExtra("is_just_regist", false);
        }
        braceletManager = BraceletManager.getManager();
        bandDataManager=BandDataManager.getManager();
        fragmentManager = getSupportFragmentManager();
        fragmentCache = new ArrayMap<>();
        marketingHelper = TFTMarketingActivityHelper.get(this);
        // The scheduled data sync starts only when a user token is cached, meaning someone is
        // logged in.
        if(!TextUtils.isEmpty(bandDataManager.getmCacheHandler().getUserCache().token)){
            DataSyncManager.getManager(getApplicationContext()).startSchedule();//已登录时启动定时任务
        }
        //注册消息事件
        EventBus.getDefault().register(this);
        //检查活动状态
        checkCurrentActivityStatus();
    }

    //检查活动状态
    private void checkCurrentActivityStatus(){
        // The listener receives an int state. With 1, the task service is started and bound
        // without touching the icon. With 0, the campaign is running: the icon is shown and
        // animated, and the dialogs follow. With -1, the campaign has ended. Any other value does
        // nothing.
        marketingHelper.queryCurrentActivityList(new QueryCurrentActivityStatusListener() {
            @Override
            public void onQueryCurrentActivtyStatus(int State) {
                LogTool.LogE_DEBUG(TAG, "onQueryCurrentActivtyStatus---> status=" + State);
                if(State==1){
                    marketingHelper.startWelleviaTaskService(HealthMainActivity.this);
                    marketingHelper.bindService();
                }else if(State==0){
                    //开始
                    if(marketingHelper.isFirstStartService || TextUtils.equals(intentType,"notify_red_packet") || isJustRegist){
                        //由通知栏点击过来，显示dailog
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 250 ms after the state arrives, and only on the first
                                // service start, a launch from the red-packet notification or a
                                // fresh registration; checkUserCouponList still does nothing
                                // unless isJustRegist is set.
                                showMarketingDialog();
                                checkUserCouponList();
                            }
                        },250);

                    }
                    floatingRedPacketView.setVisibility(View.VISIBLE);
                    playRedPacketAnimation();
                }else if(State==-1){
                    //结束活动
                    marketingHelper.setmActivityId(0);
                    // The activity id has just been set to 0, which showFloatingRedPacket reads as
                    // no campaign, so later resumes keep the icon hidden.
                    marketingHelper.stopService();
                    floatingRedPacketView.setVisibility(View.GONE);
                    // After the campaign ends, newly registered users can still get the coupon
                    // dialog.
                    checkUserCouponList();
                }
            }
        });
    }

    //显示闯关红包
    private void showFloatingRedPacket(){
        // An activity id of 0 means no running campaign; the view checks guard against calls made
        // before initUI assigns the icon.
        if(marketingHelper.getActivityId()!=0){
            //如果没有结束活动
            if(floatingRedPacketView!=null){
                //显示悬浮点
                floatingRedPacketView.setVisibility(View.VISIBLE);
                playRedPacketAnimation();
            }
        }else{
            //如果结束活动要隐藏
            if(floatingRedPacketView!=null){
                floatingRedPacketView.setVisibility(View.GONE);
            }
        }
    }

    //显示动画
    private void playRedPacketAnimation(){
        // Each axis scales 0 to 1.2 and back to 1 over the 650 ms duration set below, so the icon
        // pops in with a slight overshoot; playTogether keeps X and Y in step.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(floatingRedPacketView, "scaleX",0f,1.2f,1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(floatingRedPacketView, "scaleY",0f,1.2f,1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX,animatorY);
        animatorSet.setDuration(650);
        animatorSet.start();
    }


    private SimpleCommonDialog marketingDialog;
    private SimpleCommonDialog couponDialog;


    /**
     * Without braces, the if covers only the network call, so nothing is queried unless the user
     * has just registered; onError leaves the user without a dialog.
     */
    private void checkUserCouponList() {
        LogTool.LogSave(TAG, "mIsJustRegist =" + isJustRegist);
        if (isJustRegist)
        NetworkManager.getInstance().doQueryUserCouponList(new CommonCallback<MTUserCoupon>() {
                @Override
                public void onResponse(MTUserCoupon response) {
                    handleCouponList(response);
                }

                @Override
                public void onError(Request request, Exception e) {

                }
            // A result of 0 is taken as success, and getData is then used without a null check; an
            // empty or null coupon list ends here.
            public void handleCouponList(MTUserCoupon response) {
                    if (response.getResult() == 0) {
                        List<MTUserCoupon.Data.CouponData> dataList = response.getData().getCoupon_list();
                        if (dataList == null || dataList.isEmpty()) {
                            return;
                        } else {
                            for (int i = 0; i < dataList.size(); ++i) {
                                MTUserCoupon.Data.CouponData data = dataList.get(i);
                                // A coupon qualifies when its status is 0, its type is 1002 and it
                                // ends after now; end times are in seconds, so the current time is
                                // divided by 1000. For example, an end time of 5000 against
                                // 4,999,500 ms gives 4999 s, so that coupon qualifies.
                                if (data.getCoupon_status() == 0
                                        && data.getCoupon_type() == 1002
                                        && data.getEnd_time() > System.currentTimeMillis() / 1000) {
                                    // The dialog is built and filled only once, from the first
                                    // qualifying coupon; later matches and later calls show the
                                    // same dialog with that first coupon's text.
                                    if (couponDialog == null) {
                                        couponDialog = SimpleCommonDialog.create(HealthMainActivity.this, R.layout.dialog_buy_bracelet_ticket)
                                                .setShowAnimation(R.style.dialogWindowAnim).setGravity(Gravity.CENTER).setCancled(true, true);
                                        TextView tv_coupon_amount = (TextView) couponDialog.findViewById(R.id.tv_coupon_amount);
                                        TextView tv_coupon_expiry_date = (TextView) couponDialog.findViewById(R.id.tv_coupon_expiry_date);
                                        TextView tv_coupon_title = (TextView) couponDialog.findViewById(R.id.tv_coupon_title);
                                        TextView tv_coupon_content = (TextView) couponDialog.findViewById(R.id.tv_coupon_content);

                                        tv_coupon_amount.setText(data.getCoupon_amount());
                                        // Begin and end times are in seconds and multiplied by
                                        // 1000L for millisecond formatting; the long literal keeps
                                        // the product from overflowing int. For example, 1000 s
                                        // becomes 1,000,000 ms.
                                        String expiry_date = "有效期:\n"
                                                + new SimpleDateFormat("yyyy.MM.dd").format(data.getBegin_time() * 1000L) + "-"
                                                + new SimpleDateFormat("yyyy.MM.dd").format(data.getEnd_time() * 1000L);
                                        tv_coupon_expiry_date.setText(expiry_date);
                                        tv_coupon_title.setText(data.getCoupon_title());
                                        tv_coupon_content.setText(data.getCoupon_detail());

                                        couponDialog.findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                couponDialog.dismiss();
                                            }
                                        });

                                        couponDialog.findViewById(R.id.btn_check_ticket).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                couponDialog.dismiss();
                                                startActivity(new Intent(HealthMainActivity.this, DiscountCouponActivity.class));
                                            }

                                        });
                                    }
                                    couponDialog.show();
                                }
                            }
                        }
                    }

                }

        });
    }

    /**
     * Built lazily on the first call and reused afterwards, so the button listeners are attached
     * only once.
     */
    private void showMarketingDialog(){
        if(marketingDialog ==null){
            marketingDialog = SimpleCommonDialog.create(HealthMainActivity.this, R.layout.dialog_marketing_show)
                    .setShowAnimation(R.style.dialogWindowAnim).setGravity(Gravity.CENTER).setCancled(true,true);
            marketingDialog.findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marketingDialog.dismiss();
                }
            });

            marketingDialog.findViewById(R.id.btn_into_activity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the map screen opens, so it is no longer
                    // showing when the user comes back.
                    marketingDialog.dismiss();
                    Intent intent = new Intent(HealthMainActivity.this, TFTMarketingRedPacketsMapActivity.class);
                    startActivity(intent);
                }
            });
        }

        marketingDialog.show();
    }

    @Override
    protected void initUI() {
        tabGroup =(RadioGroup)findViewById(R.id.radioGrp_Sport_Tab);
        // The listener is set before the default check, so checking the current-data button
        // triggers switchFragment and adds the first fragment to the container.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        //默认为当前数据
        tabGroup.check(R.id.radioBtn_Sport_Tab_Current);
        maskLayout=(FrameLayout)findViewById(R.id.maskLayout);
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the mask hides it; onBackPressed also hides it before any exit
                // handling.
                maskLayout.setVisibility(View.GONE);
            }
        });
        // Created here, but placed in maskLayout only by setMaskViewPiercePosition.
        maskView = new MaskView(this);
        floatingRedPacketView = (ImageView)findViewById(R.id.img_red_packet_floating);
        floatingRedPacketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthMainActivity.this, TFTMarketingRedPacketsMapActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Set by a successful bind result while another tab is shown; the next switch to the
     * current-data tab shows the mask and clears the flag.
     */
    private boolean pendingMaskView=false;
    private RadioGroup.OnCheckedChangeListener tabCheckListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int btnID) {
            // View IDs not listed here are ignored, leaving the shown fragment unchanged.
            switch (btnID){
                case R.id.radioBtn_Sport_Tab_Current:
                    switchFragment(FRAGMENT_INDEX_CURRENT);
                    break;
                case R.id.radioBtn_Sport_Tab_Discovery:
                    switchFragment(FRAGMENT_INDEX_DISCOVERY);
                    break;
                case R.id.radioBtn_Sport_Tab_Setting:
                    switchFragment(FRAGMENT_INDEX_SERVICE);
                    break;
                case R.id.radioBtn_Sport_Tab_Mine:
                    switchFragment(FRAGMENT_INDEX_MINE);
                    break;
            }
        }
    };


    /**
     * MainThread mode makes EventBus deliver on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventStatus(MTStatusEvent event){
        LogTool.LogE(TAG, "onEventStatus---> " + event.getmEventStatusType().name() + " isSucceed=" + event.isSucceed());

        switch (event.getmEventStatusType()) {
            case EVENT_STATUS_CONNECTED:
                // On connection this only logs, and only when the device cache reports a bound
                // device for index 0.
                if (bandDataManager.getmCacheHandler().getDeviceCache().isBound(0)) {
                    LogTool.LogSaveNoLog(TAG, "syncBandAllData--->");
                }
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNotification(MTNotificationEvent notificationEvent){
        LogTool.LogE(TAG, "onEventNotification-->" + notificationEvent.getNotificationEvent().name());
        Bundle bd=null;
        switch (notificationEvent.getNotificationEvent()){
            case EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION:
                // Shown only while the app is in the foreground and no such dialog is already
                // open. A bundle value of 1 for "notification_dialog_title" selects the SMS
                // reminder title; any other value selects the app reminder title.
                if(!WelleviaUtil.isBackground()){
                    //提醒用户开启通知权限
                    if(notificationDialog!=null&&notificationDialog.isShowing()){
                        return;
                    }
                    bd=notificationEvent.getBundle();
                    int type=bd.getInt("notification_dialog_title");
                    String title;
                    if(type==1){
                        title=getString(R.string.短信提醒);
                    }else{
                        title=getString(R.string.APP提醒);
                    }
                    // The message is built as HTML from two colored pieces, the explanation with
                    // color "000000" and the settings path with the second color code, then parsed
                    // by Html.fromHtml.
                    Spanned showMsg = Html.fromHtml(DataUtil.getColorfulText(getString(R.string.通知提醒权限说明), "000000")
                            +DataUtil.getColorfulText(getString(R.string.通知提醒权限路径), "49BDCC"));
                    // Confirming starts the notification permission request with code 1005, whose
                    // result is handled in onActivityResult.
                    notificationDialog=new PermissionNotificationDialog(this).setShowText(title, showMsg).setOnNotificationPermissionDialogListener(new PermissionNotificationDialog.OnNotificationPermissionDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                            MTAncsManager.startPermissionRequestForResult(HealthMainActivity.this, REQUEST_ACTIVITY_REQUEST_NOTIFICATION_PERMISSION);
                        }
                    });
                    notificationDialog.show();
                }

                break;
            case EVENT_NOTIFICATION_NEED_PERMISSION:
                // The bundle carries the permission names under "permissions", and they are
                // requested with code 1000. The loop below starts the matching manager routine for
                // each name right after the request is issued, before onRequestPermissionsResult
                // reports any outcome.
                if(!WelleviaUtil.isBackground()){
                    bd=notificationEvent.getBundle();
                    String[] permission = bd.getStringArray("permissions");
                    if(permission!=null){
                        StringBuffer sb=new StringBuffer();
                        for(String per:permission){
                            sb.append(per + " | ");
                        }
                        LogTool.LogE(TAG, "ancs--->EVENT_NOTIFICATION_NEED_PERMISSION-->" + sb.toString());
                        PermissionUtil.requestPermissions(this, permission, 1000);
                        for(String per:permission){
                            if(per.equals(android.Manifest.permission.READ_CONTACTS)){
                                //获取联系人信息
                                MTAncsManager.getManager().getContactNameByNum("12345678901");
                            }
                            if(per.equals(android.Manifest.permission.READ_CALL_LOG)){
                                MTAncsManager.getManager().checkCallRecord();
                            }
                            if(per.equals(android.Manifest.permission.READ_SMS)){
                                MTAncsManager.getManager().checkSmsBox();
                            }
                            if(per.equals(android.Manifest.permission.RECEIVE_SMS)){
                                MTAncsManager.getManager().registSmsReceiver();
                            }
                        }
                    }

                }

                break;
        }

    }


    /**
     * Returns at once for the tab already shown. An index matching no case leaves toFragment null,
     * so neither the fragment nor currentIndex changes.
     */
    public void switchFragment(int index){
        if(index==currentIndex){
            return;
        }
        BaseFragment toFragment=null;
        switch (index) {
            case FRAGMENT_INDEX_CURRENT:
                toFragment =getFragment(TabCurrentFragment.class);
                if(pendingMaskView){
                    // The 50 ms delay lets the switch transaction run before the mask is shown;
                    // the flag is cleared only when the runnable executes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMaskView();
                            pendingMaskView=false;
                        }
                    }, 50);
                }
                if(toFragment instanceof TabCurrentFragment){
                    // This local shadows the field of the same name; the field changes only after
                    // the transaction below.
                    TabCurrentFragment currentFragment = (TabCurrentFragment)toFragment;
                    currentFragment.showRemoteTakePhotoIcon();
                }
                showFloatingRedPacket();
                break;
            case FRAGMENT_INDEX_DISCOVERY:
                toFragment =getFragment(TabDiscoveryFragment.class);
                if(floatingRedPacketView!=null){
                    floatingRedPacketView.setVisibility(View.GONE);
                }
                break;
            case FRAGMENT_INDEX_SERVICE:
                toFragment =getFragment(TabServiceFragment.class);
                if(floatingRedPacketView!=null){
                    floatingRedPacketView.setVisibility(View.GONE);
                }
                break;
            case FRAGMENT_INDEX_MINE:
                toFragment =getFragment(TabMineFragment.class);
                if(floatingRedPacketView!=null){
                    floatingRedPacketView.setVisibility(View.GONE);
                }
                break;

        }

        if(toFragment!=null){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The callback and activity are set again on every switch, so a cached fragment always
            // points at this activity.
            toFragment.setGlobalCallback(fragmentActionListener);
            toFragment.setActivity(this);
            LogTool.LogSaveNoLog(TAG, "mCurrentFragment===" + currentFragment + " toFragment===" + toFragment);
            // The first switch only adds. Later switches hide the old fragment and either show the
            // new one or add it, so hidden tabs stay attached with their views.
            // commitAllowingStateLoss lets this run after state is saved without throwing, though
            // such a transaction can be lost on restore.
            if (currentFragment == null) {
                currentFragment = toFragment;
                currentIndex = index;
                ft.add(R.id.layout_Sport_FragmentContainer, currentFragment).commitAllowingStateLoss();
            } else {
                if (toFragment.isAdded()) {
                    ft.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
                } else {
                    ft.hide(currentFragment).add(R.id.layout_Sport_FragmentContainer, toFragment).commitAllowingStateLoss();
                }
                currentFragment = toFragment;
                currentIndex = index;
            }
        }

    }

    /*
         * Get BaseFragment By Name,if is Obtain==false,not put the fragment in  cache
         */
    private BaseFragment getOrCreateFragment(Class<? extends Fragment> fragment,boolean isObtain){
        // Returns the cached instance for the class name. On a miss it creates one by reflection
        // and caches it when isObtain is true; a failed creation returns null, and with isObtain
        // that null is cached, so later calls return null without trying again.
        BaseFragment resultFragment=null;
        String className=fragment.getName();
        if(fragmentCache.containsKey(className)){
            resultFragment=fragmentCache.get(className);
            if(resultFragment==null){
                LogTool.LogSave(TAG, "resultFragment111==null");
            }
        }else{
            try {
                // newInstance needs an accessible no-argument constructor; any failure, including
                // a class that isn't a BaseFragment, is caught below.
                resultFragment=(BaseFragment) Class.forName(className).newInstance();
                if(resultFragment==null){
                    LogTool.LogSave(TAG, "resultFragment222==null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.LogSave(TAG, "Exception--->"+e);
            }
            if(isObtain){
                fragmentCache.put(className, resultFragment);
            }

        }
        LogTool.LogSave(TAG, "resultFragment ="+resultFragment);
        return resultFragment;
    }

    private BaseFragment getFragment(Class<? extends Fragment> fragment){
        // Tab switches always cache, so each tab class is created at most once until the cache is
        // cleared.
        BaseFragment baseFragment=getOrCreateFragment(fragment, true);
        return baseFragment;
    }


    private void clearFragmentCache(){
        fragmentCache.clear();
    }
    private ImageView floatingRedPacketView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result codes compared below are the platform's RESULT_OK (-1) and RESULT_CANCELED
        // (0), plus the custom value 1 for settings.
        LogTool.LogE(TAG,"requestCode---> "+requestCode+"resultCode = "+resultCode+" CUR_BAND_STATUS--->"+BraceletManager.getManager().CUR_BAND_STATUS);
        switch (requestCode){
            case REQUEST_ACTIVITY_BIND:
                if(resultCode==Activity.RESULT_OK){
                    //1.显示遮罩
                    pendingMaskView=true;
                    if(currentIndex==FRAGMENT_INDEX_CURRENT){
                        showMaskView();
                        pendingMaskView=false;
                    }
                    // The sync runs off the main thread after a 500 ms pause, and an interrupted
                    // sleep only logs before the sync continues. The refresh is posted back
                    // through handler so the fragment is touched on the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            //同步手环数据
                            LogTool.LogSaveNoLog(TAG, "syncBandAllData--->");
                            braceletManager.syncBandAllData();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(currentFragment!=null){
                                        currentFragment.refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));
                                    }
                                }
                            });
                        }
                    }.start();

                }else if(resultCode==Activity.RESULT_CANCELED){
                    pendingMaskView=false;
                    // A cancelled bind stops band scanning; any other non-OK result only drops the
                    // pending mask.
                    braceletManager.stopScanBand();
                }else{
                    pendingMaskView=false;
                }
                break;
            case REQUEST_ACTIVITY_EDIT_USER_INFO:
                //修改个人信息
                if(currentFragment!=null){
                    currentFragment.refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_ON_SET_USER_INFO.ordinal(), null));
                }
                break;
            case REQUEST_ACTIVITY_USER_SETTING:
                //用户设置页面
                if (resultCode==1&&data != null){
                    boolean isLogout = data.getBooleanExtra("isLogout", false);
                    //用户更改
                    bandDataManager.getmCacheHandler().getUserCache().isLogout=isLogout;
                    if(isLogout){
                        //账号注销否
                        braceletManager.stopScanBand();
                        braceletManager.disconnectBand();
                        BraceletManager.getManager().CUR_BAND_STATUS=0;
                        NotificationBindUtil.getInstance(this).clearNotification();
                        //启动登陆界面
                        Intent intent=new Intent(this,IndexLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case REQUEST_ACTIVITY_DFU:
                //DFU升级--
                if(currentFragment!=null){
                    currentFragment.refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));
                }
                break;
            case REQUEST_ACTIVITY_REQUEST_NOTIFICATION_PERMISSION:
                // Returning from the notification permission screen closes the explanation dialog
                // and re-registers the SMS and third-party app receivers from the cached ANCS
                // flags.
                if(notificationDialog!=null&&notificationDialog.isShowing()){
                    notificationDialog.dismiss();
                }
                if (braceletManager.isSmsNeedNotificationPermission()) {
                    braceletManager.setAncsSmsReceiver(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen,
                            bandDataManager.getmCacheHandler().getAncsCache().isSmsOpen);
                }
                braceletManager.setAncs3rdAppReceiver(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen,
                        bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen);
                break;
            default:
                // Codes without a case, including REQUEST_ACTIVITY_CHECK_OTHER_APP, go to the base
                // class.
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }


    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible mask. Otherwise WelleviaUtil.isTwiceBackExit decides whether
        // to quit the app or show the press-again toast.
        if(maskLayout.getVisibility()==View.VISIBLE){
            maskLayout.setVisibility(View.GONE);
            return;
        }
        if (WelleviaUtil.isTwiceBackExit()) {
            MoreThanApplication.getApp().quitApp(false);
        }else{
            ToastUtil.showShort(this, R.string.再次点击返回键退出);
        }
    }

    public void showMaskView(){
        // The mask is shown only when the device cache reports remote mode support; otherwise the
        // call does nothing.
        if(bandDataManager.getmCacheHandler().getDeviceCache().isRemoteModeSupport){
            maskLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mask view becomes the only child of maskLayout with the new pierce point, and the layout
     * stays hidden until showMaskView.
     */
    public void setMaskViewPiercePosition(int piercedX,int piercedY,int radius){
        if(maskView!=null){
            maskView.setPiercePosition(piercedX, piercedY, radius);
            maskLayout.removeAllViews();
            maskLayout.addView(maskView);
            maskLayout.setVisibility(View.GONE);
        }
    }

    private void removeLocationListeners() {
        // Removal needs both listeners set and fine location granted; both are nulled afterwards,
        // so a second call does nothing.
        if(locationListener!=null&&gpsStatusListener!=null&&PermissionUtil.checkPermission(this,permission.ACCESS_FINE_LOCATION)){
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationListener=null;
            gpsStatusListener=null;
        }
    }

}
