/*
 * Process-wide facade for the band. A lazily created singleton registers a broadcast receiver,
 * starts BandMainService on a worker thread, and binds once the service broadcasts its
 * onStartCommand action. When onServiceConnected stores the service, initted becomes true and the
 * BraceletConsumer given to initManager learns the outcome. Until then every operation returns
 * false or does nothing, except isBluetoothEnable, which returns true; afterwards each one
 * forwards to the service. CUR_BAND_STATUS is updated from MTStatusEvent delivered to
 * onEventAsync, so callers can tell whether a scan, connection or sync is under way.
 */
package com.wellevia.morethan.managers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.listeners.BraceletConsumer;
import com.wellevia.morethan.listeners.MTBandConnectListener;
import com.wellevia.morethan.services.BandMainService;
import com.wellevia.morethan.services.BaseService;
import com.wellevia.morethan.tools.LogTool;
import com.caltevan.bsbandlib.listeners.BSClearActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSDfuListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetUserInfoListener;
import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.BSRemoteMode;
import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class BraceletManager {

    //手环操作进度
    public static final int BAND_STATUS_IDLE        = 0;   //空闲状态
    public static final int BAND_STATUS_SEARCHING   = 1;   //搜索状态
    public static final int BAND_STATUS_CONNECTING  = 2;   //连接和验证状态
    public static final int BAND_STATUS_SYNC_DATA   = 3;   //同步数据状态

    /**
     * Public and written by onEventAsync. Any event type other than searching, connecting or sync
     * start resets it to BAND_STATUS_IDLE.
     */
    public int CUR_BAND_STATUS = BAND_STATUS_IDLE;
    private Context context;

    private MTDataCacheHandler cacheHandler;

    private BandActionReceiver actionReceiver;

    private BraceletConsumer managerListener;

    /**
     * volatile so the double-checked creation in getManager publishes a fully built instance.
     */
    private static volatile BraceletManager instance = null;
    /**
     * Null until onServiceConnected. Every forwarding method checks it, so calls made before
     * binding fail without throwing.
     */
    private BandMainService bandService = null;

    /**
     * initManager skips setup once this is true, and destroyManager only unbinds and unregisters
     * while it is true.
     */
    private boolean initted = false;

    /**
     * Kept so a repeated initManager call does not start a second starter while one is still
     * running.
     */
    private Thread startServiceThread = null;

    /**
     * Receives the application context, which lives as long as the process and so suits a
     * singleton.
     */
    private BraceletManager(Context mContext){
        this.context = mContext;
        actionReceiver = new BandActionReceiver();
        cacheHandler = BandDataManager.getManager().getmCacheHandler();
        initted = false;
    }

    /**
     * The method is synchronized and also locks the class inside, so at most one instance is
     * created. The first call dereferences MoreThanApplication.getApp(), which must already be
     * set.
     */
    public static synchronized BraceletManager getManager(){
        if (instance == null){
            synchronized (BraceletManager.class){
                if (instance == null){
                    instance = new BraceletManager(MoreThanApplication.getApp().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the posting thread. Only SEARCHING, CONNECTING and SYNC_START map to busy states;
     * every other event type falls to default and marks the band idle.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onEventAsync(MTStatusEvent event){
        LogTool.LogE_DEBUG("BraceletManager","onEventAsync--->" + event.getmEventStatusType().name());
        switch (event.getmEventStatusType()){
            case EVENT_STATUS_SEARCHING: // 正在搜索手环
                CUR_BAND_STATUS = BAND_STATUS_SEARCHING;
                break;
            case EVENT_STATUS_CONNECTING: // 正在连接并认证手环
                CUR_BAND_STATUS = BAND_STATUS_CONNECTING;
                break;
            case EVENT_STATUS_SYNC_START: // 正在同步手环数据
                CUR_BAND_STATUS = BAND_STATUS_SYNC_DATA;
                break;
            default:
                CUR_BAND_STATUS = BAND_STATUS_IDLE;
                break;
        }
    }

    // 注册服务广播并启动手环服务，服务启动后再绑定
    public void initManager(BraceletConsumer listener){
        // The listener is replaced on every call, even when already initted. onInitManager fires
        // only from onServiceConnected, so a caller arriving after binding is never notified.
        managerListener = listener;
        if (!initted){
            LogTool.LogE("BraceletManager","doing initManager--->");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.com.wellevia.morethan.BandMainService.onCreate");
            intentFilter.addAction("action.com.wellevia.morethan.BandMainService.onStartCommand");
            // Highest priority, so for an ordered broadcast this receiver is offered the service's
            // actions before lower-priority receivers.
            intentFilter.setPriority(Integer.MAX_VALUE);
            // Registered before the service is started, so the onStartCommand broadcast cannot
            // arrive before anyone is listening.
            this.context.registerReceiver(actionReceiver, intentFilter);
            // A starter thread still alive from an earlier call is left to finish rather than
            // duplicated.
            if (startServiceThread == null || !startServiceThread.isAlive()){
                startServiceThread = new Thread(new ServiceStarter());
                startServiceThread.start();
            }
        }
    }

    /**
     * Stays false after initManager returns, until onServiceConnected reports a service.
     */
    public boolean isInitted() {
        return initted;
    }

    private class ServiceStarter implements Runnable{
        @Override
        public void run() {
            // Once started, the service broadcasts onStartCommand, which triggers the bind in
            // BandActionReceiver.
            Intent intent = new Intent(context, BandMainService.class);
            context.startService(intent);
        }
    }

    private class BandActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();

            // Null intents and empty or missing actions are dropped before any matching.
            if (action == null || action.length() == 0) return;

            LogTool.LogE_DEBUG("BraceletManager","onReceive--->action = " + action);
            if ("action.com.wellevia.morethan.BandMainService.onCreate".equals(action)){
                // 服务创建时不做处理，等待 onStartCommand 后再绑定
            }
            else if ("action.com.wellevia.morethan.BandMainService.onStartCommand".equals(action)){
                // Binding waits for onStartCommand, so the service is already running when bound.
                // Each such broadcast issues another bindService with the same connection.
                Intent intentService = new Intent(BraceletManager.this.context, BandMainService.class);
                BraceletManager.this.context.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private ServiceConnection serviceConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return BaseService.ServiceBinder; any other binder
            // type throws ClassCastException here.
            BaseService.ServiceBinder binder = (BaseService.ServiceBinder) service;
            LogTool.LogSave("BraceletManager","onServiceConnected--->" + binder.getService().getClass().getName());
            bandService = (BandMainService) binder.getService();
            // initted follows whether the binder yielded a service, and the listener receives that
            // same flag.
            initted = bandService != null;
            if (managerListener != null){
                managerListener.onInitManager(initted);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; bandService and initted keep their values after the connection drops.
            LogTool.LogSave("BraceletManager","onServiceDisconnected--->" + name.getClassName());
        }
    };

    /**
     * Undoes initManager by unbinding, unregistering the receiver and clearing initted, so a later
     * initManager runs the full setup again. It does nothing unless binding completed.
     */
    public void destroyManager(){
        if (initted){
            context.unbindService(serviceConnection);
            context.unregisterReceiver(actionReceiver);
            initted = false;
        }
    }

    /**
     * 搜索手环
     **/
    public boolean startScanBand(int secs, BandMainService.BandScanCallback callback){
        // Returns false without scanning when unbound; otherwise returns the service's own result.
        return bandService == null ? false : bandService.startScanBand(secs, callback);
    }

    public void stopScanBand(){
        // Silent no-op before binding, like the other void forwards.
        if (bandService != null) bandService.stopScanBand();
    }

    public boolean connectBand(BSBluetoothDevice bsDevice, boolean needPair, MTBandConnectListener connCallback){
        // needPair and connCallback pass straight through; the callback answers the band's request
        // for a verification code.
        return bandService == null ? false : bandService.connectBand(bsDevice, needPair, connCallback);
    }

    public void disconnectBand(){
        if (bandService != null) bandService.disconnectBand();
    }

    public void clearmBandDuringDFU(){
        if (bandService != null) bandService.clearmBandDuringDFU();
    }

    /**
     * 同步手环全部数据
     **/
    public void syncBandAllData(){
        if (bandService != null) bandService.syncBandDataAll();
    }

    /**
     * 同步手环部分数据
     **/
    public void syncBandPartData(){
        if (bandService != null) bandService.syncBandDataPart();
    }

    public boolean clearBandSportAndSleepData(BSClearDataListener callback){
        // A false return here may simply mean no service is bound yet.
        return bandService == null ? false : bandService.clearSportsAndSleepData(callback);
    }

    public boolean clearHealthData(BSClearDataListener callback){
        return bandService == null ? false : bandService.clearHealthData(callback);
    }

    public boolean clearShowingSportData(BSClearActualSportDataListener callback){
        return bandService == null ? false : bandService.clearBandShowingSportData(callback);
    }

    public boolean writeUserInfo(BSUserInfo userInfo, BSSetUserInfoListener callback){
        return bandService == null ? false : bandService.writeUserInfo(userInfo, callback);
    }

    public boolean writeSleepAlarm(BSSleepAlarm sleepAlarm, BSSetSleepAlarmListener callback){
        return bandService == null ? false : bandService.writeSleepAlarm(sleepAlarm, callback);
    }

    public boolean writeSleepAlarmIndex(int index, BSSleepAlarm sleepAlarm, BSSetSleepAlarmListener callback){
        // index passes through without any range check here.
        return bandService == null ? false : bandService.writeSleepAlarmIndex(index, sleepAlarm, callback);
    }

    public boolean writeSleepAlarmArray(BSSleepAlarm[] sleepAlarmArray, BSSetSleepAlarmListener callback){
        // The whole array goes to the service in one call, with no null or length check here.
        return bandService == null ? false : bandService.writeSleepAlarmArray(sleepAlarmArray, callback);
    }

    public boolean writeSitAlarm(BSSitAlarm bsSitAlarm, BSSetSitAlarmListener callback){
        return bandService == null ? false : bandService.writeSitAlarm(bsSitAlarm, callback);
    }

    // 是否开启来电和短信提醒
    public boolean writeSwitchANCS(boolean swPhone, boolean swMessage, BSSetAncsSwitchListener callback){
        return bandService == null ? false : bandService.writeANCSSwitch(swPhone, swMessage, callback);
    }

    /**
     * 断开提醒是否开启
     **/
    public boolean writeDisconnectAlarm(boolean turnOn, BSDisconnectAlarmMode model, BSSetDisconnectAlarmSwitchListener callback){
        // model is forwarded even when turnOn is false.
        return bandService == null ? false : bandService.writeDisconnectSwitch(turnOn, model, callback);
    }

    public boolean writeLocBroadcast(boolean turnOn, BSSetLocBroadcastSwitchListener callback){
        return bandService == null ? false : bandService.writeLocBroadcastSwitch(turnOn, callback);
    }

    public boolean writeRaiseAwake(BSRaiseAwake bsRaiseAwake, BSSetRaiseAwakeListener callback){
        return bandService == null ? false : bandService.writeRaiseAwakeSwitch(bsRaiseAwake, callback);
    }

    public boolean writeSportTargetAlarm(boolean isEnable, int stepExer, BSSetSportsTargetAlarmListener callback){
        // stepExer is forwarded without any range check.
        return bandService == null ? false : bandService.writeSportTargetAlarm(isEnable, stepExer, callback);
    }

    public boolean getDeviceDisplaySelection(BSGetDisplaySelectionListener callback){
        return bandService == null ? false : bandService.getDeviceDisplaySelection(callback);
    }

    public boolean setDeviceDisplaySelection(BSDeviceDisplay bsDeviceDisplay, BSSetDisplaySelectionListener callback){
        return bandService == null ? false : bandService.setDeviceDisplaySelection(bsDeviceDisplay, callback);
    }

    public boolean isBluetoothEnable(){
        // Unlike the other queries this defaults to true when unbound, so a caller checking before
        // binding sees Bluetooth as enabled.
        return bandService == null ? true : bandService.isBluetoothEnable();
    }

    public boolean isWeChatAvailable(){
        // Defaults to false when unbound.
        return bandService == null ? false : bandService.isWeChatAvailable();
    }

    public boolean getWeChatAddress(BSOnGetWeChatAddressListener callback){
        return bandService == null ? false : bandService.getWeChatAddress(callback);
    }

    public boolean checkWeChatSwitch(BSOnWeChatSwitchListener callback){
        return bandService == null ? false : bandService.checkWeChatSwitch(callback);
    }

    public boolean switchWeChat(boolean turnOnWeChat, BSOnWeChatSwitchListener callback){
        return bandService == null ? false : bandService.switchWeChat(turnOnWeChat, callback);
    }

    public boolean checkDeviceFirmwareUpdate(BSDfuCheckListener callback){
        return bandService == null ? false : bandService.checkDeviceFirmwareUpdate(callback);
    }

    public boolean updateDeviceFirmware(BSDfuListener callback){
        return bandService == null ? false : bandService.updateDeviceFirmware(callback);
    }

    public boolean enterRemoteMode(BSRemoteMode.RemoteMode mode, BSEnterRemoteModeListener enterCallback, BSRemoteEventListener eventCallback){
        // Two callbacks: enterCallback for entering the mode, eventCallback for events the band
        // sends while in it.
        return bandService == null ? false : bandService.enterRemoteMode(mode, enterCallback, eventCallback);
    }

    public boolean exitRemoteMode(BSExitRemoteModeListener callback){
        return bandService == null ? false : bandService.exitRemoteMode(callback);
    }

    public void setAncsReceiver(boolean call, boolean msg, boolean sms, boolean twoapp){
        // The four flags are forwarded in order. Before binding the call is ignored, with no
        // return value to signal that.
        if (bandService != null) bandService.setAncsReceiver(call, msg, sms, twoapp);
    }

    public void setAncsCallReceiver(boolean call){
        if (bandService != null) bandService.setAncsCallReceiver(call);
    }

    public void setAncsSmsReceiver(boolean ismsg, boolean isSms){
        if (bandService != null) bandService.setAncsSmsReceiver(ismsg, isSms);
    }

    public void setAncs3rdAppReceiver(boolean ismsg, boolean isSms){
        if (bandService != null) bandService.setAncs3rdAppReceiver(ismsg, isSms);
    }

    public boolean isSmsNeedNotificationPermission(){
        // Defaults to false when unbound, so before binding the caller is told no notification
        // permission is needed.
        return bandService == null ? false : bandService.isSmsNeedNotificationPermission();
    }
}
