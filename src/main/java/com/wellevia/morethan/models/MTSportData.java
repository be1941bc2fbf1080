package com.wellevia.morethan.models;

public class MTSportData {
    /**
     * Step count per record above which MTSportDetailData treats a record as running. This class
     * never reads it.
     */
    public final static int MT_SPORT_TYPE_DIVIDER = 1200;

    /**
     * Local types are 0 and 1. The server uses 1 for walk and 2 for run.
     */
    public final static int MT_SPORT_TYPE_WALK = 0;
    public final static int MT_SPORT_TYPE_RUN = 1;

    protected int mStep    = 0;
    protected float mCalorie = 0.0f;
    protected float mDistance = 0f;
    protected int mSportType = MT_SPORT_TYPE_WALK;

    protected String mStrDate = "";


    public MTSportData(String mStrDate, float mCalorie, float mDistance, int mSportType, int mStep) {
        this.mCalorie = mCalorie;
        this.mDistance = mDistance;
        this.mSportType = mSportType;
        this.mStep = mStep;
        this.mStrDate = mStrDate;
    }

    public float getmCalorie() {
        return mCalorie;
    }

    public void setmCalorie(float mCalorie) {
        this.mCalorie = mCalorie;
    }

    public float getmDistance() {
        return mDistance;
    }

    public void setmDistance(float mDistance) {
        this.mDistance = mDistance;
    }

    public int getmSportType() {
        return mSportType;
    }

    public void setmSportType(int mSportType) {
        this.mSportType = mSportType;
    }

    public int getmStep() {
        return mStep;
    }

    public void setmStep(int mStep) {
        this.mStep = mStep;
    }

    public String getmStrDate() {
        return mStrDate;
    }

    public void setmStrDate(String mStrDate) {
        this.mStrDate = mStrDate;
    }

    /**
     * Only server code 2 means run. Any other value, unknown ones included, becomes walk.
     */
    public static int formatModeServer2Local(int id) {
        switch(id) {
            case 2:
                return MT_SPORT_TYPE_RUN;
            default:
                return MT_SPORT_TYPE_WALK;
        }
    }

    /**
     * Any local value other than run, including out-of-range ones, is sent as 1.
     */
    public static int formatModeLocal2Server(int id) {
        switch(id) {
            case MT_SPORT_TYPE_RUN:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[date]:" + mStrDate + "\t");
        sb.append("[step]:" + mStep + "\t");
        sb.append("[calorie]:" + mCalorie + "\t");
        sb.append("[distance]:" + mDistance + "\t");
        sb.append("[type]:" + mSportType);

        return sb.toString();
    }
}
