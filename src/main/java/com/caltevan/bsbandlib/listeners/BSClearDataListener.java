/*
 * Callback reporting only the command status after the band's stored data is cleared.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 清除手环数据的结果
 */
public interface BSClearDataListener {
    void onClearData(EnumCmdStatus status);
}
