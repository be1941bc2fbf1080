package com.wellevia.morethan.data.models;

/**
 * 释义：数据刷新日期列表
 * SQL：
 *  CREATE TABLE if not exists Table_Date(
 *      date_string VARCHAR(16) PRIMARY KEY,
 *      sport_data_status INTEGER NOT NULL DEFAULT 1,
 *      sleep_data_status INTEGER NOT NULL DEFAULT 1
 *  )
 */
public class DBDate {
    public static String TABLE_NAME = "Table_Date";
    public static String COL_DATE_STR = "date_string";
    public static String COL_SPORT_DATA_STATUS = "sport_data_status";
    public static String COL_SLEEP_DATA_STATUS = "sleep_data_status";

    /**
     * date_string is the key that the sleep and sport tables reference. Both statuses become 1
     * when a row is inserted with only its date.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME
            + "("
            + COL_DATE_STR + " VARCHAR(16) PRIMARY KEY,"
            + COL_SPORT_DATA_STATUS+" INTEGER NOT NULL DEFAULT 1,"
            + COL_SLEEP_DATA_STATUS+" INTEGER NOT NULL DEFAULT 1"
            +")";
}
