/*
 * Persists one span of a single sleep state for a day through LitePal: each row carries a start
 * timestamp, an end timestamp, an int state code and the day stamp. The setters store values
 * unchecked, so an end earlier than its start is not rejected here.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：睡眠明细数据表
 */
public class Table_Sleep_Detail extends DataSupport {
    private long date_time_stamp;   //天数戳

    private int data_changed_status;    //数据变化状态

    private long sleep_status_start_time; //睡眠状态开始时间戳

    private long sleep_status_end_time; //睡眠状态结束时间戳

    /**
     * Held as a raw int code; this class attaches no meaning or range to it.
     */
    private int sleep_status;   //睡眠状态

    public long getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
    }

    public int getData_changed_status() {
        return data_changed_status;
    }

    public void setData_changed_status(int data_changed_status) {
        this.data_changed_status = data_changed_status;
    }

    public long getSleep_status_start_time() {
        return sleep_status_start_time;
    }

    public void setSleep_status_start_time(long sleep_status_start_time) {
        this.sleep_status_start_time = sleep_status_start_time;
    }

    public long getSleep_status_end_time() {
        return sleep_status_end_time;
    }

    public void setSleep_status_end_time(long sleep_status_end_time) {
        this.sleep_status_end_time = sleep_status_end_time;
    }

    public int getSleep_status() {
        return sleep_status;
    }

    public void setSleep_status(int sleep_status) {
        this.sleep_status = sleep_status;
    }
}
