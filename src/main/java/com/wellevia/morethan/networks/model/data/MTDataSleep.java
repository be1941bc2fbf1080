/*
 * Holds a result code plus a nested Data record that ties one stat day, given as separate year,
 * month and day ints, to a SleepSt summary and a list of SleepLog entries. Every field is reached
 * only through plain getters and setters with no checks, so an unset int reads 0 and an unset
 * reference reads null.
 */
package com.wellevia.morethan.networks.model.data;

import com.wellevia.morethan.networks.beans.SleepLog;
import com.wellevia.morethan.networks.beans.SleepSt;

import java.util.List;

public class MTDataSleep {
    private int result;
    private Data data;

    /**
     * Data.toString prints sleep_st and sleep_log through their own toString, so the text is only
     * as detailed as SleepSt and SleepLog make it, and a list that was never set prints as null.
     */
    public static class Data{
        public int getSt_year() {
            return st_year;
        }

        public void setSt_year(int st_year) {
            this.st_year = st_year;
        }

        public int getSt_month() {
            return st_month;
        }

        public void setSt_month(int st_month) {
            this.st_month = st_month;
        }

        public int getSt_day() {
            return st_day;
        }

        public void setSt_day(int st_day) {
            this.st_day = st_day;
        }

        public SleepSt getSleep_st() {
            return sleep_st;
        }

        public void setSleep_st(SleepSt sleep_st) {
            this.sleep_st = sleep_st;
        }

        public List<SleepLog> getSleep_log() {
            return sleep_log;
        }

        public void setSleep_log(List<SleepLog> sleep_log) {
            this.sleep_log = sleep_log;
        }

        private int st_year;
        private int st_month;
        private int st_day;
        private SleepSt sleep_st;
        private List<SleepLog> sleep_log;

        @Override
        public String toString() {
            return "Data{" +
                    "st_year=" + st_year +
                    ", st_month=" + st_month +
                    ", st_day=" + st_day +
                    ", sleep_st=" + sleep_st +
                    ", sleep_log=" + sleep_log +
                    '}';
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The label here is MTSleepData, not the class name, so log searches for this type must
        // look for that label; a null data prints as data=null.
        return "MTSleepData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
