/*
 * Callback delivering one BSHealthDataCollector that gathers the heart rate, blood pressure and
 * blood oxygen records read.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSHealthDataCollector;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取健康数据(心率、血压、血氧)的结果
 */
public interface BSGetHealthDataListener {
    void onGetHealthData(EnumCmdStatus status, BSHealthDataCollector collector);
}
