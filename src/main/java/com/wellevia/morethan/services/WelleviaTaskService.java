/*
 * Runs a repeating round on the main looper: one Runnable re-posts itself on a shared Handler, and
 * each round triggers the helper's beacon scan and asks the location client for a single fix. Both
 * the message handler and stopTask read the isStarted flag. Message 12 reschedules only while it
 * is true, and stopTask tears down only once per start. The location client must exist before any
 * round runs, which holds because onCreate always precedes onBind.
 */
package com.wellevia.morethan.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.radiusnetworks.ibeacon.service.StartRMData;
import com.wellevia.morethan.pay.helper.TFTMarketingActivityHelper;
import com.wellevia.morethan.tools.LogTool;

/**
 * Red-packet task service, bound through IBeaconManager.bind and driven by Messenger messages from
 * TFTMarketingActivityHelper: 11 starts the task, 12 (obj StartRMData) sets its interval in
 * seconds, 13 stops it and the service.
 *
 * While started, every interval it (re)starts beacon monitoring (startScanDevice, which does
 * nothing while monitoring runs) and takes one location fix, which goes to
 * setCurLatlongAndNotifyUser; the helper answers with the next interval (message 12). Everything
 * runs on the main thread.
 */
public class WelleviaTaskService extends Service {

    private static final String TAG = "WelleviaTaskService";

    private static final int MSG_START = 11;
    private static final int MSG_SCAN_PERIOD = 12;
    private static final int MSG_STOP = 13;

    /**
     * Counted in seconds; this default applies until a message 12 arrives, and a value of 0 makes
     * each round follow the last with no delay.
     */
    private int scanIntervalSeconds = 30;
    private boolean isStarted = false;
    private AMapLocationClient locationClient;
    /**
     * Created on the thread that constructs the service, the main thread for Android services, so
     * rounds and messages never run at the same time and the fields need no locking.
     */
    private Handler handler = new Handler();

    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogTool.LogSaveNoLog(TAG, "handleMessage--->what=" + msg.what);
            switch (msg.what) {
                case MSG_START:
                    startTask();
                    break;
                case MSG_SCAN_PERIOD:
                    if (msg.obj instanceof StartRMData) {
                        scanIntervalSeconds = ((StartRMData) msg.obj).getScanIntervalSeconds();
                        // The next round is counted from now, with the new interval.
                        if (isStarted) {
                            // Removing first keeps a single pending round: with a 30 s interval
                            // and an update to 60 s arriving 10 s in, the next round comes at 70 s
                            // instead of 40 s.
                            handler.removeCallbacks(taskRunnable);
                            handler.postDelayed(taskRunnable, scanIntervalSeconds * 1000L);
                        }
                    }
                    break;
                case MSG_STOP:
                    stopTask();
                    stopSelf();
                    break;
            }
        }
    });

    /**
     * Each round re-posts itself, so the loop lasts until startTask, message 12 or stopTask
     * removes the pending copy.
     */
    private final Runnable taskRunnable = new Runnable() {
        @Override
        public void run() {
            TFTMarketingActivityHelper.get(WelleviaTaskService.this).startScanDevice();
            locationClient.startLocation();
            handler.postDelayed(this, scanIntervalSeconds * 1000L);
        }
    };

    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Only a fix with error code 0 reaches the helper; a null location is dropped without
            // a log line.
            if (location != null && location.getErrorCode() == 0) {
                TFTMarketingActivityHelper.get(WelleviaTaskService.this).setCurLatlongAndNotifyUser(WelleviaTaskService.this,
                        new LatLng(location.getLatitude(), location.getLongitude()), location.getSpeed());
            } else if (location != null) {
                LogTool.LogSaveNoLog(TAG, "onLocationChanged--->errorCode=" + location.getErrorCode() + " " + location.getErrorInfo());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogTool.LogSaveNoLog(TAG, "onCreate--->");
        // Built here, before onBind can run, so taskRunnable can use it on the very first round.
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix a round: the round itself is the interval.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * A repeated start begins a new round at once.
     */
    private void startTask() {
        isStarted = true;
        handler.removeCallbacks(taskRunnable);
        handler.post(taskRunnable);
    }

    private void stopTask() {
        // The guard lets stop run twice, as after message 13 followed by onDestroy, with the
        // second call doing nothing.
        if (isStarted) {
            isStarted = false;
            handler.removeCallbacks(taskRunnable);
            locationClient.stopLocation();
            TFTMarketingActivityHelper.get(this).stopScanDevice();
        }
    }

    @Override
    public void onDestroy() {
        LogTool.LogSaveNoLog(TAG, "onDestroy--->");
        stopTask();
        // Destroyed after stopTask, so stopLocation still reaches a live client.
        locationClient.onDestroy();
        super.onDestroy();
    }
}
