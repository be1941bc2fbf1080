/*
 * Drives the band settings screen: it renders the bound band's cached state (battery, last sync
 * time, firmware version, alarms, sit reminder and notification switches), turns each user change
 * into a BraceletManager command, and applies the SDK callback result. Each command path follows
 * the same steps. It checks the connection and the sync gate, shows the spinner and progress
 * dialog, writes to the band, and in the listener stops the spinner, then persists through
 * BandDataManager and broadcasts the local-change intent, or reverts the switch. The int fields
 * pendingFollowUp, pendingAlarmType and ancsSwitchType are shared between switches, dialogs and
 * listeners so that one callback can start the next command in a chain. EventBus subscribers react
 * to Bluetooth, sync, battery and permission events. Registration happens in initData and
 * unregistration in onDestroy. initUI reads deviceCache, which initData assigns.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.wellevia.morethan.models.MTSettingAlarm;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.networks.model.bound.MTUserUnbundling;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.dialogs.PermissionNotificationDialog;
import com.wellevia.morethan.ui.dialogs.SettingAlarmDialog;
import com.wellevia.morethan.ui.dialogs.SettingCommonDialog;
import com.wellevia.morethan.ui.widgets.InfoTextView;
import com.wellevia.morethan.ui.widgets.MaskLocationAndDisconnnectView;
import com.wellevia.morethan.ui.widgets.MineItem;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.MessageUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.wellevia.morethan.utils.notification.NotificationBindUtil;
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
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashSet;
import java.util.List;

import okhttp3.Request;

/**
 * Besides views and dialogs, the fields hold cache references taken once in initData.
 * refreshNowText visibility also serves as the "not currently syncing" gate that nearly every
 * action checks before it writes to the band.
 */
public class DeviceSettingActivity extends BaseActivity {
    /**
     * Assigned in initData from the manager singletons. settingCache, deviceCache and userCache
     * keep the objects returned at that moment, while some code reads through cacheHandler getters
     * again.
     */
    private BraceletManager braceletManager = null;
    private BandDataManager bandDataManager = null;
    private MTDataCacheHandler cacheHandler = null;
    private MTSettingCache settingCache;
    private MTDeviceCache deviceCache;
    private MTUserCache userCache;

    private ScrollView scrollView;
    private RelativeLayout bandLayout;
    private Button bindButton;
    private MineItem bandShowItem;
    private MineItem deviceInfoItem;

    private TextView titleText;
    private InfoTextView batteryInfo;
    private InfoTextView refreshTimeInfo;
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
    private RelativeLayout disconnectAlarmLayout;
    private RelativeLayout locBroadcastLayout;
    private RelativeLayout raiseAwakeLayout;

    private TextView targetText;
    private TextView alarmText;
    private SwitchCompat sitSwitch;
    private TextView sitIntervalText;
    private TextView bindTitleText;
    private TextView firmwareUpdateText;
    private SwitchCompat msgAlarmSwitch;
    private LinearLayout msgSubLayout;
    private SwitchCompat smsAlarmSwitch;
    private RelativeLayout appAlarmLayout;
    private SwitchCompat callAlarmSwitch;
    private SwitchCompat disconnectAlarmSwitch;
    private SwitchCompat locBroadcastSwitch;
    private SwitchCompat raiseAwakeSwitch;

    /**
     * Each builder is used once in initUI to create the matching dialog, and the dialogs are then
     * reused for the life of the activity. Several of them get a new message with setMessage right
     * before showDialog, so their text is whatever the last caller set.
     */
    private AlertDialog.Builder unbindDialogBuilder;
    private AlertDialog.Builder notBoundDialogBuilder;
    private AlertDialog.Builder bleDialogBuilder;
    private AlertDialog.Builder wechatSportErrorBuilder;
    private AlertDialog.Builder wechatTutorialBuilder;
    private AlertDialog.Builder closeWeChatBuilder;
    private AlertDialog.Builder closeDisconnectBuilder;
    private AlertDialog.Builder firmwareBuilder;
    private AlertDialog.Builder closeLocBuilder;

    private AlertDialog unbindDialog;
    private AlertDialog notBoundDialog;
    private AlertDialog bleDialog;
    private AlertDialog wechatSportErrorDialog;
    private AlertDialog wechatTutorialDialog;
    private AlertDialog closeWeChatDialog;
    private AlertDialog closeDisconnectDialog;
    private AlertDialog closeLocDialog;
    private AlertDialog firmwareDialog;
    private ProgressDialog syncProgressDialog;

    /**
     * The animation spins refreshingImage while isRefreshing is true. toastView and toastText hold
     * a custom centered layout that ToastUtil.show reuses for every toast on this screen.
     */
    private RotateAnimation rotateAnimation;
    private View toastView;
    private TextView toastText;

    private Context activityContext;
    private MaskLocationAndDisconnnectView maskView;
    private FrameLayout maskLayout;

