/*
 * Holds the single SDK instance that lets an app talk to a band over BLE: initSDK checks a license
 * and builds the one manager, which owns a BSBandCore, a single-thread executor and a main-looper
 * Handler. The license is either an encrypted key stream, decrypted with a key from native config,
 * or a preset License picked earlier by loadConfig. A connect call stores a ConnectRequest; the
 * core's ConnectionCallback then checks the device type and the licensed manufacturer list and
 * sends a verification or authentication command built here. Most device calls follow one pattern:
 * answer FUNCTION_UNSUPPORTED when devFunc lacks the feature, answer OTHER_CMD_IS_EXECUTING while
 * `updating` is set, else delegate to bandCore and relay its status. A firmware update needs
 * checkDeviceFirmwareUpdate first, which fills dfuCheckResult from a server request.
 * updateDeviceFirmware must then follow within ten minutes; it downloads the file and hands it to
 * a DFU manager chosen by devFunc.dfuType.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caltevan.bsbandlib.SdkConfigKeys;
import com.caltevan.bsbandlib.net.BaseRequest;
import com.caltevan.bsbandlib.net.FirmwareVersionListener;
import com.caltevan.bsbandlib.net.FirmwareVersionRequest;
import com.caltevan.bsbandlib.log.BSLog;
import com.caltevan.bsbandlib.common.CryptoUtil;
import com.caltevan.bsbandlib.listeners.BSApduListener;
import com.caltevan.bsbandlib.listeners.BSAtrListener;
import com.caltevan.bsbandlib.listeners.BSClearActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener2;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSDfuListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSGetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetDeviceBatteryListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener2;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetTimeListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSGetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSModifiyMissedCallListener;
import com.caltevan.bsbandlib.listeners.BSModifiyUnreadSmsListener;
import com.caltevan.bsbandlib.listeners.BSNoticeCallListener;
import com.caltevan.bsbandlib.listeners.BSNoticeSmsListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSeListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetTimeListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSSetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSStopNoticeCallListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.SleepAlgoVersion;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BaseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：
 *      1. 主要用于跟设备交互，对外提供相应的接口
 */
public class BSBandSDKManager {

    /**
     * Public and not final, so any caller can overwrite it; nothing in this class reads it.
     */
    public static String SDK_VERSION = "2.2.2";
    /**
     * Computed once when the class loads, from the VCOMB_NEW_V001 entry; the instance getter below
     * reads a different entry and does not use this field.
     */
    public static String SLEEP_ALGO_VERSION = SleepAlgoVersion.VCOMB_NEW_V001.getVersion();

    /**
     * Set only by loadSingleConfig on the OTA_DEBUG_MODE key; requestFirmwareVersion uses it to
     * pick the debug host key from native config instead of the normal one.
     */
    private static boolean otaDebugMode = false;

    /**
     * Assigned only by initSDK, and only when the constructor left `initialized` true; destroySDK
     * clears it, so getSDKManager returns null outside a successful init.
     */
    private static BSBandSDKManager instance = null;
    private Context context;
    /**
     * Static, so it outlives the instance; both init paths set it from the license result, initSDK
     * reads it to detect a failed constructor, and destroySDK clears it.
     */
    private static boolean initialized = false;
    /**
     * Preset license chosen by loadConfig. When it is non-null, initSDK accepts a missing key
     * stream and the constructor skips the manifest meta-data and the key file entirely.
     */
    private static License sLicense = null;
    /**
     * Carries the package name, app id and app key; checkLicense matches the package name and the
     * firmware request sends all three to the server.
     */
    private static AppCredentials appCredentials = null;
    private BSBandCore bandCore;
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * Static listener set by updateDeviceFirmware; the DFU and download callbacks and
     * getDfuRootActivityClass call it, most without a null check, so it must be set before any DFU
     * event fires.
     */
    private static BSDfuListener dfuListener = null;
    /**
     * Must be set before scanning starts, because leScanCallback calls it directly for every
     * matching advertisement.
     */
    private BSScanDeviceListener scanListener = null;
    private BSBandCache bandCache;
    private BSDfuBaseManager dfuManager = null;
    /**
     * Registered only when init succeeds and unregistered in destroySDK, which returns early
     * unless initialized; this keeps the register and unregister calls paired.
     */
    private BleStateReceiver bleStatusReceiver;
    private BSBleStatusListener bleStatusListener = null;
    private BSBandJniHelper jniHelper = null;

    /**
     * Set by disconnectDevice and cleared in onReset.
     */
    private boolean disconnecting = false;

