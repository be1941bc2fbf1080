/*
 * Drives the band settings tab. It copies the cached device, setting and ancs state into switches
 * and rows, and turns taps into band commands through BraceletManager. initData must run before
 * initUI, because initUI reads deviceCache while it builds views and dialogs; after that,
 * refreshFragment and the status events call refreshViewData to repaint from the caches. Most
 * writes show the progress dialog and start the spinner. Each band-setter callback hides both,
 * resets CUR_BAND_STATUS to 0, and then either stores the confirmed value through BandDataManager,
 * flags it for upload and broadcasts LocalDataChanged, or flips the switch back. Features that
 * conflict with loc broadcast or with the wechat binding are chained through pendingOperation and
 * the shared listeners.
 */
package com.wellevia.morethan.ui.fragments;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.data.models.MTSettingCache;
import com.wellevia.morethan.data.models.MTUserCache;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.managers.ancs.MTAncsManager;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BindActivity;
import com.wellevia.morethan.ui.activities.DfuActivity;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.OtherAppsListActivity;
import com.wellevia.morethan.ui.activities.SettingAlarmActivity;
import com.wellevia.morethan.ui.activities.SettingBandShowActivity;
import com.wellevia.morethan.ui.activities.SettingDailyGoalsActivity;
import com.wellevia.morethan.ui.dialogs.SettingAlarmDialog;
import com.wellevia.morethan.ui.dialogs.SettingCommonDialog;
import com.wellevia.morethan.ui.widgets.InfoTextView;
import com.wellevia.morethan.ui.widgets.MineItem;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.MessageUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;
import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.utils.AttrUtil;

import de.greenrobot.event.EventBus;

import okhttp3.Request;

/**
 * Throughout this class the visibility of refreshNowText works as the "not syncing" test. Most
 * actions run only while it is VISIBLE, and otherwise show the sync-in-progress toast, so anything
 * that changes it through setRefreshing also gates every menu row.
 */
public class TabSettingFragment extends BaseFragment {

    /**
     * These three managers stay null until initData runs. Every handler below dereferences them
     * without a check, so no listener may fire before initData.
     */
    private BraceletManager braceletManager = null;
    private BandDataManager bandDataManager = null;
    private MTDataCacheHandler dataCacheHandler = null;

    /**
     * These cache objects are fetched once in initData and read directly by the handlers. Some
     * code paths fetch them again through dataCacheHandler instead of using these fields.
     */
    private MTSettingCache settingCache;
    private MTDeviceCache deviceCache;
    private MTUserCache userCache;

    /**
     * Each builder is used exactly once in initUI to create the matching AlertDialog field below,
     * and is not touched afterwards.
     */
    private AlertDialog.Builder unbindDialogBuilder;
    private AlertDialog.Builder bindTipDialogBuilder;
    private AlertDialog.Builder bleDialogBuilder;
    private AlertDialog.Builder wechatErrorDialogBuilder;
    private AlertDialog.Builder wechatTutorialDialogBuilder;
    private AlertDialog.Builder wechatCloseDialogBuilder;
    private AlertDialog.Builder locBroadcastCloseDialogBuilder;
    private AlertDialog.Builder featureCloseDialogBuilder;
    private AlertDialog.Builder dfuDialogBuilder;

    /**
     * The dialogs are created once and reused. wechatErrorDialog, dfuDialog, wechatCloseDialog and
     * locBroadcastCloseDialog get a new message through setMessage before each showDialog call, so
     * their text reflects the most recent use.
     */
    private AlertDialog unbindDialog;
    private AlertDialog needBindDialog;
    private AlertDialog bleDialog;
    private AlertDialog wechatErrorDialog;
    private AlertDialog wechatTutorialDialog;
    private AlertDialog wechatCloseDialog;
    private AlertDialog locBroadcastCloseDialog;
    private AlertDialog featureCloseDialog;
    private AlertDialog dfuDialog;

    /**
     * A single progress dialog serves every command. If two commands overlap, the first callback
     * to run hideProgress dismisses it for both.
     */
    private ProgressDialog progressDialog;
    /**
     * toastView and toastText hold a custom centered toast layout that is built once in initUI and
     * passed to every ToastUtil.show call.
     */
    private View toastView;
    private TextView toastText;

    /**
     * detailScrollView and bandItemLayout are switched in opposite directions by refreshViewData:
     * the details show when a band is bound, the bind prompt when it is not.
     */
    private ScrollView detailScrollView;
    private RelativeLayout bandItemLayout;

    // 没有绑定的UI
    private Button bindButton;

    private TextView deviceTitleText;

    private InfoTextView batteryInfo;
    private InfoTextView refreshTimeInfo;

    /**
     * refreshNowText and refreshingImage are toggled as a pair by setRefreshing. The text shows
     * when idle and the spinning image shows while a sync or command is running.
     */
    private TextView refreshNowText;
    private ImageView refreshingImage;

    private LinearLayout wechatLayout;
    private RelativeLayout targetLayout;
    private RelativeLayout alarmLayout;
    private RelativeLayout sitLayout;
    private RelativeLayout sitIntervalLayout;
    private RelativeLayout wechatSportLayout;
    private RelativeLayout bindLayout;
    private RelativeLayout firmwareUpdateLayout;

    private TextView bindTitleText;
    private TextView targetText;
    private TextView alarmText;
    private TextView sitIntervalText;
    private TextView firmwareText;

    private SwitchCompat sitSwitch;
    private SwitchCompat msgAlarmSwitch;
    private SwitchCompat callAlarmSwitch;
    private SwitchCompat disconnectAlarmSwitch;
    private SwitchCompat locBroadcastSwitch;
    private SwitchCompat raiseAwakeSwitch;

    private RelativeLayout disconnectAlarmLayout;
    private RelativeLayout locBroadcastLayout;
    private RelativeLayout raiseAwakeLayout;

