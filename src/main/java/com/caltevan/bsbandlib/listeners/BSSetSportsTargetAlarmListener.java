/*
 * Callback reporting only the status of writing the sport target reminder.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置运动目标提醒的结果
 */
public interface BSSetSportsTargetAlarmListener {
    void onSetSportsTargetAlarm(EnumCmdStatus status);
}
