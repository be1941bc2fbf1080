/*
 * Callback reporting the command status and the location broadcast state that was set.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置定位广播开关的结果
 */
public interface BSSetLocBroadcastSwitchListener {
    void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean isOpen);
}
