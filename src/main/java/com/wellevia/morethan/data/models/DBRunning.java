package com.wellevia.morethan.data.models;

import com.wellevia.morethan.utils.DataUtil;

/**
 * 释义：跑步记录表
 * SQL：
 *  CREATE TABLE if not exists Table_Running_Record(
 *      start_time BIGINT NOT NULL,
 *      end_time BIGINT NOT NULL,
 *      avg_speed INTEGER NOT NULL,
 *      max_speed INTEGER NOT NULL,
 *      min_speed INTEGER NOT NULL DEFAULT 0,
 *      total_time BIGINT NOT NULL,
 *      distance_m INTEGER NOT NULL,
 *      calorie  REAL NOT NULL,
 *      data_changed_status INTEGER NOT NULL DEFAULT 1,
 *      PRIMARY KEY (start_time,end_time)
 *  )
 */
public class DBRunning {
    public static String TABLE_NAME = "Table_Running_Record";
    public static String COL_START_TIME = "start_time";
    public static String COL_END_TIME = "end_time";
    public static String COL_AVG_SPEED = "avg_speed";
    public static String COL_MAX_SPEED = "max_speed";
    public static String COL_MIN_SPEED = "min_speed";
    public static String COL_TOTAL_TIME = "total_time";
    public static String COL_DISTANCE_M = "distance_m";
    public static String COL_CALORIE = "calorie";
    public static String COL_DATA_CHANGED_STATUS = "data_changed_status";

    /**
     * The key is the pair (start_time, end_time), so two runs may share a start time if their end
     * times differ. min_speed is the only speed column with a default, 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME
            + "("
            + COL_START_TIME + " BIGINT NOT NULL,"
            + COL_END_TIME+" BIGINT NOT NULL,"
            + COL_AVG_SPEED+" INTEGER NOT NULL,"
            + COL_MAX_SPEED+" INTEGER NOT NULL,"
            + COL_MIN_SPEED+" INTEGER NOT NULL DEFAULT 0,"
            + COL_TOTAL_TIME+" BIGINT NOT NULL,"
            + COL_DISTANCE_M+" INTEGER NOT NULL,"
            + COL_CALORIE+" REAL NOT NULL,"
            + COL_DATA_CHANGED_STATUS+" INTEGER NOT NULL DEFAULT 1,"
            + "PRIMARY KEY ("+COL_START_TIME+","+COL_END_TIME+"))";

    /**
     * Speeds are paces in seconds per kilometre, so a larger number is slower. For example, 5000 m
     * at 300 s/km gives a totalTime of 1500 s. Data has no change-status field, so inserts that
     * omit it store the column default 1.
     */
    public static class Data {
        public long startTime;          /// 开始时间(时间戳)
        public long endTime;            /// 结束时间(时间戳)
        public int avgSpeed;             /// 平均速度(秒/公里)
        public int maxSpeed;             /// 最大速度(秒/公里)
        public int minSpeed;             /// 最小速度(秒/公里)
        public long totalTime;            /// 运动总时长(秒)
        public int distanceMeter;              /// 总距离(米)
        public float calorie;               /// 消耗卡路里(KCal)

        @Override
        public String toString() {
            StringBuffer sb=new StringBuffer();
            sb.append("[startTime]:"+DataUtil.getmFormat_24(startTime * 1000L));
            sb.append("\t[endTime]:"+DataUtil.getmFormat_24(endTime * 1000L));
            sb.append("\t[avgSpeed]:"+avgSpeed+" s/km");
            sb.append("\t[maxSpeed]:"+maxSpeed+" s/km");
            sb.append("\t[minSpeed]:"+minSpeed+" s/km");
            sb.append("\t[totalTime]:"+totalTime+" s");
            sb.append("\t[distanceMeter]:"+distanceMeter+" m");
            sb.append("\t[calorie]:"+calorie+" kCal");
            return sb.toString();
        }


    }
}
