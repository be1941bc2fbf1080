/*
 * The "mine" tab, showing the user's nickname and avatar, the device status, and entries for
 * wallet, coupons, settings and help. initData gets the data manager's cache handler before initUI
 * reads the user cache into the views. The device row is updated by refreshFragment, which posts a
 * message to messageHandler; the base class triggers it on resume or unhide, and connection status
 * events trigger it too. The profile entry uses startActivityForResult with code 1000, and an OK
 * result reloads the avatar and nickname. The device, wallet, coupon, settings and help entries go
 * through the host's FragmentActionListener, so setGlobalCallback must be called before they are
 * tapped.
 */
package com.wellevia.morethan.ui.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.CommonWebviewActivity;
import com.wellevia.morethan.ui.activities.DeviceSettingActivity;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.mine.EditUserInfoActivity;
import com.wellevia.morethan.ui.activities.mine.SettingActivity;
import com.wellevia.morethan.ui.activities.mine.UserHeadActivity;
import com.wellevia.morethan.ui.activities.pay.DiscountCouponActivity;
import com.wellevia.morethan.ui.activities.pay.WalletBalanceActivity;
import com.wellevia.morethan.ui.widgets.MineItem;
import com.wellevia.morethan.utils.MessageUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的
 */
public class TabMineFragment extends BaseFragment {
    private LinearLayout userInfoLayout;
    private CircleImageView headImage;
    private TextView nickNameText;
    private MineItem bandItem;
    // 我的钱包
    private MineItem rechargeItem;
    // 我的优惠券
    private MineItem couponItem;
    private BandDataManager bandDataManager;
    private MTDataCacheHandler cacheHandler;
    private View toastView;
    private TextView toastText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    protected void initData() {
        // Must run before initUI, which reads user and device data through cacheHandler.
        bandDataManager = BandDataManager.getManager();
        cacheHandler = bandDataManager.getmCacheHandler();
    }

    @Override
    protected void initUI() {
        //初始化Title
        initToolBar(getString(R.string.我的), false, null);
        userInfoLayout = (LinearLayout) mView.findViewById(R.id.mine_layout_user_info);
        // The avatar and nickname views are looked up inside userInfoLayout, so the avatar sits
        // within the clickable profile area.
        headImage = (CircleImageView) userInfoLayout.findViewById(R.id.civ_user_head);
        nickNameText = (TextView) userInfoLayout.findViewById(R.id.tv_nick_name);
        bandItem = (MineItem) mView.findViewById(R.id.item_mine_band);
        rechargeItem = (MineItem) mView.findViewById(R.id.item_mine_public_recharge);
        couponItem = (MineItem) mView.findViewById(R.id.item_mine_coupon);

        // The nickname is read once here; afterwards it changes only when onActivityResult handles
        // request 1000.
        nickNameText.setText(cacheHandler.getUserCache().nickname);
        rechargeItem.setName(getString(R.string.我的钱包));
        couponItem.setName(getString(R.string.我的优惠券));

        toastView = ToastUtil.getToastView(mContext, R.layout.toast_text_center);
        toastText = (TextView) toastView.findViewById(R.id.txt_Toast_Center);

        loadUserHead();

        bindClickListeners();
    }

    /**
     * Loads only a non-empty avatar URL, otherwise the image keeps its layout default.
     * Glide.with(this) ties the request to this fragment's lifecycle.
     */
    private void loadUserHead() {
        String userHeadUrl = cacheHandler.getUserCache().headIconUrl;
        if(!TextUtils.isEmpty(userHeadUrl)) {
            Glide.with(this).load(userHeadUrl).into(headImage);
        }
    }

    /**
     * All entries share one listener that dispatches on the view id. Because headImage has its own
     * listener, tapping the avatar opens UserHeadActivity instead of the profile editor.
     */
    private void bindClickListeners() {
        headImage.setOnClickListener(clickListener);
        userInfoLayout.setOnClickListener(clickListener);
        bandItem.setOnClickListener(clickListener);
        rechargeItem.setOnClickListener(clickListener);
        couponItem.setOnClickListener(clickListener);
        mView.findViewById(R.id.item_mine_setting).setOnClickListener(clickListener);
        mView.findViewById(R.id.item_mine_help).setOnClickListener(clickListener);
    }

    @Override
    protected void afterInitView() {

    }

    @Override
    public void setGlobalCallback(FragmentActionListener mFragActionCallback) {
        // Stored in the base-class field that clickListener uses without a null check.
        this.mFragActionCallback = mFragActionCallback;
    }

