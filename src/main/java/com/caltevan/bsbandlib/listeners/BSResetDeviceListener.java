/*
 * Callback reporting only the status of the band's factory reset command.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 手环恢复出厂设置的结果
 */
public interface BSResetDeviceListener {
    void onResetDevice(EnumCmdStatus status);
}
