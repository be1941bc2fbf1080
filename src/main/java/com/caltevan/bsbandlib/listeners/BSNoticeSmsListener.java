/*
 * Callback reporting only the status of sending an SMS reminder to the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 短信提醒的结果
 */
public interface BSNoticeSmsListener {
    void onNoticeSms(EnumCmdStatus status);
}
