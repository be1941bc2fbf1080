package com.wellevia.morethan.data.models;

import java.util.LinkedList;
import java.util.List;

/**
 * 释义：日常统计表
 * SQL：
 *  CREATE TABLE if not exists Table_Sport(
 *      date_string VARCHAR(16) NOT NULL REFERENCES Table_Date(date_string),
 *      sport_type  INTEGER NOT NULL,
 *      sport_step INTEGER NOT NULL DEFAULT 0,
 *      sport_distance REAL NOT NULL DEFAULT 0.0,
 *      sport_calorie REAL NOT NULL DEFAULT 0.0,
 *      PRIMARY KEY (date_string,sport_type)
 *  )
 */
public class DBSport {
    public static String TABLE_NAME = "Table_Sport";
    public static String COL_DATE_STR = "date_string";
    public static String COL_SPORT_TYPE = "sport_type";
    public static String COL_SPORT_STEP = "sport_step";
    public static String COL_SPORT_DISTANCE = "sport_distance";
    public static String COL_SPORT_CALORIE = "sport_calorie";

    /**
     * The key (date_string, sport_type) allows one row per sport type per date. Unlike the other
     * day tables, this one has no data_changed_status column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
        + TABLE_NAME
        + "("
        +COL_DATE_STR+" VARCHAR(16) NOT NULL REFERENCES "+DBDate.TABLE_NAME+"("+DBDate.COL_DATE_STR+"),"
        +COL_SPORT_TYPE+" INTEGER NOT NULL,"
        +COL_SPORT_STEP+" INTEGER NOT NULL DEFAULT 0,"
        +COL_SPORT_DISTANCE+" REAL NOT NULL DEFAULT 0.0,"
        +COL_SPORT_CALORIE+" REAL NOT NULL DEFAULT 0.0,"
        +"PRIMARY KEY ("+COL_DATE_STR+","+COL_SPORT_TYPE+")"
        +")";

    /**
     * Starts as an empty list, never null, so it can be appended to at once.
     */
    public List<Data> mData=new LinkedList<>();
    public static class Data {
        public String dateString="";
        public int sportType=0;
        public int sportStep=0;
        public float distance=0.0F;
        public float calorie=0.0F;

    }
}