    /**
     * Kept so that a second permission event that arrives while the dialog is still showing does
     * not open another one on top of it.
     */
    private PermissionNotificationDialog permissionDialog = null;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData, so no subscriber method runs on a destroyed
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Re-renders on every return to the foreground, so values changed in child screens (daily
        // goals, alarm list, band display, DFU) show up after the user navigates back.
        super.onResume();

        refreshActivity(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initData() {
        // Captures the singletons and caches that the rest of the class reads. raiseAwakeOpen is
        // seeded from settingCache here, and from then on raiseAwakeListener keeps it up to date.
        // The isRegistered check keeps the activity from being registered on EventBus twice.
        activityContext = this;
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        cacheHandler = bandDataManager.getmCacheHandler();
        settingCache = cacheHandler.getSettingCache();
        deviceCache = cacheHandler.getDeviceCache();
        userCache = cacheHandler.getUserCache();
        raiseAwakeOpen = settingCache.isRaiseAwakeOpen;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.手环));

        // The mask overlay view is built once and later inserted into maskLayout by
        // setParamsForMaskViewLocBroadcast. A tap anywhere on the layout hides the overlay again.
        maskView = new MaskLocationAndDisconnnectView(this);
        maskLayout = (FrameLayout)findViewById(R.id.maskLayout_location_disconnect);
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maskLayout.setVisibility(View.GONE);
            }
        });

        scrollView = (ScrollView)findViewById(R.id.scroll_Tab_Setting_Detail);
        bandLayout = (RelativeLayout)findViewById(R.id.item_setting_band);
        bindButton = (Button)findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(clickListener);

        titleText = (TextView)findViewById(R.id.txt_Frag_Setting_Device_Title);
        batteryInfo = (InfoTextView)findViewById(R.id.txt_Frag_Setting_Device_Battery);
        refreshTimeInfo = (InfoTextView)findViewById(R.id.txt_Frag_Setting_Device_Refresh_Time);
        refreshNowText = (TextView)findViewById(R.id.tv_Frag_Setting_Refresh_Now);
        refreshNowText.setOnClickListener(clickListener);
        refreshingImage = (ImageView)findViewById(R.id.img_Frag_Setting_Refreshing);

        targetLayout = (RelativeLayout)findViewById(R.id.layout_Setting_Target);
        alarmLayout = (RelativeLayout)findViewById(R.id.layout_Setting_Alarm);
        sitLayout = (RelativeLayout)findViewById(R.id.layout_Setting_Sit);
        sitIntervalLayout = (RelativeLayout)findViewById(R.id.layout_Setting_Sit_Interval);
        bindLayout = (RelativeLayout)findViewById(R.id.layout_Setting_Bind);
        firmwareUpdateLayout = (RelativeLayout)findViewById(R.id.layout_Setting_Firmware_Update);
        wechatLayout = (LinearLayout)findViewById(R.id.layout_Setting_WeChat);
        wechatSportLayout = (RelativeLayout)findViewById(R.id.layout_Setting_WeChat_Sport);

        targetText = (TextView)findViewById(R.id.txt_Setting_Menu_Target);
        alarmText = (TextView)findViewById(R.id.txt_Setting_Menu_Alarm);
        // With more than one supported alarm, the per-alarm settings live in SettingAlarmActivity.
        // The single time label is used only in single-alarm mode, which refreshViewData and
        // sleepAlarmListener handle.
        if (deviceCache.sleepAlarmMaxSupportSize > 1) {
            alarmText.setVisibility(View.GONE);
        }
        sitSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_Sit);
        sitIntervalText = (TextView)findViewById(R.id.txt_Setting_Menu_Sit_Interval);
        bindTitleText = (TextView)findViewById(R.id.txt_Setting_Menu_Bind_Title);
        firmwareUpdateText = (TextView)findViewById(R.id.txt_Setting_Menu_Firmware_Update);

        disconnectAlarmLayout = (RelativeLayout) findViewById(R.id.layout_disconnect_alarm);
        locBroadcastLayout = (RelativeLayout) findViewById(R.id.layout_loc_broadcast);
        raiseAwakeLayout = (RelativeLayout) findViewById(R.id.layout_setting_raise_awake);
        msgAlarmSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_Msg_Alarm);
        msgSubLayout = (LinearLayout)findViewById(R.id.layoutMsgSub);
        smsAlarmSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_SMS_Alarm);
        appAlarmLayout = (RelativeLayout)findViewById(R.id.layout_Setting_3rd_App_Alarm);
        callAlarmSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_Call_Alarm);
        // The message sub-options (SMS and third-party apps) are visible only while the message
        // alarm is on in the ANCS cache. ancsSwitchListener applies the same rule after every ANCS
        // write.
        msgSubLayout.setVisibility(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen ? View.VISIBLE : View.GONE);
        disconnectAlarmSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_Disconnect_Alarm);
        locBroadcastSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_LocBroadcast);
        raiseAwakeSwitch = (SwitchCompat)findViewById(R.id.switch_Setting_Menu_Raise_Awake);

        // All tappable rows share one click listener, which dispatches on the view id.
        targetLayout.setOnClickListener(clickListener);
        alarmLayout.setOnClickListener(clickListener);
        sitLayout.setOnClickListener(clickListener);
        sitIntervalLayout.setOnClickListener(clickListener);
        bindLayout.setOnClickListener(clickListener);
        firmwareUpdateLayout.setOnClickListener(clickListener);
        wechatSportLayout.setOnClickListener(clickListener);
        appAlarmLayout.setOnClickListener(clickListener);
        // sitSwitch has its own listener while the other switches share switchListener. Any call
        // to setSwitchChecked has to pass back the listener that matches the switch, or the switch
        // stops reacting to taps.
        sitSwitch.setOnCheckedChangeListener(sitSwitchListener);
        msgAlarmSwitch.setOnCheckedChangeListener(switchListener);
        smsAlarmSwitch.setOnCheckedChangeListener(switchListener);
        callAlarmSwitch.setOnCheckedChangeListener(switchListener);
        disconnectAlarmSwitch.setOnCheckedChangeListener(switchListener);
        locBroadcastSwitch.setOnCheckedChangeListener(switchListener);
        raiseAwakeSwitch.setOnCheckedChangeListener(switchListener);

        bandShowItem = (MineItem) findViewById(R.id.item_setting_band_show);
        bandShowItem.setName(getString(R.string.手环显示));
        deviceInfoItem = (MineItem) findViewById(R.id.item_setting_device_info);
        deviceInfoItem.setName(getString(R.string.手环信息));
        bandShowItem.setOnClickListener(clickListener);
        deviceInfoItem.setOnClickListener(clickListener);

        // One full turn per second around the view's center, repeated with no end (-1) at constant
        // speed, until setRefreshState(false) clears it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        unbindDialogBuilder = new AlertDialog.Builder(activityContext);
        notBoundDialogBuilder = new AlertDialog.Builder(activityContext);
        bleDialogBuilder = new AlertDialog.Builder(activityContext);
        wechatSportErrorBuilder = new AlertDialog.Builder(activityContext);
        wechatTutorialBuilder = new AlertDialog.Builder(activityContext);
        closeWeChatBuilder = new AlertDialog.Builder(activityContext);
        closeDisconnectBuilder = new AlertDialog.Builder(activityContext);
        firmwareBuilder = new AlertDialog.Builder(activityContext);
        closeLocBuilder = new AlertDialog.Builder(activityContext);

        // No message is set for bleDialog in this class. It is only dismissed here, when
        // EVENT_STATUS_BLE_ON arrives.
        bleDialog = bleDialogBuilder.setTitle(getString(R.string.提示))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        firmwareDialog = firmwareBuilder.setTitle(getString(R.string.提示))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        notBoundDialog = notBoundDialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.请先绑定手环))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        wechatSportErrorDialog = wechatSportErrorBuilder.setTitle(getString(R.string.提示))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        // The positive button starts the launcher activity of package com.tencent.mm directly by
        // component name. FLAG_ACTIVITY_NEW_TASK places it in its own task.
        wechatTutorialDialog = wechatTutorialBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.微信运动教程))
                .setPositiveButton(getString(R.string.启动微信), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivity(intent);
                            }
                        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        // Shown when call, message or disconnect alarms must be turned off first. The positive
        // button starts the address request. A false return from getWeChatAddress means the
        // request did not start, so the progress is taken down at once. Otherwise the flow
        // continues in wechatAddressListener.
        closeWeChatDialog = closeWeChatBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.若启用微信运动_需要关闭))
                .setPositiveButton(getString(R.string.关闭提醒), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                showSyncProgress(getString(R.string.请稍候));
                                boolean flag = braceletManager.getWeChatAddress(wechatAddressListener);
                                if (!flag) {
                                    dismissSyncProgress();
                                    Toast.makeText(getApplicationContext(), getString(R.string.绑定微信运动失败), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
        closeDisconnectDialog = closeDisconnectBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.若启用蓝牙广播_需要关闭))
                .setPositiveButton(getString(R.string.关闭提醒), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // pendingFollowUp 2 makes ancsSwitchListener continue toward
                                // writeLocBroadcast(true) once both ANCS alarms are off. When
                                // disconnect alarm is supported, the route passes through
                                // writeDisconnectAlarm(false) first.
                                pendingFollowUp = 2;
                                resetAncsSwitch();
                            }
                        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel undoes the pending request: it removes the progress,
                                // stops the spinner that the loc-broadcast switch started, and
                                // sets that switch back off without sending a command.
                                dialogInterface.dismiss();
                                dismissSyncProgress();
                                setRefreshState(false);
                                setSwitchChecked(locBroadcastSwitch, false, switchListener);
                            }
                        }).create();
        // Shown when an alarm switch is turned on while loc broadcast is open. It is created
        // non-cancelable at show time, so the switch the user just moved stays in limbo until a
        // button resolves it.
        closeLocDialog = closeLocBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.若启用该功能需要关闭蓝牙广播))
                .setPositiveButton(getString(R.string.关闭提醒), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // pendingAlarmType 0 (message) maps to ancsSwitchType 2 and 1 (call) maps
                        // to 1, so ancsSwitchListener knows which switch to revert on failure. The
                        // write uses the switches' current checked states, which already include
                        // the user's new toggle.
                        if (pendingAlarmType == 0 || pendingAlarmType == 1) {
                            ancsSwitchType = pendingAlarmType == 0 ? 2 : 1;
                            braceletManager.writeSwitchANCS(callAlarmSwitch.isChecked(), msgAlarmSwitch.isChecked(), ancsSwitchListener);
                        } else if (pendingAlarmType == 2) {
                            braceletManager.writeDisconnectAlarm(disconnectAlarmSwitch.isChecked(), BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                        }
                        // The loc-broadcast switch is unchecked with its listener detached so that
                        // no second dialog opens, and the off command is sent explicitly. It goes
                        // out right after the alarm write without waiting for that result.
                        setSwitchChecked(locBroadcastSwitch, false, switchListener);
                        braceletManager.writeLocBroadcast(false, locBroadcastListener);
                    }
                }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sets the switch named by pendingAlarmType to off, not to its
                        // previous state.
                        dialog.dismiss();
                        dismissSyncProgress();
                        if (pendingAlarmType == 0) {
                            setSwitchChecked(msgAlarmSwitch, false, switchListener);
                        } else if(pendingAlarmType == 1) {
                            setSwitchChecked(callAlarmSwitch, false, switchListener);
                        } else if (pendingAlarmType  ==2) {
                            setSwitchChecked(disconnectAlarmSwitch, false, switchListener);
                        }
                    }
                }).create();
        // The negative button carries the unbind action and the positive button cancels.
        unbindDialog = unbindDialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.请确认是否解绑当前手环))
                .setNegativeButton(getString(R.string.解除绑定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        String macAddress = deviceCache.macAddress;
                        String deviceType = String.valueOf(deviceCache.deviceType);
                        // The server is asked to unbind only when both macAddress and
                        // authenticateCode are non-empty. Otherwise unbindBand clears the band
                        // locally without a network call.
                        if (!TextUtils.isEmpty(macAddress)
                                && !TextUtils.isEmpty(deviceCache.authenticateCode)) {
                            showProgressDialog(getResources().getString(R.string.请稍候), false, false);

                            NetworkManager.getInstance().bound_userUnbundling(macAddress, deviceType,
                                    new CommonCallback<MTUserUnbundling>() {
                                        @Override
                                        public void onResponse(MTUserUnbundling response) {
                                            handleUnbindResponse(response);
                                        }

                                        @Override
                                        public void onError(Request request, Exception ex) {
                                            super.onError(request, ex);
                                            Toast.makeText(getApplicationContext(), getString(R.string.解绑失败), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            dismissProgressDialog();
                                        }

                                        // The unbind counts as successful only if getResult() is 0
                                        // and the data reports isUserUnbundling true. That branch
                                        // runs the same local steps as unbindBand. The confirm
                                        // dialog is dismissed in every branch, and the progress
                                        // dialog first of all.
                                        public void handleUnbindResponse(MTUserUnbundling userUnbundling) {
                                            dismissProgressDialog();

                                            if (userUnbundling.getResult() == 0) {
                                                if (userUnbundling.getData().isUserUnbundling()) {
                                                    // The unbind status event is posted before scanning
                                                    // stops and band data is cleared. The disconnect is
                                                    // sent only when the device cache reports a
                                                    // connection.
                                                    EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_USER_CONFIRM_UNBIND));

                                                    braceletManager.stopScanBand();
                                                    bandDataManager.clearBandData();
                                                    if (cacheHandler.getDeviceCache().isConnected(0)) {
                                                        braceletManager.disconnectBand();
                                                    }

                                                    // Clears the app's bind notification and re-renders,
                                                    // which switches the screen to its unbound layout.
                                                    NotificationBindUtil.getInstance(DeviceSettingActivity.this).clearNotification();

                                                    refreshActivity(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));

                                                    Toast.makeText(getApplicationContext(), getString(R.string.解绑成功), Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.解绑失败), Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.解绑失败), Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                        } else {
                            unbindBand();
                        }
                    }
                }).setPositiveButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        syncProgressDialog = new ProgressDialog(activityContext);
        // Touches outside the dialog do not dismiss it. showSyncProgress reuses this one instance
        // and only replaces its message.
        syncProgressDialog.setCanceledOnTouchOutside(false);

        toastView = ToastUtil.getToastView(activityContext, R.layout.toast_text_center);
        toastText = (TextView) toastView.findViewById(R.id.txt_Toast_Center);
    }

    /**
     * Local-only unbind path, used when there is no MAC address or authenticate code to send to
     * the server. Its steps match the success branch of handleUnbindResponse.
     */
    private void unbindBand() {
        EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_USER_CONFIRM_UNBIND));

        braceletManager.stopScanBand();
        bandDataManager.clearBandData();
        if (cacheHandler.getDeviceCache().isConnected(0)) {
            braceletManager.disconnectBand();
        }

        NotificationBindUtil.getInstance(DeviceSettingActivity.this).clearNotification();

        refreshActivity(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null));

        Toast.makeText(getApplicationContext(), getString(R.string.解绑成功), Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns both call and message alarms off. The result arrives in ancsSwitchListener, whose next
     * step depends on pendingFollowUp, so callers set that field first. ancsSwitchType is not
     * changed here, so it keeps whatever value the last switch action set.
     */
    private void resetAncsSwitch(){
        braceletManager.writeSwitchANCS(false, false, ancsSwitchListener);
    }

    /**
     * 刷新UI
     */
    private void refreshViewData() {
        // Status 0 stops the spinner and 3 starts it. Any other value leaves the spinner as it is.
        LogTool.LogD(TAG, "refreshViewData--->");
        if (BraceletManager.getManager().CUR_BAND_STATUS == 0) {
            setRefreshState(false);
        } else if (BraceletManager.getManager().CUR_BAND_STATUS == 3) {
            setRefreshState(true);
        }

        if (cacheHandler.getDeviceCache().isBound(0)) {
            titleText.setText(getString(R.string.摩赞手环));
        } else {
            titleText.setText(getString(R.string.未绑定));
        }

        // The visibility is captured before the bound/unbound branch changes it, so that
        // maybeShowMaskView can tell an INVISIBLE-to-VISIBLE change, which happens when this
        // refresh follows a new bind.
        int lastScrollTabShowType = scrollView.getVisibility();

        if (deviceCache.isBound(0)) {
            scrollView.setVisibility(View.VISIBLE);
            bandLayout.setVisibility(View.INVISIBLE);
            bindTitleText.setText(getString(R.string.解除绑定手环));
            // Shown as major and minor joined by a dot. For example, major 1 and minor 12 give
            // "1.12".
            firmwareUpdateText.setText(cacheHandler.getDeviceCache().firmwareVersionMajor + "." + cacheHandler.getDeviceCache().firmwareVersionMinor);
            refreshTimeBattery();
        } else {
            scrollView.setVisibility(View.INVISIBLE);
            bandLayout.setVisibility(View.VISIBLE);
            bindTitleText.setText(getString(R.string.绑定手环));
            batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, "-", 14);
            // When unbound, both info rows show "-" because there is no band to report battery or
            // sync time.
            refreshTimeInfo.setTitleAndInfo(getString(R.string.上次同步), 14, "-", 14);
        }

        // In single-alarm mode the label shows the first alarm's time only when that alarm is
        // open, formatted with two digits each (hour 7, minute 5 gives "07:05"). If the list is
        // empty or the alarm is closed, the label keeps its current state.
        if(deviceCache.sleepAlarmMaxSupportSize == 1) {
            List<MTSettingAlarm> alarms = MTSettingAlarm.getAlarmsSettingList(settingCache.sleepAlarms , deviceCache.sleepAlarmMaxSupportSize);
            if (alarms != null && alarms.size() != 0 && alarms.get(0).getSleepAlarm().isSleepAlarmOpen()) {
                alarmText.setVisibility(View.VISIBLE);
                alarmText.setText(String.format("%02d:%02d", alarms.get(0).getSleepAlarm().getmSleepAlarmHour(), alarms.get(0).getSleepAlarm().getmSleepAlarmMinute()));
            }
        }

        // Every switch is set with its listener detached, so rendering cached state never sends a
        // command to the band.
        setSwitchChecked(sitSwitch, settingCache.sitAlarmSwitch, sitSwitchListener);
        sitIntervalText.setText(settingCache.sitAlarmInterval + " " + getString(R.string.分钟));
        sitIntervalLayout.setVisibility(settingCache.sitAlarmSwitch ? View.VISIBLE : View.GONE);
        setSwitchChecked(msgAlarmSwitch, cacheHandler.getAncsCache().isMsgOpen, switchListener);
        setSwitchChecked(callAlarmSwitch, cacheHandler.getAncsCache().isCallOpen, switchListener);
        setSwitchChecked(smsAlarmSwitch, cacheHandler.getAncsCache().isSmsOpen, switchListener);
        setSwitchChecked(disconnectAlarmSwitch, cacheHandler.getSettingCache().isDisconnectAlarmOpen, switchListener);
        setSwitchChecked(locBroadcastSwitch, cacheHandler.getSettingCache().isLocBroadcastOpen, switchListener);

        disconnectAlarmLayout.setVisibility(deviceCache.isDisconnectAlarmSupport ? View.VISIBLE : View.GONE);
        locBroadcastLayout.setVisibility(deviceCache.isLocBroadcastSupport ? View.VISIBLE : View.GONE);

        // The mask type picks the overlay: 1 when only loc broadcast is supported, 2 when only
        // disconnect alarm is, and 0 when both are. If neither is supported, no mask is shown.
        if (!deviceCache.isDisconnectAlarmSupport && deviceCache.isLocBroadcastSupport) {
            maybeShowMaskView(lastScrollTabShowType, 1);
        } else if (deviceCache.isDisconnectAlarmSupport && !deviceCache.isLocBroadcastSupport) {
            maybeShowMaskView(lastScrollTabShowType, 2);
        } else if (deviceCache.isDisconnectAlarmSupport && deviceCache.isLocBroadcastSupport) {
            maybeShowMaskView(lastScrollTabShowType, 0);
        }

        bandShowItem.setVisibility(deviceCache.isScreenSupport ? View.VISIBLE : View.GONE);
        if (deviceCache.isRaiseAwakeSupport) {
            raiseAwakeLayout.setVisibility(View.VISIBLE);
            // Raise-awake reads the raiseAwakeOpen field, not settingCache, so it reflects the
            // toggles that raiseAwakeListener has confirmed during this visit.
            setSwitchChecked(raiseAwakeSwitch, raiseAwakeOpen, switchListener);
        } else {
            raiseAwakeLayout.setVisibility(View.GONE);
        }
    }

    private void maybeShowMaskView(int lastScrollTabShowType, int showMaskViewType ) {
        // The mask is shown right after a first successful bind (the user cache flag) or when this
        // refresh made the scroll view visible, meaning the screen just went from unbound to
        // bound.
        if (userCache.isJustFirstSuccessBind || (lastScrollTabShowType == View.INVISIBLE && scrollView.getVisibility() == View.VISIBLE)) {
            scrollToBottomAndShowMaskView(showMaskViewType);
        }
    }

    public void scrollToBottomAndShowMaskView(final int showMaskViewType) {
        // Scrolls to half the screen height, for example scrollY 960 on a 1920-pixel screen, so
        // that the rows further down come into view before the overlay is drawn.
        ObjectAnimator yTranslate=ObjectAnimator.ofInt(scrollView,"scrollY",ViewUtil.getScreenHeight()/2);
        yTranslate.setDuration(800);
        yTranslate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The cut-out rectangles are measured only after the scroll animation ends, so
                // they match the rows' scrolled positions. Clearing the first-bind flag then keeps
                // that reason from showing the mask again.
                setParamsForMaskViewLocBroadcast(showMaskViewType, getPierceRect(locBroadcastLayout), getPierceRect(disconnectAlarmLayout));
                showMaskLocationDisconnectView(true);
                BandDataManager.getManager().setJustFirstSuccessBind(false);
            }
        });
        yTranslate.start();
    }

    public void setParamsForMaskViewLocBroadcast(int showType, RectF pierceRect1, RectF pierceRect2){
        // The mask view is re-initialized and placed into the layout but left GONE.
        // showMaskLocationDisconnectView makes it visible separately.
        if (null != maskView) {
            maskView.initView(showType, pierceRect1, pierceRect2);
            maskLayout.removeAllViews();
            maskLayout.addView(maskView);
            maskLayout.setVisibility(View.GONE);
        }
    }

    public void showMaskLocationDisconnectView(boolean isVisible) {
        maskLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the overlay cut-out for a row. The horizontal span is fixed from 16dp to 110dp, and
     * the vertical span comes from the row's window position minus the status bar, with 8dp
     * padding. For example, with dp2px giving 32, 220 and 16, a window y of 600, a status bar of
     * 60 and a row height of 120, the result is RectF(16, 556, 236, 644).
     */
    private RectF getPierceRect(View view) {
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        int top = view.getTop();
        int bottom = view.getBottom();

        int left = ViewUtil.dp2px(16);
        int right = ViewUtil.dp2px(110);

        int width = right - left;
        int height = bottom - top;

        int screenX = locations[0];
        int y = locations[1] - ViewUtil.getStatusBarHeight();

        int paddingDp = ViewUtil.dp2px(8);
        return new RectF(left-paddingDp, y+paddingDp, left+width+paddingDp, y+height-paddingDp);
    }

    public void refreshActivity(Message msg) {
        if (null != msg) {
            // msg.what is read as an ordinal of MTViewMsgType, so it has to be a valid index into
            // values().
            LogTool.LogE(TAG, "refreshFragment--->" + MTViewMsgType.values()[msg.what].toString() + " STATUS=" + braceletManager.CUR_BAND_STATUS);

            switch (MTViewMsgType.values()[msg.what]) {
                case MSG_VIEW_REFRESH_DATA:
                    refreshViewData();
                    break;
                default:
                    break;
            }

            // After any message, status 0 also refreshes battery and sync time, so they update
            // even when the message type is not MSG_VIEW_REFRESH_DATA.
            if (BraceletManager.getManager().CUR_BAND_STATUS == 0) {
                setRefreshState(false);
                refreshTimeBattery();
            } else if (BraceletManager.getManager().CUR_BAND_STATUS == 3) {
                setRefreshState(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNotification(MTNotificationEvent event) {
        LogTool.LogE(TAG, "onEventStatus-->" + event.getNotificationEvent().name());
        switch (event.getNotificationEvent()) {
            case EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION: {
                // The permission dialog opens only while the app is in the foreground and no
                // dialog of this kind is already showing.
                if (!WelleviaUtil.isBackground() && (permissionDialog == null || !permissionDialog.isShowing())) {
                    // A title type of 1 selects one title and any other value the other. The
                    // third-party-app row in clickListener posts type 2.
                    int type = event.getBundle().getInt("notification_dialog_title");
                    String title = type == 1 ? getString(R.string.短信提醒) : getString(R.string.APP提醒);

                    // The message joins two HTML-colored segments, black text followed by a second
                    // part colored 49BDCC, and Html.fromHtml turns them into styled text.
                    Spanned msg = Html.fromHtml(
                            DataUtil.getColorfulText(getString(R.string.通知提醒权限说明), "000000") +
                            DataUtil.getColorfulText(getString(R.string.通知提醒权限路径), "49BDCC"));

                    permissionDialog = new PermissionNotificationDialog(this)
                            .setShowText(title, msg)
                            .setOnNotificationPermissionDialogListener(new PermissionNotificationDialog.OnNotificationPermissionDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    // After confirming, the user is sent to the notification
                                    // permission screen. The result comes back to onActivityResult
                                    // under REQUEST_NOTIFICATION_CODE.
                                    MTAncsManager.startPermissionRequestForResult(DeviceSettingActivity.this, REQUEST_NOTIFICATION_CODE);
                                }
                            });
                    permissionDialog.show();
                }
            } break;
            case EVENT_NOTIFICATION_NEED_PERMISSION: {
                if (!WelleviaUtil.isBackground()) {
                    String[] permission = event.getBundle().getStringArray("permissions");
                    if (null != permission){
                        StringBuffer sb = new StringBuffer();
                        for (String item : permission) {
                            sb.append(item + " | ");
                        }
                        LogTool.LogE(TAG, "ancs--->EVENT_NOTIFICATION_NEED_PERMISSION-->" + sb.toString());

                        // Permissions are requested with REQUEST_PERMISSION_CODE, which
                        // onActivityResult here does not handle.
                        PermissionUtil.requestPermissions(this, permission, REQUEST_PERMISSION_CODE);

                        // Each matching permission in the event list triggers its MTAncsManager
                        // follow-up right after the request, without waiting for the user's
                        // answer.
                        for(String per : permission){
                            if(per.equals(Manifest.permission.READ_CONTACTS)){
                                MTAncsManager.getManager().getContactNameByNum("12345678901");
                            }
                            if(per.equals(Manifest.permission.READ_CALL_LOG)){
                                MTAncsManager.getManager().checkCallRecord();
                            }
                            if(per.equals(Manifest.permission.READ_SMS)){
                                MTAncsManager.getManager().checkSmsBox();
                            }
                            if(per.equals(Manifest.permission.RECEIVE_SMS)){
                                MTAncsManager.getManager().registSmsReceiver();
                            }
                        }
                    }
                }
            } break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE(TAG, "onEventStatus-->" + event.getmEventStatusType().name());
        switch (event.getmEventStatusType()) {
            case EVENT_STATUS_BLE_OFF:
            case EVENT_STATUS_BLE_UNAVAILABLE: {
                // Losing Bluetooth takes down the progress dialog, since the pending band command
                // will not complete.
                dismissSyncProgress();
            } break;
            case EVENT_STATUS_BLE_ON: {
                bleDialog.dismiss();
            } break;
            case EVENT_STATUS_SYNC_START: {
                setRefreshState(true);
            } break;
            // The spinner always stops when a sync finishes, but the screen is re-rendered only if
            // the sync succeeded.
            case EVENT_STATUS_SYNC_FINISH: {
                setRefreshState(false);
                if (event.isSucceed()) {
                    refreshViewData();
                }
            } break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCmd(MTCmdEvent event) {
        LogTool.LogE(TAG, "onEventCmd--->" + event.getmEventCmdType().name());
        switch (event.getmEventCmdType()) {
            case EVENT_CMD_GET_BATTERY: {
                // A battery value of -1 means none has been read, so the label is updated only for
                // values of 0 or more.
                if (deviceCache.battery > -1) {
                    batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, deviceCache.battery + "%", 14);
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Tracks the spinner state. Only setRefreshState's posted runnable writes it, and that
     * runnable changes it only on a real transition.
     */
    private boolean isRefreshing;
    private void setRefreshState(boolean mIsRefreshing) {
        // Posted to the main handler, so the spinner and the refreshNowText gate change on a later
        // loop pass, not at once. Code that checks refreshNowText right after calling this still
        // sees the old visibility.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The alarm label is hidden again on every spinner change in multi-alarm mode, so
                // a label shown elsewhere does not stay visible in that mode.
                if(deviceCache.sleepAlarmMaxSupportSize > 1){
                    alarmText.setVisibility(View.GONE);
                }

                if (isRefreshing != mIsRefreshing) {
                    isRefreshing = mIsRefreshing;
                    if (mIsRefreshing) {
                        refreshNowText.setVisibility(View.GONE);
                        refreshingImage.setVisibility(View.VISIBLE);
                        refreshingImage.startAnimation(rotateAnimation);
                    } else {
                        refreshNowText.setVisibility(View.VISIBLE);
                        refreshingImage.setVisibility(View.GONE);
                        refreshingImage.clearAnimation();
                    }
                }
            }
        });
    }

    private void refreshTimeBattery() {
        LogTool.LogE_DEBUG(TAG, "refreshTimeBattery--->time=" + cacheHandler.mSyncTime + " battery=" + deviceCache.battery);
        // Either sentinel being -1 means there is nothing to show, so both rows fall back to "-".
        // Otherwise the last sync time is formatted relative to now and the battery gets a percent
        // sign (85 becomes "85%").
        if (cacheHandler.mSyncTime == -1 || deviceCache.battery == -1) {
            batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, "-", 14);
            refreshTimeInfo.setTitleAndInfo(getString(R.string.上次同步), 14, "-", 14);
        } else {
            long cur = System.currentTimeMillis();
            refreshTimeInfo.setTitleAndInfo(getString(R.string.上次同步), 14, WelleviaUtil.formatRefreshTime(cur, cacheHandler.mSyncTime), 14);
            batteryInfo.setTitleAndInfo(getString(R.string.剩余电量), 14, deviceCache.battery + "%", 14);
        }
    }

    private void showSyncProgress(final String msg) {
        // Posted so that calls from SDK callback threads touch the dialog only on the main thread.
        // The same dialog is reused with a new message, and it is shown only if it is not already
        // up.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncProgressDialog != null) {
                    syncProgressDialog.setMessage(msg);
                    if (!syncProgressDialog.isShowing()) {
                        syncProgressDialog.show();
                    }
                }
            }
        });
    }

    private void dismissSyncProgress() {
        // Also posted, so a show followed by a dismiss runs in that same order on the handler
        // queue.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                    syncProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. As a field initializer it runs at construction, before any method above uses it.
     */
    private Handler uiHandler = new Handler();
    /**
     * Applies the cancel flags on each call, because one dialog instance is shown with different
     * flags by different callers. A dialog already showing is dismissed and shown again, so a new
     * message takes effect.
     */
    private void showDialog(final AlertDialog dialog, final boolean cancelOutside, final boolean cancelAble) {
        if (null != dialog) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setCanceledOnTouchOutside(cancelOutside);
                    dialog.setCancelable(cancelAble);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                }
            });
        }
    }

    /**
     * REQUEST_DEVICE_CODE is also sent as the "request" extra to the scan screen.
     * REQUEST_PERMISSION_CODE goes to PermissionUtil, and the other two are used with
     * startActivityForResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 1000;
    private static final int REQUEST_NOTIFICATION_CODE = 1005;
    private static final int REQUEST_ALARM_CODE = 1006;
    private static final int REQUEST_DEVICE_CODE = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.LogE_DEBUG(TAG, "requestCode---> " + requestCode + " CUR_BAND_STATUS--->" + BraceletManager.getManager().CUR_BAND_STATUS);

        // Only RESULT_OK is handled, so canceled results leave the state as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NOTIFICATION_CODE: {
                    if (null != permissionDialog && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }

                    // Once notification access is granted, the receivers are set up again from the
                    // ANCS cache. The SMS receiver is set only when the manager says SMS needs
                    // that permission.
                    if (braceletManager.isSmsNeedNotificationPermission()) {
                        braceletManager.setAncsSmsReceiver(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen, bandDataManager.getmCacheHandler().getAncsCache().isSmsOpen);
                    }
                    braceletManager.setAncs3rdAppReceiver(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen, bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen);
                } break;
                case REQUEST_DEVICE_CODE: {
                    // Returning from a successful scan and bind starts a full data sync with the
                    // band.
                    braceletManager.syncBandAllData();
                } break;
                case REQUEST_ALARM_CODE: {
                    // Stores the apps chosen in OtherAppsListActivity, then uploads the stored
                    // set.
                    bandDataManager.set3rdAppAlarmPkgNames();
                    uploadAppRemind(bandDataManager.get3rdAppAlarmPkgNames());
                } break;
            }
        }
    }

    private void uploadAppRemind(HashSet<String> mListApps) {
        // The upload result is only logged. Failure is neither retried nor reported to the user.
        NetworkManager.getInstance().configUploadBandAppRemind(mListApps, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleUploadResult((Integer) response);
            }

            @Override
            public void onError(Request request, Exception ex) {
                LogTool.LogE_DEBUG(TAG, "onError--->");
            }

            public void handleUploadResult(Integer response) {
                LogTool.LogE_DEBUG(TAG, "onResponse--->" + response);
            }
        });
    }


    private void setSwitchChecked(SwitchCompat view, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        // Detaching the listener before setChecked keeps a change made in code from firing
        // onCheckedChanged and sending a band command. The listener passed in is reattached
        // afterwards.
        view.setOnCheckedChangeListener(null);
        view.setChecked(isChecked);
        view.setOnCheckedChangeListener(listener);
    }

    private CompoundButton.OnCheckedChangeListener sitSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.switch_Setting_Menu_Sit:
                    // When disconnected, the switch is flipped back to where it was. The toast
                    // applies if the band is bound and the not-bound dialog if it is not.
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(sitSwitch, !isChecked, sitSwitchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        // Writing is allowed only while refreshNowText is visible, meaning no sync
                        // or other command is in flight. Otherwise the switch is flipped back and
                        // a toast asks the user to wait.
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            setRefreshState(true);
                            showSyncProgress(getString(R.string.请稍候));

                            if (!deviceCache.isConnected(0)) {
                                ToastUtil.showShort(activityContext, getString(R.string.通讯失败_请稍候再试));
                            } else {
                                // Toggling the switch always sends a window of 9 to 21, all seven
                                // days repeating, and the cached interval. sitAlarm is stored in a
                                // field so that sitAlarmListener can persist exactly what was
                                // sent.
                                sitAlarm = new BSSitAlarm(isChecked, 9, 21, new boolean[]{true, true, true, true, true, true, true}, settingCache.sitAlarmInterval);
                                braceletManager.writeSitAlarm(sitAlarm, sitAlarmListener);
                            }
                        } else {
                            setSwitchChecked(sitSwitch, isChecked ? false : true, sitSwitchListener);
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Next step of a multi-command chain: 0 is none, 1 continues to switchWeChat(true), and 2
     * continues to writeLocBroadcast(true). In each case the call and message alarms, and the
     * disconnect alarm where supported, are turned off first. ancsSwitchListener and
     * disconnectAlarmListener read and reset it.
     */
    private int pendingFollowUp = 0;
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_Setting_Menu_Msg_Alarm:
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(msgAlarmSwitch, !isChecked, switchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            // A supported and open loc broadcast conflicts with this alarm.
                            // pendingAlarmType records which switch asked, and the write is left
                            // to closeLocDialog's buttons, while the switch stays where the user
                            // moved it.
                            if (deviceCache.isLocBroadcastSupport && settingCache.isLocBroadcastOpen) {
                                pendingAlarmType = 0;
                                showDialog(closeLocDialog, false, false);
                                return;
                            }
                            // ANCS writes both flags together, so the call flag comes from the
                            // other switch and only the message flag changes. ancsSwitchType 2
                            // tells the listener which switch to revert on failure.
                            boolean isOpenCall = callAlarmSwitch.isChecked();
                            boolean isOpenMsg = isChecked;
                            setRefreshState(true);
                            showSyncProgress(getString(R.string.请稍候));
                            ancsSwitchType = 2;
                            braceletManager.writeSwitchANCS(isOpenCall, isOpenMsg, ancsSwitchListener);
                        } else {
                            setSwitchChecked(msgAlarmSwitch, !isChecked, switchListener);
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.switch_Setting_Menu_SMS_Alarm:
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(smsAlarmSwitch, !isChecked, switchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }
                    } else {
                        // SMS has no band command. The preference is stored, and
                        // setAncsSmsReceiver reads the ANCS cache after setBandAncsSMS has run.
                        // The ANCS settings are then marked for upload and the local-change
                        // broadcast is sent.
                        bandDataManager.setBandAncsSMS(isChecked);
                        braceletManager.setAncsSmsReceiver(cacheHandler.getAncsCache().isMsgOpen, cacheHandler.getAncsCache().isSmsOpen);
                        bandDataManager.setSettingInfoAncsStatus(2);
                        DataSyncManager.isSettingAncsNeedUpload = true;
                        sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
                    }
                    break;
                case R.id.switch_Setting_Menu_Call_Alarm:
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(callAlarmSwitch, !isChecked, switchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            if (deviceCache.isLocBroadcastSupport && settingCache.isLocBroadcastOpen) {
                                pendingAlarmType = 1;
                                showDialog(closeLocDialog, false, false);
                                return;
                            }
                            // Mirror of the message case. The call flag comes from this toggle and
                            // the message flag from msgAlarmSwitch, and ancsSwitchType 1 marks the
                            // call switch for revert.
                            boolean isOpenCall = isChecked;
                            boolean isOpenSMS = msgAlarmSwitch.isChecked();

                            setRefreshState(true);
                            showSyncProgress(getString(R.string.请稍候));
                            ancsSwitchType = 1;
                            braceletManager.writeSwitchANCS(isOpenCall, isOpenSMS, ancsSwitchListener);
                        } else {
                            setSwitchChecked(callAlarmSwitch, !isChecked, switchListener);
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.switch_Setting_Menu_Disconnect_Alarm:
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(disconnectAlarmSwitch, !isChecked, switchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            // The same loc-broadcast conflict applies to the disconnect alarm,
                            // recorded as pendingAlarmType 2.
                            if (deviceCache.isLocBroadcastSupport && settingCache.isLocBroadcastOpen) {
                                pendingAlarmType = 2;
                                showDialog(closeLocDialog, false, false);
                                return;
                            }
                            // Inside the listener, isChecked() already equals the new value, so
                            // this is the state that was requested.
                            boolean isOpenDisconnect = disconnectAlarmSwitch.isChecked();
                            setRefreshState(true);
                            showSyncProgress(getString(R.string.请稍候));
                            braceletManager.writeDisconnectAlarm(isOpenDisconnect, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                        } else {
                            setSwitchChecked(disconnectAlarmSwitch, !isChecked, switchListener);
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.switch_Setting_Menu_LocBroadcast:
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(locBroadcastSwitch, !isChecked, switchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            setRefreshState(true);
                            showSyncProgress(getString(R.string.请稍候));
                            // Turning loc broadcast on needs call, message and disconnect alarms
                            // off. Disconnect counts only if the device supports it. If any of
                            // them is on, the confirm dialog takes over and nothing is written
                            // yet.
                            if (isChecked) {
                                boolean call = cacheHandler.getAncsCache().isCallOpen;
                                boolean sms = cacheHandler.getAncsCache().isMsgOpen;
                                boolean disconnect = cacheHandler.getSettingCache().isDisconnectAlarmOpen && cacheHandler.getDeviceCache().isDisconnectAlarmSupport;
                                if (call || sms || disconnect) {
                                    String msg = getString(R.string.若启用蓝牙广播_需要关闭);
                                    // The message always names call and message alarms, and adds
                                    // the disconnect alarm only when its row is visible, which
                                    // means the device supports it.
                                    msg += getString(R.string.来电提醒) + "、" + getString(R.string.消息提醒);
                                    if (disconnectAlarmLayout.getVisibility() == View.VISIBLE) {
                                        msg += "、" + getString(R.string.防丢提醒);
                                    }
                                    closeDisconnectDialog.setMessage(msg);
                                    showDialog(closeDisconnectDialog, false, false);
                                    return;
                                }
                            } else {
                                // Turning off needs no confirmation, so the progress is removed at
                                // once. The spinner set above keeps running until
                                // locBroadcastListener stops it.
                                dismissSyncProgress();
                            }
                            braceletManager.writeLocBroadcast(isChecked, locBroadcastListener);
                        } else {
                            setSwitchChecked(locBroadcastSwitch, !isChecked, switchListener);
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.switch_Setting_Menu_Raise_Awake:
                    if (!deviceCache.isConnected(0)) {
                        setSwitchChecked(raiseAwakeSwitch, !isChecked, switchListener);
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }
                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            setRefreshState(true);
                            showSyncProgress(getString(R.string.请稍候));
                            // The raise-awake structure is built from fixed values (7, 0, 21, 0)
                            // and the requested on/off state. raiseAwakeListener does not receive
                            // that state back and toggles raiseAwakeOpen instead.
                            BSRaiseAwake bsRaiseAwake = new BSRaiseAwake(7, 0, 21, 0, isChecked);
                            braceletManager.writeRaiseAwake(bsRaiseAwake, raiseAwakeListener);
                        } else {
                            setSwitchChecked(raiseAwakeSwitch, !isChecked, switchListener);
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * pendingAlarmType records which switch opened closeLocDialog (0 message, 1 call, 2
     * disconnect). ancsSwitchType records which ANCS switch started the current write (1 call, 2
     * message), so the listener can revert it or set up its receiver.
     */
    private int pendingAlarmType = 0;
    private int ancsSwitchType = 0;
    private BSSetAncsSwitchListener ancsSwitchListener = new BSSetAncsSwitchListener() {
        @Override
        public void onSetAncsSwitch(EnumCmdStatus enumCmdStatus, boolean isCallOpen, boolean isMsgOpen) {
            LogTool.LogSaveNoLog(TAG, "onSetAncsSwitch--->" + enumCmdStatus.name() + " isCallOpen=" + isCallOpen + " isMsgOpen=" + isMsgOpen);
            dismissSyncProgress();
            // Every band-command listener resets CUR_BAND_STATUS to 0 and stops the spinner first,
            // which opens the refreshNowText gate again whatever the result.
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshState(false);

            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // On success, both switches are set to the values the band reports, not the values
                // requested.
                setSwitchChecked(msgAlarmSwitch, isMsgOpen, switchListener);
                setSwitchChecked(callAlarmSwitch, isCallOpen, switchListener);
                // The off-to-on check has to read the ANCS cache before setBandAncsCall and
                // setBandAncsMsg below update it, or the guide would never open.
                if (!cacheHandler.getAncsCache().isCallOpen && isCallOpen){
                    showWhiteListGuide();
                } else if (!cacheHandler.getAncsCache().isMsgOpen && isMsgOpen) {
                    showWhiteListGuide();
                }
                bandDataManager.setBandAncsCall(isCallOpen);
                bandDataManager.setBandAncsMsg(isMsgOpen);
                bandDataManager.setSettingInfoAncsStatus(2);
                DataSyncManager.isSettingAncsNeedUpload = true;
                sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // For a loc-broadcast chain, the next step runs only if loc broadcast is supported
                // and both alarms are now off. With disconnect support the chain goes through
                // writeDisconnectAlarm(false), whose listener sends loc broadcast on. Without it,
                // loc broadcast is written here and the chain ends.
                if (pendingFollowUp == 2) {
                    if (deviceCache.isLocBroadcastSupport && !isCallOpen && !isMsgOpen) {
                        if (deviceCache.isDisconnectAlarmSupport) {
                            braceletManager.writeDisconnectAlarm(false, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                        }else {
                            braceletManager.writeLocBroadcast(true, locBroadcastListener);
                            pendingFollowUp = 0;
                        }
                    }
                } else if (pendingFollowUp == 1) {
                    if (!isCallOpen && !isMsgOpen) {
                        if (deviceCache.isDisconnectAlarmSupport) {
                            braceletManager.writeDisconnectAlarm(false, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, disconnectAlarmListener);
                        }else {
                            braceletManager.switchWeChat(true, wechatSwitchListener);
                            pendingFollowUp = 0;
                        }
                    }
                }
                if (null != braceletManager) {
                    // Receivers follow the switch that started the write. Call sets up the call
                    // receiver. Message sets up the SMS receiver with the cached SMS flag, and the
                    // third-party-app receiver.
                    switch (ancsSwitchType) {
                        case 1:
                            braceletManager.setAncsCallReceiver(isCallOpen);
                            break;
                        case 2:
                            braceletManager.setAncsSmsReceiver(isMsgOpen, cacheHandler.getAncsCache().isSmsOpen);
                            braceletManager.setAncs3rdAppReceiver(isMsgOpen, isMsgOpen);
                            break;
                    }
                }
            } else {
                // On failure, the switch that started the write is flipped back. When a
                // loc-broadcast chain was pending, that switch is unchecked too. The chain is
                // cleared in every failure case.
                switch (ancsSwitchType) {
                    case 1:
                        setSwitchChecked(callAlarmSwitch, callAlarmSwitch.isChecked() ? false : true, switchListener);
                        break;
                    case 2:
                        setSwitchChecked(msgAlarmSwitch, msgAlarmSwitch.isChecked() ? false : true, switchListener);
                        break;
                }
                if (deviceCache.isLocBroadcastSupport && pendingFollowUp == 2) {
                    setSwitchChecked(locBroadcastSwitch, false, switchListener);
                }
                pendingFollowUp = 0;
                ToastUtil.show(activityContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }

            // Runs on success and on failure, keeping the sub-options in step with the cached
            // message flag.
            msgSubLayout.setVisibility(bandDataManager.getmCacheHandler().getAncsCache().isMsgOpen ? View.VISIBLE : View.GONE);
        }
    };

    private BSSetDisconnectAlarmSwitchListener disconnectAlarmListener = new BSSetDisconnectAlarmSwitchListener() {
        @Override
        public void onSetDisconnectAlarmSwitch(EnumCmdStatus enumCmdStatus, boolean isOpen, BSDisconnectAlarmMode bsDisconnectAlarmMode) {
            LogTool.LogSaveNoLog(TAG, "onSetAncsDisconnectSwitch--->" + enumCmdStatus.name() + " isOpen=" + isOpen);
            dismissSyncProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshState(false);

            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // On success, the reported state is stored and marked for upload under the ANCS
                // settings.
                setSwitchChecked(disconnectAlarmSwitch, isOpen, switchListener);
                bandDataManager.setBandDisconnectAlarm(isOpen);
                bandDataManager.setSettingInfoAncsStatus(2);
                DataSyncManager.isSettingAncsNeedUpload = true;
                sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // Only a turn-off continues a chain. Pending 2 sends loc broadcast on when that is
                // supported, and pending 1 calls switchWeChat(true).
                if (!isOpen) {
                    if (pendingFollowUp == 2 && deviceCache.isLocBroadcastSupport) {
                        braceletManager.writeLocBroadcast(true, locBroadcastListener);
                    } else if (pendingFollowUp == 1) {
                        braceletManager.switchWeChat(true, wechatSwitchListener);
                    }
                }
            } else {
                // On failure, the switch is flipped back from its current position, and a pending
                // loc-broadcast switch is flipped back the same way.
                setSwitchChecked(disconnectAlarmSwitch, !disconnectAlarmSwitch.isChecked(), switchListener);
                LogTool.LogE_DEBUG(TAG, "onSetDisconnectAlarmSwitch---->通讯失败_请稍候再试");
                ToastUtil.show(activityContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);

                if (deviceCache.isLocBroadcastSupport && pendingFollowUp == 2) {
                    setSwitchChecked(locBroadcastSwitch, locBroadcastSwitch.isChecked() ? false : true, switchListener);
                }
            }
            // Each chain that reaches this listener ends here, whatever the result, so
            // pendingFollowUp is 0 afterwards.
            pendingFollowUp = 0;
        }
    };

    /**
     * Confirmed raise-awake state. It is seeded from settingCache in initData and changed only
     * when a write succeeds.
     */
    private boolean raiseAwakeOpen;
    private BSSetRaiseAwakeListener raiseAwakeListener = new BSSetRaiseAwakeListener() {
        @Override
        public void onSetRaise2AwakeSetting(EnumCmdStatus enumCmdStatus) {

            LogTool.LogSaveNoLog(TAG, "onSetRaise2AwakeSetting--->" + enumCmdStatus.name() + " isOpen=" + raiseAwakeOpen);
            dismissSyncProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshState(false);

            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // The callback reports no state, so success inverts the stored flag. For example,
                // false becomes true after the user turns it on. The switch, the band setting and
                // the upload flag follow that value.
                raiseAwakeOpen = !raiseAwakeOpen ? true : false;
                setSwitchChecked(raiseAwakeSwitch, raiseAwakeOpen, switchListener);
                bandDataManager.setBandRaiseAwake(raiseAwakeOpen);
                bandDataManager.setSettingFunctionStatus(2);
                DataSyncManager.isSettingFunctionNeedUpload = true;
                sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
            } else {
                // On failure, the switch goes back to the last confirmed state held in
                // raiseAwakeOpen.
                setSwitchChecked(raiseAwakeSwitch, raiseAwakeOpen, switchListener);
                ToastUtil.show(activityContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };

    private BSSetLocBroadcastSwitchListener locBroadcastListener = new BSSetLocBroadcastSwitchListener() {
        @Override
        public void onSetLocBroadcastSwitch(EnumCmdStatus enumCmdStatus, boolean isOpen) {
            LogTool.LogSaveNoLog(TAG, "onSetLocBroadcastSwitch--->" + enumCmdStatus.name() + " isOpen--->" + isOpen);
            dismissSyncProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshState(false);

            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // On success, the reported state is stored. On failure, the switch is flipped back
                // from its current position.
                bandDataManager.setBandLocBroadcast(isOpen);
                bandDataManager.setSettingFunctionStatus(2);
                DataSyncManager.isSettingSitNeedUpload = true;
                sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
            } else {
                setSwitchChecked(locBroadcastSwitch, locBroadcastSwitch.isChecked() ? false : true, switchListener);
                LogTool.LogE_DEBUG(TAG, "onSetLocBroadcastSwitch---->通讯失败_请稍候再试");
                ToastUtil.show(activityContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_Frag_Setting_Refresh_Now:
                    // A manual refresh needs the gate open and a connected band. It starts only a
                    // partial sync, and the spinner is stopped later by the sync-finish event.
                    if (refreshNowText.getVisibility() == View.VISIBLE) {
                        if (!deviceCache.isConnected(0)) {
                            if (deviceCache.isBound(0)) {
                                ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                showDialog(notBoundDialog, false, true);
                            }
                        } else {
                            setRefreshState(true);
                            LogTool.LogSaveNoLog(TAG, "syncBandPartData--->");
                            braceletManager.syncBandPartData();
                        }
                    }
                    break;
                case R.id.layout_Setting_Target:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        // Each navigation row below follows the same gate as the switches: not
                        // connected leads to the toast or the not-bound dialog, and a sync in
                        // progress leads to the wait toast.
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            Intent intent = new Intent();
                            intent.setClass(activityContext, SettingDailyGoalsActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.layout_Setting_Alarm:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            // With a single supported alarm, an inline dialog edits it and reports
                            // through alarmDialogListener. Otherwise the full alarm list screen
                            // opens.
                            if (deviceCache.sleepAlarmMaxSupportSize == 1) {
                                new SettingAlarmDialog(activityContext).setAlarmSetCallback(alarmDialogListener).show();
                            } else {
                                startActivity(new Intent(activityContext, SettingAlarmActivity.class));
                            }
                        } else {
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.layout_Setting_Sit_Interval:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }

                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            // The picker starts at the cached interval. The selection callback
                            // checks the connection again, because the band can drop while the
                            // dialog is open.
                            new SettingCommonDialog(activityContext, SettingCommonDialog.TITLE_SIT_INTERVAL,
                                    settingCache.sitAlarmInterval)
                                    .setListener(new SettingCommonDialog.OnSelectedListener() {
                                        @Override
                                        public void onSelect(int value, String text) {

                                            if (!deviceCache.isConnected(0)) {
                                                ToastUtil.showShort(activityContext, getString(R.string.通讯失败_请稍候再试));
                                            } else {
                                                // Picking the same interval sends nothing. Any other
                                                // value is written together with the cached switch,
                                                // window and repeat days, so only the interval
                                                // changes.
                                                if (settingCache.sitAlarmInterval != value) {
                                                    sitAlarm = new BSSitAlarm(settingCache.sitAlarmSwitch,
                                                            settingCache.sitAlarmStart,
                                                            settingCache.sitAlarmEnd,
                                                            settingCache.sitAlarmRepeat,
                                                            value);

                                                    setRefreshState(true);
                                                    showSyncProgress(getString(R.string.请稍候));
                                                    braceletManager.writeSitAlarm(sitAlarm, sitAlarmListener);
                                                }
                                            }
                                        }
                                    }).show();
                        } else {
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.layout_Setting_3rd_App_Alarm:
                    // Without notification-listener access, this posts the permission event with
                    // title type 2, which onEventNotification in this activity then handles. With
                    // access, the app picker opens for a result.
                    if (!MTAncsManager.isNotificationListenerServiceEnabled(activityContext.getApplicationContext())) {
                        Bundle bd = new Bundle();
                        bd.putInt("notification_dialog_title", 2);
                        EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION).setBundle(bd));
                    } else {
                        Intent intent = OtherAppsListActivity.getIntent(activityContext);
                        startActivityForResult(intent, REQUEST_ALARM_CODE);
                    }

                    break;
                case R.id.layout_Setting_Bind:
                    // Unbinding is allowed only when no sync is running. It does not need a
                    // connected band.
                    if (refreshNowText.getVisibility() == View.VISIBLE) {
                        showDialog(unbindDialog, false, true);
                    } else {
                        ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                    }
                    break;
                case R.id.layout_Setting_WeChat_Sport:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }
                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            // The address step runs at once when call, message and disconnect
                            // alarms are all off. It also runs at once when only disconnect is on
                            // but its row is hidden. Otherwise closeWeChatDialog lists the alarms
                            // that must be turned off.
                            if (!braceletManager.isWeChatAvailable()) {
                                wechatSportErrorDialog.setMessage(getString(R.string.当前设备暂不支持微信运动));
                                showDialog(wechatSportErrorDialog, false, true);
                            } else {
                                boolean call = cacheHandler.getAncsCache().isCallOpen;
                                boolean sms = cacheHandler.getAncsCache().isMsgOpen;
                                boolean disconnect = cacheHandler.getSettingCache().isDisconnectAlarmOpen;

                                if (!call && !sms && !disconnect) {
                                    showSyncProgress(getString(R.string.请稍候));
                                    boolean flag = braceletManager.getWeChatAddress(wechatAddressListener);
                                    if (!flag) {
                                        dismissSyncProgress();
                                        Toast.makeText(getApplicationContext(), getString(R.string.绑定微信运动失败), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    String msg = getString(R.string.若启用微信运动_需要关闭);
                                    msg += getString(R.string.来电提醒) + "、" + getString(R.string.消息提醒);
                                    // Here disconnect is the only alarm that is on, and with its
                                    // row hidden that alarm does not block, so the address request
                                    // starts directly.
                                    if (!call && !sms && disconnectAlarmLayout.getVisibility() != View.VISIBLE) {
                                        showSyncProgress(getString(R.string.请稍候));
                                        boolean flag = braceletManager.getWeChatAddress(wechatAddressListener);
                                        if (!flag) {
                                            dismissSyncProgress();
                                            Toast.makeText(getApplicationContext(), getString(R.string.绑定微信运动失败), Toast.LENGTH_SHORT).show();
                                        }
                                        return;
                                    }
                                    // The disconnect alarm is added to the list only when its row
                                    // is visible, matching the loc-broadcast message.
                                    if (disconnectAlarmLayout.getVisibility() == View.VISIBLE) {
                                        msg += "、" + getString(R.string.防丢提醒);
                                    }
                                    closeWeChatDialog.setMessage(msg);
                                    showDialog(closeWeChatDialog, false, true);
                                }
                            }
                        } else {
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.layout_Setting_Firmware_Update:
                    if (!deviceCache.isConnected(0)) {
                        if (deviceCache.isBound(0)) {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        } else {
                            showDialog(notBoundDialog, false, true);
                        }
                    } else {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {
                            showSyncProgress(getString(R.string.正在检查新版本));
                            braceletManager.checkDeviceFirmwareUpdate(dfuCheckListener);
                        } else {
                            ToastUtil.show(activityContext, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    }
                    break;
                case R.id.btn_bind:
                    // The request code is read back from the extra just set, so it is
                    // REQUEST_DEVICE_CODE (1001), and the scan screen receives the same value.
                    Intent intent = new Intent(activityContext, ScanDeviceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("request", REQUEST_DEVICE_CODE);
                    startActivityForResult(intent, intent.getIntExtra("request", -1));
                    break;
                case R.id.item_setting_band_show:
                    // If the device has lost screen support since rendering, tapping the item
                    // hides it instead of opening the display settings.
                    if (deviceCache.isScreenSupport) {
                        if (refreshNowText.getVisibility() == View.VISIBLE) {

                            if (!cacheHandler.getDeviceCache().isConnected(0)) {
                                ToastUtil.show(DeviceSettingActivity.this, getString(R.string.请先连接手环), toastView, toastText);
                            } else {
                                startActivity(new Intent(DeviceSettingActivity.this, SettingBandShowActivity.class));
                            }

                        } else {
                            ToastUtil.show(DeviceSettingActivity.this, getString(R.string.正在同步数据_请稍候), toastView, toastText);
                        }
                    } else {
                        bandShowItem.setVisibility(View.GONE);
                    }
                    break;
                case R.id.item_setting_device_info:
                    // Device info needs a bound band and a non-empty deviceName in the cache. A
                    // bound band with no name gets the connection toast.
                    if (cacheHandler.getDeviceCache().isBound(0)) {
                        if (!TextUtils.isEmpty(cacheHandler.getDeviceCache().deviceName)) {
                            Intent device_info_intent = new Intent(activityContext, DeviceInfoActivity.class);
                            startActivity(device_info_intent);
                        } else {
                            ToastUtil.show(activityContext, getString(R.string.请先连接手环), toastView, toastText);
                        }
                    } else {
                        ToastUtil.show(activityContext, getString(R.string.请先绑定手环), toastView, toastText);
                    }
                    break;
            }
        }
    };

    private BSDfuCheckListener dfuCheckListener = new BSDfuCheckListener() {

        @Override
        public void onCheckFirmwareError(
                BSDfuCheckListener.EnumDfuCheckErr errCode, String errMsg) {
            dismissSyncProgress();
            String msg;
            // Known error codes map to local strings, and some share the same text. Any other code
            // shows the SDK's own errMsg.
            switch (errCode) {
                case ERR_CHECK_DFU_UNSUPPORT_DEVICE:
                    msg = getString(R.string.暂不支持升级);
                    break;
                case ERR_CHECK_DFU_DEVICE_NOT_CONNECTED:
                    msg = getString(R.string.设备未连接);
                    break;
                case ERR_CHECK_DFU_FIRMWARE_IS_NEW:
                    msg = getString(R.string.固件已是最新版本);
                    break;
                case ERR_CHECK_DFU_INVALID_APP_ID_KEY:
                    msg = "" + getString(R.string.升级失败_请稍候再试);
                    break;
                case ERR_CHECK_DFU_NETWORK_ERR:
                    msg = getString(R.string.网络连接失败_请检查网络);
                    break;
                case ERR_CHECK_DFU_SERVER_ERROR:
                    msg = "" + getString(R.string.升级失败_请稍候再试);
                    break;
                default:
                    msg = errMsg;
            }

            firmwareDialog.setMessage(msg);
            showDialog(firmwareDialog, false, true);
        }

        @Override
        public void onCheckFirmwareVersion(BSDfuCheckResult result) {
            dismissSyncProgress();
            // A null result is treated as a failed check. A result that needs no update shows the
            // up-to-date message, and only an available update opens DfuActivity.
            if (result == null) {
                firmwareDialog.setMessage(getString(R.string.检查版本失败));
                showDialog(firmwareDialog, false, true);
            } else {
                if (!result.isNeedUpdate()) {
                    firmwareDialog.setMessage(getString(R.string.固件已是最新版本));
                    showDialog(firmwareDialog, false, true);
                } else {
                    Intent intent = new Intent(activityContext, DfuActivity.class);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * Hex form of the band's address from wechatAddressListener, kept for the later server call in
     * wechatSwitchListener.
     */
    private String wechatAddress = "";

    private BSOnGetWeChatAddressListener wechatAddressListener = new BSOnGetWeChatAddressListener() {

        @Override
        public void onGetWeChatBleAddress(byte[] address) {
            // A null or empty address means the band gave none, and the unsupported message is
            // shown.
            if (address == null || address.length == 0) {
                dismissSyncProgress();
                wechatSportErrorDialog.setMessage(getString(R.string.当前设备暂不支持微信运动));
                showDialog(wechatSportErrorDialog, false, true);
            } else {
                showSyncProgress(getString(R.string.请稍候));
                StringBuffer sb = new StringBuffer();
                for (byte ad : address) {
                    // Each byte becomes two uppercase hex digits, with negative bytes taken as
                    // unsigned, so {0x0A, (byte)0xFF} gives "0AFF".
                    sb.append(String.format("%02X", ad));
                }

                wechatAddress = sb.toString();

                // After the address, the call and message alarms are turned off, and
                // pendingFollowUp 1 makes the listeners end the chain with switchWeChat(true).
                pendingFollowUp = 1;
                resetAncsSwitch();
            }
        }
    };
    private BSOnWeChatSwitchListener wechatSwitchListener = new BSOnWeChatSwitchListener() {

        @Override
        public void onCheckWeChatSwitch(boolean isSucceed, boolean isOpen) {

        }

        @Override
        public void onSwitchWeChat(boolean isSucceed, boolean isOpen) {
            // The server step runs only when the switch both succeeded and reports open. Any other
            // result shows a failure toast.
            if (!isSucceed || !isOpen) {
                dismissSyncProgress();
                Toast.makeText(getApplicationContext(), getString(R.string.绑定微信运动失败), Toast.LENGTH_SHORT).show();
            } else {
                showSyncProgress(getString(R.string.请稍候));
                String devType = Integer.toString(deviceCache.deviceType);
                LogTool.LogD(TAG, "正在登记手环--->");
                NetworkManager.getInstance().hardwareDevAccessWeChat(devType, wechatAddress, new ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleWeChatResult((Integer) response);
                    }

                    @Override
                    public void onError(Request request, Exception ex) {
                        dismissSyncProgress();
                        wechatSportErrorDialog.setMessage(getString(R.string.网络连接失败_请检查网络));
                        showDialog(wechatSportErrorDialog, false, true);
                    }

                    public void handleWeChatResult(Integer response) {
                        dismissSyncProgress();
                        // Response 0 opens the helper screen if package com.tencent.mm is
                        // installed, or shows an error dialog if it is not. 1101 shows the error
                        // dialog with a different message, and any other code shows a toast.
                        if (response == 0) {
                            boolean isWeChatExist = WelleviaUtil.checkApkExist("com.tencent.mm");
                            if (isWeChatExist) {
                                startActivity(new Intent(DeviceSettingActivity.this, WeiXinSportHelperActivity.class));
                            } else {
                                wechatSportErrorDialog.setMessage(getString(R.string.您未安装微信));
                                showDialog(wechatSportErrorDialog, false, true);
                            }
                        } else if (response == 1101) {
                            wechatSportErrorDialog.setMessage(getString(R.string.当前设备暂不支持微信运动));
                            showDialog(wechatSportErrorDialog, false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.绑定微信运动失败), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    private void showWhiteListGuide() {
        // The guide opens only when BandDataManager says it should. ancsSwitchListener calls this
        // when call or message alarms turn from off to on.
        if (bandDataManager.isShowWhiteListGuide()) {
            startActivity(new Intent(this, WhiteListGuideActivity.class));
        }
    }

    /**
     * JSON of the alarm being written, prepared before the command so that sleepAlarmListener can
     * store it once the band confirms.
     */
    private String sleepAlarmJson = null;
    private SettingAlarmDialog.SetAlarmListener alarmDialogListener = new SettingAlarmDialog.SetAlarmListener() {
        @Override
        public void onChanged() {

        }

        @Override
        public void onClose() {
            // Closing the inline dialog turns the first alarm off. Its clock id, hour, minute and
            // repeat days are kept, and only the open flag becomes false. An empty alarm list
            // sends nothing.
            if (!deviceCache.isConnected(0)) {
                ToastUtil.showShort(activityContext, getString(R.string.通讯失败_请稍候再试));
            } else {
                List<MTSettingAlarm> alarms = MTSettingAlarm.getAlarmsSettingList(settingCache.sleepAlarms, deviceCache.sleepAlarmMaxSupportSize);
                if (alarms != null && !alarms.isEmpty()) {
                    BSSleepAlarm bsSleepAlarm = alarms.get(0).getSleepAlarm();
                    BSSleepAlarm newBsSleepAlarm = new BSSleepAlarm(false, bsSleepAlarm.getmSleepAlarmHour(), bsSleepAlarm.getmSleepAlarmMinute(), bsSleepAlarm.getmSleepAlarmRepeat_week());

                    MTSettingAlarm alarm = new MTSettingAlarm(alarms.get(0).getClock_id(), newBsSleepAlarm);

                    sleepAlarmJson = MTSettingAlarm.alarm2Json(alarm);

                    setRefreshState(true);
                    showSyncProgress(getString(R.string.请稍候));
                    braceletManager.writeSleepAlarm(newBsSleepAlarm, sleepAlarmListener);
                }
            }
        }

        @Override
        public void onSave(boolean[] repeat, int hour, int minute) {
            if (!deviceCache.isConnected(0)) {
                ToastUtil.showShort(activityContext, getString(R.string.通讯失败_请稍候再试));
            } else {
                List<MTSettingAlarm> alarms = MTSettingAlarm.getAlarmsSettingList(settingCache.sleepAlarms, deviceCache.sleepAlarmMaxSupportSize);
                if (alarms != null && !alarms.isEmpty()) {

                    BSSleepAlarm bsSleepAlarm = new BSSleepAlarm(true, hour, minute, repeat);

                    MTSettingAlarm alarm = new MTSettingAlarm(alarms.get(0).getClock_id(), bsSleepAlarm);

                    sleepAlarmJson = MTSettingAlarm.alarm2Json(alarm);

                    setRefreshState(true);
                    showSyncProgress(getString(R.string.请稍候));
                    braceletManager.writeSleepAlarm(bsSleepAlarm, sleepAlarmListener);
                }
            }
        }
    };

    private BSSetSleepAlarmListener sleepAlarmListener = new BSSetSleepAlarmListener() {
        @Override
        public void onSetSleepAlarm(EnumCmdStatus enumCmdStatus) {
            dismissSyncProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshState(false);

            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // The JSON is stored only if one was prepared. The alarm settings are marked for
                // upload on any success.
                if (sleepAlarmJson != null) {
                    bandDataManager.setBandSleepAlarms(sleepAlarmJson);
                }
                bandDataManager.setSettingInfoAlarmStatus(2);
                DataSyncManager.isSettingAlarmNeedUpload = true;
                sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                // The label is recomputed from settingCache.sleepAlarms after the store. It shows
                // the time of the open first alarm and hides when that alarm is closed.
                if (deviceCache.sleepAlarmMaxSupportSize == 1) {
                    List<MTSettingAlarm> alarms = MTSettingAlarm.getAlarmsSettingList(settingCache.sleepAlarms , deviceCache.sleepAlarmMaxSupportSize);
                    if (alarms != null && !alarms.isEmpty() && alarms.get(0).getSleepAlarm().isSleepAlarmOpen()) {
                        alarmText.setVisibility(View.VISIBLE);
                        alarmText.setText(String.format("%02d:%02d", alarms.get(0).getSleepAlarm().getmSleepAlarmHour(), alarms.get(0).getSleepAlarm().getmSleepAlarmMinute()));
                    } else if (alarms != null && !alarms.isEmpty() && !alarms.get(0).getSleepAlarm().isSleepAlarmOpen()){
                        alarmText.setVisibility(View.GONE);
                    }
                }
            } else {
                ToastUtil.show(activityContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };

    /**
     * The last sit-alarm structure that was sent. sitAlarmListener reads it, so every
     * writeSitAlarm call assigns it first.
     */
    private BSSitAlarm sitAlarm = null;
    private BSSetSitAlarmListener sitAlarmListener = new BSSetSitAlarmListener() {
        @Override
        public void onSetSitAlarm(EnumCmdStatus enumCmdStatus) {
            dismissSyncProgress();
            braceletManager.CUR_BAND_STATUS = 0;
            setRefreshState(false);

            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                // Every field of the sent alarm is persisted, with the repeat days packed from
                // booleans to a byte by AttrUtil. The switch, interval text and interval row then
                // follow the sent values.
                bandDataManager.setBandSitStart(sitAlarm.getmStartTimeOfSportAlarm_24H());
                bandDataManager.setBandSitEnd(sitAlarm.getmEndTimeOfSportAlarm_24H());
                bandDataManager.setBandSitSwitch(sitAlarm.isSportAlarmOpen());
                bandDataManager.setBandSitInterval(sitAlarm.getmSportInterval());
                bandDataManager.setBandSitRepeat(AttrUtil.getRepeatBool2Byte(sitAlarm.getmSportAlarmRepeat_week()));
                bandDataManager.setSettingInfoSitStatus(2);
                DataSyncManager.isSettingSitNeedUpload = true;
                sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));

                setSwitchChecked(sitSwitch, sitAlarm.isSportAlarmOpen(), sitSwitchListener);
                sitIntervalText.setText(sitAlarm.getmSportInterval() + " " + getString(R.string.分钟));
                sitIntervalLayout.setVisibility(sitAlarm.isSportAlarmOpen() ? View.VISIBLE : View.GONE);
            } else {
                // On failure, the switch returns to the cached state and the interval row is left
                // as it was.
                setSwitchChecked(sitSwitch, settingCache.sitAlarmSwitch, sitSwitchListener);
                ToastUtil.show(activityContext, getString(R.string.通讯失败_请稍候再试), toastView, toastText);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }
}
