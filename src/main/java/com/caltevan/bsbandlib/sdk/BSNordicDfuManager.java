/*
 * Runs a firmware update on a band through the Nordic DFU library, using one shared instance.
 * startDfu keeps the listener, clears the found flag, and starts a BLE scan with scanCallback
 * together with a ScanTimeoutTask thread. When the callback sees a device with the expected name
 * and address, it stops the scan and queues a task on a single-thread executor; that task waits
 * three seconds and then calls startFirmwareSetup. startFirmwareSetup registers progressListener
 * once and launches BSDfuService with the zip file, after which the library's callbacks drive the
 * listener's status, progress and error calls. release deletes the file, unregisters the progress
 * listener and drops the shared instance.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caltevan.bsbandlib.log.BSLog;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public final class BSNordicDfuManager extends BSDfuBaseManager {
    private volatile static BSNordicDfuManager instance = null;
    /**
     * startDfu resets this to null, so each run schedules at most one setup task.
     */
    private Runnable dfuStartTask;
    private String updateName;
    private String updateAddr;
    /**
     * Runs on the scan callback thread. It reacts only to the first advertisement whose scan
     * record has at least 18 bytes and whose name and address both equal the ones given to
     * getInstance.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(scanRecord == null || scanRecord.length < 18 || deviceFound || !updateName.equals(device.getName()) || !updateAddr.equals(device.getAddress())) {
                return;
            }

            // This flag is set first, so repeated advertisements are ignored and the timeout
            // thread stops waiting.
            deviceFound = true;
            BSLog.log(logTag, "Dfu device--->" + device.getName() + " " + device.getAddress());
            bandCore.stopScanBleDev();
            if(dfuStartTask == null) {
                dfuStartTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits three seconds after the scan stops before the update service
                            // is started.
                            Thread.sleep(3000l);
                            startFirmwareSetup();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                executor.execute(dfuStartTask);
            }
        }
    };
    /**
     * The scan callback and startDfu write this flag, and ScanTimeoutTask reads it in its polling
     * loop.
     */
    private boolean deviceFound = false;
    /**
     * Keeps progressListener from being registered twice across repeated setup attempts; release
     * clears the flag after unregistering.
     */
    boolean dfuServiceRegistered = false;
    private ExecutorService executor;
    /*** 升级进度监听 */
    private DfuProgressListener progressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            BSLog.log("Dialog", "onDeviceConnecting--->" + "deviceAddress=" + deviceAddress );
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            BSLog.log("Dialog", "onDeviceConnected--->" + "deviceAddress=" + deviceAddress );

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            BSLog.log("Dialog", "onDfuProcessStarting--->" + "deviceAddress=" + deviceAddress );
            // Only the starting, progress, completion and error callbacks reach the listener; the
            // others are only logged.
            listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            BSLog.log("Dialog", "onDfuProcessStarted--->" + "deviceAddress=" + deviceAddress );
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            BSLog.log("Dialog", "onEnablingDfuMode--->");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            BSLog.log("Dialog", "onProgressChanged--->" + "deviceAddress=" + deviceAddress + " percent=" + percent + " speed=" + speed
                    + " avgSpeed=" + avgSpeed + " currentPart=" + currentPart + " partsTotal=" + partsTotal);
            listener.onDfuProgress(percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            BSLog.log("Dialog", "onFirmwareValidating--->" +  "deviceAddress=" + deviceAddress);

        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            BSLog.log("Dialog", "onDeviceDisconnecting--->" + "deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            BSLog.log("Dialog", "onDeviceDisconnected--->"+  "deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            BSLog.log("Dialog", "onDfuCompleted--->" +  "deviceAddress=" + deviceAddress);
             listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            BSLog.log("Dialog", "onDfuAborted--->" +  "deviceAddress=" + deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            BSLog.log("Dialog", "onError--->" + "error=" + error + " errorType=" + errorType + " message=" + message);
            OnDfuManagerListener.EnumDfuErr dfuErr = OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR;
            // The message is written onto the shared enum constant, so each error replaces the
            // text left by the one before.
            dfuErr.setErrMsg("errCode:" + error + "\n" + "msg: " + message);
            listener.onDfuOccurError(dfuErr);
        }
    };

    private BSNordicDfuManager(Context context, File downloadFile, String updateName, String updateAddr) {
        super(context, downloadFile);
        this.updateName = updateName;
        this.updateAddr = updateAddr;
        executor = Executors.newSingleThreadExecutor();

    }

    static BSNordicDfuManager getInstance(Context context, File downloadFile, String updateName, String updateAddr) {
        BSNordicDfuManager instance = null;
        // Returns null without touching the shared instance when the firmware file is absent or
        // the name or address is empty.
        if(downloadFile == null || !downloadFile.exists() || TextUtils.isEmpty(updateName) || TextUtils.isEmpty(updateAddr)) {
            return instance;
        }

        // Uses double-checked locking on the volatile field. Only the first successful call's
        // context, file, name and address are used; later arguments are ignored until release
        // clears the instance.
        if(BSNordicDfuManager.instance == null) {
            synchronized (BSNordicDfuManager.class) {
                if(BSNordicDfuManager.instance == null) {
                    BSNordicDfuManager.instance = new BSNordicDfuManager(context, downloadFile, updateName, updateAddr);
                }
            }
        }
        instance = BSNordicDfuManager.instance;
        return instance;
    }

    @Override
    protected void initCmdStatus() {
        // Fetches the band core whose scan methods startDfu and the scan callback use; while it is
        // null, startDfu reports DFU_ERR_SDK_IS_DESTROIED.
        bandCore = BSBandCore.getInstance(context);
    }

    /**
     * 开始升级
     */
    private void startFirmwareSetup() {
        if(downloadFile == null) {
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
            return;
        }

        BSLog.log(logTag, "startSetupFirmware--->");
        if(!dfuServiceRegistered) {
            /* 注册升级进度监听器 */
            DfuServiceListenerHelper.registerProgressListener(context, progressListener);
            dfuServiceRegistered = true;
        }

        /* 启动升级服务 */
        DfuServiceInitiator starter = new DfuServiceInitiator(updateAddr)
                .setDeviceName(updateName)
                .setKeepBond(false);

        // The update targets updateAddr with the scanned device name and with bond keeping turned
        // off. The same file is handed over both as a URI and as a path.
        Uri uri = Uri.fromFile(downloadFile);
        starter.setZip(uri, downloadFile.getPath());
        starter.start(context, BSDfuService.class);

    }

    /**
     * 扫描待升级设备，找到后开始升级
     */
    @Override
    protected synchronized boolean startDfu(OnDfuManagerListener listener) {
        // Returns false only for a null listener or a null band core. A failed scan is reported
        // through the listener, but the method still returns true.
        boolean isStartOk = false;
        if (listener == null) {
            return isStartOk;
        }

        this.listener = listener;

        // Clearing these lets a new scan find the device again and schedule a fresh setup task.
        dfuStartTask = null;
        deviceFound = false;

        if(bandCore == null) {
            this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
        } else {
            boolean isScanOk = bandCore.startScanBleDev(scanCallback);
            if(isScanOk) {
                new Thread(new ScanTimeoutTask()).start();
            } else {
                this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
            }
            isStartOk = true;
        }

        return isStartOk;
    }

    @Override
    protected void release() {
        if (downloadFile != null) {
            /* 清理文件 */
            if (downloadFile.exists()) {
                FileUtil.deleteFileCleanly(downloadFile);
            }
        }

        if (dfuServiceRegistered) {
            DfuServiceListenerHelper.unregisterProgressListener(context, progressListener);
            dfuServiceRegistered = false;
        }
        // This assigns the static field, so the next getInstance call builds a new manager from
        // its own arguments.
        instance = null;
    }

    /**
     * Polls deviceFound once a second for up to 20 seconds. If the flag stays false, the scan is
     * stopped and DFU_ERR_CAN_NOT_FIND_DEVICE is reported. For example, a device found after 7 s
     * ends the loop within about a second, with no error.
     */
    private class ScanTimeoutTask implements Runnable {
        private int timeoutMillis = 20000;

        @Override
        public void run() {
            long start = SystemClock.elapsedRealtime();

            while(!deviceFound) {
                if((SystemClock.elapsedRealtime() - start) >= timeoutMillis) {
                    break;
                }
                SystemClock.sleep(1000l);
            }

            if(!deviceFound) {
                bandCore.stopScanBleDev();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
            }
        }
    }
}
