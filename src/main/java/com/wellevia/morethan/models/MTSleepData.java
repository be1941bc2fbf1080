package com.wellevia.morethan.models;

import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/*
    MTSleepData： 用于表征一段时间内的睡眠信息，可以包含多个时间段的睡眠信息
      详细数据定义：参考 MTSleepDetailData。
 */
public class MTSleepData {
    /**
     * Local state codes 1 to 5. toString shows GotoSleep and GetUp as single instants and the
     * other three as spans with a start and an end.
     */
    public static final int MTSleepStateGotoSleep = 1;
    public static final int MTSleepStateLightSleep = 2;
    public static final int MTSleepStateDeepSleep = 3;
    public static final int MTSleepStateWakeup = 4;
    public static final int MTSleepStateGetUp = 5;

    private long gotoSleepPoint = 0;
    private long getUpPoint = 0;
    private long lightSleepTime = 0;
    private long deepSleepTime = 0;
    private long wakeupTime = 0;

    private String strDate;

    private ArrayList<MTSleepDetailData> listDetail;

    /**
     * Argument order is deep, get-up, go-to-sleep, light, wakeup, which differs from the field
     * order, and swapped longs still compile. The date string comes from the get-up point, so a
     * night is filed under the day it ended.
     */
    public MTSleepData(long mDeepSleepTime, long mGetUpPoint, long mGotoSleepPoint, long mLightSleepTime, long mWakeupTime) {
        this.deepSleepTime = mDeepSleepTime;
        this.getUpPoint = mGetUpPoint;
        this.gotoSleepPoint = mGotoSleepPoint;
        this.lightSleepTime = mLightSleepTime;
        this.wakeupTime = mWakeupTime;

        this.strDate = DataUtil.mDateFormat.format(new Date(mGetUpPoint));
        this.listDetail = new ArrayList<>();
    }

    /**
     * Server code 1 maps to light and 2 to deep. Every other value, unknown ones included, maps to
     * wakeup.
     */
    public static int formatModeServer2Local(int id) {
        switch(id) {
            case 1:
                return MTSleepStateLightSleep;
            case 2:
                return MTSleepStateDeepSleep;
            default:
                return MTSleepStateWakeup;
        }
    }

    /**
     * Reverses formatModeServer2Local for light, deep and wakeup only. GotoSleep and GetUp also
     * become 3, so after a round trip they come back as wakeup.
     */
    public static int formatModeLocal2Server(int id) {
        switch(id) {
            case MTSleepStateLightSleep:
                return 1;
            case MTSleepStateDeepSleep:
                return 2;
            default:
                return 3;
        }
    }

    public String getmStrDate() {
        return strDate;
    }

    public void setmStrDate(String mStrDate) {
        this.strDate = mStrDate;
    }

    public long getmDeepSleepTime() {
        return deepSleepTime;
    }

    public void setmDeepSleepTime(long mDeepSleepTime) {
        this.deepSleepTime = mDeepSleepTime;
    }

    public long getmGetUpPoint() {
        return getUpPoint;
    }

    public void setmGetUpPoint(long mGetUpPoint) {
        this.getUpPoint = mGetUpPoint;
    }

    public long getmGotoSleepPoint() {
        return gotoSleepPoint;
    }

    public void setmGotoSleepPoint(long mGotoSleepPoint) {
        this.gotoSleepPoint = mGotoSleepPoint;
    }

    public long getmLightSleepTime() {
        return lightSleepTime;
    }

    public void setmLightSleepTime(long mLightSleepTime) {
        this.lightSleepTime = mLightSleepTime;
    }

    public long getmWakeupTime() {
        return wakeupTime;
    }

    public void setmWakeupTime(long mWakeupTime) {
        this.wakeupTime = mWakeupTime;
    }

    public void addSleepDetail(MTSleepDetailData detail) {
        listDetail.add(detail);
    }

    public ArrayList<MTSleepDetailData> getmListDetail() {
        return listDetail;
    }

    /**
     *  模拟debug数据
     */
    public static MTSleepData makeDebugData() {
        long end = System.currentTimeMillis();
        // Ten-hour window. dlt is 36,000,000 ms, so deep gets about 10,800,000 ms (3 h), light
        // about 25,200,000 ms (7 h) and wakeup 0.
        long start = end - 10 * 3600 * 1000;
        long dlt = end - start;

        MTSleepData data = new MTSleepData((long) (dlt * 0.3f), end, start, (long) (dlt * 0.7f), 0);

        MTSleepDetailData deep = new MTSleepDetailData(MTSleepStateDeepSleep, start, (long) (start + dlt * 0.3f));
        MTSleepDetailData light = new MTSleepDetailData(MTSleepStateLightSleep, (long) (start + dlt * 0.3f), end);

        data.addSleepDetail(deep);
        data.addSleepDetail(light);

        return data;
    }

