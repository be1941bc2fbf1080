/*
 * Holds one sleep stage code and its share of the night, and converts raw stage records into that
 * form for the chart.
 */
package com.wellevia.morethan.ui.widgets.sleep;

import com.wellevia.morethan.models.sleep.MT_BSSleepData;

import java.util.ArrayList;
import java.util.List;

public class SleepViewData {
    private int status;
    private float percent;

    public SleepViewData(int status, float percent) {
        this.status = status;
        this.percent = percent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * Each record's duration is divided by getup minus sleep: a stage lasting 1800 in a span of
     * 7200 gives 0.25. Status codes pass through unchanged, and null or empty input gives an empty
     * list.
     */
    public static List<SleepViewData> makeSleepViewData(ArrayList<MT_BSSleepData.MTSleepDetailData> data, long sleep, long getup){

        List<SleepViewData> viewDataList = new ArrayList<>();

        if(data != null && !data.isEmpty()){
            long totalTime = getup - sleep;
            for(int i=0; i<data.size(); i++){
                MT_BSSleepData.MTSleepDetailData detailData = data.get(i);

                float percent = (detailData.getmStatusEndTime() - detailData.getmStatusStartTime()) * 1.0f / totalTime;

                SleepViewData sleepViewData = new SleepViewData(detailData.getmStatus(), percent);

                viewDataList.add(sleepViewData);
            }
        }

        return viewDataList;
    }
}
