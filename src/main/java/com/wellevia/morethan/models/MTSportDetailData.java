package com.wellevia.morethan.models;

import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sdk.BSSportsData;

import java.util.ArrayList;
import java.util.Date;

public class MTSportDetailData extends MTSportData {
    /**
     * These redeclare the MTSportData constants with the same values and hide them. Changing only
     * one set would make the two classes disagree.
     */
    public final static int MT_SPORT_TYPE_DIVIDER = 1200;

    public final static int MT_SPORT_TYPE_WALK = 0;
    public final static int MT_SPORT_TYPE_RUN = 1;

    protected String mStrTime = "";
    protected long mTime = 0;

    public MTSportDetailData(long mTime, float mCalorie, float mDistance, int mStep) {
        // A record counts as running only when its steps exceed 1200, so exactly 1200 stays
        // walking. Both the date and the time strings are derived from mTime.
        super(DataUtil.mDateFormat.format(new Date(mTime)), mCalorie, mDistance, (mStep > MT_SPORT_TYPE_DIVIDER) ? MT_SPORT_TYPE_RUN : MT_SPORT_TYPE_WALK, mStep);
        this.mTime = mTime;
        this.mStrTime = DataUtil.mTimeFormat_24.format(new Date(mTime));
    }

    /**
     * mTime stays 0 here. Only the given strings describe the moment.
     */
    public MTSportDetailData(String mStrDate, String mStrTime, float mCalorie, float mDistance, int mSportType, int mStep) {
        super(mStrDate, mCalorie, mDistance, mSportType, mStep);

        this.mStrTime = mStrTime;
    }

    public String getmStrTime() {
        return mStrTime;
    }

    public void setmStrTime(String mStrTime) {
        this.mStrTime = mStrTime;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[date]:" + mStrDate + "\t");
        sb.append("[time]:" + mStrTime + "\t");
        sb.append("[mTime]:" + mTime + "\t");
        sb.append("[step]:" + mStep + "\t");
        sb.append("[calorie]:" + mCalorie + "\t");
        sb.append("[distance]:" + mDistance + "\t");
        sb.append("[type]:" + mSportType);

        return sb.toString();
    }

    /**
     * 根据时刻同步的运动数据转化为自定义的运动数据格式
     */
    public static MTSportDetailData makeMTSportDataFromBSSport(BSSportsData sport) {
        if (sport == null) {
            return null;
        }

        // getmHeat is used as the calorie value.
        MTSportDetailData data = new MTSportDetailData(sport.getmTime(),
                sport.getmHeat(),
                sport.getmDistance(),
                sport.getmSteps());

        LogTool.LogE("MTSportDetailData", data.toString());
        return data;
    }

    /**
     * 根据时刻同步的运动数据集合转化为自定义的运动数据格式
     */
    public static ArrayList<MTSportDetailData> makeMTSportDataListFromBSSportList(ArrayList<BSSportsData> sports) {
        // Null or empty input gives null, not an empty list. Null elements become null entries in
        // the result.
        if (sports == null || sports.isEmpty()) {
            return null;
        }
        ArrayList<MTSportDetailData> data = new ArrayList<>();

        for (BSSportsData sport : sports) {
            data.add(makeMTSportDataFromBSSport(sport));
        }

        return data;
    }
}
