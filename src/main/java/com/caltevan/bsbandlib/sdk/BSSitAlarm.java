/*
 * Mutable holder for the sedentary reminder: a switch, start and end hour, interval in minutes and
 * the weekly repeat flags. It is set either by the full constructor or field by field after the
 * empty one.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 久坐提醒设置: start and end hour (24-hour clock), the interval in minutes and the repeat days,
 * one flag per day, index 0 Monday to 6 Sunday.
 */
public class BSSitAlarm {
    private boolean sportAlarmOpen;
    private int mStartTimeOfSportAlarm_24H;
    private int mEndTimeOfSportAlarm_24H;
    private boolean[] mSportAlarmRepeat_week;
    private int mSportInterval;

    /**
     * Leaves the switch off, the hours and interval at 0 and the repeat array null, so each field
     * must be set before use.
     */
    public BSSitAlarm() {
    }

    public BSSitAlarm(boolean open, int startHour, int endHour, boolean[] repeatWeek, int interval) {
        this.sportAlarmOpen = open;
        this.mStartTimeOfSportAlarm_24H = startHour;
        this.mEndTimeOfSportAlarm_24H = endHour;
        // The array is kept by reference, and the getter and setter pass the same array. Changing
        // it after the call changes this setting, and nothing checks that it has seven entries.
        this.mSportAlarmRepeat_week = repeatWeek;
        this.mSportInterval = interval;
    }

    public boolean isSportAlarmOpen() {
        return sportAlarmOpen;
    }

    public void setSportAlarmOpen(boolean sportAlarmOpen) {
        this.sportAlarmOpen = sportAlarmOpen;
    }

    public int getmStartTimeOfSportAlarm_24H() {
        return mStartTimeOfSportAlarm_24H;
    }

    public void setmStartTimeOfSportAlarm_24H(int mStartTimeOfSportAlarm_24H) {
        this.mStartTimeOfSportAlarm_24H = mStartTimeOfSportAlarm_24H;
    }

    public int getmEndTimeOfSportAlarm_24H() {
        return mEndTimeOfSportAlarm_24H;
    }

    public void setmEndTimeOfSportAlarm_24H(int mEndTimeOfSportAlarm_24H) {
        this.mEndTimeOfSportAlarm_24H = mEndTimeOfSportAlarm_24H;
    }

    public boolean[] getmSportAlarmRepeat_week() {
        return mSportAlarmRepeat_week;
    }

    public void setmSportAlarmRepeat_week(boolean[] mSportAlarmRepeat_week) {
        this.mSportAlarmRepeat_week = mSportAlarmRepeat_week;
    }

    public int getmSportInterval() {
        return mSportInterval;
    }

    public void setmSportInterval(int mSportInterval) {
        this.mSportInterval = mSportInterval;
    }
}
