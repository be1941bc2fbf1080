/*
 * Callback for a combined sync, delivering the sport record list and the sleep algorithm result
 * under one command status.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import java.util.List;

/**
 * 同步运动与睡眠数据的结果
 */
public interface BSGetSportsAndSleepDataListener {
    void onGetSportsAndSleepData(EnumCmdStatus status, List<BSSportsData> sportsList, BSSleepAlgoData sleepAlgoData);
}
