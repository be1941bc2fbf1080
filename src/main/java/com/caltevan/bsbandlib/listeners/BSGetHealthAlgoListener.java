/*
 * Callback delivering both the sport records and the sleep algorithm result in one call, so
 * callers receive them together under a single status.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import java.util.ArrayList;

/**
 * 运动与睡眠算法数据的结果
 */
public interface BSGetHealthAlgoListener {
    void onGetHealthAlgoData(EnumCmdStatus status, ArrayList<BSSportsData> listSportData, BSSleepAlgoData sleepAlgoData);
}
