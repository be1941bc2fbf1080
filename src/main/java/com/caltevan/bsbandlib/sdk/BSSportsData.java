/*
 * Mutable sports record filled by setters. Each value can be read under two getter names that
 * return the same field, and toString lists the raw fields on one line.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条运动记录. Each value is set once and can be read under the older names too
 * (getmTime, getmHeat, getmDistance, getmSteps): getmTime is getTimestamp, getmHeat is
 * getkCalorie, getmDistance is getDistance_m and getmSteps is getQuantity, the step count.
 */
public class BSSportsData {

    public enum BSSportsType {
        SPORTS_TYPE_WALK,
        SPORTS_TYPE_RUN
    }

    private BSSportsType sportsType;
    /** 开始时间(毫秒) */
    private long time;
    /** 持续时长(毫秒) */
    private int duration;
    /** 运动量(步数) */
    private int quantityOfMotion;
    /** 卡路里(千卡) */
    private float calorie;
    /** 距离(米) */
    private int distance;

    /**
     * The getter is named getType while the setter is setSportsType; both use the same field.
     */
    public BSSportsType getType() {
        return sportsType;
    }

    public void setSportsType(BSSportsType sportsType) {
        this.sportsType = sportsType;
    }

    public long getTimestamp() {
        return time;
    }

    public long getmTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * duration is an int of milliseconds, so it holds spans only up to Integer.MAX_VALUE ms, about
     * 24.8 days.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getQuantity() {
        return quantityOfMotion;
    }

    public int getmSteps() {
        return quantityOfMotion;
    }

    public void setQuantityOfMotion(int quantityOfMotion) {
        this.quantityOfMotion = quantityOfMotion;
    }

    public float getkCalorie() {
        return calorie;
    }

    public float getmHeat() {
        return calorie;
    }

    /**
     * Calorie is a float, so fractional kilocalories are kept, while distance is in whole metres.
     */
    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public int getDistance_m() {
        return distance;
    }

    public int getmDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Prints the type name and raw units; for example, a 30-minute walk shows
        // [duration]:1800000 because duration is in milliseconds.
        return "[" + format.format(new Date(time)) + "]: " + sportsType
                + " [duration]:" + duration
                + " [quantity]:" + quantityOfMotion
                + " [calorie]:" + calorie
                + " [distance]:" + distance;
    }
}
