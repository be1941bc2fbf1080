/*
 * Long-running Android service that owns the band SDK. It scans for a wristband, connects to it,
 * asks a server whether a newly connected band may be bound, reconnects the bound band on its own,
 * and runs band sync as a queue of commands. Bluetooth-state, scan and connection listeners update
 * BraceletManager's shared CUR_BAND_STATUS (0 idle, 1 scanning, 2 connecting, 3 syncing) and post
 * MTStatusEvent updates on EventBus. A sync fills the static cmdQueue and runNextBandCmd
 * dispatches one command; its callback posts an MTCmdEvent, and onAsyncEvent then starts the next
 * one until the queue drains or a command fails.
 */
package com.wellevia.morethan.services;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.listeners.GetSportsAndSleepDataWithOriData;
import com.wellevia.morethan.listeners.MTBandConnectListener;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.managers.ancs.MTAncsManager;
import com.wellevia.morethan.managers.ancs.NormalSmsAncsManager;
import com.wellevia.morethan.managers.ancs.NotificationSmsAncsManager;
import com.wellevia.morethan.models.MTBandCmdType;
import com.wellevia.morethan.models.MTSettingAlarm;
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.bound.MTCanBundling;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BindActivity;
import com.wellevia.morethan.ui.activities.DfuActivity;
import com.wellevia.morethan.ui.activities.LauncherActivity;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.ui.activities.account.LoginActivity;
import com.wellevia.morethan.ui.activities.account.RegisterActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTActivateCardActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTActivateCardChargeActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTActivateCardResultActivity;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.FileUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.notification.NotificationBindUtil;
import com.caltevan.bsbandlib.listeners.BSClearActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener2;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSDfuListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSGetDeviceBatteryListener;
import com.caltevan.bsbandlib.listeners.BSGetDeviceVersionListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSModifiyMissedCallListener;
import com.caltevan.bsbandlib.listeners.BSModifiyUnreadSmsListener;
import com.caltevan.bsbandlib.listeners.BSNoticeCallListener;
import com.caltevan.bsbandlib.listeners.BSNoticeSmsListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetTimeListener;
import com.caltevan.bsbandlib.listeners.BSSetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSStopNoticeCallListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSBloodOxygenData;
import com.caltevan.bsbandlib.sdk.BSBloodPressureData;
import com.caltevan.bsbandlib.sdk.BSDevFuncManager;
import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.BSHealthDataCollector;
import com.caltevan.bsbandlib.sdk.BSHeartRateData;
import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.BSRemoteMode;
import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BaseUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

/**
 * Band主连接Service，主要功能：
 * 1、Band配对连接
 * 2、排队执行Band命令
 * 3、判断灭屏时是否监听
 */

