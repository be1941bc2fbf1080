/*
 * Holds one per-day change marker for heart-rate data as a LitePal row, storing just a day stamp
 * and an int status through unchecked setters.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：心率数据变化表
 */
public class Table_Heart_Rate_Changed extends DataSupport {
    private long date_time_stamp;   //天数戳

    private int data_changed_status;    //数据变化状态

    public long getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
    }

    public int getData_changed_status() { return data_changed_status; }

    public void setData_changed_status(int data_changed_status) { this.data_changed_status = data_changed_status; }
}
