/*
 * Callback reporting only the status of writing the raise-to-wake settings.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置抬手亮屏的结果
 */
public interface BSSetRaiseAwakeListener {
    void onSetRaise2AwakeSetting(EnumCmdStatus status);
}
