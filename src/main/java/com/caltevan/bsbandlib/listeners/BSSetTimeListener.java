/*
 * Callback reporting only the status of setting the band's clock.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 同步手环时间的结果
 */
public interface BSSetTimeListener {
    void onSetDeviceTime(EnumCmdStatus status);
}
