/*
 * Callback reporting only the status of updating the unread SMS count.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 更新未读短信数的结果
 */
public interface BSModifiyUnreadSmsListener {
    void onModifiyUnreadSms(EnumCmdStatus status);
}
