package com.wellevia.morethan.data.models;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ViewUtil;

/**
 * 释义：睡眠记录表
 * SQL：
 *  CREATE TABLE if not exists Table_Sleep(
 *      date_string VARCHAR(16) PRIMARY KEY REFERENCES Table_Date(date_string),
 *      data_changed_status INTEGER NOT NULL DEFAULT 1,
 *      sleep_goto_sleep_time BIGINT NOT NULL DEFAULT 0,
 *      sleep_get_up_time BIGINT NOT NULL DEFAULT 0,
 *      sleep_light_sleep_ms BIGINT NOT NULL DEFAULT 0,
 *      sleep_deep_sleep_ms BIGINT NOT NULL DEFAULT 0,
 *      sleep_wakeup_ms BIGINT NOT NULL DEFAULT 0
 *  )
 */
public class DBSleep {
    public static String TABLE_NAME = "Table_Sleep";
    public static String COL_DATE_STR = "date_string";
    public static String COL_GOTO_SLEEP = "sleep_goto_sleep_time";
    public static String COL_GET_UP = "sleep_get_up_time";
    public static String COL_LIGHT_TIME_MS = "sleep_light_sleep_ms";
    public static String COL_DEEP_TIME_MS = "sleep_deep_sleep_ms";
    public static String COL_WAKEUP_TIME_MS = "sleep_wakeup_ms";
    public static String COL_DATA_CHANGED_STATUS = "data_changed_status";
    /**
     * date_string is the sole key, so each date holds at most one sleep summary. SQLite checks the
     * REFERENCES clause only when foreign keys are switched on; otherwise a date missing from
     * Table_Date is accepted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
                + TABLE_NAME
                + "("
                +COL_DATE_STR + " VARCHAR(16) PRIMARY KEY REFERENCES "+DBDate.TABLE_NAME+"("+DBDate.COL_DATE_STR+"),"
                +COL_DATA_CHANGED_STATUS+" INTEGER NOT NULL DEFAULT 1,"
                +COL_GOTO_SLEEP+" BIGINT NOT NULL DEFAULT 0,"
                +COL_GET_UP+" BIGINT NOT NULL DEFAULT 0,"
                +COL_LIGHT_TIME_MS+" BIGINT NOT NULL DEFAULT 0,"
                +COL_DEEP_TIME_MS +" BIGINT NOT NULL DEFAULT 0,"
                +COL_WAKEUP_TIME_MS +" BIGINT NOT NULL DEFAULT 0"
                +")";

    /**
     * Durations are milliseconds and the two points are time stamps. There is no change-status
     * field, so an insert that omits it stores 1.
     */
    public static class Data {
        public String date;                 /// 日期
        public long pointGotoSleep;      /// 睡眠 睡觉时间
        public long pointGetUp;          /// 睡眠 起床时间
        public long timeLightSleep_ms;   /// 睡眠 浅睡多少毫秒
        public long timeDeepSleep_ms;      /// 睡眠 熟睡多少毫秒
        public long timeWakeup_ms;       /// 睡眠 清醒多少毫秒

        @Override
        public String toString() {
            StringBuffer sb=new StringBuffer();
            sb.append("[date]:"+date);
            sb.append("\t[pointGotoSleep]:"+DataUtil.getmFormat_24(pointGotoSleep));
            sb.append("\t[pointGetUp]:"+DataUtil.getmFormat_24(pointGetUp));
            // Integer division drops the remainder, so 1,999 ms prints as 1. The same applies to
            // the two lines below.
            sb.append("\t[timeLightSleep_ms]:"+timeLightSleep_ms/1000+ViewUtil.getString(R.string.秒));
            sb.append("\t[timeDeepSleep_ms]:"+timeDeepSleep_ms/1000+ViewUtil.getString(R.string.秒));
            sb.append("\t[timeWakeup_ms]:"+timeWakeup_ms/1000+ViewUtil.getString(R.string.秒));
            return sb.toString();
        }



    } //Class_End:Data
}
