/*
 * Callback reporting the command status and the secure element open state the result refers to.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 打开/关闭SE的结果(异步)
 */
public interface BSSeListener {
    void onSwitchSE_Async(EnumCmdStatus status, boolean isOpen);
}
