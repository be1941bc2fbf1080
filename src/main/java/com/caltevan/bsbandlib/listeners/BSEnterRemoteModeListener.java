/*
 * Callback giving the status of entering remote mode and which remote mode the band entered.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRemoteMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 进入遥控模式的结果
 */
public interface BSEnterRemoteModeListener {
    void onEnterRemoteMode(EnumCmdStatus status, BSRemoteMode.RemoteMode mode);
}
