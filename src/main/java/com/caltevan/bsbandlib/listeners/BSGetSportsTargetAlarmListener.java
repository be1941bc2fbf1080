/*
 * Callback returning whether the sport target reminder is on, and its target value.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取运动目标提醒的结果
 */
public interface BSGetSportsTargetAlarmListener {
    void onGetSportsTargetAlarm(EnumCmdStatus status, boolean isOpen, int target);
}
