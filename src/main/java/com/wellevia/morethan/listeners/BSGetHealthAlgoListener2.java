package com.wellevia.morethan.listeners;

import com.caltevan.bsbandlib.listeners.BSGetHealthAlgoListener;
import com.caltevan.bsbandlib.sdk.BSSleepData;
import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import java.util.ArrayList;

/**
 * Subclasses implement only the four-argument callback, which adds the raw sleep records
 * (listSleepOriData) to the sport and sleep algorithm results.
 */
public abstract class BSGetHealthAlgoListener2 implements BSGetHealthAlgoListener {
    /**
     * Empty override: anything delivered through this three-argument callback is dropped here.
     */
    @Override
    public void onGetHealthAlgoData(EnumCmdStatus transStatus, ArrayList<BSSportsData> listSportData, BSSleepAlgoData gdSleepAlgoData) {

    }

    /*
    *  @param transStatus:  EnumCmdStatus枚举值，用于返回同步睡眠算法数据命令执行的状态
    *  @param listSportData:  数据类型为BSSportsData的ArrayList，运动相关的算法数据
    *  @param listSleepOriData:  数据类型为BSSleepData的ArrayList，睡眠原始数据
    *  @param gdSleepAlgoData:  数据类型为BSSleepAlgoData，睡眠算法数据
    */
    public abstract void onGetHealthAlgoDataAndSleepOriData(EnumCmdStatus transStatus, ArrayList<BSSportsData> listSportData,
                                                          ArrayList<BSSleepData> listSleepOriData, BSSleepAlgoData gdSleepAlgoData);

}
