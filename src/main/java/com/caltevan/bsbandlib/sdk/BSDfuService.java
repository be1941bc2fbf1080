/*
 * Runs the Nordic DFU library's upgrade service and points its notification at the activity class
 * returned by the SDK manager.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU 升级服务，通知栏点击后打开 BSDfuListener.getRootActivityClass() 返回的界面
 */
public class BSDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return BSBandSDKManager.getDfuRootActivityClass();
    }
}
