/*
 * Builds a per-day step summary for a recent span of days by reading each day's sport record from
 * BandDataManager and comparing its total with the user's cached step target. The records are
 * stored newest first, with today under a localized label and earlier days under a month-day
 * string. Alongside the list it stores the target and a count of consecutive target-met days,
 * which AttainedView uses to draw its bars.
 */
package com.wellevia.morethan.ui.widgets.attain;

import android.content.Context;

import com.wellevia.morethan.R;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class AttainedData {
    private int targetStep;//设置的目标步数
    /**
     * Index 0 is today and index i is i days earlier; AttainedView reads it backwards so the
     * oldest day is drawn first.
     */
    private List<DayRecord> datas = new ArrayList<>();
    /**
     * Filled with the length of the unbroken run of target-met days ending yesterday, not a total
     * of hits; today never adds to it.
     */
    private int attainCount;//达成次数

    public int getnTargetStep() {
        return targetStep;
    }

    public void setnTargetStep(int nTargetStep) {
        this.targetStep = nTargetStep;
    }

    public List<DayRecord> getDatas() {
        return datas;
    }

    public void setDatas(List<DayRecord> datas) {
        this.datas = datas;
    }

    public int getmAttainCount() {
        return attainCount;
    }

    public void setmAttainCount(int mAttainCount) {
        this.attainCount = mAttainCount;
    }

    @Override
    public String toString() {
        return "AttainedData{" +
                "nTargetStep=" + targetStep +
                ", datas=" + datas +
                ", mAttainCount=" + attainCount +
                '}';
    }

    /**
     * One day's display label and total steps; steps is 0 when no record was found for that day.
     */
    static class DayRecord {
        public String date;
        public int step;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "date='" + date + '\'' +
                    ", step=" + step +
                    '}';
        }
    }

    /**
     * 从数据库中获取数据源并包装为当前对象类型
     */
    public static AttainedData makeAttainedDataFormSportData(int dayCount, Context contetx) {
        BandDataManager dataManager = BandDataManager.getManager();
        // Queries start at the current instant and step back one Constant.DAY_MS per loop, so
        // iteration i reads the record i days before now.
        long time = System.currentTimeMillis();
        List<DayRecord> datas = new ArrayList<>();
        int attained_count = 0;//达成次数
        boolean isAttainFlag = false;//用于判定该日之前的几天是否连续达成
        for (int i = 0; i < dayCount; i++) {
            MT_BSSportData sportData = dataManager.sqlGetSportDataByTime(time);
            DayRecord data = new DayRecord();

            //today
            if (i == 0) {
                data.setDate(contetx.getString(R.string.今天));
            } else {
                data.setDate(DataUtil.getmDateFormatMM_dd(time));
            }

            if (sportData != null) {
                data.setStep(sportData.getTotal_quantity());
                // Meeting the target exactly counts as attained, since the comparison is >=.
                if (sportData.getTotal_quantity() >= dataManager.getmCacheHandler().getUserCache().target) {
                    // A run can only begin yesterday (i == 1), and a miss at any i > 0 clears the
                    // flag for good, so older hits after a gap are not counted. Example: today
                    // miss, yesterday hit, two days back hit, three back miss, four back hit gives
                    // a count of 2.
                    if (i == 1) {
                        isAttainFlag=true;
                    }
                    if (isAttainFlag) {
                        attained_count++;
                    }
                } else {
                    // A miss today leaves the flag alone, so today neither starts nor breaks the
                    // run.
                    if (i>0) {
                        isAttainFlag=false;
                    }
                }
            } else {
                // A day with no stored record shows zero steps and ends the run like a miss.
                data.setStep(0);
                if (i>0) {
                    isAttainFlag=false;
                }
            }
            datas.add(data);
            time -= Constant.DAY_MS;
        }

        AttainedData attainedData = new AttainedData();
        attainedData.setnTargetStep(dataManager.getmCacheHandler().getUserCache().target);
        attainedData.setDatas(datas);
        attainedData.setmAttainCount(attained_count);
        return attainedData;
    }
}
