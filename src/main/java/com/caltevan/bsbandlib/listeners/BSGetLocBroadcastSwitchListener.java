/*
 * Callback returning the command status and whether the location broadcast is on.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取定位广播开关的结果
 */
public interface BSGetLocBroadcastSwitchListener {
    void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean isOpen);
}
