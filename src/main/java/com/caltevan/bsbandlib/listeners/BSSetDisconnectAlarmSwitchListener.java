/*
 * Callback reporting the command status together with the disconnect alarm switch state and the
 * BSDisconnectAlarmMode that were set.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置防丢(断开提醒)开关的结果
 */
public interface BSSetDisconnectAlarmSwitchListener {
    void onSetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode mode);
}
