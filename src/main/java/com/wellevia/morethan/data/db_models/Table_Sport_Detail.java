/*
 * LitePal model of one sport segment synced from the band. It holds the segment's start stamp, its
 * day, type, steps, distance, calories, duration in milliseconds, and a change status. Segments of
 * the same day and type add up to the matching Table_Sport row.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：运动详情表（手环同步上来的每一段运动）
 */
public class Table_Sport_Detail extends DataSupport {
    /**
     * A detail is identified by its time_stamp; date_time_stamp ties it to its day.
     */
    private long date_time_stamp;   //天数戳

    /**
     * Identifies the segment. A later sync carrying the same stamp refers to the same detail.
     */
    private long time_stamp;   //时间戳

    private int type;   //运动类型

    private int quantity;   //运动量（步数）

    private int distance;   //距离

    private float calorie;  //卡路里

    /**
     * Milliseconds, the same unit as Table_Sport's duration, so details can be summed into it
     * directly.
     */
    private int duration;   //运动时长（毫秒）

    /**
     * Unlike Table_Sport, this table has a change status, so detail rows can be picked out by it.
     */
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getData_changed_status() {
        return data_changed_status;
    }

    public void setData_changed_status(int data_changed_status) {
        this.data_changed_status = data_changed_status;
    }
}
