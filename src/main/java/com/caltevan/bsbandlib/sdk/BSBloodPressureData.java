/*
 * Immutable reading of one systolic and diastolic pressure pair with its time in milliseconds,
 * which can be printed for logs.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条血压数据
 */
public class BSBloodPressureData {
    private long timestamp;
    private int systolicPressure;
    private int diastolicPressure;

    /**
     * Values are stored exactly as given, with no check that systolic is above diastolic or that
     * either is positive.
     */
    public BSBloodPressureData(long timestamp, int systolicPressure, int diastolicPressure) {
        this.timestamp = timestamp;
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
    }

    /** 时间(毫秒) */
    public long getTimestamp() {
        return timestamp;
    }

    /** 收缩压(高压, mmHg) */
    public int getSystolicPressure() {
        return systolicPressure;
    }

    /** 舒张压(低压, mmHg) */
    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    @Override
    public String toString() {
        // Formats in the device's default time zone; e.g. a reading of 120 over 80 prints as the
        // bracketed time followed by [systolic]:120 [diastolic]:80.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[" + format.format(new Date(timestamp)) + "]: [systolic]:" + systolicPressure
                + " [diastolic]:" + diastolicPressure;
    }
}
