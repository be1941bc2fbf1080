/*
 * Callback returning the command status and whether the custom text display is on.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取自定义文字显示开关的结果
 */
public interface BSGetCustomizedWordEnableListener {
    void onGetCustomizedWordEnable(EnumCmdStatus status, boolean isOpen);
}
