/*
 * LitePal model for blood pressure readings. Each row is one measurement: its moment, the day it
 * belongs to, the systolic and diastolic values, and a change status. The fields map directly to
 * table columns.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：血压统计表
 */
public class Table_Blood_Pressure extends DataSupport {
    /**
     * Field names are the LitePal column names, so queries use time_stamp, date_time_stamp and
     * data_changed_status as written here.
     */
    private long date_time_stamp;   //天数戳

    /**
     * The exact moment of the reading. date_time_stamp groups readings of the same day.
     */
    private long time_stamp;   //时间戳

    private int systolicPressure;     //收缩压

    private int diastolicPressure;    //舒张压

    private int data_changed_status;    //数据变化状态

    public long getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    /**
     * Both pressures are plain ints; no unit or range is checked here.
     */
    public int getSystolicPressure() { return systolicPressure; }

    public void setSystolicPressure(int systolicPressure) { this.systolicPressure = systolicPressure; }

    public int getDiastolicPressure() { return diastolicPressure; }

    public void setDiastolicPressure(int diastolicPressure) { this.diastolicPressure = diastolicPressure; }

    public int getData_changed_status() {
        return data_changed_status;
    }

    public void setData_changed_status(int data_changed_status) {
        this.data_changed_status = data_changed_status;
    }
}
