/*
 * Callback reporting only the status of writing the sedentary reminder to the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置久坐提醒的结果
 */
public interface BSSetSitAlarmListener {
    void onSetSitAlarm(EnumCmdStatus status);
}
