/*
 * Callback reporting only the status of writing an alarm to the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置闹钟的结果
 */
public interface BSSetSleepAlarmListener {
    void onSetSleepAlarm(EnumCmdStatus status);
}
