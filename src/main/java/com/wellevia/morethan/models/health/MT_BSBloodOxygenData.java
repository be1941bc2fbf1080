/*
 * Holds one blood oxygen reading: its exact timestamp, the start of its day computed by DataUtil,
 * and the oxygen value. Three static factories build lists of these from band SDK records, from a
 * server response whose times are multiplied by 1000, and from LitePal rows of Table_Blood_Oxygen
 * read newest first. Each factory returns null rather than an empty list when there is nothing to
 * convert. getBloodOxygenType maps a value to a status string from the application resources.
 */
package com.wellevia.morethan.models.health;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.db_models.Table_Blood_Oxygen;
import com.wellevia.morethan.networks.model.health.MTBloodOxygenData;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sdk.BSBloodOxygenData;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MT_BSBloodOxygenData {
    /**
     * Day-start value from DataUtil.getDateStartTimeStamp, stored beside the exact timestamp by
     * every factory.
     */
    private long dateTimeStamp;
    private long timeStamp;

    private int bloodOxygen;

    public long getTime_stamp() {
        return timeStamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.timeStamp = time_stamp;
    }

    public long getDate_time_stamp() {
        return dateTimeStamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.dateTimeStamp = date_time_stamp;
    }

    public int getBlood_oxygen() {
        return bloodOxygen;
    }

    public void setBlood_oxygen(int blood_oxygen) {
        this.bloodOxygen = blood_oxygen;
    }

    /**
     * Below 90 gives 低血氧症, 90 to 94 gives 供氧不足, 95 and above gives 正常血氧; for example 93 gives
     * 供氧不足.
     */
    public static String getBloodOxygenType(int blood_oxygen)
    {
        String status = "";

        if (blood_oxygen < 90)
        {
            status = MoreThanApplication.getApp().getString(R.string.低血氧症);
        }
        else if (blood_oxygen >= 90 && blood_oxygen < 95)
        {
            status = MoreThanApplication.getApp().getString(R.string.供氧不足);
        }
        else
        {
            status = MoreThanApplication.getApp().getString(R.string.正常血氧);
        }

        return status;
    }

    public static List<MT_BSBloodOxygenData> makeMT_BSBloodOxygenDataFromBSData(List<BSBloodOxygenData> dataList)
    {
        List<MT_BSBloodOxygenData> mt_bsBloodOxygenDatas = null;

        // A null or empty input returns null, not an empty list.
        if (dataList != null && !dataList.isEmpty())
        {
            mt_bsBloodOxygenDatas = new ArrayList<>();
            for (BSBloodOxygenData data : dataList)
            {
                MT_BSBloodOxygenData mt_bsBloodOxygenData = new MT_BSBloodOxygenData();
                mt_bsBloodOxygenData.setTime_stamp(data.getTimestamp());
                mt_bsBloodOxygenData.setBlood_oxygen(data.getBloodOxygen());
                mt_bsBloodOxygenData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getTimestamp()));

                mt_bsBloodOxygenDatas.add(mt_bsBloodOxygenData);
            }
        }

        return mt_bsBloodOxygenDatas;
    }

    public static List<MT_BSBloodOxygenData> makeMT_BSBloodOxygenDataFromServer(MTBloodOxygenData mtBloodOxygenData)
    {
        List<MT_BSBloodOxygenData> mt_bsBloodOxygenDatas = null;

        if (mtBloodOxygenData != null && mtBloodOxygenData.getData() != null)
        {
            // A zero totalCount returns null without reading the list, and a nonzero count with a
            // null or empty list also ends in null.
            if (mtBloodOxygenData.getData().getTotalCount() != 0)
            {
                mt_bsBloodOxygenDatas = new ArrayList<>();

                List<MTBloodOxygenData.Data.BloodOxygen> dataList = mtBloodOxygenData.getData().
                        getBloodOxygenList();

                if (dataList != null && !dataList.isEmpty())
                {
                    for (MTBloodOxygenData.Data.BloodOxygen data : dataList)
                    {
                        MT_BSBloodOxygenData mt_bsBloodOxygenData = new MT_BSBloodOxygenData();
                        // Server dataTime is multiplied by 1000 before storing, so 60 becomes
                        // 60000, and the day start is derived from the scaled value.
                        mt_bsBloodOxygenData.setTime_stamp(data.getDataTime()*1000L);
                        mt_bsBloodOxygenData.setBlood_oxygen(data.getBloodOxygen());
                        mt_bsBloodOxygenData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getDataTime()*1000L));

                        mt_bsBloodOxygenDatas.add(mt_bsBloodOxygenData);
                    }
                }
                else
                {
                    mt_bsBloodOxygenDatas = null;
                }
            }
        }

        return mt_bsBloodOxygenDatas;
    }

    public static List<MT_BSBloodOxygenData> getMT_BSBloodOxygenDatas4DB(int limit, int offset)
    {
        List<MT_BSBloodOxygenData> mt_bsBloodOxygenDatas = null;

        // Pages newest first: limit 10 with offset 20 returns the 21st to 30th most recent rows;
        // an empty page returns null.
        List<Table_Blood_Oxygen> dataList = DataSupport.order("time_stamp desc").
                limit(limit).offset(offset).find(Table_Blood_Oxygen.class);
        if (dataList != null && !dataList.isEmpty())
        {
            mt_bsBloodOxygenDatas = new ArrayList<>();
            for (Table_Blood_Oxygen data : dataList)
            {
                MT_BSBloodOxygenData mt_bsBloodOxygenData = new MT_BSBloodOxygenData();
                mt_bsBloodOxygenData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getTime_stamp()));
                mt_bsBloodOxygenData.setTime_stamp(data.getTime_stamp());
                mt_bsBloodOxygenData.setBlood_oxygen(data.getBloodOxygen());

                mt_bsBloodOxygenDatas.add(mt_bsBloodOxygenData);
            }
        }

        return mt_bsBloodOxygenDatas;
    }
}
