/*
 * Holds a result code plus a nested Data record that ties one stat day, given as separate year,
 * month and day ints, to a SportSt summary and a list of SportLog entries. Every field is reached
 * only through plain getters and setters with no checks, so an unset int reads 0 and an unset
 * reference reads null.
 */
package com.wellevia.morethan.networks.model.data;

import com.wellevia.morethan.networks.beans.SportLog;
import com.wellevia.morethan.networks.beans.SportSt;

import java.util.List;

public class MTDataSport {
    private int result;
    private Data data;

    /**
     * Data.toString prints sport_st and sport_log through their own toString, so the text is only
     * as detailed as SportSt and SportLog make it, and a list that was never set prints as null.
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

        public SportSt getSport_st() {
            return sport_st;
        }

        public void setSport_st(SportSt sport_st) {
            this.sport_st = sport_st;
        }

        public List<SportLog> getSport_log() {
            return sport_log;
        }

        public void setSport_log(List<SportLog> sport_log) {
            this.sport_log = sport_log;
        }

        private int st_year;
        private int st_month;
        private int st_day;
        private SportSt sport_st;
        private List<SportLog> sport_log;

        @Override
        public String toString() {
            return "Data{" +
                    "st_year=" + st_year +
                    ", st_month=" + st_month +
                    ", st_day=" + st_day +
                    ", sport_st=" + sport_st +
                    ", sport_log=" + sport_log +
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
        // The outer label matches the class name and embeds Data.toString, so one call logs the
        // whole record; a null data prints as data=null.
        return "MTDataSport{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
