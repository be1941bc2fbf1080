/*
 * Callback returning the command status and a single BSSleepAlarm read from the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取闹钟的结果
 */
public interface BSGetSleepAlarmListener {
    void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm);
}
