/*
 * Carries one alarm's settings (id, time, weekday string, status) as mutable fields, plus a static
 * helper that turns a packed weekday byte into the digit string kept in run_week.
 */
package com.wellevia.morethan.networks.beans;

import com.caltevan.bsbandlib.utils.AttrUtil;

/**
 * 智能闹钟设置
 */
public class ConfigClock {

    private int clock_id;
    private int clock_time;
    /**
     * Digits naming the chosen days, in the shape formatRepeat returns; the constructor and setter
     * accept any string without checking it.
     */
    private String run_week;
    private int run_status;


    public ConfigClock(int clock_id,int clock_time,String run_week,int run_status) {
        this.clock_id=clock_id;
        this.clock_time=clock_time;
        this.run_week=run_week;
    this.run_status=run_status;
    }

    public int getClock_id() {
        return clock_id;
    }

    public void setClock_id(int clock_id) {
        this.clock_id = clock_id;
    }

    public int getClock_time() {
        return clock_time;
    }

    public void setClock_time(int clock_time) {
        this.clock_time = clock_time;
    }

    public String getRun_week() {
        return run_week;
    }

    public void setRun_week(String run_week) {
        this.run_week = run_week;
    }

    public int getRun_status() {
        return run_status;
    }

    public void setRun_status(int run_status) {
        this.run_status = run_status;
    }


    /**
     * Unpacks the byte with AttrUtil.getRepeatByte2Bool and reads only the first seven entries,
     * appending the 1-based index of each true one in ascending order: entries true, false, true,
     * false, false, false, true give "137", and none true gives the empty string.
     */
    public static String formatRepeat(byte repeat) {
        String res = "";
        boolean[] rep = AttrUtil.getRepeatByte2Bool(repeat);
        for (int i = 0; i < 7; i++) {
            if (rep[i]) {
                //每个选中的日期以 1 至 7 的数字追加到 run_week
                res = res + (i+1);
            }
        }
        return res;
    }

    @Override
    public String toString() {
        return "ConfigClock{" +
                "clock_id=" + clock_id +
                ", clock_time=" + clock_time +
                ", run_week='" + run_week + '\'' +
                ", run_status=" + run_status +
                '}';
    }
}
