/*
 * Callback reporting only the command status after the band leaves remote mode.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 退出遥控模式的结果
 */
public interface BSExitRemoteModeListener {
    void onExitRemoteMode(EnumCmdStatus status);
}
