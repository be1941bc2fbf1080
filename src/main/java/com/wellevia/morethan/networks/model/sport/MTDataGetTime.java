/*
 * Builds lists of day windows held as whole seconds in int start_time and end_time, either one
 * window per day stepping back from a given instant or a single window for one instant.
 */
package com.wellevia.morethan.networks.model.sport;

import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class MTDataGetTime {

    private int start_time;
    private int end_time;

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public static List<MTDataGetTime> createGetDataTimeListByCount(int count, long lastTime){
        List<MTDataGetTime> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MTDataGetTime getTime = new MTDataGetTime();
            // The L suffix keeps the product long; in int arithmetic i = 25 would give
            // 2,160,000,000, past Integer.MAX_VALUE. With count = 3 the list holds lastTime's day,
            // the day before, then two days before, newest first; count of 0 or less returns an
            // empty list.
            long time_stamp = lastTime - (i * 86400000L);
            // Each DataUtil result is divided by 1000 and narrowed to int before storing.
            getTime.setStart_time((int) (DataUtil.getDateStartTimeStamp(time_stamp) / 1000));
            getTime.setEnd_time((int) (DataUtil.getDateEndTimeStamp(time_stamp) /1000));
            list.add(getTime);
        }
        return list;
    }

    public static List<MTDataGetTime> createGetSportDataTimeListByTime(long time){
        List<MTDataGetTime> list = new ArrayList<>();
        MTDataGetTime getTime = new MTDataGetTime();
        getTime.setStart_time((int) (DataUtil.getDateStartTimeStamp(time) / 1000));
        getTime.setEnd_time((int) (DataUtil.getDateEndTimeStamp(time) /1000));
        list.add(getTime);
        return list;
    }
}
