/*
 * Callback carrying the band's current step, calorie and distance counters together with the
 * command status.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取手环实时运动数据(步数、卡路里、距离)的结果; all -1 when the read failed
 */
public interface BSGetActualSportDataListener {
    void onGetActualSportData(EnumCmdStatus status, int step, int calorie, int distance);
}
