/*
 * Callback reporting only the status of writing the do-not-disturb settings.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置勿扰模式的结果
 */
public interface BSSetUndisturbedSettingListener {
    void onSetUndisturbedSetting(EnumCmdStatus status);
}
