/*
 * Converts heart-rate readings into one in-memory record type from three sources: the band SDK
 * list, a server response and the local LitePal table. Each factory copies the reading time and
 * rate and derives the day stamp from the reading time with DataUtil.getDateStartTimeStamp.
 * getHeartRateType maps a rate to a zone label from the app's string resources. Instances carry no
 * behaviour beyond their accessors.
 */
package com.wellevia.morethan.models.health;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.db_models.Table_Heart_Rate;
import com.wellevia.morethan.networks.model.health.MTHeartRateData;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sdk.BSHeartRateData;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MT_BSHeartRateData {

    /**
     * Time of the reading; the server factory scales seconds to milliseconds before storing it
     * here.
     */
    private long timeStamp;
    //心率
    private int heartRate;
    /**
     * Filled only by the factories, which derive it from the reading time; setTime_stamp does not
     * update it, so callers that change the time must set both.
     */
    private long dateTimeStamp;

    public long getTime_stamp() {
        return timeStamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.timeStamp = time_stamp;
    }

    public int getHeart_rate() {
        return heartRate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heartRate = heart_rate;
    }

    public long getDate_time_stamp() {
        return dateTimeStamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.dateTimeStamp = date_time_stamp;
    }

    /**
     * Bands are half-open at the top: below 100, 100–119, 120–139, 140–159, 160–179 and 180–199
     * each give their own resource string, and 200 or more gives "". Negative or zero rates fall
     * in the first band, so 72 and 0 both return the R.string.静息心率 label.
     */
    public static String getHeartRateType(int heartRate) {
        return heartRate < 100 ? MoreThanApplication.getApp().getString(R.string.静息心率) :
                heartRate >= 100 && heartRate < 120 ? MoreThanApplication.getApp().getString(R.string.轻微运动) :
                        heartRate >= 120 && heartRate < 140 ? MoreThanApplication.getApp().getString(R.string.燃脂运动) :
                                heartRate >= 140 && heartRate < 160 ? MoreThanApplication.getApp().getString(R.string.有氧运动) :
                                        heartRate >= 160 && heartRate < 180 ? MoreThanApplication.getApp().getString(R.string.无氧运动) :
                                                heartRate >= 180 && heartRate < 200 ? MoreThanApplication.getApp().getString(R.string.极限训练) : "";

    }

    /**
     * Returns null, not an empty list, when the input is null or empty; otherwise one record per
     * SDK item, in input order.
     */
    public static List<MT_BSHeartRateData> makeMT_BSHeartRateDataFromBSData(List<BSHeartRateData> list) {
        List<MT_BSHeartRateData> retList = null;
        if (list != null && !list.isEmpty()) {
            retList = new ArrayList<>();
            for (BSHeartRateData data : list) {
                MT_BSHeartRateData mtData = new MT_BSHeartRateData();
                mtData.setTime_stamp(data.getTimestamp());
                mtData.setHeart_rate(data.getHeartRate());
                mtData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getTimestamp()));
                retList.add(mtData);
            }
        }
        return retList;
    }

    /**
     * 转换成本地数据对象
     */
    public static List<MT_BSHeartRateData> makeMT_BSHeartRateDataFromServer(MTHeartRateData mtHeartRateData) {
        List<MT_BSHeartRateData> retList = null;

        // A totalCount of 0 yields null without reading the list at all.
        if (mtHeartRateData != null && mtHeartRateData.getData() != null
                && mtHeartRateData.getData().getTotalCount() != 0) {
            retList = new ArrayList();
            List<MTHeartRateData.Data.HeartRate> list = mtHeartRateData.getData().getHeartRateList();
            if (list != null && !list.isEmpty()) {
                for (MTHeartRateData.Data.HeartRate data : list) {
                    MT_BSHeartRateData mt_bsHeartRateData = new MT_BSHeartRateData();
                    //心率的时间戳服务器是秒数
                    mt_bsHeartRateData.setTime_stamp(data.getDataTime() * 1000L);
                    mt_bsHeartRateData.setHeart_rate(data.getHeartRate());

                    mt_bsHeartRateData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getDataTime() * 1000L));
                    retList.add(mt_bsHeartRateData);
                }
            } else {
                // A non-zero totalCount with a null or empty list still gives null, so callers see
                // the same result as for no data.
                retList = null;
            }

        }

        return retList;
    }

    /**
     * Pages newest-first by time_stamp; for example limit 20 and offset 40 returns the third page
     * of 20 rows. Returns null when the page has no rows, which also marks the end of paging.
     */
    public static List<MT_BSHeartRateData> getMT_BSHeartRateDatas4DB(int limit, int offset) {
        List<MT_BSHeartRateData> mtList = null;
        List<Table_Heart_Rate> list =
                DataSupport.order("time_stamp desc").limit(limit).offset(offset).find(
                        Table_Heart_Rate.class
                );
        if (list != null && !list.isEmpty()) {
            mtList = new ArrayList<>();
            for (Table_Heart_Rate data : list) {
                MT_BSHeartRateData mt_bsHeartRateData = new MT_BSHeartRateData();
                mt_bsHeartRateData.setDate_time_stamp(DataUtil.getDateStartTimeStamp(data.getTime_stamp()));
                mt_bsHeartRateData.setHeart_rate(data.getHeart_rate());
                mt_bsHeartRateData.setTime_stamp(data.getTime_stamp());
                mtList.add(mt_bsHeartRateData);
            }
        }

        return mtList;
    }
}
