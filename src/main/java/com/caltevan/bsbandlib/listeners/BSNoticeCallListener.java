/*
 * Callback reporting only the status of sending an incoming call reminder.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 来电提醒的结果
 */
public interface BSNoticeCallListener {
    void onNoticeCall(EnumCmdStatus status);
}
