/*
 * Callback reporting the command status along with the call and SMS flags that were set.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置来电/短信提醒开关的结果
 */
public interface BSSetAncsSwitchListener {
    void onSetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen);
}