public final class BandMainService extends BaseService {
    //---------------------- 通讯 ----------------------------------------
    private BSBandSDKManager bandSdk = null;
    /**
     * True only when initSDK accepted the license asset in initOnCreate; an IOException while
     * opening the asset forces it false, and bandSdk is then not wired to any listener.
     */
    private boolean sdkInitialized = false;
    private BandDataManager dataManager = null;
    /**
     * Shared cache from BandDataManager, assigned in initOnCreate. Most listeners read connection,
     * bind, user and notification switches from it, so they need initOnCreate to have run before
     * they fire.
     */
    private MTDataCacheHandler cacheHandler = null;
    private MTAncsManager ancsManager = null;
    //---------------------- 多线程 --------------------------------------
    private ExecutorService executor;
    private Handler handler = new Handler();
    //*************************** SDK ANCS回调 ********************************
    public MTAncsManager.OnAncsStatusListener mAncsStatusCallback = new MTAncsManager.OnAncsStatusListener(){
        // A null device info counts as supported, so before any band reports its capabilities the
        // notification manager still treats forwarding as available; only a reported device
        // without support returns false.
        @Override
        public boolean isAncsSupported() {
            return bandSdk != null && (bandSdk.getDeviceInfo() == null || bandSdk.getDeviceInfo().isAncsSupport());
        }

        // Each phone-side event below is forwarded to the band only when bandSdk exists; the SDK
        // status in the callback is only logged and never retried or posted on EventBus.
        @Override
        public void onComingCall(String contacter) {
            LogTool.LogSave(TAG, "onComingCall--->[contacter]:" + contacter);
            if(bandSdk != null){
                bandSdk.ancsNoticeCall(contacter, new BSNoticeCallListener() {
                    @Override
                    public void onNoticeCall(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->ancsNoticeCall-->" + enumCmdStatus.name());
                    }
                });
            }
        }

        // Sent when the phone call stops ringing or ends, so the band can stop its incoming-call
        // alert.
        @Override
        public void onStopCall() {
            LogTool.LogSave(TAG, "onStopCall--->");
            if(bandSdk != null){
                bandSdk.ancsStopNoticeCall(new BSStopNoticeCallListener() {
                    @Override
                    public void onStopNoticeCall(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->onStopNoticeCall-->" + enumCmdStatus.name());
                    }
                });
            }
        }

        // The count is passed as given to the band's missed-call counter; this callback does not
        // re-read the call log.
        @Override
        public void onCallRecordChanged(int count) {
            LogTool.LogSave(TAG, "onCallRecordChanged--->[count]:" + count);
            if(bandSdk != null) {
                bandSdk.ancsModifiyMissCall(count, new BSModifiyMissedCallListener() {
                    @Override
                    public void onModifiyMissedCall(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->onModifiyMissedCall-->" + enumCmdStatus.name());
                    }
                });
            }
        }

        // The unread total replaces the band's counter without an alert. onRecvNewSms below sends
        // the same count through the notice command, which also alerts.
        @Override
        public void onSmsBoxChanged(int unreadCount) {
            LogTool.LogSave(TAG, "onSmsBoxChanged--->[unreadCount]:" + unreadCount);
            if(bandSdk != null){
                bandSdk.ancsModifiyUnreadSms(unreadCount, new BSModifiyUnreadSmsListener() {
                    @Override
                    public void onModifiyUnreadSms(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->onModifiyUnreadSms-->" + enumCmdStatus.name());
                    }
                });
            }
        }

        @Override
        public void onRecvNewSms(int unreadCount) {
            LogTool.LogSave(TAG, "onRecvNewSms--->[unreadCount]:" + unreadCount);
            if (bandSdk != null) {
                bandSdk.ancsNoticeSms(unreadCount, new BSNoticeSmsListener() {
                    @Override
                    public void onNoticeSms(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->onNoticeSms-->" + enumCmdStatus.name());
                    }
                });
            }
        }

        // Returns true on the first cached package name that equals pkgName. An empty pkgName, an
        // empty cached name, or a null or empty list returns false. For example, with list [a, b]
        // and pkgName b, a fails the equality check and b matches.
        @Override
        public boolean onCheckAppNoticePackageName(String pkgName) {
            LogTool.LogSave(TAG, "onCheckAppNoticePackageName--->[pkgName]:" + pkgName);
            if(cacheHandler.getAncsCache().appPkgNames != null && !cacheHandler.getAncsCache().appPkgNames.isEmpty()){
                for(String name : cacheHandler.getAncsCache().appPkgNames){
                    if(!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(name)){
                        if(pkgName.equals(name)){
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        // Only the unread count reaches the band; info is logged but never sent. Nothing is
        // forwarded while the cached message switch isMsgOpen is off.
        @Override
        public void onAppNoticePost(String pkgName, String info, int unreadSmsCount) {
            LogTool.LogSave(TAG, String.format("onAppNoticePost--->[%s]:%s [%s]:%s [%s]:%d", "pkgName", pkgName,
                    "info", info, "unreadSmsCount", unreadSmsCount));
            if(cacheHandler.getAncsCache().isMsgOpen && bandSdk != null){
                bandSdk.ancsNoticeSms(unreadSmsCount, new BSNoticeSmsListener() {
                    @Override
                    public void onNoticeSms(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->onNoticeSms-->" + enumCmdStatus.name());
                    }
                });
            }
        }

        // Mirrors onAppNoticePost: when a notification is removed the band's unread counter is
        // overwritten with the new total, under the same isMsgOpen gate.
        @Override
        public void onAppNoticeRemove(String pkgName, int unreadSmsCount) {
            LogTool.LogSave(TAG, String.format("onAppNoticeRemove--->[%s]:%s [%s]:%d", "pkgName", pkgName,
                    "unreadSmsCount", unreadSmsCount));
            if(cacheHandler.getAncsCache().isMsgOpen && bandSdk != null){
                bandSdk.ancsModifiyUnreadSms(unreadSmsCount, new BSModifiyUnreadSmsListener() {
                    @Override
                    public void onModifiyUnreadSms(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave(TAG, "ancs--->onModifiyUnreadSms-->" + enumCmdStatus.name());
                    }
                });
            }
        }
    };
    //*************************** SDK 蓝牙状态监听 ****************************
    private BSBluetoothDevice connectingDevice = null;//连接中的设备信息
    /**
     * Listener for the current connectBand or aidlConnectBand call. The SDK asks it for a
     * verification code; reconnectToDevice leaves it unchanged, so a reconnect reuses the last one
     * set.
     */
    private MTBandConnectListener connectCallback = null;
    /**
     * Set by the AIDL entry points and cleared by connectBand and reconnectToDevice. While it is
     * true, onConnectSucceed skips every local device write and status post.
     */
    private boolean fromAidl = false;
    /**
     * Maps SDK Bluetooth adapter states to status events. No module and OFF reset CUR_BAND_STATUS
     * to idle. OFF also marks the cached link as disconnected so a later ON sees it as needing
     * reconnection.
     */
    private BSBandSDKManager.BSBleStatusListener bleStatusListener = new BSBandSDKManager.BSBleStatusListener() {
        @Override
        public void onBleState(BSBandSDKManager.EnumBleState enumBleState, String s) {
            scanning = false;//避免onBleState()回调提前或延后导致蓝牙关和开的中间阶段还要进行蓝牙扫描
            LogTool.LogSave(TAG, "onBleState--->"+s);
            if(enumBleState == BSBandSDKManager.EnumBleState.BLE_STATE_NO_BLUETOOTH){
                String msg = getString(R.string.当前设备无蓝牙模块);
                BraceletManager.getManager().CUR_BAND_STATUS = 0;
                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_BLE_UNAVAILABLE, msg));
            }else if(enumBleState == BSBandSDKManager.EnumBleState.BLE_STATE_OFF){
                String msg = getString(R.string.蓝牙未开启);
                BraceletManager.getManager().CUR_BAND_STATUS = 0;
                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_BLE_OFF, msg));
                cacheHandler.getDeviceCache().isConnected(-1);
            }else if(enumBleState == BSBandSDKManager.EnumBleState.BLE_STATE_ON){
                String msg = getString(R.string.蓝牙已开启);
                // Reconnects only for a logged-in user (non-empty token) whose band is bound but
                // not connected. In the background it also needs call or message forwarding on, so
                // a backgrounded app with both off stays disconnected.
                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_BLE_ON, msg));
                //重连Band
                if (!TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token) &&
                        cacheHandler.getDeviceCache().isBound(0) && !cacheHandler.getDeviceCache().isConnected(0))
                    if (WelleviaUtil.isBackground()) {
                        if(cacheHandler.getAncsCache().isCallOpen || cacheHandler.getAncsCache().isMsgOpen)
                            reconnectLastBand();
                    } else
                        reconnectLastBand();
            }
        }
    };
    //*************************** SDK 扫描相关 *********************************
    private BandScanCallback scanCallback = null;
    /**
     * Guards every scan entry point and is polled by ScanTimeoutTask on the executor thread;
     * stopScanBand and the Bluetooth-state listener clear it, which ends that polling loop.
     */
    private boolean scanning = false;
    /**
     * Receives scan results. onScanTimeout fires only from ScanTimeoutTask, so scans started by
     * startScanBand never time out through it.
     */
    public static interface BandScanCallback{
        public void onScanBand(BSBluetoothDevice band);
        public void onScanTimeout();
    }
    /**
     * Lowest average RSSI in dBm that pickBestScanResult accepts; a device averaging -85 is
     * rejected, one averaging -80 passes.
     */
    private final int minRssi = -80;
    /**
     * Activities broadcast the two ACTION_ACTIVITY actions with a "class" extra naming themselves;
     * ActivityStateReceiver uses them to decide when to reconnect or disconnect.
     */
    public static final String ACTION_ACTIVITY_RESUME = "action.com.wellevia.morethan.BandMainService.activity.RESUME";//Activity恢复
    public static final String ACTION_ACTIVITY_STOP = "action.com.wellevia.morethan.BandMainService.activity.STOP";//Activity停止
    /**
     * Broadcast from onCreate and onStartCommand so other components can tell the service has
     * started.
     */
    public static final String ACTION_SERVICE_ON_CREATE = "action.com.wellevia.morethan.BandMainService.onCreate";
    public static final String ACTION_SERVICE_ON_START = "action.com.wellevia.morethan.BandMainService.onStartCommand";
    /**
     * Static, so the queue and its lock are shared by every instance. All reads and writes go
     * through cmdLock, because onAsyncEvent runs on an EventBus background thread while syncs are
     * started from other threads.
     */
    private static ArrayList<MTBandCmdType> cmdQueue = new ArrayList<>();
    private static ReentrantLock cmdLock = new ReentrantLock();
    //扫描类型：1-目标扫描，2-普通扫描，3-AIDL扫描
    private int scanType = 2;
    /**
     * Compared against scanned addresses after their colons are removed, so it must be stored
     * without colons, as the cached macAddress is passed by reconnectLastBand.
     */
    private String targetAddress = "";//目标扫描时的设备地址
    /**
     * Keyed by a string, with each entry holding every sighting of one device; pickBestScanResult
     * averages each list. Every scan start clears it.
     */
    private SimpleArrayMap<String, List<BSBluetoothDevice>> scanResults = new SimpleArrayMap<>();
    /**
     * Last timeout task handed to the executor; a new scan replaces the reference but does not
     * stop the old task, which exits on its own once scanning turns false.
     */
    private ScanTimeoutTask scanTask = null;
    /**
     * Routes each scan hit by scanType: a target scan reports only the matching band and stops
     * scanning first, so onScanBand fires once; normal and AIDL scans pass every hit straight
     * through.
     */
    private BSScanDeviceListener scanListener = new BSScanDeviceListener() {
        @Override
        public void onScanDevice(BSBluetoothDevice band) {
            LogTool.LogSave(TAG, "onScanBand--->mScanType = "+scanType + " [name]:" + band.getmName() + " [addr]:" + band.getmAddress()
                + " [RSSI]:" + band.getmRssi());
            switch (scanType){
                case 1:
                    // Example: a band reporting AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and matches
                    // a targetAddress of AABBCCDDEEFF.
                    if(band.getmAddress().replace(":", "").equals(targetAddress)){
                        stopScanBand();
                        if(scanCallback != null) scanCallback.onScanBand(band);
                    }
                    break;
                case 2:
                    if(scanCallback != null) scanCallback.onScanBand(band);
                    break;
                case 3:
                    if(scanCallback != null) scanCallback.onScanBand(band);
                    break;
            }
        }
    };

    /**
     * Runs on the single-thread executor and ends a scan by time. It polls the scanning flag
     * instead of being cancelled, so stopScanBand from any thread ends it within one sleep
     * interval.
     */
    private class ScanTimeoutTask implements Runnable{
        private int timeoutMs = 0;
        private int leastTimeMs = 0;
        public boolean targetFound = false;//是否已过最短扫描时间并开始挑选设备
        public ScanTimeoutTask(int timeout, int leastTime){
            timeoutMs = timeout;
            leastTimeMs = leastTime;
            targetFound = false;
        }
        /**
         * Uses a 3000 ms minimum scan time before the first pick attempt.
         */
        public ScanTimeoutTask(int timeout){
            this(timeout, 3000);
        }
        @Override
        public void run() {
            long cur = SystemClock.uptimeMillis();
            long timeStamp = cur;
            // A zero timeout only waits, in 1 s steps, until something else stops the scan. The
            // timeout branch after the loop then does nothing, because scanning is already false.
            if (timeoutMs == 0) {
                while (scanning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Example with timeoutMs 10000 and leastTimeMs 3000: the loop wakes every 800 ms,
                // and once more than 3000 ms have passed it tries a pick. If nothing qualifies,
                // timeStamp resets, so the next try comes about 3 s later. The loop quits at 10 s
                // or when scanning turns false.
                while (scanning && SystemClock.uptimeMillis() - cur < timeoutMs) {
                    if (scanning && SystemClock.uptimeMillis() - timeStamp > leastTimeMs) {//至少扫描leastTimeMs后再挑选最佳设备
                        targetFound = true;
                        BSBluetoothDevice target = pickBestScanResult();
                        if (target != null) {
                            LogTool.LogE(TAG, "onScanBand->calculateScanResult-->[target]:" + target.getmName());
                            stopScanBand();
                            if (scanCallback != null) scanCallback.onScanBand(target);
                        } else {
                            timeStamp = SystemClock.uptimeMillis();
                        }
                    }
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached with scanning still true only when the time limit ran out, so a timeout is
            // reported only for scans that were not stopped or satisfied earlier.
            if (scanning) {
                stopScanBand();
                if (scanCallback != null) scanCallback.onScanTimeout();
            }
        }
    }

    //*************************** SDK 连接状态监听 *******************************
    private BSConnectDeviceListener2 connectListener = new BSConnectDeviceListener2() {
        // The SDK calls this after the link is up to decide whether to keep it. A stored MAC plus
        // authenticate code means the bound band is reconnecting and is checked locally. Without
        // them it is a first bind, and the server decides.
        @Override
        public void onRequestCheckDevice(BSDevFuncManager.BSDevFunc functionManager, BSDeviceConnectCheckListener listener) {
            String oldMac = cacheHandler.getDeviceCache().macAddress;
            int oldType = cacheHandler.getDeviceCache().deviceType;
            String oldCode = cacheHandler.getDeviceCache().authenticateCode;
            String curMac = functionManager.getBleAddress();
            int curType = functionManager.getDeviceType();
            LogTool.LogSaveNoLog(TAG, "本地--->\n localMacAddress = " + oldMac
                    + "\n localDeviceType = " + oldType
                    + "\n localAuthenticateCode = " + (TextUtils.isEmpty(oldCode) ? oldCode : "***")
                    + "\n 连接的设备--->" + "\n macAddress =" + curMac
                    + "\n deviceType = " + curType);
            // A band whose MAC differs from the stored one is refused, so only the bound band can
            // reconnect. The stored code is handed back to the SDK for the band to verify.
            if (!TextUtils.isEmpty(oldMac) && !TextUtils.isEmpty(oldCode)) {//本地存有认证数据（说明处于断开重连阶段）
                if (TextUtils.equals(oldMac, curMac)) {
                    listener.onDeviceConnectChecked(true, oldCode);//此时设备和服务器无交互
                } else {//连接的设备和本地的不同，不允许连接
                    listener.onDeviceConnectChecked(false, "");
                }
            } else {//本地没有存有认证数据（说明处于绑定阶段，需要和服务器进行认证）
                // Fresh random hex code from a length argument of 16 for this bind attempt; it is
                // only persisted if the server allows binding.
                String localAuthenticateCode = BaseUtil.makeHexRandomString(16);//生成一个本地验证码
                //连接后再去认证该设备是否可以绑定
                NetworkManager.getInstance().bound_isCanBundling(curMac, String.valueOf(curType), new CommonCallback<MTCanBundling>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                        listener.onDeviceConnectChecked(false, "");
                    }

                    @Override
                    public void onResponse(MTCanBundling response) {
                        // A result of 0 is treated as a successful query, and any other result
                        // rejects the connection. A successful query that disallows binding posts
                        // EVENT_STATUS_BIND_OTHER.
                        if (response.getResult() == 0) {
                            if (response.getData() != null && response.getData().isCanBundling()) {
                                //可以绑定
                                listener.onDeviceConnectChecked(true, localAuthenticateCode);
                                // Persisting the code means the next reconnect takes the local
                                // branch above and skips the server.
                                dataManager.setBandAuthenticateCode(localAuthenticateCode);
                            } else {
                                //Error 设备已经被其他人绑定 不允许
                                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_BIND_OTHER));
                            }
                        } else {
                            //Error 发生错误 请重试
                            listener.onDeviceConnectChecked(false, "");
                        }
                    }
                });
            }
        }

        @Override
        public String onReuqestVerificationCode() {
            LogTool.LogSave(TAG, "onReuqestVerificationCode--->");
            if(connectCallback == null) return "888888";
            else return connectCallback.onReuqestVerificationCode();
        }

        // Marks the link connected and clears the user-disconnect flag. For app-initiated
        // connections it then saves the device identity and every capability flag reported by the
        // SDK, so later sync commands and settings screens can check support offline.
        @Override
        public void onConnectSucceed() {
            LogTool.LogSave(TAG, "onConnectSucceed--->");
            cacheHandler.getDeviceCache().isConnected(1);
            cacheHandler.getUserCache().isDisconnectByUser = false;
            if(!fromAidl) {//AIDL连接成功时不更新本地设备信息
                dataManager.setBandAddress(connectingDevice.getmAddress());
                dataManager.setBandName(connectingDevice.getmName());
                if(bandSdk != null){
                    BSDevFuncManager.BSDevFunc devFunc = bandSdk.getDeviceInfo();
                    // Bank type is derived from the device type by DataUtil, so both come from one
                    // getDeviceType call.
                    dataManager.setBandBankType(DataUtil.formatDevType2BankType(devFunc.getDeviceType()));
                    dataManager.setBandDeviceType(devFunc.getDeviceType());
                    dataManager.setBandFirmwareVerMajor(devFunc.getVerMajor());
                    dataManager.setBandFirmwareVerMinor(devFunc.getVerMinor());
                }
                dataManager.setBandMacAddress(bandSdk.getDeviceInfo().getBleAddress());
                dataManager.setBandRemoteModeSupport(bandSdk.getDeviceInfo().isRemoteModeSupport());
                dataManager.setBandDisconnectAlarmSupport(bandSdk.getDeviceInfo().isDisconnectAlarmSupport());
                dataManager.setBandLocBroadcastSupport(bandSdk.getDeviceInfo().isLocateSupport());
                dataManager.setBandRaiseAwakeSupport(bandSdk.getDeviceInfo().isRaise2AwakeSupport());
                dataManager.setBandScreenSupport(bandSdk.getDeviceInfo().isDisplaySelectionSupport());
                dataManager.setBandSleepAlarmMaxSupportSize(bandSdk.getDeviceInfo().sleepAlarmMaxSupportSize());
                dataManager.setBandHealthDataSupport(bandSdk.getDeviceInfo().isHealthDataProtocolSupport());
                dataManager.setBandHeartRateSupport(bandSdk.getDeviceInfo().isRestingHeartRateSupport());
                dataManager.setBandBloodPressureSupport(bandSdk.getDeviceInfo().isBloodPressureSupport());
                dataManager.setBandBloodOxygenSupport(bandSdk.getDeviceInfo().isBloodOxygenSupport());
                dataManager.setBandSportTargetAlarmSupport(bandSdk.getDeviceInfo().isSportsTargetAlarmSupport());
                LogTool.LogSave(TAG,
                        "设备支持的功能--->isRemoteModeSupport = " + cacheHandler.getDeviceCache().isRemoteModeSupport
                                + "\n isDisconnectAlarmSupport = " + cacheHandler.getDeviceCache().isDisconnectAlarmSupport
                                + "\n isLocBroadcastSupport = " + cacheHandler.getDeviceCache().isLocBroadcastSupport
                                + "\n SleepAlarmMaxSupportSize = " + cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize
                                + "\n isRaiseAwakeSupport = " + cacheHandler.getDeviceCache().isRaiseAwakeSupport
                                + "\n isScreenSupport = " + bandSdk.getDeviceInfo().isScreenSupport()
                                + "\n isHealthDataSupport = " + bandSdk.getDeviceInfo().isHealthDataProtocolSupport()
                                + "\n isHeartRateSupport = " + bandSdk.getDeviceInfo().isRestingHeartRateSupport()
                                + "\n isBloodPressureSupport = " + bandSdk.getDeviceInfo().isBloodPressureSupport()
                                + "\n isBloodOxygenSupport = " + bandSdk.getDeviceInfo().isBloodOxygenSupport()
                                + "\n devicetype = " + bandSdk.getDeviceInfo().getDeviceType()
                                + "\n bleAddress =" + bandSdk.getDeviceInfo().getBleAddress());
                // Returned to idle before the sync below, which then sets status 3; a connecting
                // status left in place would block reconnects, since reconnectLastBand skips
                // statuses 1 and 2.
                BraceletManager.getManager().CUR_BAND_STATUS = 0;//连接成功后空闲位
                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_CONNECTED));
                // During a first bind isBound is still false, so neither the notification update
                // nor the full sync runs; both start only once a band counts as bound.
                if (cacheHandler.getDeviceCache().isBound(0))//没绑定的时候不通知
                    bindNotifier.notifyUpdateBindState(1);
                //重新连接成功后进行一次全量同步
                if (cacheHandler.getDeviceCache().isBound(0))
                    syncBandDataAll();
                //SDK通知
                if (ancsManager != null && WelleviaUtil.isBackground()) {
                    LogTool.LogSave(TAG, "ancs--->onConnectBand-->BSNotificationListenerService->when app background, setANcsReceiver");
                    // isMsgOpen is passed again as the third-party app flag, so app notifications
                    // follow the message switch. This reapplies receivers only while the app is in
                    // the background.
                    setAncsReceiver(cacheHandler.getAncsCache().isCallOpen, cacheHandler.getAncsCache().isMsgOpen,
                            cacheHandler.getAncsCache().isSmsOpen, cacheHandler.getAncsCache().isMsgOpen);
                }
            }
        }

        // Same reconnect rule as onFailedToConnect: reconnect only if Bluetooth is on and a user
        // is logged in, and in the background only when call or message forwarding is on.
        // isDisconnectByUser is not checked here.
        @Override
        public void onDisconnect() {
            LogTool.LogSave(TAG, "onDisconnect--->");
            cacheHandler.getDeviceCache().isConnected(-1);
            BraceletManager.getManager().CUR_BAND_STATUS = 0;//连接断开后空闲位
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_DISCONNECT));
            if (cacheHandler.getDeviceCache().isBound(0))//没绑定的时候不通知
                bindNotifier.notifyUpdateBindState(0);
            //蓝牙开启且已登录时进行重连（后台时需开启了来电或消息通知）
            if (isBluetoothEnable() && !TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token))
                if (WelleviaUtil.isBackground()) {
                    if(cacheHandler.getAncsCache().isCallOpen || cacheHandler.getAncsCache().isMsgOpen)
                        reconnectLastBand();
                } else
                    reconnectLastBand();
        }

        // A failed attempt resets status to idle before retrying. That reset is needed because
        // reconnectLastBand refuses to start while status is 1 or 2.
        @Override
        public void onFailedToConnect() {
            LogTool.LogSave(TAG, "onFailedToConnect--->");
            cacheHandler.getDeviceCache().isConnected(-1);
            BraceletManager.getManager().CUR_BAND_STATUS = 0;//连接失败后空闲位
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_FAILED_TO_CONNECT));
            if (cacheHandler.getDeviceCache().isBound(0))//没绑定的时候不通知
                bindNotifier.notifyUpdateBindState(0);
            //蓝牙开启且已登录时，连接Band失败，就会进行重连
            if (isBluetoothEnable() && !TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token))
                if (WelleviaUtil.isBackground()) {
                    if(cacheHandler.getAncsCache().isCallOpen || cacheHandler.getAncsCache().isMsgOpen)
                        reconnectLastBand();
                } else
                    reconnectLastBand();
        }
    };

    /**
     * Registers BraceletManager and this service on EventBus so onAsyncEvent receives MTCmdEvent
     * posts; onDestroy unregisters both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogTool.LogSave(TAG, "onCreate--->");
        EventBus.getDefault().register(BraceletManager.getManager());
        EventBus.getDefault().register(this);
        sendBroadcast(new Intent(ACTION_SERVICE_ON_CREATE));
        bindNotifier = NotificationBindUtil.getInstance(this);
        // Reads cacheHandler, which is assigned in initOnCreate, so this line needs initOnCreate
        // to have run first.
        if(cacheHandler.getDeviceCache().isBound(0))//没绑定的时候不通知
            bindNotifier.notifyUpdateBindState(0);
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogTool.LogSave(TAG, "onBind--->");
        return new ServiceBinder(this);
    }

    /**
     * Each start request retries the background-aware reconnect: logged in, bound, not connected
     * and Bluetooth on, and in the background also call or message forwarding on.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.LogSave(TAG, "onStartCommand--->");
        super.onStartCommand(intent, flags, startId);
        sendBroadcast(new Intent(ACTION_SERVICE_ON_START));
        if(!TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token)) {
            //保持连接
            if(BandDataManager.getManager().getmCacheHandler().getDeviceCache().isBound(0)){//绑定时才持续连接
                if(!BandDataManager.getManager().getmCacheHandler().getDeviceCache().isConnected(0) && isBluetoothEnable()){
                    if(WelleviaUtil.isBackground()) {
                        if (BandDataManager.getManager().getmCacheHandler().getAncsCache().isCallOpen
                                || BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen)
                            reconnectLastBand();
                    }else
                        reconnectLastBand();
                }
            }
        }
        // START_REDELIVER_INTENT makes the system restart a killed service and hand back the last
        // intent, so this reconnect check runs again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTool.LogSave(TAG, "onUnbind--->");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogTool.LogSave(TAG, "onDestroy--->");
        // activityReceiver must already be registered by initOnCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        unregisterReceiver(activityReceiver);
        EventBus.getDefault().unregister(BraceletManager.getManager());
        EventBus.getDefault().unregister(this);
        // Starts this same service again as it is being destroyed, so the band link keeps a host.
        startService(new Intent(BandMainService.this, BandMainService.class));//服务销毁时重新启动自己
        super.onDestroy();
    }

    /**
     * Must run before any listener fires: it sets dataManager and cacheHandler, loads local data
     * into the cache, creates the scan executor, and initialises the SDK and notification
     * managers, in that order.
     */
    @Override
    protected void initOnCreate() {
        //注册Activity状态监听器
        activityReceiver = new ActivityStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ACTIVITY_RESUME);//页面启动状态变化
        intentFilter.addAction(ACTION_ACTIVITY_STOP);//页面停止状态变化
        // Adding ACTION_MAIN with HOME and DEFAULT categories lets home-launcher intents also
        // reach the receiver; its onReceive ignores actions other than the two activity actions.
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(activityReceiver, intentFilter);

        dataManager = BandDataManager.getManager();
        cacheHandler = dataManager.getmCacheHandler();
        dataManager.initLocal2Cache();
        // Single-thread executor: scan timeout tasks run one after another, so a new task waits
        // until the previous loop sees scanning false.
        executor = Executors.newSingleThreadExecutor();
        try {
            //初始化蓝牙SDK
            sdkInitialized = BSBandSDKManager.initSDK(getApplicationContext(), getAssets().open("MorethanForWellevia.license"));
            bandSdk = BSBandSDKManager.getSDKManager();
        } catch (IOException e) {
            e.printStackTrace();
            sdkInitialized = false;
        }
        if (sdkInitialized && bandSdk != null) {
            bandSdk.setBleStateListener(bleStatusListener);
            //初始化通知服务管理器
            if (MTAncsManager.initRomChecker(getApplicationContext())) {//根据手机ROM选择不同的短信通知管理器
                boolean isNormalPhone = TextUtils.isEmpty(MTAncsManager.checkSpecialRomSmsApp());
                boolean isAncsInit = isNormalPhone ?
                        NormalSmsAncsManager.initManager(getApplicationContext(), mAncsStatusCallback) :
                        NotificationSmsAncsManager.initManager(getApplicationContext(), mAncsStatusCallback);
                if (isAncsInit) ancsManager = MTAncsManager.getManager();
            }
        }
        // In the background no screen reapplies notification settings, so the receivers are set
        // from the cached switches right away.
        if(ancsManager != null && WelleviaUtil.isBackground()) {
            LogTool.LogSave(TAG, "ancs--->initMainService-->BSNotificationListenerService->when app background, setANcsReceiver");
            setAncsReceiver(cacheHandler.getAncsCache().isCallOpen, cacheHandler.getAncsCache().isMsgOpen,
                    cacheHandler.getAncsCache().isSmsOpen, cacheHandler.getAncsCache().isMsgOpen);
        }
    }

    /**
     * 短信通知是否还需要开启通知使用权
     * @return
     */
    public boolean isSmsNeedNotificationPermission(){
        // True only with the notification-based SMS manager, message and SMS switches both on, and
        // notification access not yet granted; with the normal SMS manager it is always false.
        return ancsManager instanceof NotificationSmsAncsManager
                && BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen
                && BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen
                && !MTAncsManager.isNotificationListenerServiceEnabled(getApplicationContext());
    }

    /**
     * ANCS来电显示控制
     * @param isCallOpen
     */
    public void setAncsCallReceiver(boolean isCallOpen){
        // A lookup of a fixed number and a call-log check run first when both permissions are
        // held. Without them a permission request event is posted, but the call receiver is still
        // registered either way.
        LogTool.LogSave(TAG, "ancs--->setAncsCallReceiver--->isCallOpen="+isCallOpen);
        if(ancsManager != null) {
            if (isCallOpen) {
                if(PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                        && (PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG))){
                    ancsManager.getContactNameByNum("12345678901");//先查询一次联系人
                    ancsManager.checkCallRecord();
                }else{
                    Bundle bd = new Bundle();
                    bd.putStringArray("permissions", new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_CALL_LOG});
                    EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_NEED_PERMISSION).setBundle(bd));
                }
                ancsManager.registCallReceiver();
            } else
                ancsManager.unregistCallReceiver();
        }
    }

    /**
     * ANCS短信通知控制
     *
     * @param isMsgOpen
     * @param isSmsOpen
     */
    public void setAncsSmsReceiver(boolean isMsgOpen, boolean isSmsOpen) {
        // SMS forwarding needs both switches. When notification access is still required, a dialog
        // event with title 1 is posted and the receiver is not registered. Otherwise missing SMS
        // permissions only post a request, and the receiver is registered regardless.
        LogTool.LogSave(TAG, "ancs--->setAncsSmsReceiver--->isMsgOpen="+isMsgOpen+" isSmsOpen="+isSmsOpen);
        if (ancsManager != null) {
            if (isMsgOpen && isSmsOpen) {
                if(isSmsNeedNotificationPermission()){
                    Bundle bd = new Bundle();
                    bd.putInt("notification_dialog_title", 1);
                    EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION).setBundle(bd));
                }else {
                    if (!PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.READ_SMS)
                            || !PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)) {
                        Bundle bd = new Bundle();
                        bd.putStringArray("permissions", new String[]{Manifest.permission.READ_SMS,
                                Manifest.permission.RECEIVE_SMS});
                        EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_NEED_PERMISSION).setBundle(bd));
                    }
                    ancsManager.registSmsReceiver();
                }
            } else
                ancsManager.unregistSmsReceiver();
        }
    }

    /**
     * ANCS通配通知控制（第三方应用消息通知）
     * @param isMsgOpen
     * @param is3rdApp
     */
    public void setAncs3rdAppReceiver(boolean isMsgOpen, boolean is3rdApp){
        // With both switches on but notification access missing, a dialog event with title 2 is
        // posted and allow3rdAppNotification is not called, so the previous setting stays;
        // otherwise it is set to the AND of both switches.
        LogTool.LogSave(TAG, "ancs--->setAncs3rdAppReceiver--->isMsgOpen="+isMsgOpen+" is3rdApp="+is3rdApp);
        if(ancsManager != null){
            if(isMsgOpen && is3rdApp && !MTAncsManager.isNotificationListenerServiceEnabled(getApplicationContext())){
                Bundle bd = new Bundle();
                bd.putInt("notification_dialog_title", 2);
                EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION).setBundle(bd));
            }
            else
                ancsManager.allow3rdAppNotification(isMsgOpen && is3rdApp);
        }
    }

    /**
     * ANCS通知控制
     *
     * @param isCallOpen
     * @param isMsgOpen
     * @param isSmsOpen
     * @param is3rdApp
     */
    public void setAncsReceiver(boolean isCallOpen, boolean isMsgOpen, boolean isSmsOpen, boolean is3rdApp) {
        // Applies call, SMS and third-party settings in turn; each step checks ancsManager itself,
        // so a null manager makes all three no-ops.
        setAncsCallReceiver(isCallOpen);
        setAncsSmsReceiver(isMsgOpen, isSmsOpen);
        setAncs3rdAppReceiver(isMsgOpen, is3rdApp);
    }

    /**
     * 开始扫描Band
     *
     * @param timeout  扫描超时时间，单位ms（仅记录日志）
     * @param callback 扫描回调
     * @return 是否扫描启动成功
     */
    public boolean startScanBand(int timeout, BandScanCallback callback) {
        // Returns true if a scan is already running, without replacing its callback. No timeout
        // task is started here, so the timeout argument is only logged and the scan runs until
        // stopScanBand.
        if (bandSdk == null) return false;
        if (scanning) return true;
        scanType = 2;
        scanCallback = callback;
        scanResults.clear();
        scanning = bandSdk.startScanDevice(scanListener);
        LogTool.LogSave(TAG, "startScanBand---> timeout=" + timeout + " " + scanning);
        if (scanning) {
            BraceletManager.getManager().CUR_BAND_STATUS = 1;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SEARCHING));
        }
        return scanning;
    }

    //AIDL扫描，超时后自动停止
    public boolean aidlStartScanBand(int timeout, BandScanCallback callback){
        // Unlike startScanBand, refuses to start while a scan is running, and arms a timeout task
        // without changing CUR_BAND_STATUS or posting a searching event.
        if (bandSdk == null) return false;
        if (scanning) return false;
        scanType = 3;
        scanCallback = callback;
        scanResults.clear();
        scanning = bandSdk.startScanDevice(scanListener);
        LogTool.LogSave(TAG, "aidlStartScanBand---> aidl "+scanning);
        if (scanning) {
            // Uses the 3000 ms minimum-scan default before the task starts picking from
            // scanResults.
            scanTask = new ScanTimeoutTask(timeout);
            executor.execute(scanTask);
        }
        return scanning;
    }

    /**
     * 扫描目标Band
     * @param timeout 扫描超时时间，单位ms。0表示扫描直到手动停止
     * @param addr 目标Band的地址，不带冒号
     * @param callback 扫描回调
     * @return 是否扫描启动成功
     */
    private boolean startTargetScan(int timeout, String addr, BandScanCallback callback){
        // Refuses an empty address or a running scan. Status 1 set below is what stops
        // reconnectLastBand from starting a second scan.
        if (bandSdk == null) return false;
        if (addr == null || addr.length() == 0) return false;
        if (scanning) return false;
        scanType = 1;
        targetAddress = addr;
        scanResults.clear();
        scanCallback = callback;
        scanning = bandSdk.startScanDevice(scanListener);
        LogTool.LogSave(TAG, "startScanTargetBand--->timeout="+timeout+" addr="+addr+" "+scanning);
        if (scanning) {
            BraceletManager.getManager().CUR_BAND_STATUS = 1;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SEARCHING));
            // reconnectLastBand passes 0, so its task only waits for scanning to turn false and
            // never reports a timeout.
            scanTask = new ScanTimeoutTask(timeout);
            executor.execute(scanTask);
        }
        return scanning;
    }

    /**
     * 终止扫描Band
     */
    public void stopScanBand() {
        // Idempotent: calling it twice or with no scan running does nothing, so the timeout task
        // and the scan listener can both call it safely.
        if(scanning) {
            LogTool.LogSave(TAG, "stopScanBand--->");
            bandSdk.stopScanDevice();
            scanning = false;
        }
    }

    //按平均信号强度挑选最佳设备
    private BSBluetoothDevice pickBestScanResult(){
        // Averages each device's RSSI sightings and keeps the strongest average that is at least
        // minRssi. Returns null when nothing qualifies, which makes the timeout task keep
        // scanning.
        if(scanResults == null || scanResults.isEmpty()) return null;
        BSBluetoothDevice target = null;
        List<List<BSBluetoothDevice>> tmpList = new ArrayList<List<BSBluetoothDevice>>();
        // Copies the lists under a lock on scanResults so the averaging loop below runs without
        // holding it.
        synchronized (scanResults) {
            for (int cursor = 0, len = scanResults.size(); cursor < len; cursor++) {
                tmpList.add(scanResults.get(scanResults.keyAt(cursor)));
            }
        }
        int avg = Integer.MIN_VALUE;
        for(List<BSBluetoothDevice> devices : tmpList){
            int all = 0, count = 0;
            for(BSBluetoothDevice device : devices){
                LogTool.LogE(TAG, "onScanBand->calculateScanResult-->[name]:"+device.getmName()+" [rssi]:"+device.getmRssi());
                all += device.getmRssi();
                count++;
            }
            int realAvg = all/count;
            LogTool.LogE(TAG, "onScanBand->calculateScanResult-->[avg]:"+realAvg);
            // Example: averages -72, -65 and -90 give -65. -90 fails the floor, and -72 is
            // replaced by -65. The >= test means a later list with an equal average wins the tie.
            if(realAvg>=minRssi && realAvg>=avg) {
                target = devices.get(0);
                avg = realAvg;
            }
        }
        return target;
    }

    /**
     * 连接Band.
     *
     * @param band
     * @param isFirstBind
     * @param callback 此回调只针对该方法使用
     * @return
     */
    public boolean connectBand(BSBluetoothDevice band, boolean isFirstBind, MTBandConnectListener callback) {
        // Returns true without a new attempt while already connecting, and refuses during a sync
        // (status 3). A successful start sets status 2 and records the device for onConnectSucceed
        // to persist.
        if (bandSdk == null || band == null) return false;
        if(BraceletManager.getManager().CUR_BAND_STATUS == 2) return true;
        else if(BraceletManager.getManager().CUR_BAND_STATUS == 3) return false;//同步过程中不能执行换绑，否则无法同步完剩余数据
        fromAidl = false;
        connectingDevice = band;
        connectCallback = callback;
        // connectDeviceWithCheck routes the link through onRequestCheckDevice, which enforces the
        // bind and MAC rules.
        boolean b = bandSdk.connectDeviceWithCheck(band, connectListener);
        LogTool.LogSave(TAG, "connectBand---> " + band.getmAddress() + " " + b);
        if (b) {
            BraceletManager.getManager().CUR_BAND_STATUS = 2;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_CONNECTING));
        }
        return b;
    }

    /**
     * Same guards as connectBand, but keeps the existing connectCallback, so verification-code
     * requests during a reconnect reach whatever listener the last connectBand or AIDL connect
     * set.
     */
    private boolean reconnectToDevice(BSBluetoothDevice device) {
        if (bandSdk == null || device == null) return false;
        if(BraceletManager.getManager().CUR_BAND_STATUS == 2) return true;
        else if(BraceletManager.getManager().CUR_BAND_STATUS == 3) return false;//同步过程中不能执行换绑，否则无法同步完剩余数据
        fromAidl = false;
        connectingDevice = device;
        boolean b = bandSdk.connectDeviceWithCheck(device, connectListener);
        LogTool.LogSave(TAG, "innerReconnectBand---> " + device.getmAddress() + " " + b);
        if (b) {
            BraceletManager.getManager().CUR_BAND_STATUS = 2;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_CONNECTING));
        }
        return b;
    }

    /**
     * Uses the plain connectDevice call with false, so onRequestCheckDevice is not passed in the
     * way connectDeviceWithCheck passes it. Status and connectingDevice are not changed, and
     * fromAidl makes onConnectSucceed skip saving device info.
     */
    public boolean aidlConnectBand(BSBluetoothDevice device, MTBandConnectListener callback) {
        if (bandSdk == null || device == null) return false;
        if(BraceletManager.getManager().CUR_BAND_STATUS == 2) return true;
        else if(BraceletManager.getManager().CUR_BAND_STATUS == 3) return false;//同步过程中不能执行换绑，否则无法同步完剩余数据
        connectCallback = callback;
        fromAidl = true;
        boolean b = bandSdk.connectDevice(device, false, connectListener);
        LogTool.LogSave(TAG, "aidlConnectBand---> " + device.getmAddress() + " " + b);
        return b;
    }

    /**
     * 断开Band.
     */
    public void disconnectBand() {
        // The user-disconnect flag is set before asking the SDK to disconnect; onConnectSucceed
        // clears it on the next successful connection.
        if (bandSdk != null){
            cacheHandler.getUserCache().isDisconnectByUser = true;
            bandSdk.disconnectDevice();
        }
    }

    //固件升级期间清除连接状态
    public void clearmBandDuringDFU(){
        // Only the cached connection flag changes; the SDK link and CUR_BAND_STATUS are left
        // alone.
        cacheHandler.getDeviceCache().isConnected(-1);
    }

    /**
     * 重新连接上次连接的设备
     */
    private void reconnectLastBand() {
        // Reconnects by target scan rather than connecting directly: the bound MAC is scanned for
        // with no timeout, and the first matching sighting is connected through reconnectToDevice.
        LogTool.LogSave(TAG, "innerReconnectBand--->");
        String curBandAddr = cacheHandler.getDeviceCache().macAddress;
        LogTool.LogE_DEBUG(TAG, "cur_band_status = " + BraceletManager.getManager().CUR_BAND_STATUS
                +"\t macAddress = "+curBandAddr);
        // Skipped while scanning (1) or connecting (2), so repeated Bluetooth, disconnect and
        // resume triggers do not start overlapping scans; with no stored MAC nothing happens.
        if (BraceletManager.getManager().CUR_BAND_STATUS != 1
                && BraceletManager.getManager().CUR_BAND_STATUS != 2
                && !TextUtils.isEmpty(curBandAddr)) {
            startTargetScan(0, curBandAddr, new BandScanCallback() {
                @Override
                public void onScanBand(BSBluetoothDevice band) {
                    LogTool.LogSave(TAG, "onScanBand Inner--->mScanType = "+scanType + " [name]:" + band.getmName() + " [addr]:" + band.getmAddress());
                    reconnectToDevice(band);//重新连接扫描到的目标设备
                }

                @Override
                public void onScanTimeout() {
                    LogTool.LogSave(TAG, "onScanTimeout Inner--->");
                    // With a zero-timeout scan this callback is not reached from ScanTimeoutTask.
                    BraceletManager.getManager().CUR_BAND_STATUS = 0;
                }
            });
        }
    }

    /**
     * 蓝牙是否已开启
     *
     * @return
     */
    public boolean isBluetoothEnable() {
        // False when the SDK failed to initialise, which blocks every Bluetooth-gated reconnect in
        // this service.
        return bandSdk == null ? false : bandSdk.isBluetoothEnable();
    }

    /**
     * 开始同步所有实时数据
     */
    public void syncBandDataAll() {
        // Replaces any pending commands with the full sequence: reads first, then every setting
        // write, then the ANCS refresh, ending with the bulk sport, sleep and health reads. Status
        // 3 is set after the queue is filled, so onAsyncEvent sees a complete queue.
        if (bandSdk == null) {
            BraceletManager.getManager().CUR_BAND_STATUS = 0;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_FINISH, false));
        } else {
            cmdLock.lock();
            cmdQueue.clear();
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_REALTIME_SPORT_DATA);
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_BAND_BATTERY);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_BAND_TIME);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_SLEEP_ALARM);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_SIT_ALARM);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_USER_INFO);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_ANCS_SWITCH);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_DISCONNECT_ALARM_SWITCH);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_LOC_BROADCAST);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_RAISE_AWAKE);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_SPORT_TARGET_ALARM);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_REFRESH_ANCS);
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_SPORT_AND_SLEEP_DATA);
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_HEALTH_DATA);
            cmdLock.unlock();
            BraceletManager.getManager().CUR_BAND_STATUS = 3;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_START));
            runNextBandCmd();
        }
    }

    /**
     * Short sync of reads and the ANCS refresh only, with no setting writes. It still clears the
     * shared queue, so calling it during a full sync drops that sync's remaining commands.
     */
    public void syncBandDataPart() {
        if (bandSdk == null) {
            BraceletManager.getManager().CUR_BAND_STATUS = 0;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_FINISH, false));
        } else {
            cmdLock.lock();
            cmdQueue.clear();
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_REALTIME_SPORT_DATA);
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_BAND_BATTERY);
            cmdQueue.add(MTBandCmdType.BAND_CMD_WRITE_REFRESH_ANCS);
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_SPORT_AND_SLEEP_DATA);
            cmdQueue.add(MTBandCmdType.BAND_CMD_READ_HEALTH_DATA);
            cmdLock.unlock();
            BraceletManager.getManager().CUR_BAND_STATUS = 3;
            EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_START));
            runNextBandCmd();
        }
    }

    /**
     * Runs on an EventBus background thread for every MTCmdEvent, but acts only while status is 3,
     * so single commands sent outside a sync never advance the queue.
     */
    @Subscribe(threadMode = ThreadMode.Async)
    public void onAsyncEvent(MTCmdEvent event) {
        //同步中：命令失败则结束同步，否则继续执行下一条命令
        LogTool.LogE_DEBUG(TAG, "onAsyncEvent--->MTCmdEvent: "+event.getmEventCmdType().name()+" status: "+event.getCmdExeStatus().name());
        if(BraceletManager.getManager().CUR_BAND_STATUS == 3) {
            // FUNCTION_UNSUPPORTED counts as success, so a band without a feature does not abort
            // the sync; any other non-success status ends it with a failed SYNC_FINISH and leaves
            // the rest queued.
            if (!event.getCmdExeStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) &&
                    !event.getCmdExeStatus().equals(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED)) {
                BraceletManager.getManager().CUR_BAND_STATUS = 0;
                EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_FINISH, false));
            } else {
                LogTool.LogE_DEBUG(TAG, "onAsyncEvent--->before lock");
                cmdLock.lock();
                // The size is read under the lock and the lock is released before runNextBandCmd,
                // which takes the lock again itself.
                int s = cmdQueue.size();
                cmdLock.unlock();
                LogTool.LogE_DEBUG(TAG, "onAsyncEvent--->cmd size: " + s);
                if (s > 0) {
                    runNextBandCmd();
                } else {
                    BraceletManager.getManager().CUR_BAND_STATUS = 0;
                    // The sync time is stored only when every queued command finished without a
                    // failure.
                    dataManager.setBandSyncTime(System.currentTimeMillis());
                    EventBus.getDefault().post(new MTStatusEvent(MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_FINISH, true));
                }
             }
        }else{
            LogTool.LogE_DEBUG(TAG, "onAsyncEvent--->not syncing");
        }
    }

    /**
     * Puts the command at the head so it runs right after the current command completes, ahead of
     * what was already queued.
     */
    private void addCmdFirst(MTBandCmdType cmd) {
        cmdLock.lock();
        cmdQueue.add(0, cmd);
        cmdLock.unlock();
    }

    /**
     * Removes the head command under cmdLock and sends it. Each case posts one MTCmdEvent, either
     * directly or from its SDK callback, and that event drives onAsyncEvent to the next step.
     * Returns false only when the SDK is null or the queue is empty.
     */
    private boolean runNextBandCmd() {
        boolean isSuccess = false;
        if (bandSdk != null) {
            cmdLock.lock();
            if (cmdQueue.isEmpty()) {
                cmdLock.unlock();
            } else {
                MTBandCmdType cmd = cmdQueue.remove(0);
                cmdLock.unlock();
                LogTool.LogSave(TAG, "executeBandCmd--->" + cmd);
                switch (cmd) {
                    case BAND_CMD_READ_REALTIME_SPORT_DATA:
                        bandSdk.getActualSportData(new BSGetActualSportDataListener() {
                            @Override
                            public void onGetActualSportData(EnumCmdStatus status, int step, int calorie, int distance) {
                                LogTool.LogSave(TAG, "onGetActualSportData--->" + status.name() + " step:" + step + " cal:" + calorie + " dis:" + distance);
                                if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                    long time = System.currentTimeMillis();
                                    // The cached sport figures, timestamp and upload flag change
                                    // only when the step count differs; equal steps with different
                                    // calorie or distance values are ignored.
                                    if (dataManager.getCurSportStep() != step) {//步数未变化则不用更新
                                        dataManager.settingCurSportDataTimeStamp(time);
                                        dataManager.settingCurSportDataStatus(2);
                                        dataManager.settingCurSportStep(step);
                                        dataManager.settingCurSportCalorie(calorie);
                                        dataManager.settingCurSportDistance(distance);
                                        DataSyncManager.isCurSportDataNeedUpload = true;
                                        sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
                                    }
                                }
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_GET_ACTUAL_SPORT_DATA, status));
                            }
                        });
                        break;
                    case BAND_CMD_READ_BAND_BATTERY:
                        bandSdk.getDeviceBattery(new BSGetDeviceBatteryListener() {
                            @Override
                            public void onGetDeviceBattery(EnumCmdStatus status, int battery) {
                                LogTool.LogSave(TAG, "onGetDeviceBattery--->" + status.name() + " battery=" + battery);
                                // A negative battery reading is treated as invalid and not stored,
                                // but the event still carries the command status.
                                if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED && battery > -1) {
                                    dataManager.setBandBattery(battery);
                                }
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_GET_BATTERY, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_BAND_TIME:
                        bandSdk.setDeviceTime(new BSSetTimeListener() {
                            @Override
                            public void onSetDeviceTime(EnumCmdStatus status) {
                                LogTool.LogSave(TAG, "onSetDeviceTime--->" + status.name());
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_DEVICE_TIME, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_SLEEP_ALARM:
                        // A band reporting zero alarm slots gets FUNCTION_UNSUPPORTED, which
                        // onAsyncEvent treats as success, so the sync moves on.
                        if(cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize == 0){
                            EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_SLEEP_ALARM, EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED));
                            break;
                        }
                        List<MTSettingAlarm> mtAlarms = MTSettingAlarm.getAlarmsSettingList(cacheHandler.getSettingCache().sleepAlarms, cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize);
                        LogTool.LogSaveNoLog(TAG, "alarms--->" + mtAlarms.toString());
                        // Each alarm is placed by its clock id instead of list order, so the array
                        // sent to the band keeps slot positions; the list size sets the array
                        // length.
                        final BSSleepAlarm[] alarms = new BSSleepAlarm[mtAlarms.size()];
                        for (MTSettingAlarm alarm : mtAlarms) {
                            alarms[alarm.getClock_id()] = alarm.getSleepAlarm();
                        }
                        bandSdk.setMultipleSleepAlarmArray(alarms, new BSSetSleepAlarmListener() {
                            @Override
                            public void onSetSleepAlarm(EnumCmdStatus status) {
                                LogTool.LogSave(TAG, "setMultipleSleepAlarmArray--->status:" + status.name());
                                if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {//设置成功后保存到本地
                                    // Saves the alarms locally only after the band accepted them.
                                    dataManager.setBandSleepAlarms(MTSettingAlarm.alarms2Json(mtAlarms));
                                }
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_SLEEP_ALARM, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_SIT_ALARM:
                        // Built straight from cached settings, and the status is forwarded without
                        // local changes.
                        BSSitAlarm sitAlarm = new BSSitAlarm(cacheHandler.getSettingCache().sitAlarmSwitch, cacheHandler.getSettingCache().sitAlarmStart, cacheHandler.getSettingCache().sitAlarmEnd,
                                cacheHandler.getSettingCache().sitAlarmRepeat, cacheHandler.getSettingCache().sitAlarmInterval);
                        bandSdk.setSitAlarmSetting(sitAlarm, new BSSetSitAlarmListener() {
                            @Override
                            public void onSetSitAlarm(EnumCmdStatus status) {
                                LogTool.LogSave(TAG, "onSetSitAlarm--->status:" + status.name());
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_SIT_ALARM, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_USER_INFO:
                        BSUserInfo info = new BSUserInfo(cacheHandler.getUserCache().height, cacheHandler.getUserCache().weight, cacheHandler.getUserCache().age,
                                cacheHandler.getUserCache().sex, cacheHandler.getUserCache().stepLenForWalk, cacheHandler.getUserCache().stepLenForRun);
                        bandSdk.setUserInfoSetting(info, new BSSetUserInfoListener() {
                            @Override
                            public void onSetUserInfo(EnumCmdStatus status) {
                                LogTool.LogSave(TAG, "onSetUserInfo--->" + status.name());
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_USER_INFO, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_ANCS_SWITCH:
                        bandSdk.setAncsSwitchSetting(cacheHandler.getAncsCache().isCallOpen, cacheHandler.getAncsCache().isMsgOpen, new BSSetAncsSwitchListener() {
                            @Override
                            public void onSetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isMsgOpen) {
                                LogTool.LogSave(TAG, "onSetAncsSwitch--->" + status.name() + " isCallOpen:" + isCallOpen + " isMsgOpen:" + isMsgOpen);
                                if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                    // After the band accepts the switches, the phone-side
                                    // receivers are reapplied from the same cache, with the
                                    // message switch reused for third-party apps.
                                    setAncsReceiver(cacheHandler.getAncsCache().isCallOpen, cacheHandler.getAncsCache().isMsgOpen
                                            , cacheHandler.getAncsCache().isSmsOpen, cacheHandler.getAncsCache().isMsgOpen);
                                }
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_ANCS_SWITCH, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_DISCONNECT_ALARM_SWITCH:
                        bandSdk.setDisconnectAlarmSwitch(cacheHandler.getSettingCache().isDisconnectAlarmOpen, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT, new BSSetDisconnectAlarmSwitchListener() {
                            @Override
                            public void onSetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode mode) {
                                LogTool.LogSave(TAG, "onSetDisconnectAlarmSwitch--->" + status.name() + " isOpen:" + isOpen + " mode:" + (mode == null ? "null" : mode.name()));
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_DISCONNECT_ALARM_SWITCH, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_LOC_BROADCAST:
                        bandSdk.setLocBroadcastSwitch(cacheHandler.getSettingCache().isLocBroadcastOpen, new BSSetLocBroadcastSwitchListener() {
                            @Override
                            public void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean enable) {
                                LogTool.LogSave(TAG, "onSetLocBroadcastSwitch--->" + status.name() + " enable:" + enable);
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_LOC_BROADCAST_SWITCH, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_RAISE_AWAKE:
                        // Only the on/off flag comes from settings; the four numeric arguments are
                        // fixed here.
                        BSRaiseAwake raiseAwake = new BSRaiseAwake(7, 0, 21, 0, cacheHandler.getSettingCache().isRaiseAwakeOpen);
                        bandSdk.setRaiseAwake(raiseAwake, new BSSetRaiseAwakeListener() {
                            @Override
                            public void onSetRaise2AwakeSetting(EnumCmdStatus status) {
                                LogTool.LogSave(TAG, "setRaiseAwake--->" + status.name() + " enable:" + cacheHandler.getSettingCache().isRaiseAwakeOpen);
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_RAISE_AWAKE_SWITCH, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_SPORT_TARGET_ALARM:
                        int tar = dataManager.getmCacheHandler().getUserCache().target;
                        // The target alarm is always sent as enabled, with the cached user target
                        // as its value.
                        bandSdk.setSportsTargetAlarm(true, tar, new BSSetSportsTargetAlarmListener() {
                            @Override
                            public void onSetSportsTargetAlarm(EnumCmdStatus status) {
                                LogTool.LogSave(TAG, "setSportsTargetAlarm--->" + status.name());
                                EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_SET_SPORT_TARGET_ALARM, status));
                            }
                        });
                        break;
                    case BAND_CMD_READ_SPORT_AND_SLEEP_DATA:
                        bandSdk.getSportsAndSleepData(new GetSportsAndSleepDataWithOriData() {
                            @Override
                            public void onGetSportsAndSleepDataWithOriData(final EnumCmdStatus status, List<BSSportsData> listSportsData, List<Object> listSleepOriData, BSSleepAlgoData bsSleepAlgoData) {
                                //在后台线程记录日志并保存睡眠日志文件
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StringBuffer logUpload = new StringBuffer();
                                        StringBuffer log = new StringBuffer();
                                        log.append((listSportsData == null ? "sportData = null" : "sportData size = " + listSportsData.size()) + "\n");
                                        if (listSportsData != null)
                                            for (BSSportsData data : listSportsData) {
                                                log.append("sportData--->" + data.toString() + "\n");
                                            }
                                        log.append((listSleepOriData == null ? "sleepOriData = null" : "sleepOriData size = " + listSleepOriData.size()) + "\n");
                                        if (listSleepOriData != null)
                                            for (Object data : listSleepOriData) {
                                                log.append("sleepOriData---> " + data.toString() + "\n");
                                                logUpload.append("\n" + data.toString());
                                            }
                                        if (bsSleepAlgoData != null) {
                                            log.append("after Algo bsSleepAlgoData--->" + bsSleepAlgoData.toString());
                                            logUpload.append("\n\n\n" + bsSleepAlgoData.toString() + "\n");
                                            List<BSSleepAlgoOriData> ss = bsSleepAlgoData.getListSleepData();
                                            if (ss != null) {
                                                log.append("sleepOriData size---> " + ss.size() + "\n");
                                                for (BSSleepAlgoOriData data : ss) {
                                                    log.append("sleepOriData---> " + data.toString() + "\n");
                                                }
                                            } else {
                                                log.append("bsSleepAlgoData.getListSleepData() = null");
                                            }
                                        } else {
                                            log.append("bsSleepAlgoData = null");
                                        }

                                        // A file is written only when raw sleep data arrived. The
                                        // name is account, underscore, then the date, for example
                                        // user1_20240101.txt when formatted that way, so a later
                                        // sync on the same day reuses that name.
                                        if (listSleepOriData != null && !listSleepOriData.isEmpty()) {
                                            logUpload.append("\n\n" + getString(R.string.APP版本) + "2.2.180104.0" + "\n");
                                            logUpload.append(getString(R.string.SDK版本) + BSBandSDKManager.SDK_VERSION + "\n");
                                            logUpload.append(getString(R.string.算法版本) + ":" + bandSdk.getSLEEP_ALGO_VERSION() + "\n");
                                            logUpload.append(getString(R.string.手机型号) + Build.MODEL + "\n");
                                            logUpload.append(getString(R.string.数据记录时间) + DataUtil.getmFormat_24(System.currentTimeMillis()) + "\n");
                                            String path = "/sdcard/Wellevia/MoreThan/SleepLog";
                                            String name = BandDataManager.getManager().getmCacheHandler().getUserCache().account + "_" + DataUtil.getDateFormatYYYYMMdd(System.currentTimeMillis()) + ".txt";
                                            boolean isSaveSuc = FileUtil.writeStrToFile(path, name, logUpload.toString());
                                            LogTool.LogSaveNoLog(TAG, "saveSleepLog---> " + isSaveSuc);
                                            if (isSaveSuc) dataManager.setUploadSleepLogFileStatus(0x002);
                                        }
                                        LogTool.LogSaveNoLog(TAG, log.toString());
                                    }
                                }).start();
                                // On success the sport and sleep data are saved before the band is
                                // told to clear them. The event is posted only from the clear
                                // callback and carries the read status, so a failed clear does not
                                // fail the sync.
                                if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                    dataManager.sqlUpdateSportDetailData(MT_BSSportDataDetail.makeMT_BSSportDatasFromBSSports(listSportsData), 2);
                                    dataManager.sqlUpdateSleepData(MT_BSSleepData.makeMTSleepFromBSSleep(bsSleepAlgoData), 2);
                                    bandSdk.clearSportsAndSleepData(new BSClearDataListener() {
                                        @Override
                                        public void onClearData(EnumCmdStatus enumCmdStatus) {
                                            EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_GET_SPORT_AND_SLEEP_DATA, status));
                                        }
                                    });
                                } else
                                    EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_GET_SPORT_AND_SLEEP_DATA, status));
                            }
                        });
                        break;
                    case BAND_CMD_READ_HEALTH_DATA:
                        bandSdk.getHealthData(new BSGetHealthDataListener() {
                            @Override
                            public void onGetHealthData(final EnumCmdStatus status, final BSHealthDataCollector bsHealthDataCollector) {
                                LogTool.LogSaveNoLog(TAG, "BAND_CMD_READ_HEALTH_DATA---> status = " + status.name());
                                //在后台线程记录日志
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StringBuffer log = new StringBuffer();
                                        if (bsHealthDataCollector == null) {
                                            log.append("bsHealthDataCollector == null\n");
                                        } else {
                                            List<BSHeartRateData> hr = bsHealthDataCollector.getHeartRateDatas();
                                            if (hr == null || hr.isEmpty()) {
                                                log.append("HeartRateData is Empty\n");
                                            } else for (BSHeartRateData data : hr) {
                                                log.append(data.toString() + "\n");
                                            }
                                            List<BSBloodPressureData> bloodPressures = bsHealthDataCollector.getBloodPressureDatas();
                                            if (bloodPressures == null || bloodPressures.isEmpty()) {
                                                log.append("BloodPressureData is Empty\n");
                                            } else for (BSBloodPressureData data : bloodPressures) {
                                                log.append(data.toString() + "\n");
                                            }
                                            List<BSBloodOxygenData> bloodOxygens = bsHealthDataCollector.getBloodOxygenDatas();
                                            if (bloodOxygens == null || bloodOxygens.isEmpty()) {
                                                log.append("BSBloodOxygenData is Empty\n");
                                            } else for (BSBloodOxygenData data : bloodOxygens) {
                                                log.append(data.toString() + "\n");
                                            }
                                            LogTool.LogSaveNoLog(TAG, log.toString());
                                        }
                                    }
                                }).start();
                                // Each health type is saved only when its list is non-empty. The
                                // clear is sent even when the collector is null, and the event
                                // again waits for the clear callback.
                                if (status == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                    if (bsHealthDataCollector != null) {
                                        if (bsHealthDataCollector.getHeartRateDatas() != null && !bsHealthDataCollector.getHeartRateDatas().isEmpty())
                                            dataManager.sqlUpdateHeartRateData(MT_BSHeartRateData.makeMT_BSHeartRateDataFromBSData(bsHealthDataCollector.getHeartRateDatas()), 2);
                                        if (bsHealthDataCollector.getBloodPressureDatas() != null && !bsHealthDataCollector.getBloodPressureDatas().isEmpty())
                                            dataManager.sqlUpdateBloodPressureData(MT_BSBloodPressureData.makeMT_BSBloodPressureDataFromBSData(bsHealthDataCollector.getBloodPressureDatas()), 2);
                                        if (bsHealthDataCollector.getBloodOxygenDatas() != null && !bsHealthDataCollector.getBloodOxygenDatas().isEmpty())
                                            dataManager.sqlUpdateBloodOxygenData(MT_BSBloodOxygenData.makeMT_BSBloodOxygenDataFromBSData(bsHealthDataCollector.getBloodOxygenDatas()), 2);
                                    }
                                    bandSdk.clearHealthData(new BSClearDataListener() {
                                        @Override
                                        public void onClearData(EnumCmdStatus enumCmdStatus) {
                                            EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_GET_HEALTH_DATA, status));
                                        }
                                    });
                                } else
                                    EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_GET_HEALTH_DATA, status));
                            }
                        });
                        break;
                    case BAND_CMD_WRITE_REFRESH_ANCS:
                        // Both follow-up commands go to the head of the queue. With
                        // [READ_SPORT_AND_SLEEP, READ_HEALTH] pending and both switches on, the
                        // queue becomes [UNREAD_SMS, MISSED_CALL, READ_SPORT_AND_SLEEP,
                        // READ_HEALTH].
                        if (cacheHandler.getAncsCache().isCallOpen
                                && PermissionUtil.checkPermission(this, Manifest.permission.READ_CALL_LOG))
                            addCmdFirst(MTBandCmdType.BAND_CMD_WRITE_MODIFIY_MISSED_CALL);
                        if (cacheHandler.getAncsCache().isMsgOpen && cacheHandler.getAncsCache().isSmsOpen
                                && PermissionUtil.checkPermission(this, Manifest.permission.READ_SMS))
                            addCmdFirst(MTBandCmdType.BAND_CMD_WRITE_MODIFIY_UNREAD_SMS);
                        EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_REFRESH_ANCS, EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED));
                        break;
                    case BAND_CMD_WRITE_MODIFIY_MISSED_CALL:
                        // Posts a success status whatever the SDK reports, and also when skipped,
                        // so a missed-call refresh never aborts a sync.
                        if (ancsManager != null && cacheHandler.getAncsCache().isCallOpen) {
                            int count = ancsManager.checkCallRecord();
                            bandSdk.ancsModifiyMissCall(count, new BSModifiyMissedCallListener() {
                                @Override
                                public void onModifiyMissedCall(EnumCmdStatus status) {
                                    LogTool.LogSave(TAG, "onModifiyMissedCall--->" + status.name());
                                    EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_REFRESH_ANCS, EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED));
                                }
                            });
                        } else
                            EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_REFRESH_ANCS, EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED));
                        break;
                    case BAND_CMD_WRITE_MODIFIY_UNREAD_SMS:
                        if (ancsManager != null && cacheHandler.getAncsCache().isMsgOpen && cacheHandler.getAncsCache().isSmsOpen) {
                            // Only the first element of checkSmsBox's result is sent as the unread
                            // count; as with missed calls, the posted status is always success.
                            int[] c = ancsManager.checkSmsBox();
                            bandSdk.ancsModifiyUnreadSms(c[0], new BSModifiyUnreadSmsListener() {
                                @Override
                                public void onModifiyUnreadSms(EnumCmdStatus status) {
                                    LogTool.LogSave(TAG, "onModifiyUnreadSms--->" + status.name());
                                    EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_REFRESH_ANCS, EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED));
                                }
                            });
                        } else
                            EventBus.getDefault().post(new MTCmdEvent(MTCmdEvent.MTEventCmdType.EVENT_CMD_REFRESH_ANCS, EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED));
                        break;
                }
                // Set once a command was dispatched, whatever its later outcome.
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 以下接口为任意扩展,具体可加可删
     */
    public boolean readSleepAlarm(BSGetSleepAlarmListener listener){
        // These pass-through methods forward one request straight to the SDK, outside the command
        // queue and without touching CUR_BAND_STATUS. They return false only when the SDK is
        // missing, and results arrive on the given listener.
        if(bandSdk == null) return false;
        bandSdk.getSleepAlarmSetting(listener);
        return true;
    }

    public boolean readSitAlarm(BSGetSitAlarmListener listener){
        if(bandSdk == null) return false;
        bandSdk.getSitAlarmSetting(listener);
        return true;
    }

    public boolean writeSleepAlarm(BSSleepAlarm alarm, BSSetSleepAlarmListener listener){
        if(bandSdk == null) return false;
        bandSdk.setSleepAlarmSetting(alarm, listener);
        return true;
    }

    /**
     * Writes one alarm into the given slot index, leaving the other slots as they are.
     */
    public boolean writeSleepAlarmIndex(int index, BSSleepAlarm alarm, BSSetSleepAlarmListener listener){
        if(bandSdk == null) return false;
        bandSdk.setSleepAlarmSettingByIndex(index, alarm, listener);
        return true;
    }

    /**
     * 空位使用空的闹钟，保持原有的顺序
     * @param alarms 长度与Band支持的最大闹钟长度保持一致
     * @param listener
     * @return
     */
    public boolean writeSleepAlarmArray(BSSleepAlarm[] alarms, BSSetSleepAlarmListener listener){
        // Array position is the alarm slot, so unused slots need empty alarms to keep later alarms
        // in place.
        if(bandSdk == null) return false;
        bandSdk.setMultipleSleepAlarmArray(alarms, listener);
        return true;
    }

    public boolean writeSitAlarm(BSSitAlarm alarm, BSSetSitAlarmListener listener){
        if(bandSdk == null) return false;
        bandSdk.setSitAlarmSetting(alarm, listener);
        return true;
    }

    public boolean writeUserInfo(BSUserInfo userInfo, BSSetUserInfoListener listener){
        if(bandSdk == null) return false;
        bandSdk.setUserInfoSetting(userInfo, listener);
        return true;
    }

    public boolean writeANCSSwitch(boolean isCallOpen, boolean isMsgOpen, BSSetAncsSwitchListener listener){
        if(bandSdk == null) return false;
        bandSdk.setAncsSwitchSetting(isCallOpen, isMsgOpen, listener);
        return true;
    }

    public boolean writeDisconnectSwitch(boolean isOpen, BSDisconnectAlarmMode mode, BSSetDisconnectAlarmSwitchListener listener){
        if(bandSdk == null) return false;
        bandSdk.setDisconnectAlarmSwitch(isOpen, mode, listener);
        return true;
    }

    public boolean writeLocBroadcastSwitch(boolean isOpen, BSSetLocBroadcastSwitchListener listener){
        if(bandSdk == null) return false;
        bandSdk.setLocBroadcastSwitch(isOpen, listener);
        return true;
    }

    public boolean writeRaiseAwakeSwitch(BSRaiseAwake raiseAwake, BSSetRaiseAwakeListener listener){
        if(bandSdk == null) return false;
        bandSdk.setRaiseAwake(raiseAwake, listener);
        return true;
    }

    public boolean writeSportTargetAlarm(boolean isOpen, int step, BSSetSportsTargetAlarmListener listener){
        if(bandSdk == null) return false;
        bandSdk.setSportsTargetAlarm(isOpen, step, listener);
        return true;
    }

    public boolean getDeviceDisplaySelection(BSGetDisplaySelectionListener listener){
        if(bandSdk == null) return false;
        bandSdk.getDeviceDisplaySelection(listener);
        return true;
    }

    public boolean setDeviceDisplaySelection(BSDeviceDisplay display, BSSetDisplaySelectionListener listener){
        if(bandSdk == null) return false;
        bandSdk.setDeviceDisplaySelection(display, listener);
        return true;
    }

    /**
     * Called directly, these clears skip the save step the sync commands do first, so any band
     * data not yet read is lost.
     */
    public boolean clearSportsAndSleepData(BSClearDataListener listener){
        if(bandSdk == null) return false;
        bandSdk.clearSportsAndSleepData(listener);
        return true;
    }
    public boolean clearHealthData(BSClearDataListener listener){
        if(bandSdk == null) return false;
        bandSdk.clearHealthData(listener);
        return true;
    }

    public boolean clearBandShowingSportData(BSClearActualSportDataListener listener){
        if(bandSdk == null) return false;
        bandSdk.clearActualSportData(listener);
        return true;
    }
    /**
     * 微信功能是否可用
     * @return
     */
    public boolean isWeChatAvailable(){
        // These four return whatever the SDK returns, or false when it is null.
        return bandSdk == null ? false : bandSdk.isWeChatAvailable();
    }
    public boolean getWeChatAddress(BSOnGetWeChatAddressListener listener){
        return bandSdk == null ? false : bandSdk.readWeChatAddress(listener);
    }
    public boolean checkWeChatSwitch(BSOnWeChatSwitchListener listener){
        return bandSdk == null ? false : bandSdk.getWeChatSwitch(listener);
    }

    public boolean switchWeChat(boolean isOpen, BSOnWeChatSwitchListener listener){
        return bandSdk == null ? false : bandSdk.setWeChatSwitch(isOpen, listener);
    }

    /**
     * Band是否需要更新新的固件
     * @param listener
     * @return
     */
    public boolean checkDeviceFirmwareUpdate(BSDfuCheckListener listener){
        // Result of the firmware check arrives on the listener; this returns true as soon as the
        // SDK exists.
        if(bandSdk == null) return false;
        bandSdk.checkDeviceFirmwareUpdate(listener);
        return true;
    }

    /**
     * 进入遥控模式
     * @return
     */
    public boolean enterRemoteMode(BSRemoteMode.RemoteMode remoteMode, BSEnterRemoteModeListener enterRemoteModeListener, BSRemoteEventListener remoteEventListener){
        // remoteEventListener receives band events for as long as the remote mode lasts;
        // exitRemoteMode ends it.
        if(bandSdk == null) return false;
        bandSdk.enterRemoteMode(remoteMode, enterRemoteModeListener, remoteEventListener);
        return true;
    }

    /**
     * 退出遥控模式
     * @return
     */
    public boolean exitRemoteMode(BSExitRemoteModeListener listener){
        if(bandSdk == null) return false;
        bandSdk.exitRemoteMode(listener);
        return true;
    }

    /**
     * 升级Band固件
     * @param callback
     * @return
     */
    public boolean updateDeviceFirmware(BSDfuListener callback){
        // Returns the SDK's own start result, so false can mean either no SDK or a refused update.
        return bandSdk == null ? false : bandSdk.updateDeviceFirmware(callback);
    }

    /**
     * AIDL获取手环固件版本（仅标记为AIDL操作）
     * @param listener
     * @return
     */
    public boolean aidlGetBandVersion(BSGetDeviceVersionListener listener){
        // Only checks its inputs and sets fromAidl; the listener is null-checked but not passed
        // on.
        if(bandSdk == null || listener == null) return false;
        else fromAidl = true;
        return true;
    }

    /**
     * 开关SE
     * @param enable
     * @return
     */
    public boolean aidlSwitchSE(boolean enable){
        // Each SE call below sets fromAidl, so a connect completing afterwards skips saving local
        // device info, and passes a fixed 3000 ms timeout to the SDK.
        if(bandSdk == null) return false;
        else fromAidl = true;
        return bandSdk.switchSE(enable, 3*1000);//3秒超时
    }

    /**
     * SE复位ATR命令
     * @return
     */
    public ArrayList<Byte> aidlATR(){
        if(bandSdk == null) return null;
        else fromAidl = true;
        return bandSdk.doATR(3*1000);//3秒超时
    }

    /**
     * SE APDU指令
     * @param datas 16进制
     * @param timeout 超时时间，单位毫秒
     * @return
     */
    public ArrayList<Byte> aidlAPDU(ArrayList<Byte> datas, int timeout){
        // Returns null when the SDK is missing; otherwise returns the SDK's response bytes for the
        // given APDU bytes.
        if(bandSdk == null) return null;
        else fromAidl = true;
        return bandSdk.doAPDU(datas, timeout);
    }

    /**
     * Created and registered in initOnCreate and unregistered in onDestroy.
     */
    private ActivityStateReceiver activityReceiver;
    /**
     * Set in onCreate and used to update the bind-state notification on connect, disconnect and
     * failure.
     */
    private NotificationBindUtil bindNotifier;

    /**
     * Watches activity resume and stop broadcasts to reconnect when the app returns to the
     * foreground and to drop the link when it goes to the background with forwarding off.
     */
    private class ActivityStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            String action = intent.getAction();
            if(action == null) return;
            String clazz = intent.getStringExtra("class");
            LogTool.LogSave(TAG, "onReceive--->clazz=" + clazz + " action = " + action);
            if (intent.getAction().equals(ACTION_ACTIVITY_RESUME)) {
                // Resuming an unnamed screen, or any screen outside login, register, bind, DFU and
                // launcher, reconnects a bound but disconnected band for a logged-in user. This
                // skips the background gate because a resume means the app is visible.
                if ((TextUtils.isEmpty(clazz) ||
                        !(clazz.equals(IndexLoginActivity.class.getSimpleName())
                                || clazz.equals(LoginActivity.class.getSimpleName())
                                || clazz.equals(RegisterActivity.class.getSimpleName())
                                || clazz.equals(BindActivity.class.getSimpleName())
                                || clazz.equals(DfuActivity.class.getSimpleName())
                                || clazz.equals(LauncherActivity.class.getSimpleName())))
                        && !TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token)) {
                    if(BandDataManager.getManager().getmCacheHandler().getDeviceCache().isBound(0)
                            && !BandDataManager.getManager().getmCacheHandler().getDeviceCache().isConnected(0)
                            && isBluetoothEnable()) {
                        reconnectLastBand();
                    }
                }
            } else if (intent.getAction().equals(ACTION_ACTIVITY_STOP)) {//app切换到后台调用
                // Any named stop refreshes the notification: bound users get a pending intent for
                // the current top activity, or an empty name when none is left, and unbound users
                // have it cleared.
                if (!TextUtils.isEmpty(clazz))
                    if (BandDataManager.getManager().getmCacheHandler().getDeviceCache().isBound(0)) {
                        Activity top = ActivityCollector.getTopActivity();
                        if(top == null){
                            NotificationBindUtil.getInstance(context).updatePendingIntent("");
                        }else {
                            // The name recorded here becomes the screen the notification opens
                            // next.
                            NotificationBindUtil.getInstance(context).updatePendingIntent(top.getLocalClassName());//意味着下次直接打开这个界面
                        }
                    } else NotificationBindUtil.getInstance(context).clearNotification();

                // Stops from these screens return before the disconnect logic, so binding, DFU,
                // login and card activation are never cut off when they pause.
                if (!(TextUtils.isEmpty(clazz)) &&
                        (clazz.equals(IndexLoginActivity.class.getSimpleName())
                                || clazz.equals(LoginActivity.class.getSimpleName())
                                || clazz.equals(RegisterActivity.class.getSimpleName())
                                || clazz.equals(BindActivity.class.getSimpleName())
                                || clazz.equals(DfuActivity.class.getSimpleName())
                                || clazz.equals(TFTActivateCardActivity.class.getSimpleName())
                                || clazz.equals(TFTActivateCardResultActivity.class.getSimpleName())
                                || clazz.equals(TFTActivateCardChargeActivity.class.getSimpleName())
                                || clazz.equals(LauncherActivity.class.getSimpleName())))
                    return;

                boolean isBackground = WelleviaUtil.isBackground();
                // Drops the link only when bound, in the background, and with both call and
                // message forwarding off. Status is reset and any scan stopped first, so a pending
                // reconnect scan cannot reconnect right away.
                if (BandDataManager.getManager().getmCacheHandler().getDeviceCache().isBound(0)
                        && isBackground
                        && !BandDataManager.getManager().getmCacheHandler().getAncsCache().isCallOpen
                        && !BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen) {//app在后台且未开启通知时断开
                    BraceletManager.getManager().CUR_BAND_STATUS = 0;
                    stopScanBand();
                    if (BandDataManager.getManager().getmCacheHandler().getDeviceCache().isConnected(0))
                        disconnectBand();
                }
            }
        }
    }
}
