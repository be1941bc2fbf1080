/*
 * Wraps the sleep record type Data, a timestamp and motion count pair that has no setters.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新协议的睡眠数据. Only its record type, Data, is used here.
 */
public class BSSleepDataParser {

    /**
     * 一条睡眠原始数据: a time (epoch milliseconds) and a motion value.
     */
    public static class Data {
        private long time;
        private int quantityOfMotion;

        public Data(long time, int quantityOfMotion) {
            this.time = time;
            this.quantityOfMotion = quantityOfMotion;
        }

        @Override
        public String toString() {
            // The time prints in the device's default time zone as a bracketed yyyy-MM-dd HH:mm:ss
            // date, followed by the motion value.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "[" + format.format(new Date(time)) + "]: " + quantityOfMotion;
        }
    }
}
