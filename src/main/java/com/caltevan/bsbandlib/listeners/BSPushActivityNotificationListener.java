/*
 * Callback reporting only the status of pushing a BSActivityNotification to the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 向手环推送活动通知的结果
 */
public interface BSPushActivityNotificationListener {
    void onPushActivityNotification(EnumCmdStatus status);
}
