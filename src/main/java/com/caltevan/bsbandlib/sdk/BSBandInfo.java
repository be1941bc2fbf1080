/*
 * Plain mutable holder for one band record: the battery level, a sedentary reminder with an hour
 * window, interval and weekdays, and one alarm time with weekdays. It does no validation, so value
 * ranges are the caller's concern. The repeat arrays are stored and returned by reference, so
 * changing an array after set or get also changes this object.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 手环信息: the battery level plus the sit (sedentary) alarm and the first sleep alarm, which
 * the band keeps in one record. Repeat arrays hold one flag per day, index 0 Monday to 6 Sunday.
 */
public class BSBandInfo {
    /**
     * Stored as given; its scale is not checked here.
     */
    private int batteryLevel;

    private boolean sportOpen;
    /**
     * Together with the end hour and interval this describes a window; e.g. start 9, end 18 and
     * interval 60 means a reminder every 60 minutes between 09:00 and 18:00.
     */
    private int sportStartTime;
    private int sportEndTime;
    private int sportInterval;
    /**
     * Meant to hold 7 entries, one per weekday; null until it is set.
     */
    private boolean[] sportRepeat;

    private boolean sleepOpen;
    /**
     * Alarm hour and minute are kept separately, with no range check; e.g. 7 and 30 stand for
     * 7:30.
     */
    private int sleepHour;
    private int sleepMinute;
    /**
     * Same Monday-first layout as sportRepeat; null until it is set.
     */
    private boolean[] sleepRepeat;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isSportOpen() {
        return sportOpen;
    }

    public void setSportOpen(boolean sportOpen) {
        this.sportOpen = sportOpen;
    }

    /** 久坐提醒开始时间(小时, 24小时制) */
    public int getSportStartTime() {
        return sportStartTime;
    }

    public void setSportStartTime(int sportStartTime) {
        this.sportStartTime = sportStartTime;
    }

    /** 久坐提醒结束时间(小时, 24小时制) */
    public int getSportEndTime() {
        return sportEndTime;
    }

    public void setSportEndTime(int sportEndTime) {
        this.sportEndTime = sportEndTime;
    }

    /** 久坐提醒间隔(分钟) */
    public int getSportInterval() {
        return sportInterval;
    }

    public void setSportInterval(int sportInterval) {
        this.sportInterval = sportInterval;
    }

    public boolean[] getSportRepeat() {
        return sportRepeat;
    }

    /**
     * Stores the caller's array itself, so a later change to that array shows up here.
     */
    public void setSportRepeat(boolean[] sportRepeat) {
        this.sportRepeat = sportRepeat;
    }

    public boolean isSleepOpen() {
        return sleepOpen;
    }

    public void setSleepOpen(boolean sleepOpen) {
        this.sleepOpen = sleepOpen;
    }

    public int getSleepHour() {
        return sleepHour;
    }

    public void setSleepHour(int sleepHour) {
        this.sleepHour = sleepHour;
    }

    public int getSleepMinute() {
        return sleepMinute;
    }

    public void setSleepMinute(int sleepMinute) {
        this.sleepMinute = sleepMinute;
    }

    public boolean[] getSleepRepeat() {
        return sleepRepeat;
    }

    public void setSleepRepeat(boolean[] sleepRepeat) {
        this.sleepRepeat = sleepRepeat;
    }
}
