/*
 * Callback reporting only the status of clearing the band's live sport counters.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 清除手环当前显示的实时运动数据的结果
 */
public interface BSClearActualSportDataListener {
    void onClearActualSportData(EnumCmdStatus status);
}
