package com.wellevia.morethan.data.models;

/**
 * 释义：日常当前统计表
 * SQL：
 *  CREATE TABLE if not exists Table_Sport_Current(
 *      date_string VARCHAR(16) PRIMARY KEY REFERENCES Table_Date(date_string),
 *      data_changed_status INTEGER NOT NULL DEFAULT 1,
 *      sport_cur_step INTEGER NOT NULL DEFAULT 0,
 *      sport_cur_distance REAL NOT NULL DEFAULT 0.0,
 *      sport_cur_calorie REAL NOT NULL DEFAULT 0.0
 *  )
 */
public class DBSportCurrent {
    public static String TABLE_NAME = "Table_Sport_Current";
    public static String COL_DATE_STR = "date_string";
    public static String COL_SPORT_STEP = "sport_cur_step";
    public static String COL_SPORT_DISTANCE = "sport_cur_distance";
    public static String COL_SPORT_CALORIE = "sport_cur_calorie";
    public static String COL_DATA_CHANGED_STATUS = "data_changed_status";
    /**
     * date_string is the sole key, so each date keeps only one current total. The change status
     * defaults to 1, and Data has no field for it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME
            + "("
            + COL_DATE_STR + " VARCHAR(16) PRIMARY KEY REFERENCES "+DBDate.TABLE_NAME+"("+DBDate.COL_DATE_STR+"),"
            + COL_DATA_CHANGED_STATUS+" INTEGER NOT NULL DEFAULT 1,"
            + COL_SPORT_STEP+" INTEGER NOT NULL DEFAULT 0,"
            + COL_SPORT_DISTANCE+" REAL NOT NULL DEFAULT 0.0,"
            + COL_SPORT_CALORIE+" REAL NOT NULL DEFAULT 0.0"
            +")";

    public static class Data {
        public String dateString="";
        public int sportStep=0;
        public float distance=0.0F;
        public float calorie=0.0F;

        /**
         * Prints the raw values without units, since neither table nor class states one for
         * distance or calorie.
         */
        @Override
        public String toString() {
            StringBuffer sb=new StringBuffer();
            sb.append("[date]:"+dateString);
            sb.append("\t[step]:"+sportStep);
            sb.append("\t[distance]:"+distance);
            sb.append("\t[calorie]:"+calorie);

            return sb.toString();
        }
    }
}
