/*
 * Callback returning the command status and a BSDeviceDisplay describing which screens the band
 * currently shows.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取手环显示界面的结果
 */
public interface BSGetDisplaySelectionListener {
    void onGetDisplaySelection(EnumCmdStatus status, BSDeviceDisplay deviceDisplay);
}
