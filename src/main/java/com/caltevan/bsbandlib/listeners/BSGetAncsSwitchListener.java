/*
 * Callback returning the command status plus separate call and SMS reminder flags.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取来电/短信提醒开关的结果
 */
public interface BSGetAncsSwitchListener {
    void onGetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen);
}
