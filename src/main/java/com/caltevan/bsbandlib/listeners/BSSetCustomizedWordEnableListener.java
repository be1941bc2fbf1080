/*
 * Callback reporting only the status of turning the custom text display on or off.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 打开/关闭自定义文字显示的结果
 */
public interface BSSetCustomizedWordEnableListener {
    void onSetCustomizedWordEnable(EnumCmdStatus status);
}
