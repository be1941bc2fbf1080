/*
 * Callback delivering both the processed sleep result and the raw parsed records, so callers can
 * show a summary or inspect individual entries.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepDataParser;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import java.util.List;

/**
 * 读取睡眠数据的结果: the algorithm result and the raw sleep records
 */
public interface BSGetSleepDataListener {
    void onGetSleepData(EnumCmdStatus status, BSSleepAlgoData sleepAlgoData, List<BSSleepDataParser.Data> sleepOriList);
}
