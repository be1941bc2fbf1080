/*
 * Callback reporting only the status of stopping an ongoing call reminder.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 停止来电提醒的结果
 */
public interface BSStopNoticeCallListener {
    void onStopNoticeCall(EnumCmdStatus status);
}
