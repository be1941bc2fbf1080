/*
 * Persists one heart-rate sample through LitePal, where extending DataSupport turns the private
 * fields into columns; a day stamp and a moment stamp sit beside the value, so rows can be matched
 * to a day or ordered in time.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：心率统计表
 */
public class Table_Heart_Rate extends DataSupport {
    private long date_time_stamp;   //天数戳

    private long time_stamp;   //时间戳

    /**
     * Kept as a raw int; zero or negative values pass through the setter unchanged.
     */
    private int heart_rate;     //心率值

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

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    public int getData_changed_status() {
        return data_changed_status;
    }

    public void setData_changed_status(int data_changed_status) {
        this.data_changed_status = data_changed_status;
    }
}
