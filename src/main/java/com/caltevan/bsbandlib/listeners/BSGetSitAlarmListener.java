/*
 * Callback returning the command status and a BSSitAlarm with the band's sedentary reminder
 * settings.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取久坐提醒的结果
 */
public interface BSGetSitAlarmListener {
    void onGetSitAlarm(EnumCmdStatus status, BSSitAlarm sitAlarm);
}
