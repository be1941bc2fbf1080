/*
 * Callback reporting only the status of updating the missed call count.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 更新未接来电数的结果
 */
public interface BSModifiyMissedCallListener {
    void onModifiyMissedCall(EnumCmdStatus status);
}
