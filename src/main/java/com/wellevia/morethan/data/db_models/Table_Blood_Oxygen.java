/*
 * Persists one blood-oxygen reading through LitePal: extending DataSupport makes these private
 * fields table columns, and other code reads and writes them only through the plain getters and
 * setters.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：血氧统计表
 */
public class Table_Blood_Oxygen extends DataSupport {
    private long date_time_stamp;   //天数戳

    private long time_stamp;   //时间戳

    /**
     * Stored as an int exactly as set; nothing here checks the range or rejects zero or negative
     * values.
     */
    private int bloodOxygen;     //血氧值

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

    public int getBloodOxygen() { return bloodOxygen; }

    public void setBloodOxygen(int bloodOxygen) { this.bloodOxygen = bloodOxygen; }

    public int getData_changed_status() {
        return data_changed_status;
    }

    public void setData_changed_status(int data_changed_status) {
        this.data_changed_status = data_changed_status;
    }
}