    /**
     * 封装睡眠算法返回的数据为应用需要的格式
     */
    public static MTSleepData makeMTSleepFromBSSleep(BSSleepAlgoData gdSleep) {
        // Null input gives null. A summary without a record list gives a summary with no details.
        if(gdSleep == null) {
            return null;
        }

        MTSleepData data = new MTSleepData(gdSleep.getDeepSleepTime(),
                gdSleep.getGetUpPoint(),
                gdSleep.getGotoSleepPoint(),
                gdSleep.getLightSleepTime(),
                gdSleep.getWakeupTime());

        ArrayList<BSSleepAlgoOriData> listSleep = gdSleep.getListSleepData();

        if(listSleep == null || listSleep.isEmpty()) {
            return data;
        }

        int len = listSleep.size();

        // Last local state seen, 0 before any record. Repeats of the current state are skipped, so
        // consecutive records of one state merge into one span.
        int status = 0;
        for(int i = 0; i < len; i ++) {
            BSSleepAlgoOriData sod = listSleep.get(i);
            if(sod == null) {
                continue;
            }

            MTSleepDetailData detail;

            switch(sod.getStatus()) {
                // Adds a zero-length placeholder at the go-to-sleep time, which the next state
                // change replaces.
                case BSSleepStateGotoSleep:
                    detail = new MTSleepDetailData(MTSleepStateGotoSleep, sod.getTime(), sod.getTime());
                    data.addSleepDetail(detail);
                    status = MTSleepStateGotoSleep;
                    break;
                case BSSleepStateLightSleep:
                    // Example: GotoSleep 22:00, Light 22:20, Deep 23:00, Deep 23:30, GetUp 06:00
                    // gives Light 22:00–23:00 and Deep 23:00–06:00. The light span starts at the
                    // go-to-sleep time, not at the first light record.
                    if(status != MTSleepStateLightSleep) {
                        int index = Math.max(0, data.listDetail.size() - 1);
                        // Coming straight from GotoSleep, the placeholder is swapped for a span
                        // that starts at the go-to-sleep time and ends at this record's time.
                        if(status == MTSleepStateGotoSleep) {
                            detail = new MTSleepDetailData(MTSleepStateLightSleep, data.listDetail.get(index).startTime, sod.getTime());
                            data.listDetail.remove(index);
                        }
                        else {
                            // Otherwise the previous span ends here and a new zero-length span
                            // opens; the next change or GetUp sets its end. Math.max only keeps
                            // index at 0; with no earlier detail there is no span to end.
                            detail = new MTSleepDetailData(MTSleepStateLightSleep, sod.getTime(), sod.getTime());
                            if(!data.listDetail.isEmpty()) {
                                data.listDetail.get(index).endTime = sod.getTime();
                            }
                        }
                        data.addSleepDetail(detail);
                        status = MTSleepStateLightSleep;
                    }
                    break;
                case BSSleepStateDeepSleep:
                    // Same handling as the light-sleep case.
                    if(status != MTSleepStateDeepSleep) {
                        int index = Math.max(0, data.listDetail.size() - 1);
                        if(status == MTSleepStateGotoSleep) {
                            detail = new MTSleepDetailData(MTSleepStateDeepSleep, data.listDetail.get(index).startTime, sod.getTime());
                            data.listDetail.remove(index);
                        }
                        else {
                            detail = new MTSleepDetailData(MTSleepStateDeepSleep, sod.getTime(), sod.getTime());
                            if(!data.listDetail.isEmpty()) {
                                data.listDetail.get(index).endTime = sod.getTime();
                            }
                        }
                        data.addSleepDetail(detail);
                        status = MTSleepStateDeepSleep;
                    }
                    break;
                case BSSleepStateWakeup:
                    // Same handling as the light-sleep case.
                    if(status != MTSleepStateWakeup) {
                        int index = Math.max(0, data.listDetail.size() - 1);
                        if(status == MTSleepStateGotoSleep) {
                            detail = new MTSleepDetailData(MTSleepStateWakeup, data.listDetail.get(index).startTime, sod.getTime());
                            data.listDetail.remove(index);
                        }
                        else {
                            detail = new MTSleepDetailData(MTSleepStateWakeup, sod.getTime(), sod.getTime());
                            if(!data.listDetail.isEmpty()) {
                                data.listDetail.get(index).endTime = sod.getTime();
                            }
                        }
                        data.addSleepDetail(detail);
                        status = MTSleepStateWakeup;
                    }
                    break;
                case BSSleepStateGetUp:
                    // GetUp adds no detail of its own. It only sets the end of the last span, if
                    // one exists.
                    int index = Math.max(0, data.listDetail.size() - 1);
                    if(!data.listDetail.isEmpty()) {
                        data.listDetail.get(index).endTime = sod.getTime();
                    }
                    status = MTSleepStateGetUp;
                    break;
            }
        }

        // Sorts by start time. Collections.sort is stable, so details with equal start times keep
        // their insertion order.
        data.sortDetails();
        LogTool.LogE("MTSleepData", data.toString());

        return data;
    }

    /**
     * 对集合中的详细睡眠信息进行排序
     */
    private void sortDetails() {
        Collections.sort(listDetail, comparator);
    }

