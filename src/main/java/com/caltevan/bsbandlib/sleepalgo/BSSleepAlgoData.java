/*
 * Holds one night's sleep result in final fields: the two time points, the three state totals and
 * the list of state-change records. toString prints only the summary, with the totals in whole
 * minutes.
 */
package com.caltevan.bsbandlib.sleepalgo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 睡眠算法结果: one night. The two points are epoch milliseconds; the three totals are durations in
 * milliseconds and add up to getUpPoint - gotoSleepPoint. listSleepData holds the state changes
 * (see BSSleepAlgoOriData); the span of each record ends at the next one, so the spans of one state
 * add up to its total.
 */
public class BSSleepAlgoData {
    private final long gotoSleepPoint;
    private final long getUpPoint;
    private final long deepSleepTime;
    private final long lightSleepTime;
    private final long wakeupTime;
    private final ArrayList<BSSleepAlgoOriData> listSleepData;

    public BSSleepAlgoData(long gotoSleepPoint, long getUpPoint, long deepSleepTime, long lightSleepTime,
                           long wakeupTime, ArrayList<BSSleepAlgoOriData> listSleepData) {
        this.gotoSleepPoint = gotoSleepPoint;
        this.getUpPoint = getUpPoint;
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        this.wakeupTime = wakeupTime;
        // The list is kept by reference and the getter returns it too, so the final field fixes
        // which list is held but not its contents. The list may be null, and toString handles that
        // case.
        this.listSleepData = listSleepData;
    }

    /** 入睡时间点 (ms) */
    public long getGotoSleepPoint() {
        return gotoSleepPoint;
    }

    /** 起床时间点 (ms) */
    public long getGetUpPoint() {
        return getUpPoint;
    }

    /** 深睡时长 (ms) */
    public long getDeepSleepTime() {
        return deepSleepTime;
    }

    /** 浅睡时长 (ms) */
    public long getLightSleepTime() {
        return lightSleepTime;
    }

    /** 起夜时长 (ms): time awake between going to sleep and getting up */
    public long getWakeupTime() {
        return wakeupTime;
    }

    public ArrayList<BSSleepAlgoOriData> getListSleepData() {
        return listSleepData;
    }

    /**
     * The summary only; the app logs the records of getListSleepData one by one after it.
     */
    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer buf = new StringBuffer();
        // Dates use the device's default time zone, and every line ends with a newline, the last
        // one included.
        buf.append("[gotoSleep]: " + format.format(new Date(gotoSleepPoint)) + "\n");
        buf.append("[getUp]: " + format.format(new Date(getUpPoint)) + "\n");
        // Integer division truncates to whole minutes; for example, 5,399,000 ms is 89.98 minutes
        // and prints as 89 min.
        buf.append("[deep]: " + deepSleepTime / 1000 / 60 + " min\n");
        buf.append("[light]: " + lightSleepTime / 1000 / 60 + " min\n");
        buf.append("[wakeup]: " + wakeupTime / 1000 / 60 + " min\n");
        // A null list prints 0 records instead of throwing.
        buf.append("[records]: " + (listSleepData == null ? 0 : listSleepData.size()) + "\n");
        return buf.toString();
    }
}
