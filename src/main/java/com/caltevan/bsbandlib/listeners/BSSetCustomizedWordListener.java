/*
 * Callback reporting only the status of writing custom text to the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置自定义文字的结果
 */
public interface BSSetCustomizedWordListener {
    void onSetCustomizedWord(EnumCmdStatus status);
}