    public static Comparator<MTSleepDetailData> comparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareStartTime((MTSleepDetailData) o ,(MTSleepDetailData) o1);
        }

        public int compareStartTime(MTSleepDetailData lhs, MTSleepDetailData rhs) {
            // Compares with > and == instead of subtracting, because the difference of two
            // millisecond times cast to int could overflow.
            return (lhs.getmStatusStartTime()> rhs.getmStatusStartTime())? 1:(lhs.getmStatusStartTime() ==rhs.getmStatusStartTime() ? 0 : -1);
        }
    };

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[入睡时间]:" + fullDateFormat.format(new Date(gotoSleepPoint)) + "\n");
        sb.append("[起床时间]:" + fullDateFormat.format(new Date(getUpPoint)) + "\n");

        // Durations are milliseconds truncated by integer division. For example, 5,430,000 ms
        // prints as 5430 seconds and 90 minutes.
        sb.append("[浅睡时长]:" + lightSleepTime/1000 + "秒\t" + lightSleepTime/1000/60 + "分钟\n");
        sb.append("[深睡时长]:" + deepSleepTime/1000 + "秒\t" + deepSleepTime/1000/60 + "分钟\n");
        sb.append("[起夜时长]:" + wakeupTime/1000 + "秒\t" + wakeupTime/1000/60 + "分钟\n");

        for(MTSleepDetailData detail : listDetail) {
            String state = "";
            String time = "";

            // A status outside 1 to 5 prints an empty state and an empty time.
            switch(detail.status) {
                case MTSleepStateGotoSleep:
                    state = "入睡";
                    time = timeFormat.format(new Date(detail.getmStatusStartTime()));
                    break;
                case MTSleepStateLightSleep:
                    state = "浅睡";
                    time = timeFormat.format(new Date(detail.getmStatusStartTime())) + " ~ " + timeFormat.format(new Date(detail.getmStatusEndTime()));
                    break;
                case MTSleepStateDeepSleep:
                    state = "深睡";
                    time = timeFormat.format(new Date(detail.getmStatusStartTime())) + " ~ " + timeFormat.format(new Date(detail.getmStatusEndTime()));
                    break;
                case MTSleepStateWakeup:
                    state = "起夜";
                    time = timeFormat.format(new Date(detail.getmStatusStartTime())) + " ~ " + timeFormat.format(new Date(detail.getmStatusEndTime()));
                    break;
                case MTSleepStateGetUp:
                    state = "起床";
                    time = timeFormat.format(new Date(detail.getmStatusStartTime()));
                    break;
            }

            sb.append("[状态]:" + state + "--->" + time + "\n");
        }

        return sb.toString();
    }

    /**
     * Each instance has its own formatters, and they use the default time zone. SimpleDateFormat
     * keeps state while formatting, so one shared formatter would need synchronization. "M-d"
     * prints month and day without leading zeros.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * 每个睡眠时段的详细睡眠信息
     * status: 值1~5， 1为入睡,2为浅睡,3为深睡,4为起夜,5为起床
     */
    public static class MTSleepDetailData {
        /**
         * Epoch milliseconds, as passed to new Date. The outer class writes endTime directly while
         * it builds spans.
         */
        private long startTime = 0;
        private long endTime = 0;
        private int status = 0;

        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        /**
         * Leaves status at 0, which matches no state, so toString prints an empty state.
         */
        MTSleepDetailData() {}

        public MTSleepDetailData(int mStatus) {
            this.status = mStatus;
        }

        public MTSleepDetailData(int mStatus, long mStatusStartTime) {
            this.status = mStatus;
            this.startTime = mStatusStartTime;
        }

        public MTSleepDetailData(int mStatus, long mStatusStartTime, long mStatusEndTime) {
            this.status = mStatus;
            this.startTime = mStatusStartTime;
            this.endTime = mStatusEndTime;
        }

        public int getmStatus() {
            return status;
        }

        public void setmStatus(int mStatus) {
            this.status = mStatus;
        }

        public long getmStatusStartTime() {
            return startTime;
        }

        public void setmStatusStartTime(long mStatusStartTime) {
            this.startTime = mStatusStartTime;
        }

        public long getmStatusEndTime() {
            return endTime;
        }

        public void setmStatusEndTime(long mStatusEndTime) {
            this.endTime = mStatusEndTime;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();

            String state = "";
            String time = "";

            switch(status) {
                case MTSleepStateGotoSleep:
                    state = "入睡";
                    time = timeFormat.format(new Date(startTime));
                    break;
                case MTSleepStateLightSleep:
                    state = "浅睡";
                    time = timeFormat.format(new Date(startTime)) + " ~ " + timeFormat.format(new Date(endTime));
                    break;
                case MTSleepStateDeepSleep:
                    state = "深睡";
                    time = timeFormat.format(new Date(startTime)) + " ~ " + timeFormat.format(new Date(endTime));
                    break;
                case MTSleepStateWakeup:
                    state = "起夜";
                    time = timeFormat.format(new Date(startTime)) + " ~ " + timeFormat.format(new Date(endTime));
                    break;
                case MTSleepStateGetUp:
                    state = "起床";
                    time = timeFormat.format(new Date(startTime));
                    break;
            }

            sb.append("[状态]:" + state + "--->" + time + "\n");

            return sb.toString();
        }
    }
}
