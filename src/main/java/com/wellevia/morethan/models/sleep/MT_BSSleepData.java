/*
 * Models one night of band sleep: totals, the sleep and get-up points, a day stamp and an ordered
 * list of state segments. makeMTSleepFromBSSleep turns the band algorithm's status points into
 * contiguous segments and sorts them by start time. makeMT_BSSleepDatasFormServer converts server
 * days from seconds to milliseconds and maps server segment types through convertServerSleepType.
 * isNeedGetSleepDataFromServer and getSleepDatasFromDB walk a window of days ending at a given
 * time through BandDataManager, the second filling days that have no stored record with
 * placeholders.
 */
package com.wellevia.morethan.models.sleep;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.networks.model.sleep.MTSleepData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 手环睡眠记录模型
 */
public class MT_BSSleepData {
    //深睡时间
    private long deepSleepTime = 0;
    //起床时间
    private long getUpPoint = 0;
    //入睡时间点
    private long gotoSleepPoint = 0;
    //浅睡时间
    private long lightSleepTime = 0;
    //起夜时间
    private long wakeupTime = 0;
    //日期时间戳（凌晨时间戳）
    private long dateTimeStamp;


    /**
     * Created by both constructors, so it is never null; getmListDetail hands out this same list,
     * so callers' edits change the record.
     */
    private ArrayList<MTSleepDetailData> detailList;

    /**
     * Detail status codes 1–5; getSleepDatasFromDB also uses 0 for a placeholder segment, which
     * matches none of them.
     */
    public static final int MTSleepStateGotoSleep = 1;// 入睡
    public static final int MTSleepStateLightSleep = 2; //浅睡
    public static final int MTSleepStateDeepSleep = 3; //深睡
    public static final int MTSleepStateWakeup = 4; //起夜
    public static final int MTSleepStateGetUp = 5; //起床

    /**
     * Orders details by ascending start time, comparing rather than subtracting so large long
     * values cannot overflow. Equal starts compare as 0, and Collections.sort is stable, so such
     * details keep their insertion order.
     */
    public static Comparator<MTSleepDetailData> comparator = new Comparator<MTSleepDetailData>() {
        @Override
        public int compare(MTSleepDetailData o1, MTSleepDetailData o2) {
            return compareStartTimes(o1, o2);
        }

        public int compareStartTimes(MTSleepDetailData obj1, MTSleepDetailData obj2) {
            return obj1.getmStatusStartTime() > obj2.getmStatusStartTime() ? 1
                    : obj1.getmStatusStartTime() == obj2.getmStatusStartTime() ? 0 : -1;
        }
    };


    /**
     * 手环睡眠状态详细数据
     */
    public static class MTSleepDetailData {
        //状态开始时间
        private long startTime = 0;
        //状态结束时间
        private long endTime = 0;


        private int status = 0;

        /**
         * Each detail creates its own formatter in the default time zone; only toString uses it.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        /**
         * Leaves status and both times at 0.
         */
        MTSleepDetailData() {
        }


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

        /**
         * Point states (go to sleep, get up) print only their start; span states print start ~
         * end. Any other status, such as the placeholder 0, prints empty state and time text.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            String state = "";
            String time = "";
            switch (this.status) {
                case MTSleepStateGotoSleep: {
                    state = "入睡";
                    time = timeFormat.format(new Date(this.startTime));
                    break;
                }
                case MTSleepStateDeepSleep: {
                    state = "深睡";
                    time = timeFormat.format(new Date(this.startTime)) + " ~ " + timeFormat.format(new Date(this.endTime));
                    break;
                }
                case MTSleepStateLightSleep: {
                    state = "浅睡";
                    time = timeFormat.format(new Date(this.startTime)) + " ~ " + timeFormat.format(new Date(this.endTime));
                    break;
                }
                case MTSleepStateWakeup: {
                    state = "起夜";
                    time = timeFormat.format(new Date(this.startTime)) + " ~ " + timeFormat.format(new Date(this.endTime));
                    break;
                }
                case MTSleepStateGetUp: {
                    state = "起床";
                    time = timeFormat.format(new Date(this.startTime));
                    break;
                }
            }

            sb.append("[状态]:" + state + "--->" + time + "\n");
            return sb.toString();
        }
    }


    /**
     * Day-only record with zero totals and no details, used for server days that have no log.
     */
    public MT_BSSleepData(long date_time_stamp) {
        this.dateTimeStamp = date_time_stamp;
        detailList = new ArrayList<>();
    }

