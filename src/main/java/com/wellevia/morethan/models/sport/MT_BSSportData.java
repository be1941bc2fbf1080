/*
 * Holds one day's sport totals and offers two static helpers that check a run of consecutive days
 * against the local store read by BandDataManager.sqlGetSportDataByTime. Both helpers walk the
 * same window: numDays days ending at the day of mills, oldest first, stepping back 86400000 ms
 * (one day) per position. isNeedGetSportDataFromServer stops at the first day with no stored row.
 * getSportDataListFromDB fills such a day with a zeroed object so the list keeps one slot per day.
 */
package com.wellevia.morethan.models.sport;

import com.wellevia.morethan.data.BandDataManager;

import java.util.ArrayList;
import java.util.List;

public class MT_BSSportData {

    private int total_quantity;//总运动量
    private int total_duration;//总运动时长
    private float total_calorie;//总卡路里
    private int walk_total_step;//总走路步数
    private int run_total_step;//总跑步步数
    private int total_distance;//总距离

    public int getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public float getTotal_calorie() {
        return total_calorie;
    }

    public void setTotal_calorie(float total_calorie) {
        this.total_calorie = total_calorie;
    }

    public int getWalk_total_step() {
        return walk_total_step;
    }

    public void setWalk_total_step(int walk_total_step) {
        this.walk_total_step = walk_total_step;
    }

    public int getRun_total_step() {
        return run_total_step;
    }

    public void setRun_total_step(int run_total_step) {
        this.run_total_step = run_total_step;
    }

    public int getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(int total_distance) {
        this.total_distance = total_distance;
    }

    @Override
    public String toString() {
        return "MT_BSSportData{" +
                "total_quantity=" + total_quantity +
                ", total_duration=" + total_duration +
                ", total_calorie=" + total_calorie +
                ", walk_total_step=" + walk_total_step +
                ", run_total_step=" + run_total_step +
                ", total_distance=" + total_distance +
                '}';
    }

    /**
     * 是否需要从服务器请求数据
     * @param mills 结束日期的时间戳
     * @param numDays 请求日期范围
     */
    public static boolean isNeedGetSportDataFromServer(long mills , int numDays){

        BandDataManager dataManager = BandDataManager.getManager();

        for (int i = 0; i < numDays; i++) {
            // The offset shrinks as i grows: with numDays 3, i = 0 looks two days before mills, i
            // = 1 one day before, and i = 2 at mills itself.
            long tempTime = mills - (86400000L * ((numDays - 1) - i));
            MT_BSSportData mt_bsSportData = dataManager.sqlGetSportDataByTime(tempTime);
            if (mt_bsSportData == null) {
                // One missing day is enough to ask the server; when numDays is zero or less the
                // loop never runs and the answer is false.
                return true;
            }
        }

        return false;
    }

    /**
     * 从数据库获取指定日期范围内每天的运动总概况
     * 指定日期范围内数据不够时不够数据的日期返回空的运动总概况对象
     *
     * @param mills 结束日期的时间戳
     * @param numDays 日期范围
     */
    public static List<MT_BSSportData> getSportDataListFromDB(long mills , int numDays){

        List<MT_BSSportData> mtBsSportDatas = new ArrayList<>();

        BandDataManager dataManager = BandDataManager.getManager();

        for (int i = 0; i < numDays; i++) {

            // This is the same window as isNeedGetSportDataFromServer, so index 0 of the result is
            // the oldest day and the last index is the day of mills.
            long tempTime = mills - (86400000L * ((numDays - 1) - i));

            MT_BSSportData mt_bsSportData = dataManager.sqlGetSportDataByTime(tempTime);

            if(mt_bsSportData == null){
                // A missing day becomes an object with all totals at zero, so the list always has
                // exactly numDays entries, or none when numDays is zero or less.
                mt_bsSportData = new MT_BSSportData();
            }

            mtBsSportDatas.add(mt_bsSportData);
        }

        return mtBsSportDatas;
    }
}
