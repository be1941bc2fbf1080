/*
 * Immutable reading of one blood oxygen percentage with its time, which can be printed as a
 * local-time string for logs.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条血氧数据
 */
public class BSBloodOxygenData {
    private long timestamp;
    private int bloodOxygen;

    public BSBloodOxygenData(long timestamp, int bloodOxygen) {
        this.timestamp = timestamp;
        this.bloodOxygen = bloodOxygen;
    }

    /** 时间(毫秒) */
    public long getTimestamp() {
        return timestamp;
    }

    /** 血氧饱和度(%) */
    public int getBloodOxygen() {
        return bloodOxygen;
    }

    @Override
    public String toString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // device's default time zone decides the hour shown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[" + format.format(new Date(timestamp)) + "]: [bloodOxygen]:" + bloodOxygen;
    }
}
