/*
 * Callback returning the device type and the firmware version, split into major and minor parts.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取手环类型与固件版本的结果
 */
public interface BSGetDeviceVersionListener {
    void onGetDeviceVersion(EnumCmdStatus status, int deviceType, int verMajor, int verMinor);
}
