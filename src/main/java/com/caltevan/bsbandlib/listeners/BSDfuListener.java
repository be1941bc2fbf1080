/*
 * Tracks one firmware upgrade. Status moves through preparing, setup start and setup finish,
 * progress arrives as a percentage during setup, and any failure is reported with an error code
 * and a message.
 */
package com.caltevan.bsbandlib.listeners;

import android.app.Activity;

/**
 * 固件升级监听（回调在主线程）
 */
public interface BSDfuListener {

    void onDfuStatusChanged(EnumDfuStatus status);

    /**
     * @param percent 升级进度 0-100
     */
    void onDfuSetupProgress(int percent);

    void onDfuOccurError(EnumDfuErr errCode, String errMsg);

    /**
     * 升级服务通知栏点击后打开的界面
     */
    Class<? extends Activity> getRootActivityClass();

    /**
     * Stages are declared in the order they occur: download first, then install start, then
     * install finish.
     */
    enum EnumDfuStatus {
        /** 正在下载固件 */
        DFU_STATUS_PREPARING,
        DFU_STATUS_SETUP_START,
        DFU_STATUS_SETUP_FINISH
    }

    enum EnumDfuErr {
        DFU_ERR_OTHER_ERROR,
        DFU_ERR_SETUP_ERROR,
        DFU_ERR_CAN_NOT_FIND_DEVICE,
        DFU_ERR_GET_FIRMWARE_FAILED,
        DFU_ERR_CHANGED_UPDATE_MODE_FAILED,
        DFU_ERR_ALREADY_UPDATING,
        DFU_ERR_DEVICE_IN_REMOTE_MODE,
        /** 升级前未检查版本 */
        DFU_ERR_NOT_CHECKED,
        /** 距离检查版本已超过 10 分钟 */
        DFU_ERR_CHECKED_OVERTIME
    }
}
