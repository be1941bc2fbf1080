/*
 * Holds one blood pressure reading: its exact timestamp, the start of its day from DataUtil, and
 * systolic and diastolic values. Static factories convert band SDK records, a server response and
 * LitePal rows of Table_Blood_Pressure into lists of these. Each factory returns null instead of
 * an empty list when there is nothing to convert. Server times are multiplied by 1000 before both
 * timestamps are set, and database rows come newest first in limit/offset pages.
 * getBloodPressureType turns a systolic/diastolic pair into a category string from the resources,
 * or an empty string when no band fits.
 */
package com.wellevia.morethan.models.health;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.db_models.Table_Blood_Pressure;
import com.wellevia.morethan.networks.model.health.MTBloodPressureData;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sdk.BSBloodPressureData;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MT_BSBloodPressureData {

    /**
     * Day-start value from DataUtil.getDateStartTimeStamp, set by every factory next to the exact
     * timestamp.
     */
    private long dateTimeStamp;
    private long timeStamp;

    /// 收缩压
    private int systolicPressure;
    ///舒张压
    private int diastolicPressure;

    public long getDate_time_stamp() {
        return dateTimeStamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.dateTimeStamp = date_time_stamp;
    }

    public long getTime_stamp() {
        return timeStamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.timeStamp = time_stamp;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    /**
     * Checks the bands in order and returns the first match; both values must fall inside the same
     * band, so a mixed pair such as 130/70 matches nothing.
     */
    public static String getBloodPressureType(int systolicPressure, int diastolicPressure)
    {
        String status = "";

        //低血压
        if (diastolicPressure < 60 && systolicPressure < 90)
        {
            status = MoreThanApplication.getApp().getString(R.string.低血压);
        }
        //理想血压
        else if (diastolicPressure >= 60 && diastolicPressure < 80 &&
                systolicPressure >= 90 && systolicPressure < 120 )
        {
            status = MoreThanApplication.getApp().getString(R.string.理想血压);
        }
        // 正常高值
        else if (diastolicPressure >= 80 && diastolicPressure < 90 &&
                systolicPressure >= 120 && systolicPressure < 140)
        {
            status = MoreThanApplication.getApp().getString(R.string.正常高值);
        }
        // 一级高血压
        else if (diastolicPressure >= 90 && diastolicPressure < 100 &&
                systolicPressure >= 140 && systolicPressure < 160)
        {
            // Checked before the isolated systolic branch, so 150/90 lands here even though
            // diastolic 90 also meets the later diastolic <= 90 test.
            status = MoreThanApplication.getApp().getString(R.string.一级高血压);
        }
        // 二级高血压
        else if (diastolicPressure >= 100 && diastolicPressure < 110 &&
                systolicPressure >= 160 && systolicPressure < 180)
        {
            status = MoreThanApplication.getApp().getString(R.string.二级高血压);
        }
        // 三级高血压
        else if (diastolicPressure >= 110 && diastolicPressure < 120 &&
                systolicPressure >= 180 && systolicPressure <= 200)
        {
            // Systolic up to and including 200 counts here; systolic above 200 matches no branch
            // at all.
            status = MoreThanApplication.getApp().getString(R.string.三级高血压);
        }
        // 单纯收缩性高血压
        else if (diastolicPressure <= 90 && systolicPressure >= 140
                && systolicPressure <= 200)
        {
            // Catches high systolic with diastolic up to 90 that fits no earlier band; for example
            // 150/85 fails the normal-high band on systolic and grade one on diastolic, then
            // matches here.
            status = MoreThanApplication.getApp().getString(R.string.单纯收缩性高血压);
        }

        // Stays empty when nothing matched; for example 95/50 fails the low branch because
        // systolic is not below 90, and fails every later branch on diastolic.
        return status;
    }

    public static List<MT_BSBloodPressureData> makeMT_BSBloodPressureDataFromBSData(List<BSBloodPressureData> dataList)
    {
        List<MT_BSBloodPressureData> mt_bsBloodPressureDatas = null;

        // A null or empty input returns null, not an empty list.
        if (dataList != null && !dataList.isEmpty())
        {
            mt_bsBloodPressureDatas = new ArrayList<>();
            for (BSBloodPressureData data : dataList)
            {
                MT_BSBloodPressureData mt_bsBloodPressureData = new MT_BSBloodPressureData();
                mt_bsBloodPressureData.setTime_stamp(data.getTimestamp());
                mt_bsBloodPressureData.setDiastolicPressure(data.getDiastolicPressure());
                mt_bsBloodPressureData.setSystolicPressure(data.getSystolicPressure());
                mt_bsBloodPressureData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getTimestamp()));

                mt_bsBloodPressureDatas.add(mt_bsBloodPressureData);
            }
        }

        return mt_bsBloodPressureDatas;
    }

    public static List<MT_BSBloodPressureData> makeMT_BSBloodPressureDataFromServer(MTBloodPressureData mtBloodPressureData)
    {
        List<MT_BSBloodPressureData> mt_bsBloodPressureDatas = null;

        if (mtBloodPressureData != null && mtBloodPressureData.getData() != null)
        {
            // A zero totalCount returns null without reading the list, and a nonzero count with a
            // null or empty list also ends in null.
            if (mtBloodPressureData.getData().getTotalCount() != 0)
            {
                mt_bsBloodPressureDatas = new ArrayList<>();

                List<MTBloodPressureData.Data.BloodPressure> dataList = mtBloodPressureData.getData().
                        getBloodPressureList();

                if (dataList != null && !dataList.isEmpty())
                {
                    for (MTBloodPressureData.Data.BloodPressure data : dataList)
                    {
                        MT_BSBloodPressureData mt_bsBloodPressureData = new MT_BSBloodPressureData();
                        // Server dataTime is multiplied by 1000 before storing, so 60 becomes
                        // 60000, and the day start is computed from the scaled value.
                        mt_bsBloodPressureData.setTime_stamp(data.getDataTime()*1000L);
                        mt_bsBloodPressureData.setDiastolicPressure(data.getDiastolicPressure());
                        mt_bsBloodPressureData.setSystolicPressure(data.getSystolicPressure());
                        mt_bsBloodPressureData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getDataTime()*1000L));

                        mt_bsBloodPressureDatas.add(mt_bsBloodPressureData);
                    }
                }
                else
                {
                    mt_bsBloodPressureDatas = null;
                }
            }
        }

        return mt_bsBloodPressureDatas;
    }

    public static List<MT_BSBloodPressureData> getMT_BSBloodPressureDatas4DB(int limit, int offset)
    {
        List<MT_BSBloodPressureData> mt_bsBloodPressureDatas = null;

        // Pages newest first: limit 10 with offset 20 returns the 21st to 30th most recent rows;
        // an empty page returns null.
        List<Table_Blood_Pressure> dataList = DataSupport.order("time_stamp desc").
                limit(limit).offset(offset).find(Table_Blood_Pressure.class);
        if (dataList != null && !dataList.isEmpty())
        {
            mt_bsBloodPressureDatas = new ArrayList<>();
            for (Table_Blood_Pressure data : dataList)
            {
                MT_BSBloodPressureData mt_bsBloodPressureData = new MT_BSBloodPressureData();
                mt_bsBloodPressureData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getTime_stamp()));
                mt_bsBloodPressureData.setTime_stamp(data.getTime_stamp());
                mt_bsBloodPressureData.setDiastolicPressure(data.getDiastolicPressure());
                mt_bsBloodPressureData.setSystolicPressure(data.getSystolicPressure());

                mt_bsBloodPressureDatas.add(mt_bsBloodPressureData);
            }
        }

        return mt_bsBloodPressureDatas;
    }
}
