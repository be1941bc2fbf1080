/*
 * Callback returning the command status and the battery level read from the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取手环电量的结果; battery is -1 when the read failed
 */
public interface BSGetDeviceBatteryListener {
    void onGetDeviceBattery(EnumCmdStatus status, int battery);
}
