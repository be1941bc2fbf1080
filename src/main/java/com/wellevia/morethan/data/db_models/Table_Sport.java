/*
 * LitePal model of daily sport totals, one row per day and sport type. It holds the running sums
 * of steps, distance, calories and duration for that day.
 */
package com.wellevia.morethan.data.db_models;

import org.litepal.crud.DataSupport;

/**
 * 释义：运动统计表（每天每种运动类型一行，数值为当天累计）
 */
public class Table_Sport extends DataSupport {
    /**
     * One row per (date_time_stamp, type); the totals grow as details are added. The table has no
     * data_changed_status, so it is never uploaded on its own and is emptied without a condition.
     */
    private long date_time_stamp;   //天数戳

    private int type;   //运动类型

    private int quantity;   //运动量（步数）

    private int distance;   //距离

    /**
     * Calories are a float while the other totals are ints, so fractional calories add up without
     * truncation.
     */
    private float calorie;  //卡路里

    /**
     * An int of milliseconds reaches 2^31−1 ≈ 596 hours, about 24.8 days, so a single day's total
     * fits.
     */
    private int duration;   //运动时长（毫秒）

    public long getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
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
}