    @Override
    public void refreshFragment(Message msg) {
        // A null message is ignored. msg.what is used as an index into MTViewMsgType.values(), so
        // a value outside the enum's range throws.
        if(msg !=null){
            LogTool.LogE(TAG,"refreshFragment--->"+MTViewMsgType.values()[msg.what].toString());
            // The update is queued on messageHandler, bound to the looper of the thread that
            // constructed the fragment, instead of running inside the caller.
            messageHandler.sendMessage(msg);
        }
    }
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_VIEW_REFRESH_DATA is handled; other types fall through with no effect.
            switch (MTViewMsgType.values()[msg.what]) {
                case MSG_VIEW_REFRESH_DATA:
                    // Device slot 0 decides the row value: not bound shows 暂无设备, bound and
                    // connected shows 摩赞手环, and bound but not connected shows 未连接.
                    if (!cacheHandler.getDeviceCache().isBound(0)) {
                        bandItem.setName(getString(R.string.我的设备));
                        bandItem.setValue(getString(R.string.暂无设备));
                    } else {
                        bandItem.setName(getString(R.string.我的设备));
                        if (cacheHandler.getDeviceCache().isConnected(0)) {
                            bandItem.setValue(getString(R.string.摩赞手环));
                        } else {
                            bandItem.setValue(getString(R.string.未连接));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onEventStatus(MTStatusEvent event) {
        // Each of the four connection status changes below refreshes the device row; other status
        // types are ignored.
        switch (event.getmEventStatusType()) {
            case EVENT_STATUS_CONNECTED:
            case EVENT_STATUS_CONNECTING:
            case EVENT_STATUS_FAILED_TO_CONNECT:
            case EVENT_STATUS_DISCONNECT:
                refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));
                break;
        }
    }


    @Override
    public void onEventCmd(MTCmdEvent event) {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mine_layout_user_info:
                    Intent userInfoIntent = new Intent(mActivity, EditUserInfoActivity.class);
                    // Request code 1000 matches the branch in onActivityResult that reloads the
                    // avatar and nickname.
                    startActivityForResult(userInfoIntent, 1000);
                    break;
                case R.id.civ_user_head:
                    Intent userHeadIntent = new Intent(mActivity, UserHeadActivity.class);
                    // Shared-element transitions need API 21. The avatar view and the
                    // transition_user_head name link it to the target's view, and older versions
                    // start the activity plainly.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, headImage, getString(R.string.transition_user_head));
                        startActivity(userHeadIntent, options.toBundle());
                    }else{
                        startActivity(userHeadIntent);
                    }
                    break;
                case R.id.item_mine_band:
                    Intent deviceSetting = new Intent(mActivity, DeviceSettingActivity.class);
                    // The second argument is true for the device, wallet, settings and help
                    // entries and false only for coupons; how it is used is up to the host.
                    mFragActionCallback.onStartActivity(deviceSetting, true);
                    break;
                case R.id.item_mine_public_recharge:

                    Intent deviceRecharge = new Intent(mActivity, WalletBalanceActivity.class);
                    // 1003 is passed as an intent extra named "request", not as a request code, so
                    // no result comes back to this fragment.
                    deviceRecharge.putExtra("request", 1003);
                    mFragActionCallback.onStartActivity(deviceRecharge, true);
                    break;
                case R.id.item_mine_coupon:
                    Intent couponIntent = new Intent(mActivity, DiscountCouponActivity.class);
                    mFragActionCallback.onStartActivity(couponIntent, false);
                    break;
                case R.id.item_mine_setting:
                    Intent settingIntent = new Intent(mActivity, SettingActivity.class);
                    settingIntent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_USER_SETTING);
                    mFragActionCallback.onStartActivity(settingIntent, true);

                    break;
                case R.id.item_mine_help:
                    Intent helpIntent = new Intent(mActivity, CommonWebviewActivity.class);
                    helpIntent.putExtra("request", 1003);
                    helpIntent.putExtra("TYPE", "HELP");
                    mFragActionCallback.onStartActivity(helpIntent, true);
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.LogE(TAG, "requestCode = " + requestCode + "resultCode = " + resultCode);
        BaseActivity mActivity = this.mActivity;
        // Only an OK result for request 1000 refreshes the views. super.onActivityResult is still
        // called for every result.
        if (resultCode == BaseActivity.RESULT_OK) {
            switch(requestCode) {
                case 1000:
                    loadUserHead();
                    nickNameText.setText(cacheHandler.getUserCache().nickname);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
