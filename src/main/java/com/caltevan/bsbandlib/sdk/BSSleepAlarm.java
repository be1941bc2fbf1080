/*
 * Mutable alarm setting: a switch, an hour and minute, and the weekly repeat flags. It is built
 * whole or field by field, and toString prints it in a compact form.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.Arrays;

/**
 * 闹钟设置. The repeat array holds one flag per day, index 0 Monday to 6 Sunday.
 */
public class BSSleepAlarm {
    private boolean sleepAlarmOpen;
    private int mSleepAlarmHour;
    private int mSleepAlarmMinute;
    private boolean[] mSleepAlarmRepeat_week;

    /**
     * Leaves the alarm off at 00:00 with a null repeat array.
     */
    public BSSleepAlarm() {
    }

    public BSSleepAlarm(boolean open, int hour, int minute, boolean[] repeatWeek) {
        this.sleepAlarmOpen = open;
        this.mSleepAlarmHour = hour;
        this.mSleepAlarmMinute = minute;
        // The repeat array is stored by reference, and nothing checks that it has seven entries.
        this.mSleepAlarmRepeat_week = repeatWeek;
    }

    public boolean isSleepAlarmOpen() {
        return sleepAlarmOpen;
    }

    public void setSleepAlarmOpen(boolean sleepAlarmOpen) {
        this.sleepAlarmOpen = sleepAlarmOpen;
    }

    public int getmSleepAlarmHour() {
        return mSleepAlarmHour;
    }

    public void setmSleepAlarmHour(int mSleepAlarmHour) {
        this.mSleepAlarmHour = mSleepAlarmHour;
    }

    public int getmSleepAlarmMinute() {
        return mSleepAlarmMinute;
    }

    public void setmSleepAlarmMinute(int mSleepAlarmMinute) {
        this.mSleepAlarmMinute = mSleepAlarmMinute;
    }

    public boolean[] getmSleepAlarmRepeat_week() {
        return mSleepAlarmRepeat_week;
    }

    public void setmSleepAlarmRepeat_week(boolean[] mSleepAlarmRepeat_week) {
        this.mSleepAlarmRepeat_week = mSleepAlarmRepeat_week;
    }

    @Override
    public String toString() {
        // Hour and minute are padded to two digits, so 7 and 5 print time=07:05. A null repeat
        // array prints repeat=null because Arrays.toString accepts null.
        return "BSSleepAlarm{" +
                "open=" + sleepAlarmOpen +
                ", time=" + String.format("%02d:%02d", mSleepAlarmHour, mSleepAlarmMinute) +
                ", repeat=" + Arrays.toString(mSleepAlarmRepeat_week) +
                '}';
    }
}