    /**
     * The day stamp comes from the get-up point, so a night that starts before midnight is filed
     * under the day the sleeper rose.
     */
    public MT_BSSleepData(long mDeepSleepTime, long mGetUpPoint, long mGotoSleepPoint, long mLightSleepTime, long mWakeupTime) {
        this.deepSleepTime = mDeepSleepTime;
        this.getUpPoint = mGetUpPoint;
        this.gotoSleepPoint = mGotoSleepPoint;
        this.lightSleepTime = mLightSleepTime;
        this.wakeupTime = mWakeupTime;
        this.dateTimeStamp = DataUtil.getDateStartTimeStamp(mGetUpPoint);
        detailList = new ArrayList<>();
    }

    public long getDate_time_stamp() {
        return dateTimeStamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.dateTimeStamp = date_time_stamp;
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

    /**
     * Appends without re-sorting; only makeMTSleepFromBSSleep sorts after adding.
     */
    public void addSleepDetail(MTSleepDetailData data) {
        detailList.add(data);
    }

    public ArrayList<MTSleepDetailData> getmListDetail() {
        return detailList;
    }

    /**
     * 从手环取得的睡眠数据转换成本地数据对象
     */
    public static MT_BSSleepData makeMTSleepFromBSSleep(BSSleepAlgoData gdSleep) {
        // Returns null only for null input; when the point list is null or empty, the record still
        // carries the totals but has no details and is neither sorted nor logged.
        MT_BSSleepData mt_bsSleepData = null;

        if (gdSleep != null) {
            mt_bsSleepData = new MT_BSSleepData(gdSleep.getDeepSleepTime(), gdSleep.getGetUpPoint(), gdSleep.getGotoSleepPoint(),
                    gdSleep.getLightSleepTime(), gdSleep.getWakeupTime());

            List<BSSleepAlgoOriData> dataList = gdSleep.getListSleepData();

            if (dataList != null && !dataList.isEmpty()) {
                // Last state handled, starting at 0 for none. Repeated points of the same sleep
                // state are skipped, which merges runs of identical samples into one segment.
                int state = 0;
                int len = dataList.size();

                // Example trace: go to sleep at t0, light at t1, deep at t2, light at t3, get up
                // at t4 gives light t0–t2, deep t2–t3 and light t3–t4. Each new state closes the
                // previous segment at its own time, and the go-to-sleep point is absorbed into the
                // first segment. Null points, and statuses matching no case, are ignored.
                for (int i = 0; i < len; i++) {
                    BSSleepAlgoOriData data = dataList.get(i);
                    if (data != null) {
                        switch (data.getStatus()) {
                            //入睡
                            case BSSleepStateGotoSleep: {
                                // A zero-length marker that the next sleep state replaces, taking
                                // over its start time.
                                MTSleepDetailData detail = new MTSleepDetailData(MTSleepStateGotoSleep, data.getTime(), data.getTime());
                                mt_bsSleepData.addSleepDetail(detail);
                                state = MTSleepStateGotoSleep;
                                break;
                            }
                            //浅睡
                            case BSSleepStateLightSleep: {
                                if (state != MTSleepStateLightSleep) {
                                    // Clamped so an empty list gives index 0 rather than -1; the
                                    // get calls below run only when the list is non-empty, since
                                    // the go-to-sleep branch always follows an added marker.
                                    int index = Math.max(0, mt_bsSleepData.detailList.size() - 1);
                                    MTSleepDetailData detail = null;
                                    if (state == MTSleepStateGotoSleep) {//如果是入睡状态，就修正入睡时间点
                                        // The new segment keeps the go-to-sleep start, so the
                                        // first segment begins when sleep began; its end is
                                        // provisional and is moved later by the next state or
                                        // get-up.
                                        detail = new MTSleepDetailData(MTSleepStateLightSleep, mt_bsSleepData.detailList.get(index).startTime, data.getTime());
                                        mt_bsSleepData.detailList.remove(index);
                                    } else {
                                        detail = new MTSleepDetailData(MTSleepStateLightSleep, data.getTime(), data.getTime());
                                        if (!mt_bsSleepData.detailList.isEmpty()) {
                                            // Closes the previous segment at this point's time so
                                            // consecutive segments meet without a gap.
                                            mt_bsSleepData.detailList.get(index).endTime = data.getTime();
                                        }
                                    }
                                    mt_bsSleepData.addSleepDetail(detail);

                                    state = MTSleepStateLightSleep;
                                }
                                break;
                            }
                            //深睡
                            case BSSleepStateDeepSleep: {
                                // Same merge rules as the light-sleep branch, producing a
                                // deep-sleep segment.
                                if (state != MTSleepStateDeepSleep) {
                                    int index = Math.max(0, mt_bsSleepData.detailList.size() - 1);
                                    MTSleepDetailData detail = null;
                                    if (state == MTSleepStateGotoSleep) {//如果是入睡状态，就修正入睡时间点
                                        detail = new MTSleepDetailData(MTSleepStateDeepSleep, mt_bsSleepData.detailList.get(index).startTime, data.getTime());
                                        mt_bsSleepData.detailList.remove(index);
                                    } else {
                                        detail = new MTSleepDetailData(MTSleepStateDeepSleep, data.getTime(), data.getTime());
                                        if (!mt_bsSleepData.detailList.isEmpty()) {
                                            mt_bsSleepData.detailList.get(index).endTime = data.getTime();
                                        }
                                    }
                                    mt_bsSleepData.addSleepDetail(detail);
                                    state = MTSleepStateDeepSleep;
                                }
                                break;
                            }
                            //起夜
                            case BSSleepStateWakeup: {
                                // Same merge rules again; a wake-up becomes its own segment
                                // between sleep segments.
                                if (state != MTSleepStateWakeup) {
                                    int index = Math.max(0, mt_bsSleepData.detailList.size() - 1);
                                    MTSleepDetailData detail = null;
                                    if (state == MTSleepStateGotoSleep) {//如果是入睡状态，就修正入睡时间点
                                        detail = new MTSleepDetailData(MTSleepStateWakeup, mt_bsSleepData.detailList.get(index).startTime, data.getTime());
                                        mt_bsSleepData.detailList.remove(index);
                                    } else {
                                        detail = new MTSleepDetailData(MTSleepStateWakeup, data.getTime(), data.getTime());
                                        if (!mt_bsSleepData.detailList.isEmpty()) {
                                            mt_bsSleepData.detailList.get(index).endTime = data.getTime();
                                        }
                                    }
                                    mt_bsSleepData.addSleepDetail(detail);
                                    state = MTSleepStateWakeup;
                                }
                                break;
                            }
                            //起床
                            case BSSleepStateGetUp: {
                                // Adds no segment; it only ends the last one here. Because the
                                // state becomes get-up, a later sleep point starts a fresh segment
                                // through the else branches. Get-up right after go to sleep turns
                                // the marker into a span.
                                int index = Math.max(0, mt_bsSleepData.detailList.size() - 1);
                                if (!mt_bsSleepData.detailList.isEmpty()) {
                                    mt_bsSleepData.detailList.get(index).endTime = data.getTime();
                                }
                                state = MTSleepStateGetUp;
                                break;
                            }
                        }
                    }

                }

                //排序
                mt_bsSleepData.sortDetails();

                LogTool.LogE("从手环获取的数据睡眠数据--->", mt_bsSleepData.toString());
            }
        }
        return mt_bsSleepData;
    }


    /**
     * Needed because the band factory can end with details out of start-time order; server and
     * database records are not re-sorted.
     */
    private void sortDetails() {
        Collections.sort(detailList, comparator);
    }


    /**
     * 转换成本地数据对象
     */
    public static List<MT_BSSleepData> makeMT_BSSleepDatasFormServer(MTSleepData mtSleepData) {

        // Returns null when the response, its data or its day list is null or empty; otherwise one
        // record per server day, in server order.
        List<MT_BSSleepData> retList = null;

        if (mtSleepData != null && mtSleepData.getData() != null) {
            List<MTSleepData.Data.Sleep> list = mtSleepData.getData().getSleep_list();
            if (list != null && !list.isEmpty()) {

                retList = new ArrayList<>();
                for (MTSleepData.Data.Sleep sleep_data : list) {
                    List<MTSleepData.Data.Sleep.SleepLog> sleepLists = sleep_data.getSleep_log();

                    if (sleepLists != null && !sleepLists.isEmpty()) {
                        // Days with logs must also carry sleep_total; every total and time below
                        // is read from it and scaled from seconds to milliseconds.
                        MTSleepData.Data.Sleep.SleepTotal sleepTotal = sleep_data.getSleep_total();
                        //深睡时长
                        long deepSleepTime = sleepTotal.getSleep_deep() * 1000L;
                        //浅睡时长
                        long lightSleepTime = sleepTotal.getSleep_basic() * 1000L;
                        //起夜时长（醒来时间）
                        long wakeSleepTime = sleepTotal.getSleep_wake() * 1000L;
                        //入睡时间
                        long goto_time = sleepTotal.getBegin_time() * 1000L;
                        //起床时间
                        long getup_time = sleepTotal.getEnd_time() * 1000L;

                        // The argument order is deep, get-up, go-to-sleep, light, wake-up, which
                        // differs from the order of the locals above; the day stamp then follows
                        // getup_time.
                        MT_BSSleepData mt_bsSleepData = new MT_BSSleepData(deepSleepTime, getup_time, goto_time, lightSleepTime, wakeSleepTime);
                        for (MTSleepData.Data.Sleep.SleepLog item : sleepLists) {
                            long start_time = item.getBegin_time() * 1000L;
                            long end_time = item.getEnd_time() * 1000L;

                            // Segments are added in server order and are not sorted afterwards.
                            MTSleepDetailData recordData = new MTSleepDetailData(convertServerSleepType(item.getType()), start_time, end_time);
                            mt_bsSleepData.addSleepDetail(recordData);
                        }
                        retList.add(mt_bsSleepData);
                    } else {
                        // A day without logs keeps only its day stamp, taken from the server start
                        // time in seconds scaled to milliseconds.
                        long date_time_stamp = DataUtil.getDateStartTimeStamp(sleep_data.getStart_time() * 1000L);
                        MT_BSSleepData mt_bsSleepData = new MT_BSSleepData(date_time_stamp);
                        retList.add(mt_bsSleepData);
                    }
                }
                LogTool.LogE_DEBUG("MT_BSSleepData", "从服务器获取的睡眠数据--->\n" + retList.toString());

            }
        }

        return retList;
    }

    //检测时间是否需要从服务器请求数据
    public static boolean isNeedGetSleepDataFromServer(long time, int countDays) {
        boolean retFlag = false;
        BandDataManager manager = BandDataManager.getManager();
        for (int i = 0; i < countDays; i++) {
            long dealDateTime = time - 86400000L * (countDays - 1 - i);
            MT_BSSleepData sleepData = manager.sqlGetSleepDataByTime(dealDateTime);
            if (sleepData == null) {
                retFlag = true;
                break;
            }
        }
        return retFlag;
    }

    //取得数据库中的睡眠数据
    public static List<MT_BSSleepData> getSleepDatasFromDB(long time, int countDays) {
        // Always returns countDays entries, oldest first, using the same day window; 0 or less
        // gives an empty list.
        List<MT_BSSleepData> retList = new ArrayList<>();
        BandDataManager manager = BandDataManager.getManager();

        for (int i = 0; i < countDays; i++) {
            long dealDateTime = time - 86400000L * (countDays - 1 - i);
            MT_BSSleepData sleepData = manager.sqlGetSleepDataByTime(dealDateTime);
            if (sleepData == null) {
                long start_time = DataUtil.getDateStartTimeStamp(dealDateTime);
                long end_time = DataUtil.getDateEndTimeStamp(dealDateTime);

                // Placeholder: goes to sleep at the day's start, gets up at its end, all totals
                // zero, so the day stamp is derived from the day's end.
                sleepData = new MT_BSSleepData(0L, end_time, start_time, 0L, 0L);
                // Status 0 matches no state constant, so the segment spanning the whole day is
                // neither drawn nor printed as any sleep state.
                MT_BSSleepData.MTSleepDetailData detailData = new MT_BSSleepData.MTSleepDetailData(0, start_time, end_time);
                sleepData.addSleepDetail(detailData);
            }
            retList.add(sleepData);
        }

        return retList;
    }

    /**
     * Server type 1 becomes deep sleep and 2 becomes wake-up; every other value, 0 included,
     * becomes light sleep.
     */
    private static int convertServerSleepType(byte type) {
        int retType = MTSleepStateLightSleep;
        switch (type) {
            case 1:
                retType = MTSleepStateDeepSleep;
                break;
            case 2:
                retType = MTSleepStateWakeup;
                break;
        }
        return retType;
    }

    //本地数据转服务器数据
    public static int formatLocalrType2ServerType(int type) {
        // Inverse of convertServerSleepType: deep gives 1, wake-up gives 2, and every other state
        // gives 0. Light sleep survives the round trip, but go-to-sleep and get-up come back as
        // light sleep.
        int retType = 0;
        switch (type) {
            case MTSleepStateDeepSleep:
                retType = 1;
                break;
            case MTSleepStateWakeup:
                retType = 2;
                break;
        }
        return retType;
    }

    @Override
    public String toString() {

        // New formatters on each call, in the default time zone.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        SimpleDateFormat mSimpleFormat = new SimpleDateFormat("HH:mm:ss");

        MT_BSSleepData mtData = this;
        StringBuffer sb = new StringBuffer();
        sb.append("[入睡时间]:" + mFormat.format(new Date(mtData.gotoSleepPoint)) + "\n");
        sb.append("[起床时间]:" + mFormat.format(new Date(mtData.getUpPoint)) + "\n");

        // Durations are printed in seconds and in whole minutes by integer division: 5,430,000 ms
        // prints as 5430秒 and 90分钟, dropping the half minute.
        sb.append("[浅睡时长]:" + (mtData.lightSleepTime / 1000) + "秒\t" + ((mtData.lightSleepTime / 1000 / 60)) + "分钟\n");
        sb.append("[深睡时长]:" + (mtData.deepSleepTime / 1000) + "秒\t" + ((mtData.deepSleepTime / 1000 / 60)) + "分钟\n");
        sb.append("[起夜时长]:" + (mtData.wakeupTime / 1000) + "秒\t" + ((mtData.wakeupTime / 1000 / 60)) + "分钟\n");


        for (MTSleepDetailData data : mtData.detailList) {

            String state = "";
            String time = "";
            switch (data.status) {
                case MTSleepStateGotoSleep: {
                    state = "入睡";
                    time = mSimpleFormat.format(new Date(data.getmStatusStartTime()));
                    break;
                }
                case MTSleepStateDeepSleep: {
                    state = "深睡";
                    time = mSimpleFormat.format(new Date(data.getmStatusStartTime())) + " ~ " + mSimpleFormat.format(new Date(data.getmStatusEndTime()));
                    break;
                }
                case MTSleepStateLightSleep: {
                    state = "浅睡";
                    time = mSimpleFormat.format(new Date(data.getmStatusStartTime())) + " ~ " + mSimpleFormat.format(new Date(data.getmStatusEndTime()));
                    break;
                }
                case MTSleepStateWakeup: {
                    state = "起夜";
                    time = mSimpleFormat.format(new Date(data.getmStatusStartTime())) + " ~ " + mSimpleFormat.format(new Date(data.getmStatusEndTime()));
                    break;
                }
                case MTSleepStateGetUp: {
                    state = "起床";
                    time = mSimpleFormat.format(new Date(data.getmStatusStartTime()));
                    break;
                }
            }

            sb.append("[状态]:" + state + "--->" + time + "\n");


        }

        return sb.toString();
    }
}
