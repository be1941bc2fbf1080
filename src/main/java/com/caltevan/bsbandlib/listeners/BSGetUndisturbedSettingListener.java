/*
 * Callback returning the command status and a BSUndisturbedSetting describing the band's
 * do-not-disturb configuration.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSUndisturbedSetting;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取勿扰模式设置的结果
 */
public interface BSGetUndisturbedSettingListener {
    void onGetUndisturbedSetting(EnumCmdStatus status, BSUndisturbedSetting setting);
}
