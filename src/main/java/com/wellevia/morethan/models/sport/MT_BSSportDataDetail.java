/*
 * Models one sport session as a start time, the midnight of its day, a type (0 walk, 1 run, 2
 * other), a quantity, a distance, calories and a duration in milliseconds. Sessions come from two
 * sources: records read from the band SDK as BSSportsData, and a server MTDataSportLog response
 * whose times and durations arrive in seconds and are scaled to milliseconds here. Device records
 * with a zero timestamp are dropped, while a server day with no logs yields a placeholder that
 * carries only its midnight. toString gives one readable line per session, and the converted
 * device list is logged with it.
 */
package com.wellevia.morethan.models.sport;

import com.wellevia.morethan.networks.model.sport.MTDataSportLog;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.caltevan.bsbandlib.sdk.BSSportsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MT_BSSportDataDetail {

    /**
     * 时间戳(时间戳为起始时间的零点)
     */
    private long date_time_stamp;

    /**
     * 时间戳
     */
    private long time_stamp;
    /**
     * 运动类型 0:走路 1:跑步 2:其他
     */
    private int type;
    /**
     * 运动量
     */
    private int quantity;
    /**
     * 运动距离
     */
    private int distance;
    /**
     * 卡路里
     */
    private float calorie;
    /**
     * 持续时长(毫秒)
     */
    private int duration;

    public long getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(long date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public static MT_BSSportDataDetail makeMT_BSSportDataFormBSSport(BSSportsData bsSportsData) {
        // Stays null when the input is null, so the caller gets null rather than an empty object.
        MT_BSSportDataDetail mt_bsSportDataDetail = null;
        if (bsSportsData != null) {
            mt_bsSportDataDetail = new MT_BSSportDataDetail();
            long time_stamp_l = bsSportsData.getTimestamp();
            // Following the field's own comment, date_time_stamp groups the session by the start
            // of its day, while time_stamp keeps the exact start.
            mt_bsSportDataDetail.setDate_time_stamp(DataUtil.getDateStartTimeStamp(time_stamp_l));
            mt_bsSportDataDetail.setTime_stamp(time_stamp_l);
            mt_bsSportDataDetail.setCalorie(bsSportsData.getkCalorie());
            mt_bsSportDataDetail.setDistance(bsSportsData.getDistance_m());
            mt_bsSportDataDetail.setDuration(bsSportsData.getDuration());
            mt_bsSportDataDetail.setQuantity(bsSportsData.getQuantity());
            // The SDK enum is mapped to the app's 0/1/2 codes by convertSportType.
            mt_bsSportDataDetail.setType(MT_BSSportDataDetail.convertSportType(bsSportsData.getType()));
        }

        return mt_bsSportDataDetail;
    }

    public static List<MT_BSSportDataDetail> makeMT_BSSportDatasFromBSSports(List<BSSportsData> bsSportsDatas){
        List<MT_BSSportDataDetail> mt_bsSportDataDetails = null;
        // Null or empty input returns null, not an empty list.
        if(bsSportsDatas != null && !bsSportsDatas.isEmpty()){
            mt_bsSportDataDetails = new ArrayList<>();
            for (BSSportsData bsSportsData : bsSportsDatas){
                MT_BSSportDataDetail mt_bsSportDataDetail = makeMT_BSSportDataFormBSSport(bsSportsData);
                // Records with a zero timestamp are skipped, so the result can be shorter than the
                // input, or even empty.
                if(mt_bsSportDataDetail.getTime_stamp() != 0){
                    mt_bsSportDataDetails.add(mt_bsSportDataDetail);
                }
            }
            LogTool.LogE_DEBUG("MT_BSSportDataDetail","从手环读取的运动数据---> \n"+mt_bsSportDataDetails.toString());
        }
        return mt_bsSportDataDetails;
    }

    /**
    *   将服务器返回的运动数据转换
    *
    *   (如果没有运动日志，转换结果只含当天零点的时间戳，不存在实际运动日志)
     *
    * */
    public static List<MT_BSSportDataDetail> makeMT_BSSportDatasFormServer(MTDataSportLog sportLog){

        List<MT_BSSportDataDetail> mt_bsSportDataDetails = null;

        // Returns null when the response, its data or its day list is missing or empty.
        if(sportLog == null || sportLog.getData() == null){
            return null;
        }

        List<MTDataSportLog.Data.SportLogList> sportList = sportLog.getData().getSportLogList();

        if(sportList == null || sportList.isEmpty()){
            return null;
        }

        mt_bsSportDataDetails = new ArrayList<>();

        for (int i = 0; i < sportList.size(); i++) {

            // Each element of sportList is one day entry with its own start time and an optional
            // list of logs.
            List<MTDataSportLog.Data.SportLogList.SportLog> sportLogs = sportList.get(i).getSportLog();

            if(sportLogs != null && !sportLogs.isEmpty()){
                for (int j = 0; j < sportLogs.size(); j++) {

                    MTDataSportLog.Data.SportLogList.SportLog log = sportLogs.get(j);

                    if(log != null){
                        MT_BSSportDataDetail mt_bsSportDataDetail = new MT_BSSportDataDetail();
                        // begin_time is in seconds. Multiplying by 1000L gives milliseconds in
                        // long arithmetic, so 1500 s becomes 1500000 ms.
                        mt_bsSportDataDetail.setDate_time_stamp(DataUtil.getDateStartTimeStamp(log.getBegin_time() * 1000L));
                        mt_bsSportDataDetail.setTime_stamp(log.getBegin_time() * 1000L);

                        mt_bsSportDataDetail.setCalorie(log.getCalorie());
                        // The cast drops any fractional part of the server distance.
                        mt_bsSportDataDetail.setDistance((int) log.getDistance());
                        // The server duration in seconds becomes milliseconds to match the device
                        // path, so 90 becomes 90000.
                        mt_bsSportDataDetail.setDuration(log.getDuration() * 1000);
                        mt_bsSportDataDetail.setQuantity(log.getStep());
                        // The server type is stored as received and does not go through
                        // convertSportType.
                        mt_bsSportDataDetail.setType(log.getType());

                        mt_bsSportDataDetails.add(mt_bsSportDataDetail);
                    }
                }

            }else{
                // A day with no logs still adds a placeholder that holds only the day's midnight;
                // its time_stamp and totals stay zero.
                MT_BSSportDataDetail mt_bsSportDataDetail = new MT_BSSportDataDetail();
                mt_bsSportDataDetail.setDate_time_stamp(DataUtil.getDateStartTimeStamp(sportList.get(i).getStart_time() * 1000L));
                mt_bsSportDataDetails.add(mt_bsSportDataDetail);
            }
        }

        return mt_bsSportDataDetails;
    }

    /** 运动类型 */
    public static final int SPORTS_TYPE_WALK = 0;    //走
    public static final int SPORTS_TYPE_RUN = 1;     //跑

    private static int convertSportType(BSSportsData.BSSportsType bs_type) {
        // Starts at 2 so every SDK type other than walk and run maps to other.
        int type = 2;
        switch (bs_type) {
            case SPORTS_TYPE_WALK:  //走
                type = 0;
                break;
            case SPORTS_TYPE_RUN:   //跑
                type = 1;
                break;
        }

        return type;
    }

    @Override
    public String toString() {

        // The formatters are built on each call and use the default time zone; month and day print
        // without zero padding, so March prints as 3.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-M-d");
        SimpleDateFormat mFormat_Time = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

        StringBuffer sb = new StringBuffer();
        sb.append("[日期]:"+ mFormat.format(new Date(date_time_stamp))+" ");
        sb.append("[开始时间]:"+mFormat_Time.format(new Date(time_stamp))+" ");
        // Integer division gives whole seconds, so 2500 ms prints as 2.
        sb.append("[持续时长]:"+duration/1000+"秒\t ");
        sb.append("[步数]:"+quantity+"步\t ");
        sb.append("[运动类型]:"+type+"\n");

        return sb.toString();
    }    

}
