/*
 * Extends the single-alarm callback for bands that hold several alarms: one alarm is identified by
 * its index, or all of them arrive as one array.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取多个闹钟的结果: one alarm by its index, or the whole alarm array
 */
public interface BSGetSleepAlarmListener2 extends BSGetSleepAlarmListener {
    void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm sleepAlarm);
    void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] sleepAlarms);
}
