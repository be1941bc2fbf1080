/*
 * Defines the SQL schema for a per-day sport detail table, and a plain holder for one row of it.
 * CREATE_TABLE is assembled from the column-name constants, so changing a constant changes the
 * generated column too. The date column references the date table's date column. Date, time and
 * sport type together form the primary key, so only one row can exist per date, time and type.
 * Data mirrors the columns and has no read or write code of its own.
 */
package com.wellevia.morethan.data.models;

public class DBSportDetail {

    /**
     * 日期、时间和类型作为复合主键存在。
     */

    public static String TABLE_NAME = "Table_Sport_Detail";

    public static String COL_DATE_STR = "date_string";

    public static String COL_TIME_STR = "time_string";

    public static String COL_SPORT_TYPE = "sport_type";

    public static String COL_SPORT_STEP = "sport_step";

    public static String COL_SPORT_DISTANCE = "sport_distance";

    public static String COL_SPORT_CALORIE = "sport_calorie";

    /**
     * 取值为DBUtils.DATA_CHANGED_STATUS_XXX。
     */
    public static String COL_DATA_CHANGED_STATUS = "data_changed_status";

    /**
     * The status column defaults to 1, the same value as DBUtils.DATA_CHANGED_STATUS_NEW, so an
     * insert that omits it marks the row as new. Step defaults to 0 and distance and calorie to
     * 0.0. "if not exists" lets the statement run again on an existing database without error.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "("
            + COL_DATE_STR + " " +  "VARCHAR(16)" + " NOT NULL REFERENCES " + DBDate.TABLE_NAME + "(" + DBDate.COL_DATE_STR + ")" + ","
            + COL_DATA_CHANGED_STATUS + " INTEGER NOT NULL DEFAULT 1,"
            + COL_TIME_STR + " " +  "VARCHAR(16)" + " NOT NULL" + ","
            + COL_SPORT_TYPE + " " + "INTEGER NOT NULL" + ","
            + COL_SPORT_STEP + " INTEGER NOT NULL DEFAULT 0,"
            + COL_SPORT_DISTANCE + " " +  "REAL NOT NULL DEFAULT 0.0" + ","
            + COL_SPORT_CALORIE + " " +  "REAL NOT NULL DEFAULT 0.0" + ","
            + "PRIMARY KEY" + " (" + COL_DATE_STR + "," + COL_TIME_STR
            + "," + COL_SPORT_TYPE + ")" + ")";

    public static class Data {

        public String date;
        public String time;
        public int type;

        public int step;
        /**
         * distance and calorie are floats to match the REAL columns; step and type match the
         * INTEGER columns.
         */
        public float distance;
        public float calorie;

        @Override
        public String toString() {
            // Produces one tab-separated line of labelled fields, for example
            // "[date]:d\t[time]:t\t[type]:1\t[step]:0...".
            StringBuffer sb = new StringBuffer();
            sb.append("[date]:" + date);
            sb.append("\t[time]:" + time);
            sb.append("\t[type]:" + type);

            sb.append("\t[step]:" + step);
            sb.append("\t[distance]:" + distance);
            sb.append("\t[calorie]:" + calorie);
            return sb.toString();
        }
    }
}