    /**
     * Replaced on every connect call; the core callbacks, dispatchConnectCheck and the command
     * builders read its listener and flags, so they always act for the most recent connect
     * request.
     */
    private ConnectRequest connectRequest;
    /**
     * Passed to bandCore.init; the core reports connection events here, and each event is
     * forwarded to connectRequest.listener through mainHandler so the app sees it on the main
     * thread.
     */
    private BSBandCore.ConnectionCallback coreCallback = new BSBandCore.ConnectionCallback(){
        @Override
        public void onConnect() {
            BSLog.info("BSBandSDKManager", "onConnect");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectRequest.listener.onConnectSucceed();
                }
            });
        }

        @Override
        public void onFailToConnect() {
            BSLog.info("BSBandSDKManager", "onFailToConnect");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectRequest.listener.onFailedToConnect();
                }
            });
        }

        @Override
        public void onCheckDevType(BSDevFuncManager.BSDevFunc info) {
            BSLog.info("BSBandSDKManager", "onCheckDevType");
            // The device is accepted only when devFunc reports a type and both version numbers
            // (none equal to -1). dfuCheckResult is seeded with these values so a later firmware
            // check knows the running version.
            if(bandCore.devFunc != null) {
                if (bandCore.devFunc.getDeviceType() != -1 &&
                        bandCore.devFunc.getVerMajor() != -1 &&
                        bandCore.devFunc.getVerMinor() != -1) {
                    dfuCheckResult = new BSDfuCheckResult();
                    dfuCheckResult.setDeviceType(bandCore.devFunc.getDeviceType());
                    dfuCheckResult.setOldMajorVersion(bandCore.devFunc.getVerMajor());
                    dfuCheckResult.setOldMinorVersion(bandCore.devFunc.getVerMinor());
                    BSLog.debug("BSBandSDKManager", "onCheckDevType--->mBSDevFunc.manufacturerID = " + (bandCore.devFunc.manufacturerId));
                    // This loop only logs the licensed manufacturer ids; the real match is done by
                    // the loop further down.
                    for (int MANUFACTURER_SUPPORT : BSDevFuncManager.supportedManufacturers) {
                        BSLog.debug("BSBandSDKManager", "onCheckDevType--->MANUFACTURER_SUPPORT = " + MANUFACTURER_SUPPORT);
                    }
                    // A null list means no license ever filled it, so the connection is dropped.
                    // An empty list means the license allows every manufacturer, so the check goes
                    // straight on.
                    if(BSDevFuncManager.supportedManufacturers == null){
                        bandCore.disconnectWithCallback();
                        return;
                    }else if(BSDevFuncManager.supportedManufacturers.isEmpty()){
                        dispatchConnectCheck();
                        return;
                    }
                    // Each Integer is unboxed for the == test. Example: manufacturerId 0x1234 and
                    // a list [0x0100, 0x1234] match on the second entry and the connect check
                    // continues; no match falls through to the disconnect below.
                    for (Integer MANUFACTURER_SUPPORT : BSDevFuncManager.supportedManufacturers) {
                        if (MANUFACTURER_SUPPORT == bandCore.devFunc.manufacturerId) {
                            dispatchConnectCheck();
                            return;
                        }
                    }
                }
            }
            // Reached whenever devFunc is missing, a version value is -1, or no manufacturer
            // matched. A plain disconnect is used when no device is pending; otherwise the
            // disconnect goes through the callback variant.
            if(bandCore.pendingDevice == null) {
                bandCore.disconnect();
            }else{
                bandCore.disconnectWithCallback();
            }
        }

        @Override
        public void onDisconnect() {
            BSLog.info("BSBandSDKManager", "onDisconnect");
            // During a firmware update the listener is not told and dfuCheckResult is kept, so the
            // update flow can still read the file, DFU name and address.
            if(updating){
                return;
            }
            dfuCheckResult = null;//每次重连清空dfu信息
            if(connectRequest != null && connectRequest.listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectRequest.listener.onDisconnect();
                    }
                });
            }
        }

        // Clears every update and disconnect flag and the cached check result, then asks the core
        // to re-check the device type after a short delay on the executor.
        @Override
        public void onReset() {
            updating = false;
            disconnecting = false;
            dfuCheckResult = null;
            scheduleCoreReset();
        }
    };
    /**
     * Scans the raw advertising record for an AD structure of length 17 and type 0x06, which the
     * BLE standard uses for an incomplete list of 128-bit service UUIDs. The 16 UUID bytes are
     * compared with BSBandCore.cipherKey, and only matching devices reach scanListener.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            BSLog.info("BSBandSDKManager", "onLeScan--->" + bluetoothDevice.getName());
            if (scanRecord == null) {
                return;
            }
            // A usable record needs at least the two header bytes plus 16 data bytes, which is 18
            // bytes.
            if (scanRecord.length < 18) {
                return;
            }
            int len = scanRecord.length;
            int startIndex = 0, endIndex = 0;
            // The loop keeps scanning after a hit, so the last matching header wins. Example: len
            // 31 and a header at i=5 give startIndex 7 and endIndex 22.
            for (int i = 0; i < len - 1; i++) {
                if (((scanRecord[i] & 0xff) == 17) && (scanRecord[i + 1] & 0xff) == 6) {
                    if (len - (i + 1) >= 16) {
                        startIndex = i + 2;
                        endIndex = startIndex + 16 - 1;
                    }
                }
            }
            // startIndex is always i+2 and so at least 2 after a hit; both values still being 0
            // therefore means no header was found.
            if (startIndex == 0 && endIndex == 0) {
                return;
            }
            // This also rejects a block that would end on or past the last byte. Example: len 24
            // and a header at i=6 give endIndex 23, and 24 >= 24 returns.
            if (endIndex + 1 >= len) {
                return;
            }
            byte[] scanId = new byte[16];
            // The bytes are copied in reverse, from endIndex back to startIndex, because 128-bit
            // UUIDs appear in advertising data in little-endian order.
            for (int j = 0; j < 16; j++) {
                scanId[j] = (byte) (scanRecord[endIndex - j] & 0xff);
            }
            boolean isDevice = true;
            for (int t = 0; t < 16; t++) {
                if ((scanId[t] & 0xff) != (BSBandCore.cipherKey[t] & 0xff)) {
                    isDevice = false;
                    break;
                }
            }
            // Called on the BLE scan callback thread rather than posted to the main handler, so
            // the listener must cope with that thread.
            if (isDevice) {
                scanListener.onScanDevice(new BSBluetoothDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress(), rssi));
            }
        }
    };
    private boolean deviceReady = false;
    private boolean connecting = false;
    private boolean dfuRunning = false;
    private boolean syncing = false;
    private ArrayList<Byte> atrResult = null;
    private ArrayList<Byte> apduResult = null;
    /**
     * Created by onCheckDevType with the current type and versions, filled with server data by
     * requestFirmwareVersion, and given the file by onDownloadFinish. Null means no supported
     * device has been checked since the last disconnect or reset.
     */
    private BSDfuCheckResult dfuCheckResult = null;

    /**
     * Gate that nearly every public command checks. It is set when the download starts and by DFU
     * status events, and cleared by DFU errors, a download error, a failed switch to update mode
     * and onReset.
     */
    private boolean updating = false;
    /**
     * Holds the listener of the latest checkDeviceFirmwareUpdate call; requestFirmwareVersion's
     * callbacks report to it.
     */
    private BSDfuCheckListener dfuCheckListener = null;
    /**
     * Translates the DFU manager's statuses into BSDfuListener statuses posted on the main thread.
     * PREPARING and START_SETUP are both reported as SETUP_START and both set updating.
     */
    private BSDfuBaseManager.OnDfuManagerListener dfuManagerListener = new BSDfuBaseManager.OnDfuManagerListener(){

        @Override
        public void onDfuStatusChanged(BSDfuBaseManager.OnDfuManagerListener.EnumDfuStatus status) {
            switch (status){
                case DFU_STATUS_PREPARING:{
                    updating = true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_START);
                        }
                    });
                    break;
                }
                case DFU_STATUS_START_SETUP:{
                    updating = true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_START);
                        }
                    });
                    break;
                }
                case DFU_STATUS_SETUP_FINISH:{
                    // The manager is released before the finish is reported, so the app sees
                    // SETUP_FINISH only after the manager is done.
                    if(dfuManager != null){
                        dfuManager.release();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onDfuProgress(final int percent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuSetupProgress(percent);
                }
            });
        }

        @Override
        public void onDfuOccurError(BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr err) {
            BSLog.error("BSBandSDKManager", "DfuManager.onDfuOccurError--->" + err.name());
            // A final copy is needed because the posted Runnables capture it.
            final BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr e = err;
            switch (e){
                case DFU_ERR_FILE_IS_WRONG:{
                    updating = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, e.getErrMsg());
                        }
                    });
                    break;
                }
                case DFU_ERR_DFU_PROTOCOL_ERROR:{
                    updating = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, e.getErrMsg());
                        }
                    });
                    break;
                }
                case DFU_ERR_NO_MORE_SPACE:{
                    updating = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, e.getErrMsg());
                        }
                    });
                    break;
                }
                case DFU_ERR_DFU_ERROR:{
                    updating = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_SETUP_ERROR, e.getErrMsg());
                        }
                    });
                    break;
                }
                case DFU_ERR_CAN_NOT_FIND_DEVICE:{
                    updating = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE, e.getErrMsg());
                        }
                    });
                    break;
                }
                case DFU_ERR_SDK_IS_DESTROIED:{
                    updating = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, e.getErrMsg());
                        }
                    });
                    break;
                }
                default:
                    break;
            }
            // Runs for every error, including unmapped ones, so the manager is always released
            // after a failure.
            if(dfuManager != null){
                dfuManager.release();
            }
        }
    };
    /**
     * Receives events from the BSDownloadRequest that startDownloadFirmware queues on the
     * executor. Start is reported as PREPARING, progress is only logged, and finish picks the DFU
     * path.
     */
    private BSDownloadRequest.BSDownloadCallback downloadCallback = new BSDownloadRequest.BSDownloadCallback(){

        @Override
        public void onDownloadStart(int size) {
            BSLog.info("BSBandSDKManager", "onDownloadStart--->" + size);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(dfuListener != null){
                        dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_PREPARING);
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(float percent) {
            BSLog.info("BSBandSDKManager", "onDownloadProgress--->" + percent);
        }

        @Override
        public void onDownloadFinish(File file) {
            BSLog.info("BSBandSDKManager", "onDownloadFinish--->");
            // The file is stored on the check result because switchToUpdateMode and the DFU
            // managers read it from there.
            dfuCheckResult.setFile(file);
            updating = true;
            if(bandCore.devFunc == null){
                switchToUpdateMode();
            }else {
                // dfuType 3 uses BSYiChipDfuManager and 4 uses BSZhuoShengDfuManager, both started
                // at once. Any other type, or a missing devFunc, first asks the band to switch
                // into update mode and then starts BSNordicDfuManager.
                switch (bandCore.devFunc.dfuType) {
                    case 3:{
                        dfuManager = BSYiChipDfuManager.createManager(context, dfuCheckResult.getFile());
                        dfuManager.startDfu(dfuManagerListener);
                        break;
                    }
                    case 4:{
                        dfuManager = BSZhuoShengDfuManager.createManager(context);
                        BSZhuoShengDfuManager.createManager(context).setDownLoadFile(dfuCheckResult.getFile());
                        dfuManager.startDfu(dfuManagerListener);
                        break;
                    }
                    default:{
                        switchToUpdateMode();
                        break;
                    }
                }
            }
        }

        @Override
        public void onDownloadError() {
            BSLog.info("BSBandSDKManager", "onDownloadError--->");
            updating = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(
                            BSDfuListener.EnumDfuErr.DFU_ERR_GET_FIRMWARE_FAILED,
                            "Getting firmware file occur error !"
                    );
                }
            });
        }
    };

    /**
     * Only initSDK calls this. With a preset license the credentials come from the license type
     * and keyIS is ignored; otherwise they come from the package name and the manifest meta-data,
     * and the key stream is parsed. Failure is signalled only through the static `initialized`
     * flag.
     */
    private BSBandSDKManager(Context context, InputStream keyIS){

        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        // Types other than the two listed leave appCredentials as it was, which may be null.
        if(sLicense != null){
            switch (sLicense.getType()){
                case LICENSE_TYPE_FORCE_BHSDK:
                    appCredentials = AppCredentials.bhSdk();
                    break;
                case LICENSE_TYPE_FORCE_TONGLIAN:
                    appCredentials = AppCredentials.tongLian();
                    break;
                default:
                    break;
            }
            if(!hasAppIdAndKey()){
                BSLog.error("BSBandSDKManager", "INIT WARNING: some function is not supported without valid appID and appKey");
            }
            // The executor and cache are created before init because bandCore.init receives the
            // cache.
            executor = Executors.newSingleThreadExecutor();
            bandCache = BSBandCache.getInstance(this.context);
            initWithLicense(sLicense);
        }else{
            appCredentials = new AppCredentials(this.context.getPackageName());
            try {
                PackageManager pm = context.getPackageManager();
                // GET_META_DATA is needed for ai.metaData to be filled.
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai != null) {
                    Bundle metaData = ai.metaData;
                    if(metaData != null) {
                        // A numeric manifest value is stored as an int, so getString returns null
                        // and the getInt fallback is used. Example: appid 12345 reads back as
                        // "12345", while an absent key reads 0 and becomes null.
                        String APP_ID = metaData.getString("appid", null);
                        if (APP_ID == null) {
                            int temp = metaData.getInt("appid", 0);
                            APP_ID = Integer.toString(temp);
                            if (APP_ID.equals("0")) {
                                APP_ID = null;
                            }
                        }
                        appCredentials.setAppId(APP_ID);

                        String APP_KEY = metaData.getString("appkey", null);
                        appCredentials.setAppKey(APP_KEY);

                        BSLog.info("BSBandSDKManager", "BSBandSDKManager--->appid=" + APP_ID);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Without package info the SDK runs with no credentials, so firmware checks will
                // be refused.
                appCredentials.setAppId(null);
                appCredentials.setAppKey(null);
            }
            // Missing credentials only log a warning; init goes on, but checkDeviceFirmwareUpdate
            // will report ERR_CHECK_DFU_INVALID_APP_ID_KEY.
            if(!hasAppIdAndKey()){
                BSLog.error("BSBandSDKManager", "INIT WARNING: some function is not supported without valid appID and appKey");
            }
            executor = Executors.newSingleThreadExecutor();
            bandCache = BSBandCache.getInstance(this.context);
            initWithKeyStream(keyIS);
        }
    }

    /**
     * Reads bandCore.devFunc directly, so it needs an initialized SDK and a device whose function
     * info is already known; either being null throws.
     */
    public String getSLEEP_ALGO_VERSION() {
        return bandCore.devFunc.supportsSportsSleepDataV2 ? SleepAlgoVersion.VCOMB_NEW_V002.getVersion() : SleepAlgoVersion.VCOMB_NEW_V002.getVersion();
    }

    /**
     * Returns null before a successful initSDK and after destroySDK.
     */
    public static BSBandSDKManager getSDKManager(){
        return instance;
    }

    /**
     * Steps run in order: load the native lib (readKeyStream needs its AES key), init the core,
     * decrypt and check the license, register the Bluetooth receiver. Any failure returns with
     * initialized still false, so initSDK drops the instance.
     */
    private void initWithKeyStream(InputStream keyIS) {
        if(!initialized) {
            jniHelper = BSBandJniHelper.getInstance();
            boolean jniRes = jniHelper.loadNativeLib();
            BSLog.info("BSBandSDKManager", "JNI init--->" + jniRes);
            if(!jniRes){
                BSLog.error("BSBandSDKManager", "INIT FAILED: can not load native lib");
                return;
            }
            boolean bandRes = true;
            // The core is created once per manager; a failed init nulls it so nothing later uses a
            // half-built core.
            if(bandCore == null) {
                bandCore = BSBandCore.getInstance(context);
                bandRes = bandCore.init(coreCallback, bandCache);
            }
            if(!bandRes){
                BSLog.error("BSBandSDKManager", "INIT FAILED: init core failed");
                bandCore = null;
                return;
            }
            // readKeyStream returns null on any failure, and parseKeyContent treats null as an
            // invalid license.
            boolean res = parseKeyContent(readKeyStream(keyIS));
            if(res){
                // Registered only on success, which keeps it paired with the unregister in
                // destroySDK.
                bleStatusReceiver = new BleStateReceiver();
                IntentFilter bleFilter = new IntentFilter();
                bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(bleStatusReceiver, bleFilter);
            }
            initialized = res;
        }
    }

    /**
     * Same sequence as initWithKeyStream, but it checks the preset license object instead of
     * decrypting a key file.
     */
    private void initWithLicense(License license) {
        if(!initialized) {
            jniHelper = BSBandJniHelper.getInstance();
            boolean jniRes = jniHelper.loadNativeLib();
            BSLog.info("BSBandSDKManager", "JNI init--->" + jniRes);
            if(!jniRes){
                BSLog.error("BSBandSDKManager", "INIT FAILED: can not load native lib");
                return;
            }
            boolean bandRes = true;
            if(bandCore == null) {
                bandCore = BSBandCore.getInstance(context);
                bandRes = bandCore.init(coreCallback, bandCache);
            }
            if(!bandRes){
                BSLog.error("BSBandSDKManager", "INIT FAILED: init core failed");
                bandCore = null;
                return;
            }
            boolean res = checkLicense(license);
            if(res){
                bleStatusReceiver = new BleStateReceiver();
                IntentFilter bleFilter = new IntentFilter();
                bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(bleStatusReceiver, bleFilter);
            }
            initialized = res;
        }
    }

    /**
     * Must run before initSDK for the license keys to matter, since the constructor reads
     * sLicense. Example: "A|B" calls loadSingleConfig for "A" and then "B", and the empty segment
     * in "A||B" is skipped. The pipe is escaped because split takes a regex.
     */
    public static void loadConfig(String confs){
        if(TextUtils.isEmpty(confs)){
            return;
        }
        BSLog.debug("BSBandSDKManager", "loadConfig--->"+confs);
        if(confs.contains("|")){
            String conf[] = confs.split("\\|");
            for(String str : conf){
                if(TextUtils.isEmpty(str)){
                    continue;
                }
                loadSingleConfig(str);
            }
        }else{
            loadSingleConfig(confs);
        }
    }

    /**
     * Each entry must equal a SdkConfigKeys constant exactly, and unknown entries are ignored.
     * When both license keys appear, the later one wins because each assignment replaces sLicense.
     */
    private static void loadSingleConfig(String conf){
        BSLog.debug("BSBandSDKManager", "loadSingleConfig--->"+conf);
        final String enable_log = SdkConfigKeys.LOG_ENABLE;
        if(conf.equals(enable_log)){
            BSLog.setEnabled(true);
        }
        final String ota_debug_mode = SdkConfigKeys.OTA_DEBUG_MODE;
        if(conf.equals(ota_debug_mode)){
            otaDebugMode = true;
        }
        final String license_bhsdk = SdkConfigKeys.LICENSE_BHSDK;
        if(conf.equals(license_bhsdk)){
            sLicense = License.bhSdkLicense();
        }
        final String license_tonglian = SdkConfigKeys.LICENSE_TONGLIAN;
        if(conf.equals(license_tonglian)){
            sLicense = License.tongLianLicense();
        }
    }

    /**
     * Static and synchronized, so concurrent calls run one at a time. It needs API 18 or higher. A
     * key stream is required only when no preset license was loaded, and an invalid stream is
     * closed before returning.
     */
    public synchronized static boolean initSDK(Context context, InputStream keyIS) {
        boolean res = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            BSLog.error("BSBandSDKManager", "INIT FAILED: Android sdk must be upper 18 (4.3)");
            return res;
        }
        try {
            // available() is only an estimate of readable bytes; a stream reporting 0 is rejected
            // even if more data could arrive.
            if (context == null || (sLicense == null && (keyIS == null || keyIS.available() <= 0))) {
                if(keyIS != null){
                    keyIS.close();
                }
                BSLog.error("BSBandSDKManager", "INIT FAILED: attrs are invalid");
                return res;
            }
        } catch (IOException e) {
            BSLog.error("BSBandSDKManager", "INIT FAILED: attrs are invalid");
            return res;
        }
        // A second call fails while an instance exists; destroySDK clears both instance and
        // initialized, which allows a fresh init afterwards.
        if(instance == null && !initialized) {
            instance = new BSBandSDKManager(context, keyIS);
            // The constructor cannot report failure, so the static flag it sets is checked
            // afterwards and a failed instance is thrown away.
            if (!initialized) {
                instance = null;
            }
            if (instance != null) {
                res = true;
            }
        }else{
            BSLog.error("BSBandSDKManager", "INIT FAILED: can not init duplicately");
        }
        return res;
    }

    /**
     * Reads the whole stream in 1024-byte chunks, growing buff by one new array per chunk, then
     * closes both streams and decrypts with the AES-256 key from native config. Example: 2500
     * bytes arrive as 1024, 1024 and 452, giving buff lengths 1024, 2048 and 2500.
     */
    private byte[] readKeyStream(InputStream keyIS){
        byte[] res = null;
        byte[] buff = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(keyIS);
            if(bis != null && bis.available() > 0) {
                int len = 0;
                byte[] temp = new byte[1024];
                // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
                while ((len = bis.read(temp)) > 0) {
                    if(buff == null){
                        buff = Arrays.copyOf(temp, len);
                        continue;
                    }
                    byte []newcopy = new byte[buff.length + len];
                    System.arraycopy(buff, 0, newcopy, 0, buff.length);
                    System.arraycopy(temp, 0, newcopy, buff.length, len);
                    buff = Arrays.copyOf(newcopy, newcopy.length);
                }
                bis.close();
                keyIS.close();
                if(buff != null && buff.length != 0) {
                    // Requires jniHelper to be set, which initWithKeyStream does before calling
                    // this method.
                    byte[] aesKey = jniHelper.getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_AES256_KEY_SDK);
                    res = CryptoUtil.decrypt(aesKey, buff);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Decodes the decrypted bytes with the platform default charset, parses them as JSON, builds a
     * License and validates it. Malformed JSON, including a JSONException from parseLicense,
     * yields false.
     */
    private boolean parseKeyContent(byte[] key) {
        boolean res = false;
        if(key == null || key.length == 0){
            return res;
        }
        try {
            JSONObject json = new JSONObject(new String(key));
            BSLog.info("BSBandSDKManager", "keyFile--->" + json.toString());
            License license = parseLicense(json);
            res = checkLicense(license);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Only version 1 is understood. The platform must be "Android" and the app's package name must
     * be listed. The manufacturer list then replaces BSDevFuncManager.supportedManufacturers,
     * which onCheckDevType reads on every connection.
     */
    private boolean checkLicense(License license) {
        boolean res = false;
        if(license == null){
            return res;
        }
        switch (license.getVersion()){
            case 1:{
                String plat = license.getPlatform();
                if(!plat.equals("Android")){
                    BSLog.error("BSBandSDKManager", "PARSE FAILED: platform is not supported");
                    return false;
                }
                boolean verfied = false;
                List<String> packageNames = license.getPackageNames();
                for(String name : packageNames) {
                    if(!TextUtils.isEmpty(name)) {
                        // Empty names, such as those parseLicense makes for entries without an id,
                        // never match.
                        if (name.equals(appCredentials.getPackageName())) {
                            verfied = true;
                            break;
                        }
                    }
                }
                if(!verfied){
                    BSLog.error("BSBandSDKManager", "PARSE FAILED: package name isn't supported");
                    return false;
                }
                List<Integer> manufacturerIDs = license.getManufacturerIds();
                // A null list fails, but an empty list passes and later lets every manufacturer
                // connect.
                if(manufacturerIDs == null){
                    BSLog.error("BSBandSDKManager", "PARSE FAILED: no devices supported");
                    return false;
                }
                // The old list is replaced before the loop, so a null entry returns false with the
                // new list only partly filled.
                BSDevFuncManager.supportedManufacturers = new ArrayList<>();
                for(Integer id : manufacturerIDs){
                    if(id != null) {
                        BSLog.info("BSBandSDKManager", "parseKeyFile--->device id=" + id + " " + String.format("%04x", id));
                        BSDevFuncManager.supportedManufacturers.add((int)id);
                    }else{
                        return false;
                    }
                }
                res = true;
                break;
            }
            default:{
                break;
            }
        }
        return res;
    }

    /**
     * Version 1 expects "platform", "apps" as objects with an "id" package name, "devices" as
     * objects with a numeric "id", and an optional "desc". Any other version, or a missing key,
     * gives null.
     */
    private License parseLicense(JSONObject json) throws JSONException {
        if(json == null){
            return null;
        }
        BSLog.info("BSBandSDKManager", "parseKeyFile--->" + json.toString());
        int version = json.optInt("version", 0);
        switch (version){
            case 1:{
                if(!json.has("platform") || !json.has("apps") || !json.has("devices")){
                    BSLog.error("BSBandSDKManager", "PARSE FAILED: license format is wrong");
                    return null;
                }
                License license = new License();
                String desc = json.optString("desc", "");
                license.setDescription(desc);
                String platform = json.optString("platform", "");
                license.setPlatform(platform);
                license.setVersion(version);
                JSONArray apps = json.optJSONArray("apps");
                if(apps == null || apps.length() == 0){
                    BSLog.error("BSBandSDKManager", "PARSE FAILED: can not parse package name");
                    return null;
                }
                int len = apps.length();
                List<String> packageNames = new ArrayList<String>();
                for(int i=0; i<len; i++){
                    // getJSONObject throws when an element is not an object; the exception reaches
                    // parseKeyContent's catch, which returns false.
                    JSONObject app = apps.getJSONObject(i);
                    if(app != null) {
                        String id = app.optString("id", "");
                        packageNames.add(id);
                    }
                }
                license.setPackageNames(packageNames);
                // getJSONArray throws rather than returning null when "devices" is not an array.
                JSONArray devs = json.getJSONArray("devices");
                if(devs == null){
                    BSLog.error("BSBandSDKManager", "PARSE FAILED: can not parse devices support");
                    return null;
                }
                len = devs.length();
                List<Integer> manufacturerIDs = new ArrayList<Integer>();
                for(int i=0; i<len; i++){
                    JSONObject dev = devs.getJSONObject(i);
                    if(dev != null) {
                        // Ids are kept to their low 16 bits: 0x12345 becomes 0x2345, and a missing
                        // id becomes 0.
                        Integer id = dev.optInt("id", 0);
                        manufacturerIDs.add(id & 0xffff);
                    }
                }
                license.setManufacturerIds(manufacturerIDs);
                return license;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Both values must be non-empty; null and "" count as missing.
     */
    private boolean hasAppIdAndKey(){
        if(TextUtils.isEmpty(appCredentials.getAppId()) || TextUtils.isEmpty(appCredentials.getAppKey())){
            return false;
        }else{
            return true;
        }
    }

    public void setBleStateListener(BSBleStatusListener listener){
        bleStatusListener = listener;
    }

    /**
     * Releases the DFU manager, unregisters the receiver, releases the native helper and drops the
     * core and the instance; afterwards getSDKManager returns null and initSDK may run again.
     * Calls on a kept reference to this manager then meet a null bandCore.
     */
    public synchronized void destroySDK(){
        if(!initialized){
            return;
        }
        if(dfuManager != null){
            dfuManager.release();
        }
        context.unregisterReceiver(bleStatusReceiver);
        initialized = false;
        if(jniHelper != null) {
            jniHelper.release();
        }
        bandCore = null;
        instance = null;
    }

    /**
     * Runs on the single executor, so the 500 ms wait also delays every task queued behind it.
     */
    private void scheduleCoreReset() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    bandCore.checkDeviceType();
                } catch (InterruptedException ignore) {

                }
            }
        });
    }

    /**
     * Runs only when a connect request exists and the core has a pending device. With device
     * check, the app's BSConnectDeviceListener2 decides: refusing disconnects and reports failure,
     * allowing sends an authentication command. Without device check, a verification command is
     * sent instead.
     */
    private void dispatchConnectCheck(){
        if(connectRequest != null && bandCore.pendingDevice != null){
            if(connectRequest.useDeviceCheck){
                // The cast holds because useDeviceCheck is set only by connectDeviceWithCheck,
                // which takes a BSConnectDeviceListener2.
                BSConnectDeviceListener2 listener = (BSConnectDeviceListener2) connectRequest.listener;
                listener.onRequestCheckDevice(bandCore.devFunc, new BSConnectDeviceListener2.BSDeviceConnectCheckListener(){
                    @Override
                    public void onDeviceConnectChecked(boolean allow, final String authCodeStr) {
                        if(!allow){
                            disconnectDevice();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    connectRequest.listener.onFailedToConnect();
                                }
                            });
                        }else{
                            byte[] authCode = null;
                            if(!TextUtils.isEmpty(authCodeStr)){
                                // Example: a 32-character hex string such as
                                // "00112233445566778899AABBCCDDEEFF" becomes 16 bytes. Any other
                                // length, or a conversion giving null or not 16 bytes, falls back
                                // to a random code.
                                if(authCodeStr.length() == 32){
                                    authCode = BaseUtil.formatHexString2ByteArray(authCodeStr);
                                    if(authCode == null || authCode.length != 16){
                                        authCode = generateAuthCode();
                                    }
                                }else{
                                    authCode = generateAuthCode();
                                }
                            }else{
                                authCode = generateAuthCode();
                            }
                            sendAuthenticateCode(authCode);
                        }
                    }
                });
            }else{
                sendVerificationCommand();
            }
        }
    }

    /**
     * The command is built on the executor thread after 500 ms, so the listener's
     * onReuqestVerificationCode is called off the main thread.
     */
    private void sendVerificationCommand() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    byte[] verifyCode = buildVerificationCmd();
                    if(verifyCode != null) {
                        bandCore.sendAuthCode(verifyCode);
                    }
                } catch (InterruptedException ignore) {

                }
            }
        });
    }

    private void sendAuthenticateCode(final byte[] authenticate){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    byte[] cmd = buildAuthenticateCmd(authenticate);
                    if(cmd != null) {
                        bandCore.sendAuthCode(cmd);
                    }
                } catch (InterruptedException ignore) {

                }
            }
        });
    }

    /**
     * Builds 6 ASCII display digits followed by the 16-byte code, 22 bytes in all. A first
     * connect, or an empty cache, makes a new random code and asks the listener for digits;
     * otherwise the cached code is reused and the digits default to "888888". The code is saved so
     * the next non-first connect can reuse it.
     */
    private byte[] buildVerificationCmd() {
        byte[] authenticationCode;
        String showNum = "";
        if (connectRequest.isFirstConnect) {
            authenticationCode = generateAuthCode();
            showNum = connectRequest.listener.onReuqestVerificationCode();
        } else {
            String byteStr = bandCache.getStringData("authentication_code_2", "");
            if (TextUtils.isEmpty(byteStr)) {
                authenticationCode = generateAuthCode();
                showNum = connectRequest.listener.onReuqestVerificationCode();
            } else {
                authenticationCode = BaseUtil.formatHexString2ByteArray(byteStr);
            }
        }
        // Example: showNum "123456" gives bytes 0x31 to 0x36, which are followed by the 16 code
        // bytes.
        byte[] showNumArr = formatShowNum(showNum, 6);
        byte[] verificationCmd = new byte[showNumArr.length + authenticationCode.length];
        System.arraycopy(showNumArr, 0, verificationCmd, 0, showNumArr.length);
        System.arraycopy(authenticationCode, 0, verificationCmd, showNumArr.length, authenticationCode.length);
        bandCache.saveStringData("authentication_code_2", BaseUtil.formatByteArray2HexString(authenticationCode, true));

        return verificationCmd;
    }

    /**
     * Unlike the verification path, this always asks the listener for the digits and caches
     * whatever code the app supplied or was generated.
     */
    private byte[] buildAuthenticateCmd(byte[] authenticate) {
        byte[] cmd = null;
        String showNum = connectRequest.listener.onReuqestVerificationCode();
        byte[] showNumArr = formatShowNum(showNum, 6);
        cmd = new byte[showNumArr.length + authenticate.length];
        System.arraycopy(showNumArr, 0, cmd, 0, showNumArr.length);
        System.arraycopy(authenticate, 0, cmd, showNumArr.length, authenticate.length);
        bandCache.saveStringData("authentication_code_2", BaseUtil.formatByteArray2HexString(authenticate, true));

        return cmd;
    }

    /**
     * Any input that is not exactly len decimal digits becomes len copies of '8'. Each character's
     * low byte is stored, which is its ASCII code for digits. Example: "12a456" becomes "888888",
     * which gives six 0x38 bytes. A len below 1 is treated as 6.
     */
    private byte[] formatShowNum(String show, int len){
        if(len < 1){
            len = 6;
        }
        String arch = isNumericCode(show, len) ? show : "";
        if(TextUtils.isEmpty(arch)){
            for(int i=0; i<len; i++){
                arch += "8";
            }
        }
        BSLog.debug("BSBandSDKManager", "formatShowNum--->" + arch);
        byte[] res = new byte[len];
        for(int i=0; i<len; i++) {
            int temp = arch.charAt(i);
            res[i] = (byte)(temp & 0xff);
        }
        return res;
    }

    /**
     * True only for a non-empty string of exactly len characters, all between '0' and '9'; null,
     * empty and wrong-length input give false.
     */
    private boolean isNumericCode(String code, int len){
        boolean res = false;
        if(TextUtils.isEmpty(code) || code.length() != len){
            return res;
        }
        for(int i=0; i<len; i++){
            int c = code.charAt(i);
            if(c < '0' || c > '9'){
                return res;
            }
        }
        return true;
    }

    /**
     * Draws 16 bytes from SecureRandom. nextInt(0xff) returns 0 to 254, so each byte takes one of
     * those values.
     */
    private byte[] generateAuthCode() {
        byte[] auth = null;
        SecureRandom rad = new SecureRandom();
        auth = new byte[16];
        for(int i=0; i< auth.length; i++) {
            auth[i] = (byte)(rad.nextInt(0xff) & 0xff);
        }
        return auth;
    }

    /**
     * A null callback returns false without scanning. The listener is stored before the scan
     * starts because results can arrive at once.
     */
    public boolean startScanDevice(BSScanDeviceListener callback) {
        boolean res = false;
        if(callback == null){
            return res;
        }
        scanListener = callback;
        res = bandCore.startScanBleDev(leScanCallback);
        return res;
    }

    public void stopScanDevice() {
        bandCore.stopScanBleDev();
    }

    /**
     * An empty address returns false; otherwise a device with an empty name is built from the
     * address.
     */
    public synchronized boolean connectDeviceWithCheck(String macAddress, @NonNull BSConnectDeviceListener2 callback) {
        if(TextUtils.isEmpty(macAddress)){
            return false;
        }
        BSBluetoothDevice device = new BSBluetoothDevice("", macAddress);
        return connectDeviceWithCheck(device, callback);
    }

    /**
     * The new ConnectRequest is stored before connecting so the core callbacks see this listener.
     * Only FLAG_DEVICE_CHECK is set, so isFirstConnect is false, which the device-check path never
     * reads.
     */
    public synchronized boolean connectDeviceWithCheck(BSBluetoothDevice device, @NonNull BSConnectDeviceListener2 callback) {
        boolean res = false;
        BSLog.info("BSBandSDKManager", "connectDevice--->stop scan");
        if(callback == null){
            return res;
        }
        int flag = ConnectRequest.FLAG_DEVICE_CHECK;
        connectRequest = new ConnectRequest(callback, flag);
        res = bandCore.connect(device);
        return res;
    }

    public synchronized boolean connectDevice(String macAddress, boolean isDevFirstConn, @NonNull BSConnectDeviceListener callback) {
        if(TextUtils.isEmpty(macAddress)){
            return false;
        }
        BSBluetoothDevice device = new BSBluetoothDevice("", macAddress);
        return connectDevice(device, isDevFirstConn, callback);
    }

    /**
     * isDevFirstConn decides whether buildVerificationCmd makes a new code or reuses the cached
     * one; a null callback returns false before anything changes.
     */
    public synchronized boolean connectDevice(BSBluetoothDevice device, boolean isDevFirstConn, @NonNull BSConnectDeviceListener callback) {
        boolean res = false;
        if(callback == null){
            return res;
        }
        int flag = 0;
        if(isDevFirstConn){
            flag |= ConnectRequest.FLAG_FIRST_CONNECT;
        }
        connectRequest = new ConnectRequest(callback, flag);
        res = bandCore.connect(device);
        return res;
    }

    /**
     * Returns false once destroySDK has dropped the core.
     */
    public synchronized boolean disconnectDevice() {
        disconnecting = true;
        return bandCore == null ? false : bandCore.disconnect();
    }

    /**
     * Runs on the caller's thread and returns the core's result. It proceeds when devFunc is still
     * unknown or supports SE, and gives false when SE is unsupported or an update is running.
     */
    public synchronized boolean switchSE(boolean oper, int timeout) {
        if(bandCore.devFunc == null || bandCore.devFunc.supportsSe){
            if(updating){
                return false;
            }
            return bandCore.setDeviceOpen(oper, timeout);
        }
        return false;
    }

    /**
     * Refuses only when devFunc is known and lacks SE; a null devFunc goes ahead. Refusals are
     * posted to the main thread, while the core's result is relayed on whatever thread the core
     * calls back on.
     */
    public void switchSE_Async(final boolean isOpen, int timeout, final BSSeListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSe){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }
        bandCore.setDeviceOpenAsync(isOpen, timeout, new BSBandCore.FlagCallback() {
            @Override
            public void onFlag(EnumCmdStatus status, boolean open) {
                if(listener != null){
                    listener.onSwitchSE_Async(status, open);
                }
            }
        });
    }

    /**
     * Returns null when SE is unsupported or an update is running; otherwise returns the core's
     * readInfoBytes result for the given timeout.
     */
    public synchronized ArrayList<Byte> doATR(int timeout) {
        if(bandCore.devFunc == null || bandCore.devFunc.supportsSe) {
            if(updating){
                return null;
            }
            return bandCore.readInfoBytes(timeout);
        }
        return null;
    }

    /**
     * Same gating as switchSE_Async; refusals arrive with a null result.
     */
    public void doATR_Async(int timeout, final BSAtrListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSe){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onATR_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onATR_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.readInfoBytesAsync(timeout, new BSBandCore.RawDataCallback() {
            @Override
            public void onRawData(EnumCmdStatus status, ArrayList<Byte> atr) {
                if(listener != null){
                    listener.onATR_Async(status, atr);
                }
            }
        });
    }

    /**
     * Sends the command on the caller's thread; null means unsupported, updating, or whatever null
     * the core returns.
     */
    public synchronized ArrayList<Byte> doAPDU(ArrayList<Byte> command, int timeout) {
        if(bandCore.devFunc == null || bandCore.devFunc.supportsSe) {
            if(updating){
                return null;
            }
            return bandCore.sendCommand(command, timeout);
        }
        return null;
    }

    /**
     * Same gating as the other async SE calls; the command list is passed to the core unchanged.
     */
    public void doAPDU_Async(final ArrayList<Byte> command, int timeout, final BSApduListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSe){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.sendCommandAsync(command, timeout, new BSBandCore.DataCallback() {
            @Override
            public void onData(EnumCmdStatus status, ArrayList<Byte> data) {
                if(listener != null){
                    listener.onAPDU_Async(status, data);
                }
            }
        });
    }

    /**
     * Null before a device has reported its functions, and after destroySDK.
     */
    public BSDevFuncManager.BSDevFunc getDeviceInfo() {
        return bandCore == null ? null : bandCore.devFunc;
    }

    /**
     * No feature check is done. Any status other than success reports -1 as the battery level, and
     * only a success reads info.getBatteryLevel().
     */
    public void getDeviceBattery(final BSGetDeviceBatteryListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetDeviceBattery(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, -1);
                    }
                }
            });
            return;
        }
        bandCore.readBandInfo(true, new BSBandCore.BandInfoCallback() {
            @Override
            public void onBandInfo(EnumCmdStatus status, BSBandInfo info) {
                if(!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                    if(listener != null){
                        listener.onGetDeviceBattery(status, -1);
                    }
                }else {
                    if(listener != null){
                        listener.onGetDeviceBattery(status, info.getBatteryLevel());
                    }
                }
            }
        });
    }

    /**
     * The user info goes to the core unchanged; the core's status is relayed.
     */
    public void setUserInfoSetting(BSUserInfo userInfo, final BSSetUserInfoListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.writeUserInfo(userInfo, new BSBandCore.UserInfoWriteCallback() {
            @Override
            public void onResult(EnumCmdStatus status) {
                if(listener != null){
                    listener.onSetUserInfo(status);
                }
            }
        });
    }

    /**
     * Single-alarm form: with devFunc known it requires the alarm stored in band info, then writes
     * index 0 through setSleepAlarmSettingByIndex. That method repeats the checks and also refuses
     * while devFunc is null.
     */
    public void setSleepAlarmSetting(BSSleepAlarm sleepAlarm, final BSSetSleepAlarmListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.sleepAlarmInBandInfo){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        setSleepAlarmSettingByIndex(0, sleepAlarm, listener);
    }

    /**
     * A null sitAlarm is refused before any device traffic. The write is read-modify-write: band
     * info is read, its sport (sit) alarm fields are overwritten, and the whole record is written
     * back, so the other settings in it keep the values just read.
     */
    public void setSitAlarmSetting(final BSSitAlarm sitAlarm, final BSSetSitAlarmListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSitAlarm){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if(sitAlarm == null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        bandCore.readBandInfo(false, new BSBandCore.BandInfoCallback() {
            @Override
            public void onBandInfo(EnumCmdStatus status, BSBandInfo info) {
                if(!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                    if(listener != null){
                        listener.onSetSitAlarm(status);
                    }
                }else{
                    info.setSportStartTime(sitAlarm.getmStartTimeOfSportAlarm_24H());
                    info.setSportEndTime(sitAlarm.getmEndTimeOfSportAlarm_24H());
                    info.setSportRepeat(sitAlarm.getmSportAlarmRepeat_week());
                    info.setSportInterval(sitAlarm.getmSportInterval());
                    info.setSportOpen(sitAlarm.isSportAlarmOpen());
                    if(info == null){
                        if(listener != null){
                            listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    }else{
                        bandCore.writeBandInfo(info, true, new BSBandCore.AlarmStatusCallback() {
                            @Override
                            public void onAlarmResult(EnumCmdStatus status) {
                                if (listener != null) {
                                    listener.onSetSitAlarm(status);
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Relays the core's status and user info as they are; only the updating state is checked.
     */
    public void getUserInfoSetting(final BSGetUserInfoListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.readUserInfo(new BSBandCore.UserInfoCallback() {
            @Override
            public void onResult(EnumCmdStatus status, BSUserInfo info) {
                if(listener != null){
                    listener.onGetUserInfo(status, info);
                }
            }
        });
    }

    /**
     * Adapts index 0 of getSleepAlarmSettingByIndex to the older single-alarm listener; the
     * adapter's other two callbacks are left empty because that call never uses them.
     */
    public void getSleepAlarmSetting(final BSGetSleepAlarmListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.sleepAlarmInBandInfo){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        getSleepAlarmSettingByIndex(0, new BSGetSleepAlarmListener2(){

            @Override
            public void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm sleepAlarm) {
                if(listener != null){
                    listener.onGetSleepAlarm(status, sleepAlarm);
                }
            }

            @Override
            public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] sleepAlarms) {}

            @Override
            public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm) {}
        });
    }

    /**
     * Reads band info and copies its five sport-alarm fields into a new BSSitAlarm; a failed read
     * reports null.
     */
    public void getSitAlarmSetting(final BSGetSitAlarmListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSitAlarm){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSitAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSitAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.readBandInfo(true, new BSBandCore.BandInfoCallback() {
            @Override
            public void onBandInfo(EnumCmdStatus status, BSBandInfo info) {
                if(!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                    if(listener != null){
                        listener.onGetSitAlarm(status, null);
                    }
                }else {
                    BSSitAlarm sitAlarm = new BSSitAlarm();
                    sitAlarm.setmStartTimeOfSportAlarm_24H(info.getSportStartTime());
                    sitAlarm.setmEndTimeOfSportAlarm_24H(info.getSportEndTime());
                    sitAlarm.setSportAlarmOpen(info.isSportOpen());
                    sitAlarm.setmSportAlarmRepeat_week(info.getSportRepeat());
                    sitAlarm.setmSportInterval(info.getSportInterval());
                    if (listener != null) {
                        listener.onGetSitAlarm(status, sitAlarm);
                    }
                }
            }
        });
    }

    /**
     * Index 0 is the alarm kept in the band info record when sleepAlarmInBandInfo is set, and
     * higher indices map to the device's alarm array shifted down by one. Valid indices run from 0
     * to sleepAlarmMaxSupportSize()-1. Example: with max 5 and band info, index 3 writes array
     * slot 2; without band info it writes slot 3; index 5 is illegal.
     */
    public synchronized void setSleepAlarmSettingByIndex(final int  index, final BSSleepAlarm sleepAlarm, final BSSetSleepAlarmListener listener) {
        if(bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupported){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if(index < 0 || index > bandCore.devFunc.sleepAlarmMaxSupportSize()-1 || sleepAlarm == null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        // Index 0 with band info is read-modify-write: only the four sleep fields are replaced
        // before the record is written back.
        if(index == 0){
            if(bandCore.devFunc.sleepAlarmInBandInfo){
                bandCore.readBandInfo(false, new BSBandCore.BandInfoCallback() {
                    @Override
                    public void onBandInfo(EnumCmdStatus status, BSBandInfo info) {
                        if(!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                            if(listener != null){
                                listener.onSetSleepAlarm(status);
                            }
                        }else{
                            info.setSleepHour(sleepAlarm.getmSleepAlarmHour());
                            info.setSleepMinute(sleepAlarm.getmSleepAlarmMinute());
                            info.setSleepOpen(sleepAlarm.isSleepAlarmOpen());
                            info.setSleepRepeat(sleepAlarm.getmSleepAlarmRepeat_week());
                            bandCore.writeBandInfo(info, true, new BSBandCore.AlarmStatusCallback() {
                                @Override
                                public void onAlarmResult(EnumCmdStatus status) {
                                    if(listener != null){
                                        listener.onSetSleepAlarm(status);
                                    }
                                }
                            });
                        }

                    }
                });
            }else if(bandCore.devFunc.sleepAlarmArraySupported){
                // Without band info, index 0 is array slot 0 and needs no shift.
                bandCore.setSleepAlarm(index, sleepAlarm, new BSBandCore.SleepAlarmWriteCallback() {
                    @Override
                    public void onSleepAlarmWritten(EnumCmdStatus status) {
                        if(listener != null){
                            listener.onSetSleepAlarm(status);
                        }
                    }
                });
            }else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                        }
                    }
                });
            }
        }else{
            // Example: with band info, index 1 becomes slot 0; a device without array support
            // refuses every index above 0.
            if(bandCore.devFunc.sleepAlarmArraySupported) {
                int inx = index - (bandCore.devFunc.sleepAlarmInBandInfo ? 1 : 0);
                bandCore.setSleepAlarm(inx, sleepAlarm, new BSBandCore.SleepAlarmWriteCallback(){
                    @Override
                    public void onSleepAlarmWritten(EnumCmdStatus status) {
                        if(listener != null){
                            listener.onSetSleepAlarm(status);
                        }
                    }
                });
            }else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same index mapping as setSleepAlarmSettingByIndex, but the listener always receives
     * the caller's index, not the mapped slot.
     */
    public synchronized void getSleepAlarmSettingByIndex(final int index, final BSGetSleepAlarmListener2 listener) {
        if(bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupported){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, index, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, index, null);
                    }
                }
            });
            return;
        }
        if(index < 0 || index > bandCore.devFunc.sleepAlarmMaxSupportSize()-1 ){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, index, null);
                    }
                }
            });
            return;
        }
        if(index == 0){
            if(bandCore.devFunc.sleepAlarmInBandInfo){
                bandCore.readBandInfo(true, new BSBandCore.BandInfoCallback() {
                    @Override
                    public void onBandInfo(EnumCmdStatus status, BSBandInfo info) {
                        if(!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                            if(listener != null){
                                listener.onGetSleepAlarmByIndex(status, index, null);
                            }
                        }else{
                            BSSleepAlarm sleepAlarm = new BSSleepAlarm();
                            sleepAlarm.setmSleepAlarmHour(info.getSleepHour());
                            sleepAlarm.setmSleepAlarmMinute(info.getSleepMinute());
                            sleepAlarm.setSleepAlarmOpen(info.isSleepOpen());
                            sleepAlarm.setmSleepAlarmRepeat_week(info.getSleepRepeat());

                            // Logs whether the core delivered this callback on the main looper;
                            // the thread is chosen by the core, not here.
                            BSLog.debug("BSBandSDKManager", "is UIThread:" +
                                    Looper.myLooper().equals(Looper.getMainLooper()));
                            if(listener != null){
                                listener.onGetSleepAlarmByIndex(status, index, sleepAlarm);
                            }
                        }
                    }
                });
            }else if(bandCore.devFunc.sleepAlarmArraySupported){
                bandCore.getSleepAlarm(index, new BSBandCore.SleepAlarmCallback() {
                    @Override
                    public void onSleepAlarm(EnumCmdStatus status, int id, BSSleepAlarm sleepAlarm) {
                        if(listener != null){
                            listener.onGetSleepAlarmByIndex(status, index, sleepAlarm);
                        }
                    }
                });
            }else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, index, null);
                        }
                    }
                });
            }
        }else{
            if(bandCore.devFunc.sleepAlarmArraySupported) {
                int ind = index - (bandCore.devFunc.sleepAlarmInBandInfo ? 1 : 0);
                bandCore.getSleepAlarm(ind, new BSBandCore.SleepAlarmCallback(){
                    @Override
                    public void onSleepAlarm(EnumCmdStatus status, int id, BSSleepAlarm sleepAlarm) {
                        if(listener != null){
                            listener.onGetSleepAlarmByIndex(status, index, sleepAlarm);
                        }
                    }
                });
            }else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, index, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts 1 to sleepAlarmMaxSupportSize() alarms with no null entries, then lets
     * SetSleepAlarmArrayTask write element i to index i on the executor. Example: with max 3, an
     * array of 4 or an array holding null is refused.
     */
    public void setMultipleSleepAlarmArray(final BSSleepAlarm[] sleepAlarms, final BSSetSleepAlarmListener listener) {
        if(bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupported){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if(sleepAlarms == null || sleepAlarms.length == 0
                || sleepAlarms.length > bandCore.devFunc.sleepAlarmMaxSupportSize()){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        for(BSSleepAlarm a : sleepAlarms){
            if(a == null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    }
                });
                return;
            }
        }
        SetSleepAlarmArrayTask runner = new SetSleepAlarmArrayTask(listener, sleepAlarms);
        executor.execute(runner);
    }

    /**
     * Reads every index from 0 to sleepAlarmMaxSupportSize()-1 through SleepAlarmArrayTask on the
     * executor.
     */
    public void getMultipleSleepAlarmArray(final BSGetSleepAlarmListener2 listener) {
        if(bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupported){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        SleepAlarmArrayTask runner = new SleepAlarmArrayTask(listener, bandCore.devFunc.sleepAlarmMaxSupportSize());
        executor.execute(runner);
    }

    /**
     * Only the updating state is checked; the core's status is relayed.
     */
    public void setDeviceTime(final BSSetTimeListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setDeviceTime(new BSBandCore.GeneralStatusCallback() {
            @Override
            public void onGeneralResult(EnumCmdStatus status) {
                if(listener != null){
                    listener.onSetDeviceTime(status);
                }
            }
        });
    }

    /**
     * While updating the listener gets utc 0 and a null time zone.
     */
    public void getDeviceTime(final BSGetTimeListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, 0, null);
                    }
                }
            });
            return;
        }
        bandCore.getDeviceTime(new BSBandCore.TimeSyncCallback() {
            @Override
            public void onTime(EnumCmdStatus status, long utc, TimeZone timeZone) {
                if(listener != null){
                    listener.onGetDeviceTime(status, utc, timeZone);
                }
            }
        });
    }

    /**
     * Here the updating check comes before the support check, unlike most calls. The listener is
     * handed to the core, so the core chooses the callback thread.
     */
    public void getHealthData(final BSGetHealthDataListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsHealthData){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        bandCore.getHealthData(true, listener);
    }

    /**
     * If the listener's class declares onGetSportsAndSleepDataWithOriData, results go through it
     * with four arguments, including raw sleep data; otherwise through onGetSportsAndSleepData
     * with three. Devices supporting sync and data V2 fetch sports first and sleep only after a
     * successful sports fetch; other devices use one combined call.
     */
    public void getSportsAndSleepData(final BSGetSportsAndSleepDataListener listener) {
        final Method method = findCallbackMethod(listener, "onGetSportsAndSleepDataWithOriData");
        if (updating) {
            if(method == null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This branch does not check the listener for null before calling it.
                        listener.onGetSportsAndSleepData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null, null);
                    }
                });
            }else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(listener, EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null, null, null);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            return;
        }
        if(bandCore.devFunc != null &&
                bandCore.devFunc.supportsSportsSleepSync &&
                bandCore.devFunc.supportsSportsSleepDataV2){
            // Failure at the sports stage reports that status with null data and never fetches
            // sleep.
            bandCore.getSportsData(false, new BSGetSportsDataListener() {

                @Override
                public void onGetSportsData(final EnumCmdStatus status, final List<BSSportsData> sportsList) {
                    if(status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            bandCore.getSleepData(true, new BSGetSleepDataListener() {
                                @Override
                                public void onGetSleepData(EnumCmdStatus sta, BSSleepAlgoData sleepAlgo, List<BSSleepDataParser.Data> sleepOri) {
                                    if (sta.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                        if (method == null) {
                                            listener.onGetSportsAndSleepData(sta, sportsList, sleepAlgo);
                                        } else {
                                            try {
                                                // Any exception from the reflective call, including
                                                // one thrown inside the listener and wrapped by
                                                // invoke, is caught and dropped, so the app gets no
                                                // result.
                                                method.invoke(listener, sta, sportsList, sleepOri, sleepAlgo);
                                            } catch (Exception e) {

                                            }
                                        }
                                    } else {
                                        if (method == null) {
                                            listener.onGetSportsAndSleepData(sta, null, null);
                                        } else {
                                            try {
                                                method.invoke(listener, sta, null, null, null);
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }
                            });

                    } else {
                        if (method == null) {
                            listener.onGetSportsAndSleepData(status, null, null);
                        } else {
                            try {
                                method.invoke(listener, status, null, null, null);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            });
        } else{
            // Old-protocol devices return sports, raw sleep and computed sleep in one callback.
            bandCore.getSportsData(new BSBandCore.SportsSleepDataCallback() {
                @Override
                public void onSportsData(EnumCmdStatus status, List<BSSportsData> sportsList, List<BSSleepDataOld> sleepOriList,  BSSleepAlgoData sleepData) {
                    if(method == null){
                        if(listener != null){
                            listener.onGetSportsAndSleepData(status, sportsList, sleepData);
                        }
                    }else{
                        try {
                            method.invoke(listener, status, sportsList, sleepOriList, sleepData);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Looks only at methods declared by the listener's runtime class, so a method inherited from a
     * superclass is not found. The first method with the name wins whatever its parameters are.
     * setAccessible allows calling it even when the class or method is not public.
     */
    private Method findCallbackMethod(BSGetSportsAndSleepDataListener listener, String methodName){
        Method method = null;
        if(listener != null) {
            Class<? extends BSGetSportsAndSleepDataListener> cb = listener.getClass();
            if (cb != null) {
                Method[] methods = cb.getDeclaredMethods();
                for (Method m : methods) {
                    if (m.getName().equals(methodName)) {
                        m.setAccessible(true);
                        method = m;
                        break;
                    }
                }
            }
        }
        return method;
    }

    /**
     * While updating each count is reported as -1.
     */
    public void getActualSportData(final BSGetActualSportDataListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, -1, -1, -1);
                    }
                }
            });
            return;
        }
        bandCore.getShowingSportData(new BSBandCore.CountsCallback() {
            @Override
            public void onCountsResult(EnumCmdStatus status, int step, int heat, int distance) {
                if(listener != null){
                    listener.onGetActualSportData(status, step, heat, distance);
                }
            }
        });
    }

    /**
     * On devices supporting sync and data V2, sports data is cleared first and sleep data only
     * after that succeeds; the app's listener gets the second clear's status directly. Other
     * devices use one combined clear.
     */
    public void clearSportsAndSleepData(final BSClearDataListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onClearData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if(bandCore.devFunc != null &&
                bandCore.devFunc.supportsSportsSleepSync &&
                bandCore.devFunc.supportsSportsSleepDataV2){
            bandCore.clearData(BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_SPORTS, new BSClearDataListener() {
                @Override
                public void onClearData(EnumCmdStatus status) {
                    if(status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                        bandCore.clearData(BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_SLEEP, listener);
                    }else{
                        if(listener != null){
                            listener.onClearData(status);
                        }
                    }
                }
            });
        }else {
            bandCore.clearSportsSleep(new BSBandCore.ClearSportsSleepCallback() {
                @Override
                public void onResult(EnumCmdStatus status) {
                    if (listener != null) {
                        listener.onClearData(status);
                    }
                }
            });
        }
    }

    /**
     * Health data uses the new-protocol clear with the HEALTH type; the listener goes straight to
     * the core.
     */
    public void clearHealthData(final BSClearDataListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClearData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsHealthData){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onClearData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        bandCore.clearData(BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_HEALTH, listener);
    }

    /**
     * Only the updating state is checked; the core's status is relayed.
     */
    public void clearActualSportData(final BSClearActualSportDataListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.clearActualSport(new BSBandCore.ClearActualSportCallback() {
            @Override
            public void onResult(EnumCmdStatus status) {
                if(listener != null){
                    listener.onClearActualSportData(status);
                }
            }
        });
    }

    /**
     * Reports the call and SMS reminder flags the core reads; refusals report both flags as false.
     */
    public void getAncsSwitchSetting(final BSGetAncsSwitchListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, false);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, false);
                    }
                }
            });
            return;
        }
        bandCore.queryReminderStatus(new BSBandCore.FlagsCallback() {
            @Override
            public void onDualFlag(EnumCmdStatus status, boolean call, boolean sms) {
                if(listener != null){
                    listener.onGetAncsSwitch(status, call, sms);
                }
            }
        });
    }

    /**
     * The listener receives the flags from the core's callback, which shadow the requested call
     * and sms values.
     */
    public void setAncsSwitchSetting(final boolean call, final boolean sms, final BSSetAncsSwitchListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, false);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, false);
                    }
                }
            });
            return;
        }
        bandCore.setReminder(call, sms, new BSBandCore.AncsSwitchCallback() {
            @Override
            public void onAncsSwitch(EnumCmdStatus status, boolean call, boolean sms) {
                if(listener != null){
                    listener.onSetAncsSwitch(status, call, sms);
                }
            }
        });
    }

    /**
     * The count goes to the core unchanged, with the usual ANCS support and updating checks.
     */
    public void ancsModifiyMissCall(int count, final BSModifiyMissedCallListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.sendMissedCalls(count, new BSBandCore.MissedCallCallback() {
            @Override
            public void onMissedCallsSent(EnumCmdStatus status) {
                if(listener != null){
                    listener.onModifiyMissedCall(status);
                }
            }
        });
    }

    /**
     * Same gating as the other ANCS calls; the count goes to sendUnreadSms.
     */
    public void ancsNoticeSms(int count, final BSNoticeSmsListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.sendUnreadSms(count, new BSBandCore.SmsNoticeCallback() {
            @Override
            public void onSmsNoticeSent(EnumCmdStatus status) {
                if(listener != null){
                    listener.onNoticeSms(status);
                }
            }
        });
    }

    /**
     * Same gating; the count goes to notifySmsCount.
     */
    public void ancsModifiyUnreadSms(int count, final BSModifiyUnreadSmsListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.notifySmsCount(count, new BSBandCore.UnreadSmsCallback() {
            @Override
            public void onUnreadSmsSent(EnumCmdStatus status) {
                if(listener != null){
                    listener.onModifiyUnreadSms(status);
                }
            }
        });
    }

    /**
     * Stopping a call notice is done by clearing the band's display.
     */
    public void ancsStopNoticeCall(final BSStopNoticeCallListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.clearDisplay(new BSBandCore.ClearDisplayCallback() {
            @Override
            public void onResult(EnumCmdStatus status) {
                if(listener != null){
                    listener.onStopNoticeCall(status);
                }
            }
        });
    }

    /**
     * The name string goes to sendDisplayName unchanged.
     */
    public void ancsNoticeCall(String nameStr, final BSNoticeCallListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsAncs){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.sendDisplayName(nameStr, new BSBandCore.CallNoticeCallback() {
            @Override
            public void onCallNoticeShown(EnumCmdStatus status) {
                if(listener != null){
                    listener.onNoticeCall(status);
                }
            }
        });
    }

    /**
     * Needs an initialized SDK; bandCore is null after destroySDK.
     */
    public boolean isBluetoothEnable() {
        return bandCore.isBluetoothEnabled();
    }

    /**
     * Returns the core's connected flag as it is.
     */
    public boolean isWeChatAvailable() {
        return bandCore.connected;
    }

    /**
     * Returns false while updating or for a null listener. Otherwise the request is queued on the
     * executor and true means only that it was queued.
     */
    public boolean readWeChatAddress(final BSOnGetWeChatAddressListener listener) {
        if(updating){
            return false;
        }
        if(listener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    bandCore.getWeChatAddress(listener);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same pattern as readWeChatAddress: false when updating or the listener is null, else queued
     * and true.
     */
    public boolean setWeChatSwitch(final boolean open, final BSOnWeChatSwitchListener listener) {
        if(updating){
            return false;
        }
        if(listener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    bandCore.switchWeChat(open, listener);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Unlike the two calls above, this one is queued even with a null listener.
     */
    public boolean getWeChatSwitch(final BSOnWeChatSwitchListener listener) {
        if(updating){
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bandCore.checkWeChatSwitch(listener);
            }
        });
        return true;
    }

    /**
     * No feature check; the listener goes to the core.
     */
    public void pushActivityNotification(final BSActivityNotification notification, final BSPushActivityNotificationListener listener) {
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.pushActivityNotification(notification, listener);
    }

    /**
     * Both listeners are required, and a null one returns without any callback. The event listener
     * is handed to the core with the mode for events during remote mode.
     */
    public void enterRemoteMode(BSRemoteMode.RemoteMode mode, final BSEnterRemoteModeListener enterListener,
                                final BSRemoteEventListener eventListener) {
        if(enterListener == null || eventListener == null){
            return;
        }
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsRemoteMode){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(enterListener != null){
                        enterListener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (enterListener != null) {
                        enterListener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.enterRemoteMode(mode, enterListener, eventListener);
    }

    /**
     * Same gating as enterRemoteMode, minus the null checks.
     */
    public void exitRemoteMode(final BSExitRemoteModeListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsRemoteMode){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.exitRemoteMode(listener);
    }

    /**
     * The switch and mode go to the core unchanged; refusals report false and a null mode.
     */
    public void setDisconnectAlarmSwitch(boolean off_on, BSDisconnectAlarmMode mode, final BSSetDisconnectAlarmSwitchListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsDisconnectAlarm){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, null);
                    }
                }
            });
            return;
        }
        bandCore.setDisconnectAlarmSwitch(off_on, mode, listener);
    }

    /**
     * Refusals report false and a null mode.
     */
    public void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsDisconnectAlarm){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, null);
                    }
                }
            });
            return;
        }
        bandCore.getDisconnectAlarmSwitch(listener);
    }

    /**
     * Read-modify-write: the current low, high and power values are read and written back with the
     * new on/off flag. The uuid is only logged, so a successful read must supply a non-null uuid.
     */
    public void setLocBroadcastSwitch(final boolean on_off, final BSSetLocBroadcastSwitchListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsLocBroadcast){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }
        bandCore.readLocBroadcast(new BSBandCore.LocBroadcastCallback() {
            @Override
            public void onLocBroadcast(EnumCmdStatus status, final boolean en, int low, int high, byte power, UUID uuid) {
                if(status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                    BSLog.debug("BSBandSDKManager", "get->set--->uuid="+uuid.toString());
                    bandCore.writeLocBroadcast(on_off, low, high, power, new BSBandCore.LocBroadcastWriteCallback() {
                        @Override
                        public void onLocBroadcastWritten(EnumCmdStatus status, boolean en, int low, int high, byte power) {
                            if(listener != null){
                                listener.onSetLocBroadcastSwitch(status, en);
                            }
                        }
                    });
                }else{
                    if(listener != null){
                        listener.onSetLocBroadcastSwitch(status, false);
                    }
                }
            }
        });
    }

    /**
     * Only the enabled flag of the read is reported; low, high, power and uuid are dropped.
     */
    public void getLocBroadcastSwitch(final BSGetLocBroadcastSwitchListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsLocBroadcast){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }
        bandCore.readLocBroadcast(new BSBandCore.LocBroadcastCallback() {
            @Override
            public void onLocBroadcast(EnumCmdStatus status, boolean en, int low, int high, byte power, UUID uuid) {
                if(listener != null){
                    listener.onGetLocBroadcastSwitch(status, en);
                }
            }
        });
    }

    /**
     * Settings and listener go to the core unchanged after the support and updating checks.
     */
    public void setRaiseAwake(BSRaiseAwake raiseSettings, final BSSetRaiseAwakeListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsRaiseAwake){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setRaiseAwake(raiseSettings, listener);
    }

    /**
     * Refusals report null settings.
     */
    public void getRaiseAwake(final BSGetRaiseAwakeListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsRaiseAwake){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.getRaiseAwake(listener);
    }

    /**
     * The selection goes to the core unchanged.
     */
    public void setDeviceDisplaySelection(@NonNull BSDeviceDisplay selection, final BSSetDisplaySelectionListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsDisplaySelection){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setDisplaySelection(selection, listener);
    }

    /**
     * Refusals report a null selection.
     */
    public void getDeviceDisplaySelection(final BSGetDisplaySelectionListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsDisplaySelection){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetDisplaySelection(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetDisplaySelection(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.getDisplaySelection(listener);
    }

    /**
     * Checks supportsReset and updating, then leaves the reset to the core.
     */
    public void resetDevice(final BSResetDeviceListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsReset){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onResetDevice(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onResetDevice(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.resetDevice(listener);
    }

    /**
     * Refusals report a null setting.
     */
    public void getUndisturbedSetting(final BSGetUndisturbedSettingListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsUndisturbed){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.getUndisturbedSetting(listener);
    }

    /**
     * The setting goes to the core unchanged.
     */
    public void setUndisturbedSetting(BSUndisturbedSetting setting, final BSSetUndisturbedSettingListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsUndisturbed){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setUndisturbedSetting(setting, listener);
    }

    /**
     * The switch and target go to the core unchanged.
     */
    public void setSportsTargetAlarm(boolean off_on, int target, final BSSetSportsTargetAlarmListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSportsTarget){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setSportsTargetAlarm(off_on, target, listener);
    }

    /**
     * Refusals report the alarm off with target 0.
     */
    public void getSportsTargetAlarm(final BSGetSportsTargetAlarmListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsSportsTarget){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, 0);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, 0);
                    }
                }
            });
            return;
        }
        bandCore.getSportsTargetAlarm(listener);
    }

    /**
     * The core receives the text with the UTF-8 charset for encoding it.
     */
    public void setCustomizedWord(String conetnt, final BSSetCustomizedWordListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsCustomWord){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setCustomizedWord(conetnt, Charset.forName("UTF-8"), listener);
    }

    /**
     * Shares supportsCustomWord with the other customized-word calls.
     */
    public void setCustomizedWordEnable(boolean off_on, final BSSetCustomizedWordEnableListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsCustomWord){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setCustomizedWordEnable(off_on, listener);
    }

    /**
     * Refusals report the feature as disabled.
     */
    public void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener listener) {
        if(bandCore.devFunc != null && !bandCore.devFunc.supportsCustomWord){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }
        bandCore.getCustomizedWordEnable(listener);
    }

    /**
     * True from the start of the firmware download until a DFU error, a download error, a failed
     * switch to update mode, or a core reset.
     */
    public boolean isUpdateMode() {
        return updating;
    }

    /**
     * The listener is stored before the checks, so each error reaches it. Checks run in order:
     * credentials, update in progress, normal command mode, and a device type already recorded in
     * dfuCheckResult. Only the first failing check is reported; passing all of them queues the
     * server request.
     */
    public void checkDeviceFirmwareUpdate(final BSDfuCheckListener listener) {
        if(listener == null){
            return;
        }
        dfuCheckListener = listener;

        if(!hasAppIdAndKey()){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                            "Must append APP_ID and APP_KEY in AndroidManifest.xml !");
                }
            });
        }else if(updating){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_IS_DOING_DFU,
                            "Device has been doing dfu !");
                }
            });
        }else if(!BSBandCore.BandMode.MODE_NORMAL_CMD.equals(bandCore.getCommandMode())){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE,
                            "Device is in Remote Mode !");
                }
            });
        } else {
            if(dfuCheckResult == null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                "Device is unsupport !");
                    }
                });
            }else{
                requestFirmwareVersion();
            }
        }
    }

    /**
     * Derives the address and name the device uses in DFU mode: the last octet is increased by
     * one, wrapping FF to 00, and the name is "DM" plus the last three octets. Example:
     * "AA:BB:CC:DD:EE:0F" gives "AA:BB:CC:DD:EE:10" and "DMDDEE10". A null device or check result
     * leaves both unset, which requestFirmwareVersion reports as an error.
     */
    private void updateDeviceInfoFromAddress() {
        BluetoothDevice device = bandCore.getConnectedDevice();
        BSLog.info("BSBandSDKManager", "makeUpdateDeviceInfo--->getConnectedDevice-->"+
                (device == null ? "" : device.getName() + " " + device.getAddress()));
        if(device == null || dfuCheckResult == null){
            return;
        }
        String address = device.getAddress();
        String updateAddr = address;
        if(address != null && address.length() >= 3){
            byte b;
            String lastOctet;
            int index = updateAddr.lastIndexOf(":");
            lastOctet = updateAddr.substring(index + 1, updateAddr.length());
            b = (byte) (Integer.parseInt(lastOctet, 16) & 0xFF);
            // b is a signed byte, so 0xFF is tested as (byte)0xff; other values wrap through the
            // sign bit, so 0x7F becomes -128, which %02x prints as "80".
            if(b == (byte)0xff){
                b = 0;
            }else{
                b += 1;
                b &= 0xff;
            }
            lastOctet = String.format("%02x", b);
            lastOctet = lastOctet.toUpperCase();
            char[] chars = updateAddr.toCharArray();
            char[] cs = lastOctet.toCharArray();
            // Only the two characters after the last colon are overwritten; the rest of the
            // address is kept.
            System.arraycopy(cs, 0, chars, index+1, cs.length);
            updateAddr = String.valueOf(chars);
            String updateName = "";
            String[] splitAddr = updateAddr.split(":");
            int len = splitAddr.length;
            if(len >= 3) {
                // Walks the last three octets backwards and prepends each, so the original order
                // is kept: "DD","EE","10" gives "DDEE10".
                for (int i = len - 1; i > len - 4; i--) {
                    updateName = splitAddr[i] + updateName;
                }
                updateName = "DM"+updateName;
                BSLog.info("BSBandSDKManager", "makeUpdateDeviceInfo--->update Name:"+updateName+" update Addr:"+updateAddr);
                dfuCheckResult.setDfuName(updateName);
                dfuCheckResult.setDfuAddr(updateAddr);
            }
        }
    }

    /**
     * Queues a FirmwareVersionRequest on the executor with the credentials, the OTA host from
     * native config (debug host when otaDebugMode), the current type and version, and the package
     * name. A resultCode of 0 fills dfuCheckResult and reports it; other codes map to check
     * errors.
     */
    private void requestFirmwareVersion() {
        FirmwareVersionListener listener = new FirmwareVersionListener(){
            @Override
            public void onRequestFinished(BaseRequest rq) {
                final FirmwareVersionRequest request = (FirmwareVersionRequest) rq;
                if(request.resultCode == 0){

                    // the returned device type must match the connected device and must not be -1
                    if((dfuCheckResult.getmDeviceType() != request.deviceType) ||(request.deviceType == -1)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                        "Device is unsupport !");
                            }
                        });
                        return;
                    }
                    // Uses uptime, which does not count deep sleep, so updateDeviceFirmware must
                    // compare against the same clock for its ten-minute window.
                    dfuCheckResult.setCheckTime(SystemClock.uptimeMillis());
                    dfuCheckResult.setNewMajorVersion(request.majorVersion);
                    dfuCheckResult.setNewMinorVersion(request.minorVersion);
                    dfuCheckResult.setDownloadUrl(request.downloadUrl);
                    dfuCheckResult.setUpdateFlag(dfuCheckResult.getmOldMajorVersion()
                            != request.majorVersion ||
                            dfuCheckResult.getmOldMinorVersion() != request.minorVersion);
                    dfuCheckResult.setUpdateFlag(BSDfuCheckResult.parseUpdateFlags(request.flags));
                    // Derives the DFU name and address now, so updateDeviceFirmware can refuse
                    // early when they cannot be derived.
                    updateDeviceInfoFromAddress();
                    if(TextUtils.isEmpty(dfuCheckResult.getDfuName()) ||
                            TextUtils.isEmpty(dfuCheckResult.getDfuAddr())){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                        "Firmware file exist error !");
                            }
                        });
                    }else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dfuCheckListener.onCheckFirmwareVersion(BSDfuCheckResult.toResult(dfuCheckResult));
                            }
                        });
                    }

                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //如果server返回Code值为201，则说明当前设备已经是最新版本
                            if(request.resultCode == 201) {
                                dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_FIRMWARE_IS_NEW,
                                        "Device is new !");
                            }else if(request.resultCode == 107){
                                dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                                        "The appID or appKey is incorrect");
                            }else if(request.resultCode == 502) {
                                dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                        "Device is unsupport !");
                            }else{
                                dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_SERVER_ERROR,
                                        "Server code:"+ request.resultCode);
                            }
                        }
                    });
                }
            }

            // The error code is not examined; every request error is reported as a network error.
            @Override
            public void onRequestOccurError(int errCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_NETWORK_ERR,
                                "Network connect error !");
                    }
                });
            }
        };

        String appid = appCredentials.getAppId();
        String appkey = appCredentials.getAppKey();
        String hostName = BSBandJniHelper.getInstance().getConfig(
                otaDebugMode ? BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG :
                        BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK);
        int deviceType = dfuCheckResult.getmDeviceType();
        int majorVersion = dfuCheckResult.getmOldMajorVersion();
        int minorVersion =dfuCheckResult.getmOldMinorVersion();
        String packageName = appCredentials.getPackageName();
        FirmwareVersionRequest request = new FirmwareVersionRequest(listener, appid, appkey,
                hostName, deviceType, majorVersion, minorVersion, packageName);
        executor.execute(request);
    }

    /**
     * Asks the band to switch to update mode. On success BSNordicDfuManager starts with the file
     * and the derived DFU name and address. On failure updating is cleared and dfuListener is
     * called directly on the core's callback thread.
     */
    private void switchToUpdateMode() {
        bandCore.enterUpdateMode(new BSBandCore.UpdateModeCallback() {
            @Override
            public void onUpdateMode(EnumCmdStatus status) {
                if(status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                    updating = true;
                    dfuManager = BSNordicDfuManager.getInstance(context, dfuCheckResult.getFile(),
                            dfuCheckResult.getDfuName(),
                            dfuCheckResult.getDfuAddr()
                    );
                    dfuManager.startDfu(dfuManagerListener);
                }else{
                    updating = false;
                    if(dfuListener != null){
                        dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CHANGED_UPDATE_MODE_FAILED,
                                "SDK: Device changed update mode failed");
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the download is queued; every refusal returns false and, except for a
     * null listener, also reports an error. An already running update is reported to the given
     * listener without replacing dfuListener; later errors go to the newly stored one.
     */
    public boolean updateDeviceFirmware(final BSDfuListener listener) {
        boolean res = false;
        if(listener == null){
            return res;
        }
        if(updating){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_ALREADY_UPDATING,
                            "Update already start !");
                }
            });
            return res;
        }
        if(!BSBandCore.BandMode.MODE_NORMAL_CMD.equals(bandCore.getCommandMode())){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_DEVICE_IN_REMOTE_MODE,
                            "Device is in Remote Mode !");
                }
            });
            return res;
        }

        dfuListener = listener;
        if(dfuCheckResult == null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_NOT_CHECKED,
                            "Must check version before update !");
                }
            });
            return res;
        }
        long cur = SystemClock.uptimeMillis();
        // 600000 ms is ten minutes. Example: a check at uptime 1,000,000 and an update at
        // 1,650,000 differ by 650,000, so the update is refused.
        if((cur - dfuCheckResult.getmCheckTime()) > 600000L){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CHECKED_OVERTIME,
                            "Must update in " + 600000.0 / 1000.0 / 60.0 +
                                    " minute(s) after checking version information !");
                }
            });
            return res;
        }
        if(TextUtils.isEmpty(dfuCheckResult.getDfuName()) ||
                TextUtils.isEmpty(dfuCheckResult.getDfuAddr())){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR,
                            "Can not find device !");
                }
            });
            return res;
        }
        // The app-specific external files directory may be null when shared storage is
        // unavailable, which is reported as an error here.
        File file = context.getExternalFilesDir("");
        String fileDir = null;
        if(file == null || !file.exists()){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR,
                            "Can not make dfu file !");
                }
            });
            return res;
        }
        fileDir = file.getAbsolutePath();

        startDownloadFirmware(dfuCheckResult.getDownloadUrl(), fileDir);
        return res = true;
    }

    /**
     * Package-private; it needs dfuListener set, which happens only in updateDeviceFirmware.
     */
    static Class<? extends Activity> getDfuRootActivityClass(){
        return dfuListener.getRootActivityClass();
    }

    /**
     * updating is set before the download is queued, so every command is refused for the whole
     * download; results come back through downloadCallback.
     */
    private void startDownloadFirmware(String url, String filePath) {
        if(!updating){
            updating = true;
            executor.execute(new BSDownloadRequest(url, filePath, true, downloadCallback));
        }else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(dfuListener != null){
                        dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_ALREADY_UPDATING,
                                "Update already start !");
                    }
                }
            });
        }
    }

    /**
     * A destroyed SDK reports disconnected instead of asking the core.
     */
    public BSBluetoothDevice.BSDeviceStatus checkDeviceConnStatus() {
        if(bandCore == null){
            return BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
        }else{
            return bandCore.getDeviceStatus();
        }
    }

    /**
     * Null after destroySDK; otherwise the core's device is passed through BSBluetoothDevice.copy.
     */
    public BSBluetoothDevice getConnectedDevice() {
        return bandCore == null ? null : BSBluetoothDevice.copy(bandCore.device);
    }

    /**
     * Registered with no Handler, so onReceive runs on the main thread. Only STATE_ON and
     * STATE_OFF reach the listener; the turning-on and turning-off states are ignored, and
     * BLE_STATE_NO_BLUETOOTH is never sent from here.
     */
    private class BleStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(action != null){
                    if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                        int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        BSLog.info("BSBandSDKManager", "BleStatusReceiver--->previousState="+preState+" state="+state);
                        if(state == BluetoothAdapter.STATE_ON){
                            if(bleStatusListener != null){
                                bleStatusListener.onBleState(EnumBleState.BLE_STATE_ON, "蓝牙已开启");
                            }
                        }else if(state == BluetoothAdapter.STATE_OFF){
                            final boolean enable = bandCore.isBluetoothEnabled();
                            if(bleStatusListener != null){
                                bleStatusListener.onBleState(EnumBleState.BLE_STATE_OFF, "蓝牙未开启");
                            }
                        }
                    }
                }
            }
        }
    }

    public enum EnumBleState{
        BLE_STATE_ON,
        BLE_STATE_NO_BLUETOOTH,
        BLE_STATE_OFF;
    }

    public interface BSBleStatusListener {
        void onBleState(EnumBleState state, String info);
    }

    /**
     * Flags are bits: 1 marks a first connection and 2 asks the app to check the device; the
     * constructor turns them into the two booleans the connect flow reads.
     */
    private static class ConnectRequest{
        private static int FLAG_FIRST_CONNECT = 1;
        private static int FLAG_DEVICE_CHECK = 2;
        private BSConnectDeviceListener listener = null;
        private int flags = 0;
        private boolean isFirstConnect = true;
        private boolean useDeviceCheck = false;

        ConnectRequest(BSConnectDeviceListener listener, int flags){
            this.listener = listener;
            this.flags = flags;
            this.isFirstConnect = (FLAG_FIRST_CONNECT & flags) == FLAG_FIRST_CONNECT;
            this.useDeviceCheck = (FLAG_DEVICE_CHECK & flags) == FLAG_DEVICE_CHECK;
        }
    }

    /**
     * Issues getSleepAlarmSettingByIndex for every index without waiting between calls and
     * collects the results in arrival order. It finishes on the first non-success, reporting that
     * status, or once size successes arrive, reporting the array. Example with size 3: three
     * successes give a 3-element array; a success then a failure gives the failure status and
     * null.
     */
    private class SleepAlarmArrayTask implements Runnable{
        private BSGetSleepAlarmListener2 callback;
        private int index = 0;
        private int size = 0;
        private boolean isRunning = true;
        /**
         * A string literal, so every task instance locks the same interned object.
         */
        private String lock = "lock";
        private List<BSSleepAlarm> alarmList;
        private EnumCmdStatus status;

        public SleepAlarmArrayTask(BSGetSleepAlarmListener2 callback, int size){
            this.callback = callback;
            this.size = size;
        }

        @Override
        public void run() {
            isRunning = true;
            alarmList = new ArrayList<BSSleepAlarm>();
            for(index = 0; index < size; index++){
                getSleepAlarmSettingByIndex(index, new BSGetSleepAlarmListener2() {
                    @Override
                    public void onGetSleepAlarmByIndex(EnumCmdStatus stat, int ind, BSSleepAlarm sleepAlarm) {
                        // Results may come back on core threads while run() is still looping, so
                        // the list, status and flag change only under the lock.
                        synchronized (lock){
                            if(!isRunning){
                                return;
                            }
                            status = stat;
                            alarmList.add(sleepAlarm);
                            if(stat.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                                if(alarmList.size() != size){
                                    return;
                                }
                            }
                            isRunning = false;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BSSleepAlarm[] alarmArr = null;
                                    // The array is built only when every index answered; any early
                                    // finish passes null with the last status.
                                    if(alarmList.size() == size) {
                                        alarmArr = new BSSleepAlarm[size];
                                        for (int i = 0; i < size; i++) {
                                            alarmArr[i] = alarmList.get(i);
                                        }
                                    }
                                    if(callback != null){
                                        callback.onGetSleepAlarmArray(status, alarmArr);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] sleepAlarms) {}

                    @Override
                    public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm) {}
                });
            }
        }
    }

    /**
     * Writes alarms[i] to index i for every element without waiting between calls. The first
     * failure is reported alone, or one success once all len writes succeed; setting resultList to
     * null marks the task done so later results are ignored.
     */
    private class SetSleepAlarmArrayTask implements Runnable {
        private BSSetSleepAlarmListener callback;
        private BSSleepAlarm[] alarms;
        private int index = 0;
        private List<EnumCmdStatus> resultList;
        private String runLock = "isRun";

        public SetSleepAlarmArrayTask(BSSetSleepAlarmListener callback, BSSleepAlarm[] datas){
            this.callback = callback;
            this.alarms = datas;
        }

        @Override
        public void run() {
            index = 0;
            final int len = alarms.length;
            resultList = new ArrayList<EnumCmdStatus>();
            // Each call goes through the synchronized setSleepAlarmSettingByIndex, so its checks
            // and index mapping apply to every element.
            for(index = 0; index < len; index++){
                setSleepAlarmSettingByIndex(index, alarms[index], new BSSetSleepAlarmListener() {
                    @Override
                    public void onSetSleepAlarm(final EnumCmdStatus status) {
                        synchronized (runLock){
                            if(resultList == null){
                                return;
                            }
                            resultList.add(status);
                            // Example with len 2: two successes post one SUCCEED; a failure first
                            // posts that status and drops the second result.
                            if(!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
                                resultList = null;
                            }else if(resultList.size() == len){
                                resultList = null;
                            }else{
                                return;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null){
                                        callback.onSetSleepAlarm(status);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
