/*
 * Callback returning the command status and a BSRaiseAwake holding the band's raise-to-wake
 * settings.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取抬手亮屏设置的结果
 */
public interface BSGetRaiseAwakeListener {
    void onGetRaise2AwakeSetting(EnumCmdStatus status, BSRaiseAwake raiseAwake);
}
