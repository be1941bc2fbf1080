/*
 * Mutable pair of an integer time and a heart rate; note the constructor takes time first, then
 * rate.
 */
package com.wellevia.morethan.ui.widgets.heartrate.model;

public class HistoryHeartRateData {

    private int rate;

    private int time;

    public HistoryHeartRateData(int time, int rate) {
        this.time = time;
        this.rate = rate;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
