/*
 * Persists one day's sleep summary through LitePal: a day stamp, the fall-asleep and get-up
 * timestamps, and millisecond totals for light, deep and awake time, each with a plain getter and
 * setter. The setters store values as given, so nothing here enforces that get-up comes after
 * fall-asleep or that the three totals fit inside that span.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：睡眠基本数据表
 */
public class Table_Sleep extends DataSupport {
    private long date_time_stamp;   //天数戳

    private long sleep_goto_sleep_time; //睡觉开始时间戳

    private long sleep_get_up_time; //起床时间戳

    /**
     * Durations are in milliseconds; DBSleep.Data prints its matching fields divided by 1000, so
     * 90000 ms shows as 90 seconds.
     */
    private long sleep_light_sleep_ms; //浅睡多少毫秒

    private long sleep_deep_sleep_ms;  //深睡多少毫秒

    private long sleep_wakeup_ms;  //清醒多少毫秒

    /**
     * Declared long here, unlike the int status in the other tables, so its getter and setter take
     * and return long as well.
     */
    private long data_changed_status;    //数据变化状态

    public long getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
    }

    public long getSleep_goto_sleep_time() {
        return sleep_goto_sleep_time;
    }

    public void setSleep_goto_sleep_time(long sleep_goto_sleep_time) {
        this.sleep_goto_sleep_time = sleep_goto_sleep_time;
    }

    public long getSleep_get_up_time() {
        return sleep_get_up_time;
    }

    public void setSleep_get_up_time(long sleep_get_up_time) {
        this.sleep_get_up_time = sleep_get_up_time;
    }

    public long getSleep_light_sleep_ms() {
        return sleep_light_sleep_ms;
    }

    public void setSleep_light_sleep_ms(long sleep_light_sleep_ms) {
        this.sleep_light_sleep_ms = sleep_light_sleep_ms;
    }

    public long getSleep_deep_sleep_ms() { return sleep_deep_sleep_ms; }

    public void setSleep_deep_sleep_ms(long sleep_deep_sleep_ms) { this.sleep_deep_sleep_ms = sleep_deep_sleep_ms; }

    public long getSleep_wakeup_ms() {
        return sleep_wakeup_ms;
    }

    public void setSleep_wakeup_ms(long sleep_wakeup_ms) {
        this.sleep_wakeup_ms = sleep_wakeup_ms;
    }

    public long getData_changed_status() {
        return data_changed_status;
    }

    public void setData_changed_status(long data_changed_status) {
        this.data_changed_status = data_changed_status;
    }
}
