/*
 * Holds one heart rate sample, a millisecond timestamp and beats per minute, with no setters, and
 * prints it with a local-time date.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条心率数据
 */
public class BSHeartRateData {
    private long timestamp;
    private int heartRate;

    public BSHeartRateData(long timestamp, int heartRate) {
        this.timestamp = timestamp;
        this.heartRate = heartRate;
    }

    /** 时间(毫秒) */
    public long getTimestamp() {
        return timestamp;
    }

    /** 心率(次/分) */
    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        // A new SimpleDateFormat is created per call because one instance must not be shared
        // across threads; it formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[" + format.format(new Date(timestamp)) + "]: [heartRate]:" + heartRate;
    }
}
