/*
 * Adapts the library's sports-and-sleep listener so that subclasses get a variant which also
 * carries the raw sports records as a list of Object.
 */
package com.wellevia.morethan.listeners;

import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener;
import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import java.util.List;

public abstract class GetSportsAndSleepDataWithOriData implements BSGetSportsAndSleepDataListener {
    /**
     * Empty body: any result that arrives through this library callback is discarded.
     */
    @Override
    public void onGetSportsAndSleepData(EnumCmdStatus enumCmdStatus, List<BSSportsData> list, BSSleepAlgoData bsSleepAlgoData) {

    }

    public abstract void onGetSportsAndSleepDataWithOriData(EnumCmdStatus enumCmdStatus, List<BSSportsData> list,List<Object> oriSportList, BSSleepAlgoData bsSleepAlgoData);
}
