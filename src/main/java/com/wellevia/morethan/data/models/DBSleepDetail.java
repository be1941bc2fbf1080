package com.wellevia.morethan.data.models;

import com.wellevia.morethan.utils.DataUtil;

/**
 * 释义：睡觉详情记录表
 * SQL：
 *  CREATE TABLE if not exists Table_Sleep_Detail(
 *      date_string VARCHAR(16) NOT NULL REFERENCES Table_Date(date_string),
 *      data_changed_status INTEGER NOT NULL DEFAULT 1,
 *      sleep_status_start_time BIGINT NOT NULL DEFAULT 0,
 *      sleep_status_end_time BIGINT NOT NULL DEFAULT 0,
 *      sleep_status INTEGER NOT NULL DEFAULT 0,
 *      PRIMARY KEY (date_string,sleep_status_start_time)
 *  )
 */
public class DBSleepDetail {
    public static String TABLE_NAME = "Table_Sleep_Detail";
    public static String COL_DATE_STR = "date_string";
    public static String COL_STATUS_START = "sleep_status_start_time";
    public static String COL_STATUS_END = "sleep_status_end_time";
    public static String COL_STATUS = "sleep_status";
    public static String COL_DATA_CHANGED_STATUS= "data_changed_status";
    /**
     * The key (date_string, sleep_status_start_time) allows only one interval per start time on a
     * given date, so inserting the same start again conflicts.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
        +TABLE_NAME
        +"("
        +COL_DATE_STR+" VARCHAR(16) NOT NULL REFERENCES "+DBDate.TABLE_NAME+"("+DBDate.COL_DATE_STR+"),"
        +COL_DATA_CHANGED_STATUS+" INTEGER NOT NULL DEFAULT 1,"
        +COL_STATUS_START+" BIGINT NOT NULL DEFAULT 0,"
        +COL_STATUS_END+" BIGINT NOT NULL DEFAULT 0,"
        +COL_STATUS+" INTEGER NOT NULL DEFAULT 0,"
        +"PRIMARY KEY ("+COL_DATE_STR+","+COL_STATUS_START+")"
        +")";

    /**
     * sleepStatus is stored as its raw integer code. The start and end values are time stamps for
     * one interval.
     */
    public static class Data {
        public String date;                  	    /// 睡眠数据 匹配日期
        public long sleepStatusStart;              	/// 睡眠数据 当前状态 起始时间
        public long sleepStatusEnd;              	/// 睡眠数据 当前状态 终止时间
        public int sleepStatus;                  	/// 睡眠数据 当前状态

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[date]:"+this.date);
            sb.append("\t[sleepStatusStart]:"+DataUtil.getmFormat_24(sleepStatusStart));
            sb.append("\t[sleepStatusEnd]:"+DataUtil.getmFormat_24(sleepStatusEnd));
            sb.append("\t[sleepStatus]:"+sleepStatus);

            return sb.toString();
        }


    } //Class_End:Data
}
