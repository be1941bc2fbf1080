/*
 * Holds one day's activity totals for a user: step counts as ints and calorie and distance figures
 * as floats, kept separately for walking, running and overall. Instances come from the no-argument
 * constructor plus setters, or from the nine-value constructor followed by setters for id, owner
 * and date, and toString dumps every field for logging.
 */
package com.wellevia.morethan.networks.beans;

/**
 * 运动统计数据
 */
public class SportSt {

    /**
     * Record id and owner; neither constructor sets them, so they stay 0 and null until the
     * setters run.
     */
    private int data_id;
    private String user_id;
    /**
     * Year, month and day the totals belong to, each a separate int with no range check, so an
     * unset date reads as 0/0/0.
     */
    private int st_year;
    private int st_month;
    private int st_day;
    private int walk_step;
    private float walk_calorie;
    private float walk_distance;
    private int run_step;
    private float run_calorie;
    private float run_distance;
    /**
     * Overall figures are stored exactly as given; nothing here adds the walk and run values to
     * fill or verify them.
     */
    private int total_step;
    private float total_calorie;
    private float total_distance;

    public int getData_id() {
        return data_id;
    }

    public void setData_id(int data_id) {
        this.data_id = data_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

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


     /**
      * Leaves every field at its default: 0 for ints, 0.0f for floats and null for user_id.
      */
     public SportSt() {
    }
     /**
      * Takes the nine activity values in walk, run, total order, each group as step, calorie,
      * distance; swapping two float arguments still compiles because they share a type, so
      * argument order must be kept by hand.
      */
     public SportSt(
             int walk_step,float walk_calorie,float walk_distance,
             int run_step,float run_calorie,float run_distance,
             int total_step,float total_calorie,float total_distance) {
        this.walk_step=walk_step;
        this.walk_calorie=walk_calorie;
        this.walk_distance=walk_distance;

        this.run_step=run_step;
        this.run_calorie=run_calorie;
        this.run_distance=run_distance;

        this.total_step=total_step;
        this.total_calorie=total_calorie;
        this.total_distance=total_distance;

    }

    public int getWalk_step() {
        return walk_step;
    }

    public void setWalk_step(int walk_step) {
        this.walk_step = walk_step;
    }

    public float getWalk_calorie() {
        return walk_calorie;
    }

    public void setWalk_calorie(float walk_calorie) {
        this.walk_calorie = walk_calorie;
    }

    public float getWalk_distance() {
        return walk_distance;
    }

    public void setWalk_distance(float walk_distance) {
        this.walk_distance = walk_distance;
    }

    public int getRun_step() {
        return run_step;
    }

    public void setRun_step(int run_step) {
        this.run_step = run_step;
    }

    public float getRun_calorie() {
        return run_calorie;
    }

    public void setRun_calorie(float run_calorie) {
        this.run_calorie = run_calorie;
    }

    public float getRun_distance() {
        return run_distance;
    }

    public void setRun_distance(float run_distance) {
        this.run_distance = run_distance;
    }

    public int getTotal_step() {
        return total_step;
    }

    public void setTotal_step(int total_step) {
        this.total_step = total_step;
    }

    public float getTotal_calorie() {
        return total_calorie;
    }

    public void setTotal_calorie(float total_calorie) {
        this.total_calorie = total_calorie;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    /**
     * Prints all fourteen fields with user_id in quotes; a null user_id appears as 'null'.
     */
    @Override
    public String toString() {
        return "SportSt{" +
                "data_id=" + data_id +
                ", user_id='" + user_id + '\'' +
                ", st_year=" + st_year +
                ", st_month=" + st_month +
                ", st_day=" + st_day +
                ", walk_step=" + walk_step +
                ", walk_calorie=" + walk_calorie +
                ", walk_distance=" + walk_distance +

                ", run_step=" + run_step +
                ", run_calorie=" + run_calorie +
                ", run_distance=" + run_distance +

                ", total_step=" + total_step +
                ", total_calorie=" + total_calorie +
                ", total_distance=" + total_distance +
                '}';
    }
}
