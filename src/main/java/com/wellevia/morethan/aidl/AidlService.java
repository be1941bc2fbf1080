/*
 * Exposes a binder that lets another app scan for a band, connect to it, open its secure element
 * and exchange APDU commands, each as a blocking call. Every binder method starts an asynchronous
 * operation on the band service obtained through bindService. It then polls a shared flag
 * (scanFinished, connectFinished, operationDone or apduDone) with Thread.sleep until a scan
 * callback, the event bus handler or the single-thread executor sets it. Until onServiceConnected
 * has run, the binder methods return null or -1, or do nothing. Connecting is what opens the
 * secure element, so APDU exchanges depend on a successful connectBluetoothDevice.
 */
package com.wellevia.morethan.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.wellevia.morethan.NJAidlInterface;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.listeners.MTBandConnectListener;
import com.wellevia.morethan.services.BandMainService;
import com.wellevia.morethan.services.BaseService;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.AppVerUtil;
import com.caltevan.bsbandlib.listeners.BSGetDeviceVersionListener;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public final class AidlService extends BaseService {

    public static final String ACTION_CREATE = "com.wellevia.morethan.action.AIDL";

    private BandMainService bandService;
    private MTDataCacheHandler dataCacheHandler;

    /**
     * Rebuilt on every scan; the scan callback adds to it under scanLock, and the caller gets it
     * once the scan times out.
     */
    private List<DeviceInfo> deviceList = null;
    private boolean scanFinished = false;

    /**
     * The device from the last connect request; its state is updated by the event handler and the
     * version listener, and it decides what disconnect and unbind do.
     */
    private DeviceInfo connectedDevice = null;
    private ReentrantLock scanLock = new ReentrantLock();

    private boolean connectFinished = false;

    /**
     * Set by the version listener, by its executor task or by a disconnect event, and it releases
     * the wait in connectAndVerify.
     */
    private boolean operationDone = false;
    private boolean apduDone = false;
    private ArrayList<Byte> apduResponse = null;

    /**
     * Created in initOnCreate only when AIDL is supported; being single-threaded, it runs SE
     * switches, ATR reads and APDU exchanges one at a time in submission order.
     */
    private ExecutorService executor = null;

    private final NJAidlInterface.Stub binder = new NJAidlInterface.Stub() {

        @Override
        public List<DeviceInfo> getDeviceInfoList() throws RemoteException {

            // Returns null until the band service is bound.
            if(bandService == null){
                return null;//no scan
            }

            // Scan length in milliseconds handed to aidlStartScanBand; the wait loop below ends
            // only when onScanTimeout fires.
            int timeout = 10000;

            if(deviceList != null){
                deviceList.clear();
                deviceList = null;
            }

            //已绑定
            if(dataCacheHandler.getDeviceCache().isConnected(0)){
                deviceList = new ArrayList<>();
                LogTool.LogD(TAG, "getDeviceInfoList--->Morethan bound device");
                // A device already connected at cache index 0 is listed first with bound set,
                // using its address as both id and MAC and an empty model.
                DeviceInfo deviceInfo = new DeviceInfo(dataCacheHandler.getDeviceCache().deviceAddress,
                        dataCacheHandler.getDeviceCache().deviceName,
                        dataCacheHandler.getDeviceCache().deviceAddress, "");
                deviceInfo.bound = true;
                deviceList.add(deviceInfo);
            }

            scanFinished = false;
            boolean result = bandService.aidlStartScanBand(timeout, new BandMainService.BandScanCallback() {

                @Override
                public void onScanBand(BSBluetoothDevice device) {

                    scanLock.lock();
                    if(deviceList == null){
                        deviceList = new ArrayList<>();
                    }
                    // A MAC already in the list, including the bound device, is skipped so each
                    // device appears once; the lock is released on this early return as well.
                    for(DeviceInfo tempInfo : deviceList){
                        if(tempInfo.getDeviceMac().equals(device.getmAddress())){
                            scanLock.unlock();
                            return;
                        }
                    }
                    DeviceInfo deviceInfo = new DeviceInfo(device.getmAddress(), device.getmName(), device.getmAddress(), "");
                    deviceInfo.bound = false;
                    deviceList.add(deviceInfo);
                    LogTool.LogD(TAG, "onScanBand--->"+deviceInfo.getDeviceMac()+" "+deviceInfo.getDeviceName());
                    scanLock.unlock();
                }
                @Override
                public void onScanTimeout() {
                    bandService.stopScanBand();
                    // Ends the polling loop in getDeviceInfoList.
                    scanFinished = true;
                }
            });

            // If the scan cannot start, only the bound entry is returned, or null when there is
            // none.
            if(!result){
                return deviceList;
            }

            // Polls once a second; an interrupt is only logged and the loop keeps waiting.
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }while (!scanFinished);

            return deviceList;
        }

        @Override
        public boolean queryBluetoothState() throws RemoteException {
            return isDeviceConnected();
        }

        @Override
        public int connectBluetoothDevice(DeviceInfo device) throws RemoteException {
            if(bandService == null){
                return -1;
            }
            if(device == null){
                return -1;
            }

            LogTool.LogD(TAG, "connectBluetoothDevice--->"+device.getDeviceMac());

            // Recorded before any connect attempt so the event handler can update this object's
            // state.
            connectedDevice = device;
            if(dataCacheHandler.getDeviceCache().isConnected(0)){
                // A bound device that is already connected keeps its link: its model comes from
                // the cached deviceType, it is marked connected and goes straight to verification.
                // Any other request first drops the existing link.
                if(device.bound){
                    LogTool.LogD(TAG, "connectBluetoothDevice---> IS_BINDED_DEVICE");
                    device.setDeviceModel(dataCacheHandler.getDeviceCache().deviceType+"");
                    connectedDevice.state = DeviceInfo.BLUETOOTH_STATE_CONNECTED;
                    return connectAndVerify();
                }else{
                    LogTool.LogD(TAG, "connectBluetoothDevice--->NOT IS_BINDED_DEVICE");
                    bandService.disconnectBand();
                }
            }

            // Pauses 500 ms after the optional disconnect before starting a new connection.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            connectFinished = false;
            BSBluetoothDevice bsDevice = new BSBluetoothDevice(device.getDeviceName(),device.getDeviceMac(),-10);

            // Waits until onEventAsync sees CONNECTED, FAILED_TO_CONNECT or DISCONNECT.
            // connectAndVerify then returns 0 only if the device ended up connected and passed
            // verification, and -1 otherwise.
            boolean result = bandService.aidlConnectBand(bsDevice, connectListener);
            if(result){
                do {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }while (connectFinished == false);

                return connectAndVerify();
            }else{
                return -1;
            }
        }

        @Override
        public byte[] transiveAPDU(final byte[] command) throws RemoteException {
            if(bandService == null){
                return null;
            }
            if(command == null){
                return null;
            }

            // Resets the flag and drops the previous response before the new exchange is queued.
            apduDone = false;

            if(apduResponse != null){
                apduResponse.clear();
                apduResponse = null;
            }

            // Runs on the executor, so it waits behind any pending SE switch. The bytes are boxed
            // into a list for aidlAPDU, which gets a 10000 ms limit.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Byte> data = new ArrayList<>();
                    for(byte temp : command){
                        data.add(temp);
                    }

                    apduResponse = bandService.aidlAPDU(data, 10000);
                    apduDone = true;
                }
            });

            // Polls every 100 ms until the executor task has stored its result.
            while (apduDone == false) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Unboxes the response into an array of the same length, keeping byte order.
            if(apduResponse != null){
                int size = apduResponse.size();
                byte[] responses = new byte[size];
                for(int i=0; i<size; i++){
                    responses[i] = apduResponse.get(i);
                }
                return responses;
            }

            return null;
        }

        @Override
        public void closeSEChannel() throws RemoteException {
            if(bandService == null){
                return;
            }

            // Returns before the switch completes; the result is only logged.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = bandService.aidlSwitchSE(false);
                    LogTool.LogD(TAG, "aid Close SE:"+result);

                }
            });
        }

        @Override
        public void disconnectBluetoothDevice() throws RemoteException {
            if(bandService == null){
                return;
            }

            // Only a connected device that was not bound is disconnected; a bound device keeps its
            // link.
            if(connectedDevice != null){
                if(connectedDevice.state == DeviceInfo.BLUETOOTH_STATE_CONNECTED){
                    if(!connectedDevice.bound){
                        bandService.disconnectBand();
                    }
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceBinder serviceBinder = (ServiceBinder)iBinder;
            LogTool.LogD(TAG, "onServiceConnected--->"+serviceBinder.getService().getClass().getName());
            bandService = (BandMainService) serviceBinder.getService();

            if(bandService != null){
                // The cache handler is fetched only once the band service is bound, and binder
                // methods reach it only after their bandService null check.
                dataCacheHandler = BandDataManager.getManager().getmCacheHandler();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private MTBandConnectListener connectListener = new MTBandConnectListener() {
        @Override
        public String onReuqestVerificationCode() {
            // Returns the same fixed code every time the connection asks for verification.
            return "888888";
        }
    };

    private boolean isDeviceConnected(){
        return (connectedDevice != null) && (connectedDevice.state == DeviceInfo.BLUETOOTH_STATE_CONNECTED);
    }

    /**
     * Returns 0 or -1. It requests the band version and waits on operationDone while the version
     * listener opens the secure element and reads the ATR. Any failure along that path marks the
     * device disconnected, so the final check drops the link and returns -1.
     */
    private int connectAndVerify(){
        boolean result = isDeviceConnected();
        if(!result){
            return -1;
        }
        operationDone = false;

        result = bandService.aidlGetBandVersion(versionListener);
        if(!result){
            // The link is dropped when the version request cannot be sent.
            bandService.disconnectBand();
            return -1;
        }

        while (operationDone == false) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Re-checked because the listener or a disconnect event may have changed the state during
        // the wait.
        result = isDeviceConnected();
        if(!result){
            bandService.disconnectBand();
        }

        return result ? 0 : -1;
    }

    private BSGetDeviceVersionListener versionListener = new BSGetDeviceVersionListener() {
        @Override
        public void onGetDeviceVersion(EnumCmdStatus enumCmdStatus, int i, int i1, int i2) {
            LogTool.LogD(TAG, "onGetBandVersion--->"+enumCmdStatus.name()+" "+i+" "+i1+" "+i2);

            // Copied to a local because a disconnect event can set connectedDevice to null
            // meanwhile.
            final DeviceInfo device = connectedDevice;
            if(device == null){
                operationDone = true;
                return;
            }

            if(enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED){

                device.setDeviceModel(i+"");

                // The SE switch and ATR read run on the executor, so this callback returns first.
                // operationDone is set only when that task succeeds or fails.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean bResult = bandService.aidlSwitchSE(true);
                        if(bResult){
                            LogTool.LogD(TAG, "aidlSwitchSE--->true");
                        }else{
                            LogTool.LogD(TAG, "aidlSwitchSE--->false");
                            device.state = DeviceInfo.BLUETOOTH_STATE_DISCONNECTED;
                            operationDone = true;
                            return;
                        }

                        ArrayList<Byte> resultByte = bandService.aidlATR();
                        if(resultByte != null){
                            LogTool.LogD(TAG, "aidlATR--->true");
                        }else{
                            LogTool.LogD(TAG, "aidlATR--->false");
                            device.state = DeviceInfo.BLUETOOTH_STATE_DISCONNECTED;
                            operationDone = true;
                            return;
                        }

                        operationDone = true;
                    }
                });

            }else{
                // A failed version status marks the device disconnected, so connectAndVerify
                // returns -1.
                device.state = DeviceInfo.BLUETOOTH_STATE_DISCONNECTED;
                operationDone = true;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogTool.LogD(TAG, "onBind--->");
        // Clients get a null binder when AIDL support is off.
        return AppVerUtil.isAidlSupport() ? binder : null;
    }

    @Override
    protected void initOnCreate() {
        // Without AIDL support the service stops itself, and neither the executor nor the band
        // service binding is created.
        if(!AppVerUtil.isAidlSupport()){
            stopSelf();
        }else{

            executor = Executors.newSingleThreadExecutor();

            Intent intent = new Intent(this, BandMainService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Delivered on a background thread; the flags set here release the waits in
     * connectBluetoothDevice and connectAndVerify.
     */
    @Subscribe(threadMode = ThreadMode.Async)
    public void onEventAsync(MTStatusEvent event) {
        switch (event.getmEventStatusType()){
            case EVENT_STATUS_FAILED_TO_CONNECT:{
                if(connectedDevice != null){
                    connectedDevice.state = DeviceInfo.BLUETOOTH_STATE_DISCONNECTED;
                }
                connectFinished = true;
            }
            break;

            case EVENT_STATUS_DISCONNECT: {
                if(connectedDevice != null){
                    connectedDevice.state = DeviceInfo.BLUETOOTH_STATE_DISCONNECTED;
                }
                // Clears the device and releases both the connect wait and the verification wait.
                connectedDevice = null;
                connectFinished = true;
                operationDone = true;
            }
            break;

            case EVENT_STATUS_CONNECTED: {
                if(connectedDevice != null){
                    connectedDevice.state = DeviceInfo.BLUETOOTH_STATE_CONNECTED;
                }
                connectFinished = true;
            }
            break;

            default: {
            }
            break;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTool.LogD(TAG, "onUnbind--->");

        // Closes the secure element and disconnects a connected device that was not bound, then
        // unbinds from the band service.
        if(connectedDevice != null){
            if(connectedDevice.state == DeviceInfo.BLUETOOTH_STATE_CONNECTED){
                if(!connectedDevice.bound){
                    bandService.aidlSwitchSE(false);
                    bandService.disconnectBand();
                }
            }
        }

        unbindService(serviceConnection);
        return super.onUnbind(intent);
    }
}