    /**
     * The spinner animation is built once in initUI, then started and cleared by setRefreshing.
     */
    private RotateAnimation refreshAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tab_setting;
    }

    @Override
    protected void initData() {
        // This must run before initUI, since initUI reads deviceCache, settingCache and
        // dataCacheHandler when it creates the views and dialogs.
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        dataCacheHandler = bandDataManager.getmCacheHandler();

        settingCache = dataCacheHandler.getSettingCache();
        deviceCache = dataCacheHandler.getDeviceCache();
        userCache = dataCacheHandler.getUserCache();

        // The raise-awake state is copied only here. After this, raiseAwakeListener toggles it on
        // each successful write and does not read settingCache again.
        raiseAwakeOpen = settingCache.isRaiseAwakeOpen;
    }

    @Override
    protected void initUI() {
        // Finds every view, attaches the shared listeners, builds the reusable dialogs, and ends
        // with one refresh so the first paint already reflects the caches.
        detailScrollView = (ScrollView) mView.findViewById(R.id.scroll_Tab_Setting_Detail);

        bandItemLayout = (RelativeLayout) mView.findViewById(R.id.item_setting_band);
        bindButton = (Button) mView.findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(clickListener);

        deviceTitleText = (TextView) mView.findViewById(R.id.txt_Frag_Setting_Device_Title);

        batteryInfo = (InfoTextView) mView.findViewById(R.id.txt_Frag_Setting_Device_Battery);
        refreshTimeInfo = (InfoTextView) mView.findViewById(R.id.txt_Frag_Setting_Device_Refresh_Time);

        refreshNowText = (TextView) mView.findViewById(R.id.tv_Frag_Setting_Refresh_Now);
        refreshNowText.setOnClickListener(clickListener);
        refreshingImage = (ImageView) mView.findViewById(R.id.img_Frag_Setting_Refreshing);

        wechatLayout = (LinearLayout) mView.findViewById(R.id.layout_Setting_WeChat);
        targetLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_Target);
        alarmLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_Alarm);
        sitLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_Sit);
        sitIntervalLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_Sit_Interval);
        bindLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_Bind);
        firmwareUpdateLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_Firmware_Update);
        wechatSportLayout = (RelativeLayout) mView.findViewById(R.id.layout_Setting_WeChat_Sport);

        targetText = (TextView) mView.findViewById(R.id.txt_Setting_Menu_Target);
        alarmText = (TextView) mView.findViewById(R.id.txt_Setting_Menu_Alarm);
        // The single-line alarm summary only makes sense for a device that holds one alarm. When
        // the device supports more than one, it is hidden here, and setRefreshing hides it again
        // on every call.
        if (deviceCache.sleepAlarmMaxSupportSize > 1) {
            alarmText.setVisibility(View.GONE);
        }
        sitSwitch = (SwitchCompat) mView.findViewById(R.id.switch_Setting_Menu_Sit);
        sitIntervalText = (TextView) mView.findViewById(R.id.txt_Setting_Menu_Sit_Interval);
        bindTitleText = (TextView) mView.findViewById(R.id.txt_Setting_Menu_Bind_Title);
        firmwareText = (TextView) mView.findViewById(R.id.txt_Setting_Menu_Firmware_Update);

        disconnectAlarmLayout = (RelativeLayout) mView.findViewById(R.id.layout_disconnect_alarm);
        locBroadcastLayout = (RelativeLayout) mView.findViewById(R.id.layout_loc_broadcast);
        raiseAwakeLayout = (RelativeLayout) mView.findViewById(R.id.layout_setting_raise_awake);

        msgAlarmSwitch = (SwitchCompat) mView.findViewById(R.id.switch_Setting_Menu_Msg_Alarm);

        msgSubLayout = (LinearLayout) mView.findViewById(R.id.layoutMsgSub);

        smsAlarmSwitch = (SwitchCompat)mView.findViewById(R.id.switch_Setting_Menu_SMS_Alarm);
        thirdAppAlarmLayout = (RelativeLayout)mView.findViewById(R.id.layout_Setting_3rd_App_Alarm);

        callAlarmSwitch = (SwitchCompat) mView.findViewById(R.id.switch_Setting_Menu_Call_Alarm);
        // The message sub-options are shown only while message alerts are on in the ancs cache.
        // ancsSwitchListener reapplies this rule after every ancs write.
        msgSubLayout.setVisibility(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen ? View.VISIBLE : View.GONE);

        disconnectAlarmSwitch = (SwitchCompat) mView.findViewById(R.id.switch_Setting_Menu_Disconnect_Alarm);
        locBroadcastSwitch = (SwitchCompat) mView.findViewById(R.id.switch_Setting_Menu_LocBroadcast);
        raiseAwakeSwitch = (SwitchCompat) mView.findViewById(R.id.switch_Setting_Menu_Raise_Awake);

        targetLayout.setOnClickListener(clickListener);
        alarmLayout.setOnClickListener(clickListener);
        sitLayout.setOnClickListener(clickListener);
        sitIntervalLayout.setOnClickListener(clickListener);
        bindLayout.setOnClickListener(clickListener);
        firmwareUpdateLayout.setOnClickListener(clickListener);
        wechatSportLayout.setOnClickListener(clickListener);
        thirdAppAlarmLayout.setOnClickListener(clickListener);

        // sitSwitch has its own listener, while the six other switches share switchCheckListener.
        // setSwitchSilently must be given the matching listener, or the switch would dispatch to
        // the wrong handler afterwards.
        sitSwitch.setOnCheckedChangeListener(sitCheckListener);
        msgAlarmSwitch.setOnCheckedChangeListener(switchCheckListener);
        smsAlarmSwitch.setOnCheckedChangeListener(switchCheckListener);
        callAlarmSwitch.setOnCheckedChangeListener(switchCheckListener);
        disconnectAlarmSwitch.setOnCheckedChangeListener(switchCheckListener);
        locBroadcastSwitch.setOnCheckedChangeListener(switchCheckListener);
        raiseAwakeSwitch.setOnCheckedChangeListener(switchCheckListener);

        bandShowItem = (MineItem) mView.findViewById(R.id.item_setting_band_show);
        bandShowItem.setName(getString(R.string.手环显示));
        // If the device lacks a screen, the first tap hides this row instead of opening anything.
        // Otherwise it opens the display settings only when the band is idle and connected.
        bandShowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceCache.isScreenSupport) {
                    if (refreshNowText.getVisibility() == View.VISIBLE) {
                        if (!dataCacheHandler.getDeviceCache().isConnected(0)) {
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            startActivity(new Intent(getActivity(), SettingBandShowActivity.class));
                        }
                    } else {
                        ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                } else {
                    bandShowItem.setVisibility(View.GONE);
                }
            }
        });

        // This builds one full turn around the image center every 1000 ms, repeating forever with
        // linear speed, so the refresh icon spins at a steady rate until clearAnimation is called.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setFillAfter(true);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setInterpolator(new LinearInterpolator());

        unbindDialogBuilder = new AlertDialog.Builder(mContext);
        bindTipDialogBuilder = new AlertDialog.Builder(mContext);
        bleDialogBuilder = new AlertDialog.Builder(mContext);
        wechatErrorDialogBuilder = new AlertDialog.Builder(mContext);
        wechatTutorialDialogBuilder = new AlertDialog.Builder(mContext);
        wechatCloseDialogBuilder = new AlertDialog.Builder(mContext);
        locBroadcastCloseDialogBuilder = new AlertDialog.Builder(mContext);
        dfuDialogBuilder = new AlertDialog.Builder(mContext);
        featureCloseDialogBuilder = new AlertDialog.Builder(mContext);

        // No message is set on bleDialog here. onEventStatus dismisses it when Bluetooth turns
        // back on.
        bleDialog = bleDialogBuilder.setTitle(getString(R.string.提示)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dfuDialog = dfuDialogBuilder.setTitle(getString(R.string.提示)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // This is the shared prompt shown whenever an action needs a bound band and none is bound.
        needBindDialog = bindTipDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.请先绑定手环)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        wechatErrorDialog = wechatErrorDialogBuilder.setTitle(getString(R.string.提示)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // The positive button launches the main activity of the package named by the ComponentName
        // as a new task, through the fragment callback rather than startActivity.
        wechatTutorialDialog = wechatTutorialDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.微信运动教程)).setPositiveButton(getString(R.string.启动微信), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                mFragActionCallback.onStartActivity(intent, false);
            }
        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Confirming takes the same path as a wechat sport tap with no conflicts: it requests the
        // band address, and wechatAddressListener then turns off the conflicting alerts through
        // pendingOperation 1.
        wechatCloseDialog = wechatCloseDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.若启用微信运动_需要关闭)).setPositiveButton(getString(R.string.关闭提醒), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgress(getString(R.string.请稍候));
                // getWeChatAddress returns false when no reply will come. In that case the
                // progress dialog is closed at once and the failure is reported, because
                // wechatAddressListener will not run.
                boolean isWaitOne = braceletManager.getWeChatAddress(wechatAddressListener);
                if (!isWaitOne) {
                    hideProgress();
                    wechatErrorDialog.setMessage("" + getString(R.string.绑定微信运动失败));
                    showDialog(wechatErrorDialog, false, true);
                }
            }
        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // This dialog is shown when loc broadcast is switched on while call, message or disconnect
        // alerts are active. It is not cancelable, so the user must pick one of its buttons, and
        // each button settles the switch.
        locBroadcastCloseDialog = locBroadcastCloseDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.若启用蓝牙广播_需要关闭)).setPositiveButton(getString(R.string.关闭提醒), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Marking the operation as 2 tells ancsSwitchListener, once both ancs alerts are
                // written off, to continue by turning off the disconnect alarm and then enabling
                // loc broadcast.
                pendingOperation = 2;
                resetAncsSwitch();
            }
        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On cancel nothing was sent to the band, so the spinner and progress started by
                // the switch handler are stopped, and the switch goes back to off without firing
                // its listener.
                dialog.dismiss();
                hideProgress();
                setRefreshing(false);
                setSwitchSilently(locBroadcastSwitch, false, switchCheckListener);
            }
        }).create();
        // This dialog is shown when a message, call or disconnect alert is switched on while loc
        // broadcast is on. pendingAncsType records which switch triggered it.
        featureCloseDialog = featureCloseDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.若启用该功能需要关闭蓝牙广播)).setPositiveButton(getString(R.string.关闭提醒), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The chosen feature is written first, using the current switch states, and loc
                // broadcast is turned off right after. Both commands are sent back to back without
                // waiting for the first callback.
                if (pendingAncsType == 0 || pendingAncsType == 1) {
                    braceletManager.writeSwitchANCS(callAlarmSwitch.isChecked(), msgAlarmSwitch.isChecked(), ancsSwitchListener);
                } else if (pendingAncsType == 2) {
                    braceletManager.writeDisconnectAlarm(disconnectAlarmSwitch.isChecked(), BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                }

                setSwitchSilently(locBroadcastSwitch, false, switchCheckListener);
                braceletManager.writeLocBroadcast(false, locBroadcastListener);
            }
        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling returns only the switch named by pendingAncsType to off. Loc
                // broadcast stays as it was.
                dialog.dismiss();
                hideProgress();
                if (pendingAncsType == 0) {
                    setSwitchSilently(msgAlarmSwitch, false, switchCheckListener);
                } else if (pendingAncsType == 1) {
                    setSwitchSilently(callAlarmSwitch, false, switchCheckListener);
                } else if (pendingAncsType == 2) {
                    setSwitchSilently(disconnectAlarmSwitch, false, switchCheckListener);
                }
            }
        }).create();
        // In this dialog the negative button performs the unbind and the positive button cancels,
        // which is the opposite of the other dialogs.
        unbindDialog = unbindDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.请确认是否解绑当前手环)).setNegativeButton(getString(R.string.解除绑定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unbinding runs in this order: announce the confirmed unbind on the event bus,
                // stop scanning, clear stored band data, disconnect only if connected, and then
                // repaint so the tab shows its unbound layout.
                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_USER_CONFIRM_UNBIND));

                // 停止扫描
                braceletManager.stopScanBand();
                bandDataManager.clearBandData();

                if (dataCacheHandler.getDeviceCache().isConnected(0)) {
                    // 断开连接
                    braceletManager.disconnectBand();
                }
                refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));

                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        // Touches outside the dialog are ignored, so a pending command's progress stays up until a
        // callback calls hideProgress.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);

        toastView = ToastUtil.getToastView(mContext, R.layout.toast_text_center);
        toastText = (TextView) toastView.findViewById(R.id.txt_Toast_Center);

        // Paints the initial state by sending the same refresh message that other code sends
        // later, so the first paint goes through the normal refreshFragment path.
        refreshFragment(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));
    }

    /**
     * Writes both call and message alerts off. This is the first step of both the loc-broadcast
     * chain and the wechat chain, which continue in ancsSwitchListener according to
     * pendingOperation.
     */
    private void resetAncsSwitch() {
        braceletManager.writeSwitchANCS(false, false, ancsSwitchListener);
    }

    /**
     * These values tag ancsRequestType, so ancsSwitchListener knows which switch to update or roll
     * back. Its starting value 0 matches neither tag.
     */
    private final int typeCall = 1;
    private final int typeMsg = 2;

    /**
     * Repaints the whole tab from the caches: the spinner from CUR_BAND_STATUS, the bound and
     * unbound layout, every switch set silently, and which rows the device supports.
     */
    private void refreshViewData() {
        LogTool.LogD(TAG, "refreshViewData--->");
        // Status 0 stops the spinner and status 3 starts it. Any other value leaves the spinner as
        // it is.
        if (BraceletManager.getManager().CUR_BAND_STATUS == 0) {
            setRefreshing(false);
        } else if (BraceletManager.getManager().CUR_BAND_STATUS == 3) {
            setRefreshing(true);
        }
        deviceTitleText.setText(dataCacheHandler.getDeviceCache().bandType.getBandName());
        // The scroll view's visibility is captured before this method changes it.
        // scrollAfterFirstBind can then detect the INVISIBLE to VISIBLE change that happens when a
        // band has just been bound.
        int lastScrollTabShowType = detailScrollView.getVisibility();
        if (deviceCache.isBound(0)) { //  已经绑定
            detailScrollView.setVisibility(View.VISIBLE);
            bandItemLayout.setVisibility(View.INVISIBLE);
            bindTitleText.setText(getString(R.string.解除绑定手环));
            // The firmware row joins the major and minor numbers with a dot; for example, major 1
            // and minor 12 are shown as "1.12".
            firmwareText.setText(dataCacheHandler.getDeviceCache().firmwareVersionMajor + "." + dataCacheHandler.getDeviceCache().firmwareVersionMinor);

            refreshTimeBattery();
        } else { // 还没绑定
            detailScrollView.setVisibility(View.INVISIBLE);
            bandItemLayout.setVisibility(View.VISIBLE);
            bindTitleText.setText(getString(R.string.绑定手环));
            // With no band bound, battery and last sync fall back to "-", which matches the
            // sentinel case in refreshTimeBattery.
            batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, "-", 14);
            refreshTimeInfo.setTitleAndInfo(getString(R.string.上次同步), 14, "-", 14);
        }
        setSwitchSilently(sitSwitch, settingCache.sitAlarmSwitch, sitCheckListener);
        sitIntervalText.setText(settingCache.sitAlarmInterval + " " + getString(R.string.分钟));
        // The interval row is shown only while the sit reminder is on. sitAlarmListener applies
        // the same rule after a successful write.
        sitIntervalLayout.setVisibility(settingCache.sitAlarmSwitch ? View.VISIBLE : View.GONE);

        setSwitchSilently(msgAlarmSwitch, dataCacheHandler.getAncsCache().isMsgOpen, switchCheckListener);
        setSwitchSilently(callAlarmSwitch, dataCacheHandler.getAncsCache().isCallOpen, switchCheckListener);
        setSwitchSilently(smsAlarmSwitch, dataCacheHandler.getAncsCache().isSmsOpen, switchCheckListener);
        setSwitchSilently(disconnectAlarmSwitch, dataCacheHandler.getSettingCache().isDisconnectAlarmOpen, switchCheckListener);
        setSwitchSilently(locBroadcastSwitch, dataCacheHandler.getSettingCache().isLocBroadcastOpen, switchCheckListener);

        LogTool.LogD(TAG, "isDisconnectAlarmSupport--->" + deviceCache.isDisconnectAlarmSupport + " isLocBroadcastSupport--->" + deviceCache.isLocBroadcastSupport);
        // Exactly one of the three support combinations chooses the rows and the scroll case. When
        // the device supports neither disconnect alarm nor loc broadcast, both rows keep their
        // previous visibility and no scroll is attempted.
        if (deviceCache.isDisconnectAlarmSupport == false && deviceCache.isLocBroadcastSupport == true) {
            disconnectAlarmLayout.setVisibility(View.GONE);
            locBroadcastLayout.setVisibility(View.VISIBLE);
            scrollAfterFirstBind(lastScrollTabShowType, 1);
        } else if (deviceCache.isDisconnectAlarmSupport == true && deviceCache.isLocBroadcastSupport == false) {
            disconnectAlarmLayout.setVisibility(View.VISIBLE);
            locBroadcastLayout.setVisibility(View.GONE);
            scrollAfterFirstBind(lastScrollTabShowType, 2);
        } else if (deviceCache.isDisconnectAlarmSupport == true && deviceCache.isLocBroadcastSupport == true) {
            disconnectAlarmLayout.setVisibility(View.VISIBLE);
            locBroadcastLayout.setVisibility(View.VISIBLE);
            scrollAfterFirstBind(lastScrollTabShowType, 0);
        }
        // The raise-awake switch is painted from the local raiseAwakeOpen field, not from
        // settingCache, so it shows the last state confirmed by raiseAwakeListener.
        if (deviceCache.isRaiseAwakeSupport) {
            raiseAwakeLayout.setVisibility(View.VISIBLE);
            setSwitchSilently(raiseAwakeSwitch, raiseAwakeOpen, switchCheckListener);
        } else {
            raiseAwakeLayout.setVisibility(View.GONE);
        }
        if (deviceCache.isScreenSupport == false) {
            bandShowItem.setVisibility(View.GONE);
        }
    }

    /**
     * After a first bind, this posts a scroll of 200 dp so that the settings below the device
     * header come into view, and it clears the just-bound flag so later refreshes do not scroll
     * again. The scroll happens when the flag is set, or when this refresh changed the details
     * from INVISIBLE to VISIBLE.
     */
    private void scrollAfterFirstBind(int lastScrollTabShowType, int showMaskViewType) {
        if ((userCache.isJustFirstSuccessBind || (lastScrollTabShowType == View.INVISIBLE && detailScrollView.getVisibility() == View.VISIBLE))) {
            // The scroll is posted to the handler instead of being done inline, so it runs after
            // the visibility changes above have been applied to the layout.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    detailScrollView.setScrollY(ViewUtil.dp2px(200));
                    HealthMainActivity activity = (HealthMainActivity) getActivity();
                    BandDataManager.getManager().setJustFirstSuccessBind(false);
                }
            });
        }
    }

    @Override
    protected void afterInitView() {
    }

    /**
     * Keeps the host's action callback. The bind, third-app, DFU and tutorial flows launch
     * activities through it.
     */
    @Override
    public void setGlobalCallback(FragmentActionListener mFragActionCallback) {
        LogTool.LogE(TAG, "setGlobalCallback--->");
        this.mFragActionCallback = mFragActionCallback;
    }

    /**
     * A null message is ignored. msg.what is used as an index into MTViewMsgType.values(), so a
     * value outside that range throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void refreshFragment(Message msg) {
        if (msg != null) {
            LogTool.LogE(TAG, "refreshFragment--->" + MTViewMsgType.values()[msg.what].toString() + " STATUS=" + braceletManager.CUR_BAND_STATUS);
            switch (MTViewMsgType.values()[msg.what]) {
                case MSG_VIEW_REFRESH_DATA:
                    refreshViewData();
                    break;
                default:
                    break;
            }
            // After the switch, status 0 also refreshes the battery and sync time. This means a
            // message other than a refresh still updates the spinner and those two rows.
            if (BraceletManager.getManager().CUR_BAND_STATUS == 0) {
                setRefreshing(false);
                refreshTimeBattery();
            } else if (BraceletManager.getManager().CUR_BAND_STATUS == 3) {
                setRefreshing(true);
            }
        }
    }

    /**
     * Bluetooth off or unavailable closes any open progress. Bluetooth on closes bleDialog. Sync
     * start and finish drive the spinner, and a successful finish also repaints everything from
     * the refreshed caches.
     */
    @Override
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE(TAG, event.getmEventStatusType().name());
        switch (event.getmEventStatusType()) {
            case EVENT_STATUS_BLE_OFF:
            case EVENT_STATUS_BLE_UNAVAILABLE:
                hideProgress();
                break;
            case EVENT_STATUS_BLE_ON:
                bleDialog.dismiss();
                break;
            case EVENT_STATUS_SYNC_START:
                setRefreshing(true);
                break;
            case EVENT_STATUS_SYNC_FINISH:
                setRefreshing(false);
                if (event.isSucceed()) {
                    refreshViewData();
                }
                break;
        }
    }

    /**
     * Only the battery reply is handled. Its value is shown only when it is above -1, so a battery
     * of 0 still shows as "0%", while the -1 sentinel leaves the row unchanged.
     */
    @Override
    public void onEventCmd(MTCmdEvent event) {
        LogTool.LogE(TAG, event.getCmdExeStatus().name());
        switch (event.getmEventCmdType()) {
            case EVENT_CMD_GET_BATTERY:
                if (deviceCache.battery > -1) {
                    batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, deviceCache.battery + "%", 14);
                }
                break;
        }
    }

    /**
     * Most rows follow the same gate: when the band is not connected, show the connect toast if it
     * is bound or needBindDialog if it is not; when it is connected, act only if the band is idle,
     * and otherwise show the sync-in-progress toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_Frag_Setting_Refresh_Now:
                    // A tap on the refresh text does nothing unless the text is visible, which
                    // means no refresh is already running.
                    if (refreshNowText.getVisibility() == View.VISIBLE) {
                        if (!deviceCache.isConnected(0)) {
                            if (deviceCache.isBound(0)) { // 已经绑定
                                ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(needBindDialog, false, true);
                            }
                        } else {
                            setRefreshing(true);
                            LogTool.LogSaveNoLog(TAG, "syncBandPartData--->");
                            // The spinner is started here, and it is expected to be stopped by the
                            // sync-finish status event or by a refreshFragment with status 0.
                            braceletManager.syncBandPartData();
                        }
                    }
                    break;
                case R.id.layout_Setting_Target: // 运动目标
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) { // 已经绑定
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(needBindDialog, false, true);
                        }
                    } else if (refreshNowText.getVisibility() == View.VISIBLE) {
                        intent = new Intent();
                        intent.setClass(getActivity(), SettingDailyGoalsActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                    break;
                case R.id.layout_Setting_Alarm: // 闹钟
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) { // 已经绑定
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(needBindDialog, false, true);
                        }
                    } else if (refreshNowText.getVisibility() == View.VISIBLE) {
                        // 根据设备最大闹钟数进入不同的页面
                        if (deviceCache.sleepAlarmMaxSupportSize == 1) {
                            // A device that holds one alarm is edited in place through
                            // SettingAlarmDialog, whose callbacks write through alarmSetListener.
                            // A device that holds several alarms gets a separate activity.
                            new SettingAlarmDialog(mContext).setAlarmSetCallback(alarmSetListener).show();
                        } else {
                            startActivity(new Intent(getActivity(), SettingAlarmActivity.class));
                        }
                    } else {
                        ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                    break;
                case R.id.layout_Setting_Sit_Interval: // 久坐间隔
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) { // 已经绑定
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(needBindDialog, false, true);
                        }
                    } else if (refreshNowText.getVisibility() == View.VISIBLE) {
                        // The picker opens at the cached interval. The connection is checked again
                        // on selection, because the band may disconnect while the dialog is open.
                        new SettingCommonDialog(mActivity, SettingCommonDialog.TITLE_SIT_INTERVAL, settingCache.sitAlarmInterval)
                                .setListener(new SettingCommonDialog.OnSelectedListener() {
                                    @Override
                                    public void onSelect(int value, String displayValue) {
                                        if (!deviceCache.isConnected(0)) {
                                            ToastUtil.showShort(getContext(), getString(R.string.通讯失败_请稍候再试));
                                            return;
                                        }
                                        // Choosing the interval that is already set sends nothing,
                                        // so there is no progress dialog and no band write.
                                        if (settingCache.sitAlarmInterval == value) {
                                            return;
                                        }
                                        // Only the interval changes. The switch, start, end and
                                        // repeat come from settingCache. The object is kept in
                                        // sitAlarm because sitAlarmListener reads it to store the
                                        // confirmed values.
                                        sitAlarm = new BSSitAlarm(settingCache.sitAlarmSwitch, settingCache.sitAlarmStart, settingCache.sitAlarmEnd, settingCache.sitAlarmRepeat, value);
                                        setRefreshing(true);
                                        showProgress(getString(R.string.请稍候));
                                        braceletManager.writeSitAlarm(sitAlarm, sitAlarmListener);
                                    }
                                }).show();
                    } else {
                        ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                    break;
                // 第三方通知
                case R.id.layout_Setting_3rd_App_Alarm:
                    // Without notification-listener access, a permission request event is posted
                    // instead of opening the app list. The bundle carries 2 as the dialog title
                    // selector.
                    if(!MTAncsManager.isNotificationListenerServiceEnabled(getContext().getApplicationContext())){
                        Bundle bd = new Bundle();
                        bd.putInt("notification_dialog_title", 2);
                        EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION).setBundle(bd));
                    }else {
                        Intent ntIntent = OtherAppsListActivity.getIntent(getContext());
                        ntIntent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_CHECK_OTHER_APP);
                        mFragActionCallback.onStartActivity(ntIntent,true);
                    }
                    break;
                // The bind row decides what to do by comparing its own label with the two string
                // resources, so refreshViewData must set exactly those strings for this branch to
                // work.
                case R.id.layout_Setting_Bind:
                    if (getString(R.string.绑定手环).equals(bindTitleText.getText().toString())) {
                        if (null != mFragActionCallback) {
                            intent = new Intent(mContext, BindActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_BIND);
                            mFragActionCallback.onStartActivity(intent, true);
                        }
                    } else if (getString(R.string.解除绑定手环).equals(bindTitleText.getText().toString())) {
                        // Unbinding is refused while a sync is running, and the sync-in-progress
                        // toast is shown instead.
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            showDialog(unbindDialog, false, true);
                        } else {
                            ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.layout_Setting_Firmware_Update:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) { // 已经绑定
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(needBindDialog, false, true);
                        }
                    } else if (refreshNowText.getVisibility() == View.VISIBLE) {
                        // The progress dialog stays up until dfuCheckListener reports either an
                        // error or a version result, and both paths call hideProgress.
                        showProgress(getString(R.string.正在检查新版本));
                        braceletManager.checkDeviceFirmwareUpdate(dfuCheckListener);
                    } else {
                        ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                    break;
                case R.id.layout_Setting_WeChat_Sport:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) { // 已经绑定
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(needBindDialog, false, true);
                        }
                    } else if (refreshNowText.getVisibility() == View.VISIBLE) {

                        // 检查是否支持微信运动
                        boolean isSupport = braceletManager.isWeChatAvailable();
                        // Stops at the first failed check, which is the device not supporting the
                        // feature, before any conflict check or band command.
                        if (!isSupport) {
                            wechatErrorDialog.setMessage(getString(R.string.当前设备暂不支持微信运动));
                            showDialog(wechatErrorDialog, false, true);
                            break;
                        }

                        // 检查是否有冲突
                        boolean isCallAlarmOpen = dataCacheHandler.getAncsCache().isCallOpen;
                        // Any active call, message or disconnect alert blocks the binding. The
                        // dialog text always lists call and message alerts, joined by the
                        // ideographic comma U+3001, and adds the disconnect alert only when its
                        // row is visible.
                        boolean isMsgAlarmOpen = dataCacheHandler.getAncsCache().isMsgOpen;
                        boolean isDisconnectAlarmOpen = dataCacheHandler.getSettingCache().isDisconnectAlarmOpen;

                        if (isCallAlarmOpen || isMsgAlarmOpen || isDisconnectAlarmOpen) {
                            String despText = getString(R.string.若启用微信运动_需要关闭);
                            despText += getString(R.string.来电提醒) + "\u3001" + getString(R.string.消息提醒);
                            if (disconnectAlarmLayout.getVisibility() == View.VISIBLE) {
                                despText += "\u3001" + getString(R.string.防丢提醒);
                            }
                            wechatCloseDialog.setMessage(despText);
                            showDialog(wechatCloseDialog, false, true);
                            break;
                        }
                        // This is the no-conflict path, identical to confirming wechatCloseDialog.
                        // The address reply continues the chain in wechatAddressListener.
                        showProgress(getString(R.string.请稍候));
                        boolean isWaitOne = braceletManager.getWeChatAddress(wechatAddressListener);
                        if (!isWaitOne) {
                            hideProgress();
                            wechatErrorDialog.setMessage("" + getString(R.string.绑定微信运动失败));
                            showDialog(wechatErrorDialog, false, true);
                        }
                    } else {
                        ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                    break;
                case R.id.btn_bind:
                    // The button acts only while no band is bound. It opens BindActivity through
                    // the callback with the bind request code, and SINGLE_TOP avoids stacking a
                    // second copy.
                    if (!dataCacheHandler.getDeviceCache().isBound(0)) { // 没有绑定
                        if (null != mFragActionCallback) {
                            intent = new Intent(mContext, BindActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_BIND);
                            mFragActionCallback.onStartActivity(intent, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both callbacks close the progress dialog opened by the firmware row. Errors are turned into
     * a message in dfuDialog, and a needed update opens DfuActivity.
     */
    private BSDfuCheckListener dfuCheckListener = new BSDfuCheckListener() {
        @Override
        public void onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr enumDfuCheckErr, String s) {
            hideProgress();
            String display = s;
            // Known error codes replace the library text with a local string. Any code not listed
            // keeps the message string s that was passed in.
            switch (enumDfuCheckErr) {
                case ERR_CHECK_DFU_UNSUPPORT_DEVICE:
                    display = getString(R.string.暂不支持升级);
                    break;
                case ERR_CHECK_DFU_DEVICE_NOT_CONNECTED:
                    display = getString(R.string.设备未连接);
                    break;
                case ERR_CHECK_DFU_FIRMWARE_IS_NEW:
                    display = getString(R.string.固件已是最新版本);
                    break;
                case ERR_CHECK_DFU_INVALID_APP_ID_KEY:
                    display = "" + getString(R.string.升级失败_请稍候再试);
                    break;
                case ERR_CHECK_DFU_SERVER_ERROR:
                    display = "" + getString(R.string.升级失败_请稍候再试);
                    break;
                case ERR_CHECK_DFU_NETWORK_ERR:
                    display = getString(R.string.网络连接失败_请检查网络);
                    break;
            }
            dfuDialog.setMessage(display);
            showDialog(dfuDialog, false, true);
        }

        @Override
        public void onCheckFirmwareVersion(BSDfuCheckResult result) {
            hideProgress();
            // A null result and a result that needs no update each produce a dialog. Only a result
            // that needs an update opens DfuActivity, with the DFU request code.
            if (null == result) {
                dfuDialog.setMessage(getString(R.string.检查版本失败));
                showDialog(dfuDialog, false, true);
            } else if (!result.isNeedUpdate()) {
                dfuDialog.setMessage(getString(R.string.固件已是最新版本));
                showDialog(dfuDialog, false, true);
            } else {
                Intent intent = new Intent(mContext, DfuActivity.class);
                intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_DFU);
                mFragActionCallback.onStartActivity(intent, true);
            }
        }
    };

    /**
     * This mirrors the spinner state, so setRefreshing can ignore repeated calls with the same
     * value.
     */
    private boolean refreshing = false;

    /**
     * Starts or stops the spinner and swaps it with the refresh text. Because the refresh text
     * doubles as the idle flag, this also enables or blocks every gated action.
     */
    private void setRefreshing(boolean isRefreshing) {
        if (deviceCache.sleepAlarmMaxSupportSize > 1) {
            alarmText.setVisibility(View.GONE);
        }
        // Without this guard, repeated true calls would restart the animation and repeated false
        // calls would clear it again. The alarm-text rule above still runs on every call.
        if (refreshing == isRefreshing) {
            return;
        }
        refreshing = isRefreshing;

        if (isRefreshing) {
            refreshNowText.setVisibility(View.GONE);
            refreshingImage.setVisibility(View.VISIBLE);
            refreshingImage.startAnimation(refreshAnimation);
        } else {
            refreshNowText.setVisibility(View.VISIBLE);
            refreshingImage.setVisibility(View.GONE);
            refreshingImage.clearAnimation();
        }
    }

    /**
     * A value of -1 for either the sync time or the battery puts "-" in both rows. Otherwise the
     * rows show the time since the last sync, formatted against now, and a battery value such as
     * 85 shown as "85%".
     */
    private void refreshTimeBattery() {
        LogTool.LogE_DEBUG(TAG, "refreshTimeBattery--->time=" + dataCacheHandler.mSyncTime + " battery=" + deviceCache.battery);
        if (dataCacheHandler.mSyncTime == -1L || deviceCache.battery == -1) {
            batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, "-", 14);
            refreshTimeInfo.setTitleAndInfo(getString(R.string.上次同步), 14, "-", 14);
        } else {
            long cur = System.currentTimeMillis();
            refreshTimeInfo.setTitleAndInfo(getString(R.string.上次同步), 14, WelleviaUtil.formatRefreshTime(cur, dataCacheHandler.mSyncTime), 14);
            batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, deviceCache.battery + "%", 14);
        }
    }

    private MineItem bandShowItem;

    // 0: 无, 1: 微信运动, 2: 蓝牙广播
    private int pendingOperation = 0;

    /**
     * The dialog update is posted to mHandler, so band callbacks can call this from any thread. A
     * dialog that is already showing only gets its message replaced.
     */
    private void showProgress(String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setMessage(msg);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Posted through mHandler like showProgress, so a show and a hide called in that order are
     * also applied in that order.
     */
    private void hideProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Applies the cancel rules on each call, because the same dialog is reused with different
     * settings. An open dialog is dismissed first and shown again, so the new message and flags
     * take effect.
     */
    private void showDialog(final AlertDialog dialog, final boolean isCancelableOutside, final boolean isCancelable) {
        if (dialog != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setCanceledOnTouchOutside(isCancelableOutside);
                    dialog.setCancelable(isCancelable);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                }
            });
        }
    }

    /*------------------- * * CheckChange * * -------------------*/

    private SwitchCompat smsAlarmSwitch;
    /**
     * This layout holds the sub-options under message alerts. Its visibility follows isMsgOpen in
     * the ancs cache.
     */
    private LinearLayout msgSubLayout;
    private RelativeLayout thirdAppAlarmLayout;

    /**
     * Handles only the sit switch. Turning it on or off writes a complete sit alarm, and
     * sitAlarmListener reports the result and stores it.
     */
    private CompoundButton.OnCheckedChangeListener sitCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_Setting_Menu_Sit:
                    if (!deviceCache.isConnected(0)) {
                        // On a refused toggle, the switch is set back to its opposite value
                        // without triggering this listener again, which undoes the user's change.
                        setSwitchSilently(sitSwitch, isChecked ? false : true, sitCheckListener);
                        if (deviceCache.isBound(0)) { // 已经绑定
                            ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(needBindDialog, false, true);
                        }
                    } else {
                        // The spinner and progress start before the repeated connection check.
                        // That check's early return leaves both showing until another callback or
                        // status event clears them.
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            setRefreshing(true);
                            showProgress(getString(R.string.请稍候));
                            if (!deviceCache.isConnected(0)) {
                                ToastUtil.showShort(getContext(), getString(R.string.通讯失败_请稍候再试));
                                return;
                            }
                            // Switching the reminder on or off resets its window to start 9 and
                            // end 21 with all seven days repeating. Only the interval comes from
                            // settingCache.
                            sitAlarm = new BSSitAlarm(
                                    isChecked, // sitAlarmSwitch
                                    9, // sitAlarmStart
                                    21, // sitAlarmEnd
                                    new boolean[]{true, true, true, true, true, true, true}, // sitAlarmRepeat
                                    settingCache.sitAlarmInterval);
                            braceletManager.writeSitAlarm(sitAlarm, sitAlarmListener);
                        } else {
                            setSwitchSilently(sitSwitch, isChecked ? false : true, sitCheckListener);
                            ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
            }
        }
    };

    // 需关闭蓝牙广播时待处理的开关: 0 消息提醒, 1 来电提醒, 2 防丢提醒
    private int pendingAncsType = 0;
    /**
     * The raise-awake state confirmed by the band. It starts from settingCache in initData, and
     * raiseAwakeListener flips it on each successful write.
     */
    private boolean raiseAwakeOpen;

    /**
     * The SMS switch is handled on the phone only. The other five switches send a band command,
     * are checked against loc broadcast where they conflict, and are confirmed by their listeners.
     */
    private CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // SMS alerts are stored and applied to the phone-side receiver directly, with no band
            // write and no spinner. The switch is therefore not rolled back by any callback.
            if (buttonView.getId() == R.id.switch_Setting_Menu_SMS_Alarm) {
                if (!deviceCache.isConnected(0)) {
                    setSwitchSilently(smsAlarmSwitch, isChecked ? false : true, switchCheckListener);
                    if (deviceCache.isBound(0)) { // 已经绑定
                        ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                    } else {
                        showDialog(needBindDialog, false, true);
                    }
                } else {
                    // 单独处理短信
                    bandDataManager.setBandAncsSMS(isChecked);

                    // The receiver is configured from the message and SMS flags read back from the
                    // ancs cache, right after the new SMS choice is stored.
                    braceletManager.setAncsSmsReceiver(dataCacheHandler.getAncsCache().isMsgOpen, dataCacheHandler.getAncsCache().isSmsOpen);

                    // This marks the ancs settings as changed and asks DataSyncManager, through
                    // the LocalDataChanged broadcast, to upload them. The same three steps follow
                    // every successful setting write in this class.
                    bandDataManager.setSettingInfoAncsStatus(2);
                    DataSyncManager.isSettingAncsNeedUpload = true;
                    mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                }
            } else {
                switch (buttonView.getId()) {
                    case R.id.switch_Setting_Menu_Msg_Alarm:
                        if (!deviceCache.isConnected(0)) {
                            setSwitchSilently(msgAlarmSwitch, isChecked ? false : true, switchCheckListener);
                            if (deviceCache.isBound(0)) { // 已经绑定
                                ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(needBindDialog, false, true);
                            }
                        } else {
                            if (refreshNowText.getVisibility() == View.VISIBLE) {
                                // While loc broadcast is on, turning message alerts on or off asks
                                // for confirmation first. featureCloseDialog then writes the
                                // alerts and turns loc broadcast off.
                                if (deviceCache.isLocBroadcastSupport && settingCache.isLocBroadcastOpen) {
                                    pendingAncsType = 0;
                                    showDialog(featureCloseDialog, false, false);
                                } else {
                                    // Both flags are sent together, so the call flag is taken from
                                    // the call switch as it stands. ancsRequestType tells the
                                    // callback that the message switch made this request.
                                    boolean isOpenCall = callAlarmSwitch.isChecked();
                                    boolean isOpenMsg = isChecked;
                                    setRefreshing(true);
                                    showProgress(getString(R.string.请稍候));
                                    ancsRequestType = typeMsg;
                                    braceletManager.writeSwitchANCS(isOpenCall, isOpenMsg, ancsSwitchListener);
                                }
                            } else {
                                // While a sync is running, the toggle is undone silently and
                                // nothing is sent to the band.
                                setSwitchSilently(msgAlarmSwitch, isChecked ? false : true, switchCheckListener);
                                ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                            }
                        }
                        break;
                    case R.id.switch_Setting_Menu_Call_Alarm:
                        if (!deviceCache.isConnected(0)) {
                            setSwitchSilently(callAlarmSwitch, isChecked ? false : true, switchCheckListener);
                            if (deviceCache.isBound(0)) { // 已经绑定
                                ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(needBindDialog, false, true);
                            }
                        } else {
                            if (refreshNowText.getVisibility() == View.VISIBLE) {
                                // The call switch goes through the same loc-broadcast check, using
                                // pendingAncsType 1, so featureCloseDialog knows which switch to
                                // revert if the user cancels.
                                if (deviceCache.isLocBroadcastSupport && settingCache.isLocBroadcastOpen) {
                                    pendingAncsType = 1;
                                    showDialog(featureCloseDialog, false, false);
                                } else {
                                    // The message flag is taken from the message switch, so this
                                    // write changes only the call alert.
                                    boolean isOpenCall = isChecked;
                                    boolean isOpenSMS = msgAlarmSwitch.isChecked();
                                    setRefreshing(true);
                                    showProgress(getString(R.string.请稍候));
                                    ancsRequestType = typeCall;
                                    braceletManager.writeSwitchANCS(isOpenCall, isOpenSMS, ancsSwitchListener);
                                }
                            } else {
                                setSwitchSilently(callAlarmSwitch, isChecked ? false : true, switchCheckListener);
                                ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                            }
                        }
                        break;
                    case R.id.switch_Setting_Menu_Disconnect_Alarm:
                        if (!deviceCache.isConnected(0)) {
                            setSwitchSilently(disconnectAlarmSwitch, isChecked ? false : true, switchCheckListener);
                            if (deviceCache.isBound(0)) { // 已经绑定
                                ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(needBindDialog, false, true);
                            }
                        } else {
                            if (refreshNowText.getVisibility() == View.VISIBLE) {
                                // Turning the disconnect alarm on or off while loc broadcast is on
                                // also goes through featureCloseDialog, using pendingAncsType 2.
                                if (deviceCache.isLocBroadcastSupport && settingCache.isLocBroadcastOpen) {
                                    pendingAncsType = 2;
                                    showDialog(featureCloseDialog, false, false);
                                } else {
                                    // The switch has already moved when this listener runs, so
                                    // isChecked() here equals the isChecked argument.
                                    boolean isOpenDisconnect = disconnectAlarmSwitch.isChecked();
                                    setRefreshing(true);
                                    showProgress(getString(R.string.请稍候));
                                    braceletManager.writeDisconnectAlarm(isOpenDisconnect, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                                }
                            } else {
                                setSwitchSilently(disconnectAlarmSwitch, isChecked ? false : true, switchCheckListener);
                                ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                            }
                        }
                        break;
                    case R.id.switch_Setting_Menu_LocBroadcast:
                        if (!deviceCache.isConnected(0)) {
                            setSwitchSilently(locBroadcastSwitch, isChecked ? false : true, switchCheckListener);
                            if (deviceCache.isBound(0)) { // 已经绑定
                                ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(needBindDialog, false, true);
                            }
                        } else {
                            // When switching on, the spinner and progress start before the
                            // conflict check. If the conflict dialog is then cancelled, its
                            // negative button stops them.
                            if (refreshNowText.getVisibility() == View.VISIBLE) {
                                setRefreshing(true);
                                showProgress(getString(R.string.请稍候));
                                if (isChecked) {
                                    boolean isCallAlarmOpen = dataCacheHandler.getAncsCache().isCallOpen;
                                    boolean isMsgAlarmOpen = dataCacheHandler.getAncsCache().isMsgOpen;
                                    boolean isDisconnectAlarmOpen = dataCacheHandler.getSettingCache().isDisconnectAlarmOpen;
                                    // With any alert active, the user is asked to give those
                                    // alerts up first, and locBroadcastCloseDialog starts the
                                    // chain that turns them off. With none active, loc broadcast
                                    // is written on directly.
                                    if (isCallAlarmOpen || isMsgAlarmOpen || isDisconnectAlarmOpen) {
                                        String despText = getString(R.string.若启用蓝牙广播_需要关闭);
                                        despText += getString(R.string.来电提醒) + "\u3001" + getString(R.string.消息提醒);
                                        if (disconnectAlarmLayout.getVisibility() == View.VISIBLE) {
                                            despText += "\u3001" + getString(R.string.防丢提醒);
                                        }
                                        locBroadcastCloseDialog.setMessage(despText);
                                        showDialog(locBroadcastCloseDialog, false, false);
                                    } else {
                                        braceletManager.writeLocBroadcast(true, locBroadcastListener);
                                    }
                                } else {
                                    // Switching off needs no conflict check, so the progress
                                    // dialog is closed right away. The spinner keeps running until
                                    // locBroadcastListener stops it.
                                    hideProgress();
                                    braceletManager.writeLocBroadcast(isChecked, locBroadcastListener);
                                }
                            } else {
                                setSwitchSilently(locBroadcastSwitch, isChecked ? false : true, switchCheckListener);
                                ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                            }
                        }
                        break;
                    // Raise-awake is written with the fixed values 7, 0, 21 and 0 together with
                    // the new state. raiseAwakeListener then flips raiseAwakeOpen instead of
                    // reading a state back.
                    case R.id.switch_Setting_Menu_Raise_Awake:
                        if (!deviceCache.isConnected(0)) {
                            setSwitchSilently(raiseAwakeSwitch, isChecked ? false : true, switchCheckListener);
                            if (deviceCache.isBound(0)) { // 已经绑定
                                ToastUtil.show(mContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(needBindDialog, false, true);
                            }
                        } else {
                            if (refreshNowText.getVisibility() == View.VISIBLE) {
                                setRefreshing(true);
                                showProgress(getString(R.string.请稍候));
                                BSRaiseAwake bsRaiseAwake = new BSRaiseAwake(7, 0, 21, 0, isChecked);
                                braceletManager.writeRaiseAwake(bsRaiseAwake, raiseAwakeListener);
                            } else {
                                setSwitchSilently(raiseAwakeSwitch, isChecked ? false : true, switchCheckListener);
                                ToastUtil.show(mContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * sleepAlarm and sitAlarm keep the last object written to the band, because the callbacks read
     * them to decide what to store and display. Each must be assigned before its write is sent.
     */
    private BSSleepAlarm sleepAlarm = null;
    private BSSitAlarm sitAlarm = null;
    private int ancsRequestType = 0;
    /**
     * Handles every ancs write: toggles, resetAncsSwitch, and featureCloseDialog. On success it
     * stores and shows the confirmed flags and then, depending on pendingOperation, continues the
     * loc-broadcast or wechat chain.
     */
    private BSSetAncsSwitchListener ancsSwitchListener = new BSSetAncsSwitchListener() {
        @Override
        public void onSetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isMsgOpen) {
            LogTool.LogSaveNoLog(TAG, "onSetAncsSwitch--->" + status.name() + " isCallOpen=" + isCallOpen + " isMsgOpen=" + isMsgOpen);
            hideProgress();
            // After each command callback, status 0 is set here, so a later refreshFragment treats
            // the band as idle and stops the spinner.
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshing(false);
            if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // The switches are set from the flags the band reports, not from what was asked
                // for. If the band applied something different, the UI follows the band.
                setSwitchSilently(msgAlarmSwitch, isMsgOpen, switchCheckListener);
                setSwitchSilently(callAlarmSwitch, isCallOpen, switchCheckListener);
                bandDataManager.setBandAncsCall(isCallOpen);
                bandDataManager.setBandAncsMsg(isMsgOpen);
                bandDataManager.setSettingInfoAncsStatus(2);
                DataSyncManager.isSettingAncsNeedUpload = true;
                mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // For pendingOperation 2, the chain continues only when both alerts are confirmed
                // off. If the device has a disconnect alarm, that is turned off next and
                // disconnectAlarmListener finishes the chain. Otherwise loc broadcast is enabled
                // here and the operation is cleared.
                if (pendingOperation == 2) {
                    if (deviceCache.isLocBroadcastSupport && isCallOpen == false && isMsgOpen == false) {
                        if (deviceCache.isDisconnectAlarmSupport) {
                            braceletManager.writeDisconnectAlarm(false, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                        } else {
                            braceletManager.writeLocBroadcast(true, locBroadcastListener);
                            pendingOperation = 0;
                        }
                    }
                } else if (pendingOperation == 1) {
                    // pendingOperation 1 mirrors the loc-broadcast chain: with both alerts off, it
                    // turns off the disconnect alarm first when supported, and otherwise switches
                    // the wechat binding on directly.
                    if (isCallOpen == false && isMsgOpen == false) {
                        if (deviceCache.isDisconnectAlarmSupport) {
                            braceletManager.writeDisconnectAlarm(false, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                        } else {
                            braceletManager.switchWeChat(true, wechatSwitchListener);
                            pendingOperation = 0;
                        }
                    }
                }

                // The phone-side receivers are updated only for the switch that made the request.
                // After resetAncsSwitch, ancsRequestType still holds whatever an earlier toggle
                // set.
                if (braceletManager != null) {
                    switch (ancsRequestType) {
                        // 更新电话开关
                        case typeCall:
                            braceletManager.setAncsCallReceiver(isCallOpen);
                            break;
                        // 更新信息开关
                        case typeMsg:
                            // The message alert drives both the SMS receiver, together with the
                            // cached SMS flag, and the third-party app receiver, whose two
                            // arguments both get the message flag.
                            braceletManager.setAncsSmsReceiver(isMsgOpen, dataCacheHandler.getAncsCache().isSmsOpen);
                            braceletManager.setAncs3rdAppReceiver(isMsgOpen, isMsgOpen);
                            break;
                    }
                }
            } else {
                // On failure, only the switch tagged by ancsRequestType is flipped back, and an
                // interrupted loc-broadcast chain returns that switch to off. Any pending
                // operation is dropped.
                switch (ancsRequestType) {
                    case typeCall:
                        setSwitchSilently(callAlarmSwitch, callAlarmSwitch.isChecked() ? false : true, switchCheckListener);
                        break;
                    case typeMsg:
                        setSwitchSilently(msgAlarmSwitch, msgAlarmSwitch.isChecked() ? false : true, switchCheckListener);
                        break;
                }
                if (deviceCache.isLocBroadcastSupport && pendingOperation == 2) {
                    setSwitchSilently(locBroadcastSwitch, false, switchCheckListener);
                }
                pendingOperation = 0;
                ToastUtil.show(mContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }

            // Runs after either outcome, so the message sub-options follow the cached message
            // flag, whether or not the write succeeded.
            msgSubLayout.setVisibility(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen ? View.VISIBLE : View.GONE);
        }
    };
    /**
     * Confirms disconnect-alarm writes, both from its switch and from the conflict chains. When
     * the write turned the alarm off, it runs the last step of the pending chain, and it clears
     * pendingOperation on every outcome.
     */
    private BSSetDisconnectAlarmSwitchListener disconnectAlarmListener = new BSSetDisconnectAlarmSwitchListener() {
        @Override
        public void onSetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode bsDisconnectAlarmMode) {
            LogTool.LogSaveNoLog(TAG, "onSetAncsDisconnectSwitch--->" + status.name() + " isOpen=" + isOpen);
            hideProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshing(false);
            if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                setSwitchSilently(disconnectAlarmSwitch, isOpen, switchCheckListener);
                bandDataManager.setBandDisconnectAlarm(isOpen);
                bandDataManager.setSettingInfoAncsStatus(2);
                DataSyncManager.isSettingAncsNeedUpload = true;
                mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // Only a confirmed off continues a chain: pendingOperation 2 enables loc broadcast
                // when supported, and pendingOperation 1 switches the wechat binding on.
                if (isOpen != true) {
                    if (pendingOperation == 2) {
                        if (deviceCache.isLocBroadcastSupport) {
                            braceletManager.writeLocBroadcast(true, locBroadcastListener);
                        }
                    } else if (pendingOperation == 1) {
                        braceletManager.switchWeChat(true, wechatSwitchListener);
                    }
                }
            } else {
                // On failure the disconnect switch is flipped back. On devices with loc broadcast,
                // that switch is flipped as well, because it may have been moved as part of a
                // chain.
                setSwitchSilently(disconnectAlarmSwitch, disconnectAlarmSwitch.isChecked() ? false : true, switchCheckListener);
                LogTool.LogE_DEBUG(TAG, "onSetDisconnectAlarmSwitch---->通讯失败_请稍候再试");
                ToastUtil.show(mContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);

                if (deviceCache.isLocBroadcastSupport) {
                    setSwitchSilently(locBroadcastSwitch, locBroadcastSwitch.isChecked() ? false : true, switchCheckListener);
                }
            }
            pendingOperation = 0;
        }
    };
    /**
     * On success this inverts the stored state instead of reading it from the callback, so
     * raiseAwakeOpen stays correct only while each write requests the opposite of the current
     * state.
     */
    private BSSetRaiseAwakeListener raiseAwakeListener = new BSSetRaiseAwakeListener() {
        @Override
        public void onSetRaise2AwakeSetting(EnumCmdStatus status) {
            LogTool.LogSaveNoLog(TAG, "onSetRaise2AwakeSetting--->" + status.name() + " isOpen=" + raiseAwakeOpen);
            hideProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshing(false);
            if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                raiseAwakeOpen = !raiseAwakeOpen;
                setSwitchSilently(raiseAwakeSwitch, raiseAwakeOpen, switchCheckListener);
                bandDataManager.setBandRaiseAwake(raiseAwakeOpen);
                bandDataManager.setSettingFunctionStatus(2);
                DataSyncManager.isSettingFunctionNeedUpload = true;
                mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
            } else {
                // On failure the switch is flipped back from its current position, which undoes
                // the user's toggle.
                setSwitchSilently(raiseAwakeSwitch, raiseAwakeSwitch.isChecked() ? false : true, switchCheckListener);
                ToastUtil.show(mContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };
    /**
     * On success only the stored setting is updated. The switch is not set here because it already
     * shows the requested state, and on failure it is flipped back.
     */
    private BSSetLocBroadcastSwitchListener locBroadcastListener = new BSSetLocBroadcastSwitchListener() {
        @Override
        public void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean isOpen) {
            LogTool.LogSaveNoLog(TAG, "onSetLocBroadcastSwitch--->" + status.name() + " isOpen--->" + isOpen);
            hideProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshing(false);
            if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                bandDataManager.setBandLocBroadcast(isOpen);
                bandDataManager.setSettingFunctionStatus(2);
                DataSyncManager.isSettingFunctionNeedUpload = true;
                mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
            } else {
                setSwitchSilently(locBroadcastSwitch, locBroadcastSwitch.isChecked() ? false : true, switchCheckListener);
                LogTool.LogE_DEBUG(TAG, "onSetLocBroadcastSwitch---->通讯失败_请稍候再试");
                ToastUtil.show(mContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };

    /**
     * An empty or null address means the feature is unavailable. Otherwise the address is kept as
     * hex text, pendingOperation 1 is set, and the chain starts by turning both ancs alerts off.
     */
    private BSOnGetWeChatAddressListener wechatAddressListener = new BSOnGetWeChatAddressListener() {
        @Override
        public void onGetWeChatBleAddress(byte[] bytes) {
            if (bytes == null || bytes.length == 0) {
                hideProgress();
                wechatErrorDialog.setMessage(getString(R.string.当前设备暂不支持微信运动));
                showDialog(wechatErrorDialog, false, true);
            } else {
                showProgress(getString(R.string.请稍候));
                // byte[] => String
                StringBuffer sb = new StringBuffer();
                // Each byte becomes two uppercase hex digits, so the bytes 0x0A and 0xFF produce
                // "0AFF", with no separators.
                for (byte b : bytes) {
                    sb.append(String.format("%02X", b));
                }
                wechatAddress = sb.toString(); // 没有冒号

                pendingOperation = 1;
                resetAncsSwitch();
            }
        }
    };

    /**
     * Set by wechatAddressListener and read when the band is registered in onSwitchWeChat. It
     * stays empty until an address has been received.
     */
    private String wechatAddress = "";
    private BSOnWeChatSwitchListener wechatSwitchListener = new BSOnWeChatSwitchListener() {
        @Override
        public void onCheckWeChatSwitch(boolean isSucceed, boolean isOpen) {
        }

        @Override
        public void onSwitchWeChat(boolean isSucceed, boolean isOpen) {
            // If the band refused the switch or reported it still off, the chain ends with the
            // binding-failed dialog.
            if (isSucceed == false || isOpen == false) {
                hideProgress();
                wechatErrorDialog.setMessage("" + getString(R.string.绑定微信运动失败));
                showDialog(wechatErrorDialog, false, true);
            } else {
                showProgress(getString(R.string.请稍候));
                // The device type is sent as decimal text together with the hex address to
                // register the band with the network service.
                String deviceType = Integer.toString(deviceCache.deviceType);
                String address = wechatAddress;
                LogTool.LogD(TAG, "正在登记手环--->");
                NetworkManager.getInstance().hardwareDevAccessWeChat(deviceType, address, new ResultCallback() {
                    public void handleResult(Integer result) {
                        hideProgress();
                        // Result 0 means registration succeeded, and the tutorial is shown only if
                        // the app is installed. 1101 shows the unsupported-device message, and any
                        // other code shows the generic binding failure.
                        if (result == 0) {
                            boolean isWeChatExist = WelleviaUtil.checkApkExist("com.tencent.mm");
                            if (isWeChatExist == true) {
                                showDialog(wechatTutorialDialog, false, true);
                            } else {
                                wechatErrorDialog.setMessage(getString(R.string.您未安装微信));
                                showDialog(wechatErrorDialog, false, true);
                            }
                        } else if (result == 1101) {
                            wechatErrorDialog.setMessage(getString(R.string.当前设备暂不支持微信运动));
                            showDialog(wechatErrorDialog, false, true);
                        } else {
                            wechatErrorDialog.setMessage("" + getString(R.string.绑定微信运动失败));
                            showDialog(wechatErrorDialog, false, true);
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        hideProgress();
                        wechatErrorDialog.setMessage(getString(R.string.网络连接失败_请检查网络));
                        showDialog(wechatErrorDialog, false, true);
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to Integer and handed to handleResult, which
                        // compares it with 0 and 1101 by unboxing.
                        handleResult((Integer) response);
                    }
                });
            }
        }
    };

    /**
     * The listener is detached around setChecked, so a state change made in code does not run the
     * handler and send another command to the band. The caller must pass the listener that the
     * switch normally uses.
     */
    private void setSwitchSilently(SwitchCompat view, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        view.setOnCheckedChangeListener(null);
        view.setChecked(isChecked);
        view.setOnCheckedChangeListener(listener);
    }

    /**
     * Callbacks of SettingAlarmDialog for devices that hold one alarm. Both writes go through
     * sleepAlarmListener and are allowed only while connected.
     */
    private SettingAlarmDialog.SetAlarmListener alarmSetListener = new SettingAlarmDialog.SetAlarmListener() {
        @Override
        public void onClose() {
            if (!deviceCache.isConnected(0)) {
                ToastUtil.showShort(getContext(), getString(R.string.通讯失败_请稍候再试));
                return;
            }
            // Closing before anything has been saved in this fragment sends nothing, because there
            // is no earlier alarm to copy.
            if (sleepAlarm == null) {
                return;
            }
            // Writes a closed copy of the alarm last built by onSave.
            sleepAlarm = new BSSleepAlarm(false, sleepAlarm.getmSleepAlarmHour(), sleepAlarm.getmSleepAlarmMinute(), sleepAlarm.getmSleepAlarmRepeat_week());
            setRefreshing(true);
            showProgress(getString(R.string.请稍候));
            braceletManager.writeSleepAlarm(sleepAlarm, sleepAlarmListener);
        }

        @Override
        public void onSave(boolean[] repeat, int hour, int minute) {
            if (!deviceCache.isConnected(0)) {
                ToastUtil.showShort(getContext(), getString(R.string.通讯失败_请稍候再试));
                return;
            }
            // The new alarm is stored in sleepAlarm before it is written, so sleepAlarmListener
            // can show its time once the band confirms.
            sleepAlarm = new BSSleepAlarm(true, hour, minute, repeat);
            setRefreshing(true);
            showProgress(getString(R.string.请稍候));
            braceletManager.writeSleepAlarm(sleepAlarm, sleepAlarmListener);
        }

        @Override
        public void onChanged() {
        }
    };

    /**
     * On success this marks the alarm settings for upload and updates the summary text from
     * sleepAlarm. On failure it only shows a toast.
     */
    private BSSetSleepAlarmListener sleepAlarmListener = new BSSetSleepAlarmListener() {
        @Override
        public void onSetSleepAlarm(EnumCmdStatus status) {
            hideProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshing(false);
            if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                bandDataManager.setSettingInfoAlarmStatus(2);
                DataSyncManager.isSettingAlarmNeedUpload = true;
                mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // An open alarm on a device that holds one alarm is shown as zero-padded hour and
                // minute; for example, hour 7 and minute 5 become "07:05". Any other case shows
                // the closed label.
                if (sleepAlarm.isSleepAlarmOpen() && deviceCache.sleepAlarmMaxSupportSize == 1) {
                    String text = DataUtil.getRepeat(AttrUtil.formatRepeatWeek(sleepAlarm.getmSleepAlarmRepeat_week()));
                    alarmText.setText(String.format("%02d:%02d", sleepAlarm.getmSleepAlarmHour(), sleepAlarm.getmSleepAlarmMinute()));
                } else {
                    alarmText.setText(getString(R.string.关闭));
                }
            } else {
                ToastUtil.show(mContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };
    /**
     * Confirms sit alarm writes from both the switch and the interval picker. Each field stored is
     * taken from sitAlarm, the object that was sent.
     */
    private BSSetSitAlarmListener sitAlarmListener = new BSSetSitAlarmListener() {
        @Override
        public void onSetSitAlarm(EnumCmdStatus status) {
            hideProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshing(false);
            if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // Start, end, switch, interval and repeat are all stored, so a write from the
                // toggle also saves its fixed 9 to 21 window and seven-day repeat.
                bandDataManager.setBandSitStart(sitAlarm.getmStartTimeOfSportAlarm_24H());
                bandDataManager.setBandSitEnd(sitAlarm.getmEndTimeOfSportAlarm_24H());
                bandDataManager.setBandSitSwitch(sitAlarm.isSportAlarmOpen());
                bandDataManager.setBandSitInterval(sitAlarm.getmSportInterval());
                bandDataManager.setBandSitRepeat(AttrUtil.getRepeatBool2Byte(sitAlarm.getmSportAlarmRepeat_week()));
                bandDataManager.setSettingInfoSitStatus(2);
                DataSyncManager.isSettingSitNeedUpload = true;
                mActivity.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // The switch, the interval text and the row visibility are repainted from the
                // confirmed alarm, keeping the rule that the interval row shows only while the
                // reminder is on.
                setSwitchSilently(sitSwitch, sitAlarm.isSportAlarmOpen(), sitCheckListener);
                sitIntervalText.setText(sitAlarm.getmSportInterval() + " " + getString(R.string.分钟));
                sitIntervalLayout.setVisibility(sitAlarm.isSportAlarmOpen() ? View.VISIBLE : View.GONE);
            } else {
                ToastUtil.show(mContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };
}
