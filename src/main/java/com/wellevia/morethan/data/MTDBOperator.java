/*
 * Stores the app's health and activity data on the device, together with each row's upload state,
 * through a single synchronized singleton. It uses two storage paths: raw SQLite through
 * MTDBHelper for running records and their latitude/longitude nodes, and LitePal's DataSupport for
 * the sport, sleep, heart-rate, blood-pressure and blood-oxygen tables. Rows carry a
 * data_changed_status, where 2 means changed locally and waiting for upload, and 1 means in step
 * with the server. Writers that store status 2 send the LocalDataChanged broadcast through the
 * kept Context. Each check...NeedUpload method returns one pending day or run built from rows at
 * 2, and the matching afterUpload... method sets those rows back to 1, so calling the two as a
 * pair works through the pending data one step at a time.
 */
package com.wellevia.morethan.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.wellevia.morethan.data.db_models.Table_Blood_Oxygen;
import com.wellevia.morethan.data.db_models.Table_Blood_Oxygen_Changed;
import com.wellevia.morethan.data.db_models.Table_Blood_Pressure;
import com.wellevia.morethan.data.db_models.Table_Blood_Pressure_Changed;
import com.wellevia.morethan.data.db_models.Table_Heart_Rate;
import com.wellevia.morethan.data.db_models.Table_Heart_Rate_Changed;
import com.wellevia.morethan.data.db_models.Table_Sleep;
import com.wellevia.morethan.data.db_models.Table_Sleep_Detail;
import com.wellevia.morethan.data.db_models.Table_Sport;
import com.wellevia.morethan.data.db_models.Table_Sport_Changed;
import com.wellevia.morethan.data.db_models.Table_Sport_Detail;
import com.wellevia.morethan.data.models.DBDate;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningChanged;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.data.models.DBSleep;
import com.wellevia.morethan.data.models.DBSleepDetail;
import com.wellevia.morethan.data.models.DBSport;
import com.wellevia.morethan.data.models.DBSportCurrent;
import com.wellevia.morethan.data.models.DBSportDetail;
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.model.running.MTRunningRecord;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Every public method is synchronized on the one instance, so reads and writes from any thread run
 * one at a time. The raw-SQLite methods open their own database handle and close it again within
 * the same call.
 */
public class MTDBOperator {
    /**
     * Assigned only inside getDBOperator and never replaced afterwards, so every caller shares the
     * first instance.
     */
    private static volatile MTDBOperator instance = null;
    /**
     * Kept from the first getDBOperator call. Its only use here is sending the LocalDataChanged
     * broadcast after local writes with status 2.
     */
    private Context context;
    /**
     * Supplies the SQLiteDatabase handles for the DB* tables. The LitePal Table_* models do not go
     * through it.
     */
    private MTDBHelper dbHelper;

    private MTDBOperator(Context mContext){
        this.context = mContext;
        this.dbHelper = new MTDBHelper(mContext);
    }

    /**
     * Because the method is static synchronized, concurrent first calls still create a single
     * instance. A Context passed on any later call is ignored.
     */
    public static synchronized MTDBOperator getDBOperator(Context context){
        if (instance == null)
            instance = new MTDBOperator(context);
        return instance;
    }

    /**
     * 清空本地数据库(不会删掉数据库，只删表中的数据)
     */
    public synchronized void clearAllData(){
        // Empties every table in both stores but keeps their structure. If no writable handle is
        // returned, the method exits silently and the LitePal tables are left untouched as well.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return;

        // The CREATE statements and the deletes on the DB* tables run inside one transaction,
        // which is committed by setTransactionSuccessful followed by endTransaction. Creating the
        // tables first means the deletes below always find the six tables they name.
        db.beginTransaction();
        //确保表存在
        db.execSQL(DBDate.CREATE_TABLE);
        db.execSQL(DBSportCurrent.CREATE_TABLE);
        db.execSQL(DBSport.CREATE_TABLE);
        db.execSQL(DBSportDetail.CREATE_TABLE);
        db.execSQL(DBSleep.CREATE_TABLE);
        db.execSQL(DBSleepDetail.CREATE_TABLE);
        //SQLiteDatabase的方式
        db.delete(DBDate.TABLE_NAME,null,null);
        db.delete(DBSportCurrent.TABLE_NAME,null,null);
        db.delete(DBSport.TABLE_NAME,null,null);
        db.delete(DBSportDetail.TABLE_NAME,null,null);
        db.delete(DBSleep.TABLE_NAME,null,null);
        db.delete(DBSleepDetail.TABLE_NAME,null,null);
        db.delete(DBRunning.TABLE_NAME,null,null);
        db.delete(DBRunningDetail.TABLE_NAME,null,null);

        db.setTransactionSuccessful();
        db.endTransaction();
        // The handle is closed before the LitePal deletes start. Those deletes run after the
        // transaction has ended and are not covered by it.
        db.close();

        //LitePal的方式（KILL）
        DataSupport.deleteAll(Table_Sport_Detail.class);
        DataSupport.deleteAll(Table_Sport.class);
        DataSupport.deleteAll(Table_Sport_Changed.class);
        DataSupport.deleteAll(Table_Sleep.class);
        DataSupport.deleteAll(Table_Sleep_Detail.class);
        DataSupport.deleteAll(Table_Heart_Rate.class);
        DataSupport.deleteAll(Table_Heart_Rate_Changed.class);
        DataSupport.deleteAll(Table_Blood_Pressure.class);
        DataSupport.deleteAll(Table_Blood_Pressure_Changed.class);
        DataSupport.deleteAll(Table_Blood_Oxygen.class);
        DataSupport.deleteAll(Table_Blood_Oxygen_Changed.class);
    }

    /**
     * 接收到运动详情数据时，更新本地数据
     * @param listSport 运动数据详情列表
     * @param data_changed_status 本地新添加数据/同步服务器数据
     * @return 是否更新成功
     */
    public synchronized boolean updateSportDetailData(List<MT_BSSportDataDetail> listSport,int data_changed_status){
        // A null or empty list returns false and sends no broadcast. Any non-empty list returns
        // true, even when every entry was already stored and nothing changed.
        if (listSport == null || listSport.isEmpty())
            return false;
        for (int i=0;i<listSport.size();i++){
            // Each entry is keyed by its own time_stamp. An entry whose time_stamp already has a
            // detail row is skipped entirely, so replaying stored entries does not add to the
            // day's totals a second time.
            MT_BSSportDataDetail data = listSport.get(i);
            long date_time_stamp = data.getDate_time_stamp();
            int type = data.getType();
            Table_Sport_Detail sport_detail = DataSupport.where("time_stamp = ?",String.valueOf(data.getTime_stamp())).findFirst(Table_Sport_Detail.class);
            if (sport_detail == null){
                //将运动数据和日期添加/更新到状态表
                Table_Sport_Changed table_sport_changed = DataSupport.where("date_time_stamp = ?", String.valueOf(date_time_stamp)).findFirst(Table_Sport_Changed.class);
                if (table_sport_changed == null && data.getDuration()>=1000){
                    Table_Sport_Changed table_sport_changed_immeidate = new Table_Sport_Changed();
                    table_sport_changed_immeidate.setDate_time_stamp(date_time_stamp);
                    table_sport_changed_immeidate.setData_changed_status(data_changed_status);
                    table_sport_changed_immeidate.save();
                }else if (data_changed_status == 2 && data.getDuration()>=1000){
                    // The fresh object carries only the status, so updateAll writes that column
                    // for the date's rows and leaves their date_time_stamp as it is.
                    Table_Sport_Changed table_sport_changed_immeidate = new Table_Sport_Changed();
                    table_sport_changed_immeidate.setData_changed_status(data_changed_status);
                    table_sport_changed_immeidate.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));
                }

                //将运动详情添加到详情表，只添加时长不小于1000的
                if (data.getDuration()>=1000){
                    Table_Sport_Detail sport_detail_immeidate = new Table_Sport_Detail();
                    sport_detail_immeidate.setDate_time_stamp(date_time_stamp);
                    sport_detail_immeidate.setData_changed_status(data_changed_status);
                    sport_detail_immeidate.setCalorie(data.getCalorie());
                    sport_detail_immeidate.setDistance(data.getDistance());
                    sport_detail_immeidate.setQuantity(data.getQuantity());
                    sport_detail_immeidate.setType(data.getType());
                    sport_detail_immeidate.setDuration(data.getDuration());
                    sport_detail_immeidate.setTime_stamp(data.getTime_stamp());
                    sport_detail_immeidate.save();
                }

                //将运动数据更新到数据表
                Table_Sport tab_sport = DataSupport.where("date_time_stamp = ? and type = ?",String.valueOf(date_time_stamp),String.valueOf(type)).findFirst(Table_Sport.class);
                if (tab_sport != null){
                    int tempQuantity = tab_sport.getQuantity();
                    int tempDistance = tab_sport.getDistance();
                    float tempCalorie = tab_sport.getCalorie();
                    int tempDuration = tab_sport.getDuration();
                    tab_sport.setDate_time_stamp(date_time_stamp);
                    tab_sport.setQuantity(tempQuantity+data.getQuantity());
                    tab_sport.setDistance(tempDistance+data.getDistance());
                    tab_sport.setCalorie(tempCalorie+data.getCalorie());
                    tab_sport.setDuration(tempDuration+data.getDuration());
                    tab_sport.setType(type);
                    // The summed values are written with updateAll on the same date and type, so
                    // every row matching that pair receives them.
                    tab_sport.updateAll("date_time_stamp = ? and type = ?",String.valueOf(date_time_stamp),String.valueOf(type));
                }else {
                    Table_Sport sport_immeidate = new Table_Sport();
                    sport_immeidate.setDate_time_stamp(date_time_stamp);
                    sport_immeidate.setQuantity(data.getQuantity());
                    sport_immeidate.setDistance(data.getDistance());
                    sport_immeidate.setCalorie(data.getCalorie());
                    sport_immeidate.setDuration(data.getDuration());
                    sport_immeidate.setType(type);
                    sport_immeidate.save();
                }
            }
        }

        //通知DataSyncManager，有数据需要更新到服务器
        if (data_changed_status == 2){
            DataSyncManager.isSportDataNeedUpload = true;
            Intent intent = new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged");
            context.sendBroadcast(intent);
        }
        return true;
    }

    /**
     * 获取日期时间对应的运动详情数据
     * @param time 日期时间戳
     * @return 当天运动详情列表
     */
    public synchronized List<MT_BSSportDataDetail> getDetailSportDatasByTime(long time){
        // The query matches the value DataUtil.getDateStartTimeStamp returns for time, not time
        // itself, and the same key is set on each returned item.
        long date_time_stamp = DataUtil.getDateStartTimeStamp(time);
        // Rows are read in time_stamp order, so the list comes back in time order within the day.
        List<Table_Sport_Detail> details = DataSupport.order("time_stamp").where("date_time_stamp = ?",String.valueOf(date_time_stamp)).find(Table_Sport_Detail.class);
        // No rows gives null, not an empty list, so callers must check for null.
        if (details == null || details.isEmpty())
            return null;
        List<MT_BSSportDataDetail> list = new ArrayList<>();
        for (Table_Sport_Detail detail:details){
            MT_BSSportDataDetail sportData = new MT_BSSportDataDetail();
            sportData.setType(detail.getType());
            sportData.setQuantity(detail.getQuantity());
            sportData.setDuration(detail.getDuration());
            sportData.setDistance(detail.getDistance());
            sportData.setCalorie(detail.getCalorie());
            sportData.setDate_time_stamp(date_time_stamp);
            sportData.setTime_stamp(detail.getTime_stamp());
            list.add(sportData);
        }
        return list;
    }

    /**
     * 获取日期时间对应的运动数据
     * @param time 日期时间戳
     * @return 当前运动数据
     */
    public synchronized MT_BSSportData getSportDataByTime(long time){
        // The time is mapped to the stored date key first, exactly as in
        // getDetailSportDatasByTime.
        long date_time_stamp = DataUtil.getDateStartTimeStamp(time);
        List<Table_Sport> sports = DataSupport.where("date_time_stamp = ?",String.valueOf(date_time_stamp)).find(Table_Sport.class);
        // Returns null when the day has no rows, rather than an object full of zeros.
        if (sports == null || sports.isEmpty())
            return null;
        int total_quantity = 0;
        int total_duration = 0;
        float total_calorie = 0;
        int walk_total_step = 0;
        int run_total_step = 0;
        int total_distance = 0;
        // All rows of the day are summed across every type. Type 0 also counts toward walk steps
        // and type 1 toward run steps; any other type counts only toward the overall totals.
        // Example: type 0 quantity 3000, type 1 quantity 1200 and type 2 quantity 50 give total
        // 4250, walk 3000 and run 1200.
        for (Table_Sport sport:sports){
            total_quantity += sport.getQuantity();
            total_duration += sport.getDuration();
            total_calorie += sport.getCalorie();
            total_distance += sport.getDistance();
            if (sport.getType() == 0)
                walk_total_step += sport.getQuantity();
            else if (sport.getType() ==1)
                run_total_step += sport.getQuantity();
        }
        MT_BSSportData data = new MT_BSSportData();
        data.setTotal_quantity(total_quantity);
        data.setTotal_duration(total_duration);
        data.setTotal_distance(total_distance);
        data.setTotal_calorie(total_calorie);
        data.setWalk_total_step(walk_total_step);
        data.setRun_total_step(run_total_step);
        return data;
    }

    /**
     * 更新心率数据
     * @param bsHeartRateDatas 心率
     * @param data_changed_status 本地数据/服务器数据
     * @return 是否更新成功
     */
    public synchronized boolean updateHeartRateData(List<MT_BSHeartRateData> bsHeartRateDatas, int data_changed_status){
        // A null or empty list returns false. Otherwise the method returns true, however many
        // readings turned out to be new.
        if (bsHeartRateDatas == null || bsHeartRateDatas.isEmpty())
            return false;
        for (MT_BSHeartRateData data:bsHeartRateDatas){
            long date_time_stamp = data.getDate_time_stamp();

            //将数据状态添加到数据库
            Table_Heart_Rate_Changed table_heart_rate_changed = DataSupport.where("date_time_stamp = ?", String.valueOf(date_time_stamp)).findFirst(Table_Heart_Rate_Changed.class);
            if (table_heart_rate_changed == null){
                Table_Heart_Rate_Changed table_heart_rate_changed_immeidate = new Table_Heart_Rate_Changed();
                table_heart_rate_changed_immeidate.setDate_time_stamp(date_time_stamp);
                table_heart_rate_changed_immeidate.setData_changed_status(data_changed_status);
                table_heart_rate_changed_immeidate.save();
            }else if (data_changed_status == 2){
                Table_Heart_Rate_Changed table_heart_rate_changed_immeidate = new Table_Heart_Rate_Changed();
                table_heart_rate_changed_immeidate.setData_changed_status(data_changed_status);
                table_heart_rate_changed_immeidate.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));
            }

            //将心率数据更新到数据库
            long time_stamp = data.getTime_stamp();
            Table_Heart_Rate table_heart_rate = DataSupport.where("time_stamp = ?",String.valueOf(time_stamp)).findFirst(Table_Heart_Rate.class);
            if (table_heart_rate == null){
                Table_Heart_Rate heart_rate_immeidate = new Table_Heart_Rate();
                // The stored date key is derived from the reading's time_stamp, not taken from the
                // input's date_time_stamp that the status row uses.
                heart_rate_immeidate.setDate_time_stamp(DataUtil.getDateStartTimeStamp(time_stamp));
                heart_rate_immeidate.setTime_stamp(time_stamp);
                heart_rate_immeidate.setHeart_rate(data.getHeart_rate());
                heart_rate_immeidate.setData_changed_status(data_changed_status);
                heart_rate_immeidate.save();
            }
        }

        //通知DataSyncManager，有数据需要更新到服务器
        if (data_changed_status == 2){
            Intent intent = new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged");
            context.sendBroadcast(intent);
        }

        return true;
    }

    /**
     * 更新血压数据
     * @param bsBloodPressureDatas 血压数据
     * @param data_changed_status 本地数据/服务器数据
     * @return 是否更新成功
     */
    public synchronized boolean updateBloodPressureData(List<MT_BSBloodPressureData> bsBloodPressureDatas ,int data_changed_status){
        // Same contract as updateHeartRateData: null or empty input gives false, anything else
        // gives true.
        if (bsBloodPressureDatas == null || bsBloodPressureDatas.isEmpty())
            return false;
        for (MT_BSBloodPressureData data:bsBloodPressureDatas){
            long date_time_stamp = data.getDate_time_stamp();

            //将数据状态添加到数据库
            Table_Blood_Pressure_Changed table_blood_pressue_changed = DataSupport.where("date_time_stamp = ?", String.valueOf(date_time_stamp)).findFirst(Table_Blood_Pressure_Changed.class);
            if (table_blood_pressue_changed == null){
                Table_Blood_Pressure_Changed table_blood_pressue_changed_immeidate = new Table_Blood_Pressure_Changed();
                table_blood_pressue_changed_immeidate.setDate_time_stamp(date_time_stamp);
                table_blood_pressue_changed_immeidate.setData_changed_status(data_changed_status);
                table_blood_pressue_changed_immeidate.save();
            }else if (data_changed_status == 2){
                Table_Blood_Pressure_Changed table_blood_pressue_changed_immeidate = new Table_Blood_Pressure_Changed();
                table_blood_pressue_changed_immeidate.setData_changed_status(data_changed_status);
                table_blood_pressue_changed_immeidate.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));
            }

            //将血压数据更新到数据库
            long time_stamp = data.getTime_stamp();
            Table_Blood_Pressure table_blood_pressure = DataSupport.where("time_stamp = ?",String.valueOf(time_stamp)).findFirst(Table_Blood_Pressure.class);
            if (table_blood_pressure == null){
                Table_Blood_Pressure table_blood_pressure_immediate = new Table_Blood_Pressure();
                table_blood_pressure_immediate.setDate_time_stamp(DataUtil.getDateStartTimeStamp(time_stamp));
                table_blood_pressure_immediate.setTime_stamp(time_stamp);
                table_blood_pressure_immediate.setDiastolicPressure(data.getDiastolicPressure());
                table_blood_pressure_immediate.setSystolicPressure(data.getSystolicPressure());
                table_blood_pressure_immediate.setData_changed_status(data_changed_status);
                table_blood_pressure_immediate.save();
            }
        }

        //通知DataSyncManager，有数据需要更新到服务器
        if (data_changed_status == 2){
            Intent intent = new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged");
            context.sendBroadcast(intent);
        }

        return true;
    }

    /**
     * 更新血氧数据
     * @param bsBloodOxygenDatas 血氧数据
     * @param data_changed_status 本地数据/服务器数据
     * @return 是否更新成功
     */
    public synchronized boolean updateBloodOxygenData(List<MT_BSBloodOxygenData> bsBloodOxygenDatas ,int data_changed_status){
        // Same contract as the other measurement writers: false only for null or empty input.
        if (bsBloodOxygenDatas == null || bsBloodOxygenDatas.isEmpty())
            return false;
        for (MT_BSBloodOxygenData data:bsBloodOxygenDatas){
            long date_time_stamp = data.getDate_time_stamp();

            //将数据状态添加到数据库
            Table_Blood_Oxygen_Changed table_blood_oxygen_changed = DataSupport.where("date_time_stamp = ?", String.valueOf(date_time_stamp)).findFirst(Table_Blood_Oxygen_Changed.class);
            if (table_blood_oxygen_changed == null){
                Table_Blood_Oxygen_Changed table_blood_oxygen_changed_immeidate = new Table_Blood_Oxygen_Changed();
                table_blood_oxygen_changed_immeidate.setDate_time_stamp(date_time_stamp);
                table_blood_oxygen_changed_immeidate.setData_changed_status(data_changed_status);
                table_blood_oxygen_changed_immeidate.save();
            }else if (data_changed_status == 2){
                Table_Blood_Oxygen_Changed table_blood_oxygen_changed_immeidate = new Table_Blood_Oxygen_Changed();
                table_blood_oxygen_changed_immeidate.setData_changed_status(data_changed_status);
                table_blood_oxygen_changed_immeidate.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));
            }

            //将血氧数据更新到数据库
            long time_stamp = data.getTime_stamp();
            Table_Blood_Oxygen table_blood_oxygen = DataSupport.where("time_stamp = ?",String.valueOf(time_stamp)).findFirst(Table_Blood_Oxygen.class);
            if (table_blood_oxygen == null){
                Table_Blood_Oxygen table_blood_oxygen_immeidate = new Table_Blood_Oxygen();
                table_blood_oxygen_immeidate.setDate_time_stamp(DataUtil.getDateStartTimeStamp(time_stamp));
                table_blood_oxygen_immeidate.setTime_stamp(time_stamp);
                table_blood_oxygen_immeidate.setBloodOxygen(data.getBlood_oxygen());
                table_blood_oxygen_immeidate.setData_changed_status(data_changed_status);
                table_blood_oxygen_immeidate.save();
            }
        }

        //通知DataSyncManager，有数据需要更新到服务器
        if (data_changed_status == 2){
            Intent intent = new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged");
            context.sendBroadcast(intent);
        }

        return true;
    }

    /**
     * 获取最后一个心率数据
     * @return 返回当前最后一个心率数据
     */
    public synchronized MT_BSHeartRateData getLastHeartRateData(){
        // Sorting by time_stamp descending and taking the first row returns the newest reading
        // across all dates. An empty table gives null. The date key is rebuilt from the time_stamp
        // instead of being read from the row.
        Table_Heart_Rate table_heart_rate = DataSupport.order("time_stamp desc").findFirst(Table_Heart_Rate.class);
        if (table_heart_rate != null){
            MT_BSHeartRateData data = new MT_BSHeartRateData();
            data.setTime_stamp(table_heart_rate.getTime_stamp());
            data.setHeart_rate(table_heart_rate.getHeart_rate());
            data.setDate_time_stamp(DataUtil.getDateStartTimeStamp(table_heart_rate.getTime_stamp()));
            return data;
        }
        return null;
    }

    /**
     * 获取最后一个血压数据
     * @return 返回当前最后一个血压数据
     */
    public synchronized MT_BSBloodPressureData getLastBloodPressureData(){
        // Same newest-by-time_stamp lookup for blood pressure, returning null when the table is
        // empty.
        Table_Blood_Pressure table_blood_pressure = DataSupport.order("time_stamp desc").findFirst(Table_Blood_Pressure.class);
        if (table_blood_pressure != null){
            MT_BSBloodPressureData data = new MT_BSBloodPressureData();
            data.setTime_stamp(table_blood_pressure.getTime_stamp());
            data.setDiastolicPressure(table_blood_pressure.getDiastolicPressure());
            data.setSystolicPressure(table_blood_pressure.getSystolicPressure());
            data.setDate_time_stamp(DataUtil.getDateStartTimeStamp(table_blood_pressure.getTime_stamp()));
            return data;
        }
        return null;
    }

    /**
     * 获取最后一个血氧数据
     * @return 返回当前最后一个血氧数据
     */
    public synchronized MT_BSBloodOxygenData getLastBloodOxygenData(){
        // Same newest-by-time_stamp lookup for blood oxygen, returning null when the table is
        // empty.
        Table_Blood_Oxygen table_blood_oxygen = DataSupport.order("time_stamp desc").findFirst(Table_Blood_Oxygen.class);
        if (table_blood_oxygen != null){
            MT_BSBloodOxygenData data = new MT_BSBloodOxygenData();
            data.setTime_stamp(table_blood_oxygen.getTime_stamp());
            data.setBlood_oxygen(table_blood_oxygen.getBloodOxygen());
            data.setDate_time_stamp(DataUtil.getDateStartTimeStamp(table_blood_oxygen.getTime_stamp()));
            return data;
        }
        return null;
    }

    /**
     * 接收到睡眠数据时，更新本地数据
     * @param data 睡眠数据
     * @param data_changed_status 本地添加数据/同步服务器
     * @return 是否更新成功
     */
    public synchronized boolean updateSleepData(MT_BSSleepData data,int data_changed_status){
        // Only null input returns false; any non-null data returns true.
        boolean result = false;
        if (data != null){
            long date_time_stamp = data.getDate_time_stamp();
            // There is one summary row per date. A new date inserts a row, while an existing date
            // has all five time fields and its status overwritten. Unlike the per-date status rows
            // of the other types, a status-1 call here does replace a pending 2.
            Table_Sleep table_sleep = DataSupport.where("date_time_stamp = ?",String.valueOf(date_time_stamp)).findFirst(Table_Sleep.class);
            if (table_sleep == null){
                //插入睡眠数据表
                Table_Sleep table_sleep_immediate = new Table_Sleep();
                table_sleep_immediate.setDate_time_stamp(date_time_stamp);
                table_sleep_immediate.setSleep_goto_sleep_time(data.getmGotoSleepPoint());
                table_sleep_immediate.setSleep_get_up_time(data.getmGetUpPoint());
                table_sleep_immediate.setSleep_wakeup_ms(data.getmWakeupTime());
                table_sleep_immediate.setSleep_light_sleep_ms(data.getmLightSleepTime());
                table_sleep_immediate.setSleep_deep_sleep_ms(data.getmDeepSleepTime());
                table_sleep_immediate.setData_changed_status(data_changed_status);
                table_sleep_immediate.save();
            }else {
                table_sleep.setSleep_goto_sleep_time(data.getmGotoSleepPoint());
                table_sleep.setSleep_get_up_time(data.getmGetUpPoint());
                table_sleep.setSleep_wakeup_ms(data.getmWakeupTime());
                table_sleep.setSleep_light_sleep_ms(data.getmLightSleepTime());
                table_sleep.setSleep_deep_sleep_ms(data.getmDeepSleepTime());
                table_sleep.setData_changed_status(data_changed_status);
                // updateAll with the date clause writes the new values to every summary row of
                // that date.
                table_sleep.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));
            }

            //插入睡眠详情数据表
            ArrayList<MT_BSSleepData.MTSleepDetailData> details = data.getmListDetail();
            if (details != null && !details.isEmpty()){
                for (MT_BSSleepData.MTSleepDetailData detailData:details){
                    // Segments are deduplicated by start time alone, across all dates. A segment
                    // already stored is left as it is, status included, so only new segments take
                    // this call's status.
                    Table_Sleep_Detail tab_detail = DataSupport.where("sleep_status_start_time = ?", String.valueOf(detailData.getmStatusStartTime())).findFirst(Table_Sleep_Detail.class);
                    if (tab_detail == null){
                        Table_Sleep_Detail tab_detail_immediate = new Table_Sleep_Detail();
                        tab_detail_immediate.setDate_time_stamp(date_time_stamp);
                        tab_detail_immediate.setSleep_status_start_time(detailData.getmStatusStartTime());
                        tab_detail_immediate.setSleep_status_end_time(detailData.getmStatusEndTime());
                        tab_detail_immediate.setSleep_status(detailData.getmStatus());
                        tab_detail_immediate.setData_changed_status(data_changed_status);
                        tab_detail_immediate.save();
                    }
                }
            }

                //通知DataSyncManager，有数据需要上传
                if (data_changed_status == 2){
                    DataSyncManager.isSleepDataNeedUpload = true;
                    Intent intent = new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged");
                    context.sendBroadcast(intent);
                }
                result = true;
        }
        return result;
    }

    /**
     * 获取日期时间对应的睡眠数据
     * @param time 日期时间戳
     * @return 睡眠数据
     */
    public synchronized MT_BSSleepData getSleepDataByTime(long time){
        MT_BSSleepData data = null;
        long date_time_stamp = 0;
        Table_Sleep sleep = null;
        // A time of 0 means "latest night with data": the newest date whose go-to-sleep time is
        // above 0. Any other time looks up exactly the date key derived from it.
        if (time == 0){
            sleep = DataSupport.where("sleep_goto_sleep_time > ?", String.valueOf(0)).order("date_time_stamp desc").findFirst(Table_Sleep.class);
            if (sleep != null){
                date_time_stamp = sleep.getDate_time_stamp();
            }
        }else {
            date_time_stamp = DataUtil.getDateStartTimeStamp(time);
            sleep= DataSupport.where("date_time_stamp = ?",String.valueOf(date_time_stamp)).findFirst(Table_Sleep.class);
        }
        //从数据库取出睡眠数据
        if (sleep != null){
            long gotoSleep = sleep.getSleep_goto_sleep_time();
            long getupSleep = sleep.getSleep_get_up_time();
            long lightSleep = sleep.getSleep_light_sleep_ms();
            long deepSleep = sleep.getSleep_deep_sleep_ms();
            long wakeup = sleep.getSleep_wakeup_ms();
            // When time is 0 the query has already excluded a zero go-to-sleep time, so this
            // branch is reached only for an explicit date.
            if (gotoSleep == 0)
                return new MT_BSSleepData(date_time_stamp);  //返回无数据的睡眠
            // The constructor takes deep, get-up, go-to-sleep, light and wake-up, in that order,
            // which differs from the order the values are read above.
            data = new MT_BSSleepData(deepSleep,getupSleep,gotoSleep,lightSleep,wakeup);
            // The segment query has no ORDER BY, so segments are added in whatever order the query
            // returns them.
            List<Table_Sleep_Detail> details = DataSupport.where("date_time_stamp = ?",String.valueOf(date_time_stamp)).find(Table_Sleep_Detail.class);
            if (details != null && !details.isEmpty()){
                for (Table_Sleep_Detail dbDetail:details){
                    MT_BSSleepData.MTSleepDetailData detail =
                            new MT_BSSleepData.MTSleepDetailData(dbDetail.getSleep_status(),
                                    dbDetail.getSleep_status_start_time(),dbDetail.getSleep_status_end_time());
                    data.addSleepDetail(detail);
                }
                LogTool.LogE_DEBUG("MTDBOperator","从本地数据库获取的睡眠数据--->" +
                        data.toString());
            }
        }else {
                LogTool.LogE_DEBUG("MTDBOperator","从本地数据库获取的睡眠数据--->" + "NULL");

        }
        return data;
    }

    /**
     * 检查本地是否有运动详情数据需要上传到服务器
     * @return 返回需要上传的运动数据
     */
    public synchronized List<MT_BSSportDataDetail> checkSportDetailDataNeedUpload(){
        MT_BSSportDataDetail mtDetail = null;
        List<MT_BSSportDataDetail> mtDetailList = null;
        // Picks the oldest date whose status row is at 2, then that date's detail rows still at 2,
        // in time order. Only one date is handled per call. Returns null when no date is pending
        // or that date has no detail left at 2.
        Table_Sport_Changed table_sport_changed = DataSupport.order("date_time_stamp").where("data_changed_status = ?", String.valueOf(2)).findFirst(Table_Sport_Changed.class);
        if (table_sport_changed != null){
            long date_time_stamap = table_sport_changed.getDate_time_stamp();
            List<Table_Sport_Detail> detailList = DataSupport.order("time_stamp").where("date_time_stamp = ? and data_changed_status = ?",String.valueOf(date_time_stamap),String.valueOf(2)).find(Table_Sport_Detail.class);
            // An empty result leaves the returned list null rather than empty.
            if (detailList != null && !detailList.isEmpty()){
                mtDetailList = new ArrayList<>();
                for (Table_Sport_Detail data:detailList){
                    mtDetail = new MT_BSSportDataDetail();
                    mtDetail.setDate_time_stamp(data.getDate_time_stamp());
                    mtDetail.setTime_stamp(data.getTime_stamp());
                    mtDetail.setQuantity(data.getQuantity());
                    mtDetail.setDistance(data.getDistance());
                    mtDetail.setDuration(data.getDuration());
                    mtDetail.setCalorie(data.getCalorie());
                    mtDetail.setType(data.getType());
                    mtDetailList.add(mtDetail);
                }
            }
        }
        return mtDetailList;
    }

    /**
     * 检查本地数据库是否有睡眠数据
     * @return 睡眠数据
     */
    public synchronized MT_BSSleepData checkSleepDataNeedUpload(){
        MT_BSSleepData data = null;
        // Picks the oldest date whose summary row is at 2.
        Table_Sleep table_sleep = DataSupport.order("date_time_stamp").
                where("data_changed_status = ?" , String.valueOf(2)).findFirst(Table_Sleep.class);
        if (table_sleep != null){
            long date_time_stamap = table_sleep.getDate_time_stamp();
            List<Table_Sleep_Detail> table_sleep_details = DataSupport.order("sleep_status_start_time").where("date_time_stamp = ? and data_changed_status = ?", String.valueOf(date_time_stamap),String.valueOf(2)).find(Table_Sleep_Detail.class);
            // The summary is returned only when at least one of its segments is also at 2;
            // otherwise the result is null.
            if (table_sleep_details != null && !table_sleep_details.isEmpty()){
                // Summary values come straight from the row. Only the pending segments are
                // attached, sorted by start time.
                data = new MT_BSSleepData(table_sleep.getSleep_deep_sleep_ms(),table_sleep.getSleep_get_up_time(),table_sleep.getSleep_goto_sleep_time(),table_sleep.getSleep_light_sleep_ms(),table_sleep.getSleep_wakeup_ms());
                for (Table_Sleep_Detail table_sleep_detail:table_sleep_details){
                    MT_BSSleepData.MTSleepDetailData detailData = new MT_BSSleepData.MTSleepDetailData(table_sleep_detail.getSleep_status(),table_sleep_detail.getSleep_status_start_time(),table_sleep_detail.getSleep_status_end_time());
                    data.addSleepDetail(detailData);
                }
            }
        }
        return data;
    }

    /**
     * 检查本地数据库是否有心率数据
     * @return 心率数据
     */
    public synchronized List<MT_BSHeartRateData> checkHeartDateDataNeedUpload(){
        List<MT_BSHeartRateData> mt_bsHeartRateDatas = null;
        // Picks the oldest pending date from the status table, then that date's readings still at
        // 2, in time order. Returns null when nothing is pending or no reading of that date is
        // still at 2.
        Table_Heart_Rate_Changed tabHeartRateChanged = DataSupport.order("date_time_stamp").where("data_changed_status = ?", String.valueOf(2)).findFirst(Table_Heart_Rate_Changed.class);
        if (tabHeartRateChanged != null){
            long date_time_stamp = tabHeartRateChanged.getDate_time_stamp();
            List<Table_Heart_Rate> table_heart_rates = DataSupport.order("time_stamp").where("date_time_stamp = ? and data_changed_status = ?", String.valueOf(date_time_stamp),String.valueOf(2)).find(Table_Heart_Rate.class);
            if (table_heart_rates != null && !table_heart_rates.isEmpty()){
                mt_bsHeartRateDatas = new ArrayList<>();
                for (Table_Heart_Rate data:table_heart_rates){
                    MT_BSHeartRateData heartRateData = new MT_BSHeartRateData();
                    heartRateData.setDate_time_stamp(data.getDate_time_stamp());
                    heartRateData.setTime_stamp(data.getTime_stamp());
                    heartRateData.setHeart_rate(data.getHeart_rate());
                    mt_bsHeartRateDatas.add(heartRateData);
                }
            }
        }
        return mt_bsHeartRateDatas;
    }
    /**
     * Selects blood pressure one date at a time, the same way as the heart-rate check: the oldest
     * pending date, then its readings still at 2, sorted by time_stamp.
     */
    public synchronized List<MT_BSBloodPressureData> checkBloodPressureDataNeedUpload(){
        List<MT_BSBloodPressureData> mt_bsBloodPressureDatas = null;
        // The status table only chooses the date; the readings themselves are filtered on their
        // own status.
        Table_Blood_Pressure_Changed tableBloodPressureChanged = DataSupport.order("date_time_stamp").where("data_changed_status = ?", String.valueOf(2)).findFirst(Table_Blood_Pressure_Changed.class);
        if (tableBloodPressureChanged != null){
            long date_time_stamp = tableBloodPressureChanged.getDate_time_stamp();
            List<Table_Blood_Pressure> table_blood_pressures = DataSupport.order("time_stamp").where("date_time_stamp = ? and data_changed_status = ?", String.valueOf(date_time_stamp),String.valueOf(2)).find(Table_Blood_Pressure.class);
            if (table_blood_pressures != null && !table_blood_pressures.isEmpty()){
                mt_bsBloodPressureDatas = new ArrayList<>();
                for (Table_Blood_Pressure data:table_blood_pressures){
                    MT_BSBloodPressureData bloodPressureData = new MT_BSBloodPressureData();
                    bloodPressureData.setDate_time_stamp(data.getDate_time_stamp());
                    bloodPressureData.setTime_stamp(data.getTime_stamp());
                    bloodPressureData.setDiastolicPressure(data.getDiastolicPressure());
                    bloodPressureData.setSystolicPressure(data.getSystolicPressure());
                    mt_bsBloodPressureDatas.add(bloodPressureData);
                }
            }
        }
        return mt_bsBloodPressureDatas;
    }
    /**
     * Selects blood oxygen one date at a time, the same way as the heart-rate check. The result is
     * null when nothing is pending.
     */
    public synchronized List<MT_BSBloodOxygenData> checkBloodOxygenDataNeedUpload(){
        List<MT_BSBloodOxygenData> mt_bsBloodOxygenDatas = null;
        // The oldest pending date wins, so later dates are returned only after this one is set to
        // 1.
        Table_Blood_Oxygen_Changed tableBloodOxygenChanged = DataSupport.order("date_time_stamp").where("data_changed_status = ?", String.valueOf(2)).findFirst(Table_Blood_Oxygen_Changed.class);
        if (tableBloodOxygenChanged != null){
            long date_time_stamp = tableBloodOxygenChanged.getDate_time_stamp();
            List<Table_Blood_Oxygen> table_blood_Oxygens = DataSupport.order("time_stamp").where("date_time_stamp = ? and data_changed_status = ?", String.valueOf(date_time_stamp),String.valueOf(2)).find(Table_Blood_Oxygen.class);
            if (table_blood_Oxygens != null && !table_blood_Oxygens.isEmpty()){
                mt_bsBloodOxygenDatas = new ArrayList<>();
                for (Table_Blood_Oxygen data:table_blood_Oxygens){
                    MT_BSBloodOxygenData bloodOxygenData = new MT_BSBloodOxygenData();
                    bloodOxygenData.setDate_time_stamp(data.getDate_time_stamp());
                    bloodOxygenData.setTime_stamp(data.getTime_stamp());
                    bloodOxygenData.setBlood_oxygen(data.getBloodOxygen());
                    mt_bsBloodOxygenDatas.add(bloodOxygenData);
                }
            }
        }
        return mt_bsBloodOxygenDatas;
    }

    /**
     * 更新数据上传到服务器之后，更新本地数据的状态
     * @param date_time_stamp 日期时间戳
     * @return  是否更新成功
     */
    public synchronized boolean afterUploadSportDetailData(long date_time_stamp){
        //运动状态表的状态更新
        Table_Sport_Changed table_sport_changed = new Table_Sport_Changed();
        // Sets the date's status row to 1 whatever its current value, then sets only the details
        // still at 2. Always returns true, even when no row matched.
        table_sport_changed.setData_changed_status(1);
        table_sport_changed.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));

        //运动详情表的状态更新
        Table_Sport_Detail detail = new Table_Sport_Detail();
        detail.setData_changed_status(1);
        // The extra status 2 condition leaves details already at 1 untouched.
        detail.updateAll("date_time_stamp = ? and data_changed_status = ?",String.valueOf(date_time_stamp),String.valueOf(2));
        return true;
    }

    /**
     * 睡眠数据上传到服务器之后，更新本地数据状态
     * @param date_time_stamp 日期时间戳
     * @return 是否更新成功
     */
    public synchronized boolean afterUploadSleepData(long date_time_stamp){
        //更新睡眠数据表
        Table_Sleep table_sport_changed = new Table_Sleep();
        // The summary row of the date is set to 1, followed by its segments that are still at 2.
        // The method always returns true.
        table_sport_changed.setData_changed_status(1L);
        table_sport_changed.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));

        //更新睡眠详情表
        Table_Sleep_Detail detail = new Table_Sleep_Detail();
        detail.setData_changed_status(1);
        detail.updateAll("date_time_stamp = ? and data_changed_status = ?",String.valueOf(date_time_stamp),String.valueOf(2));
        return true;
    }

    /**
     * 心率数据上传到服务器之后，更新本地数据状态
     * @param date_time_stamp 日期时间戳
     * @return 是否更新成功
     */
    public synchronized boolean afterUploadHeartRateData(long date_time_stamp){
        //更新心率状态表
        Table_Heart_Rate_Changed table_heart_rate_changed = new Table_Heart_Rate_Changed();
        // Marks the heart-rate status row of the date as 1, followed by that date's readings still
        // at 2.
        table_heart_rate_changed.setData_changed_status(1);
        table_heart_rate_changed.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));

        //更新心率数据表
        Table_Heart_Rate detail = new Table_Heart_Rate();
        detail.setData_changed_status(1);
        detail.updateAll("date_time_stamp = ? and data_changed_status = ?",String.valueOf(date_time_stamp),String.valueOf(2));
        return true;
    }
    public synchronized boolean afterUploadBloodPressureData(long date_time_stamp){
        //更新血压状态表
        Table_Blood_Pressure_Changed table_blood_pressure_changed = new Table_Blood_Pressure_Changed();
        // Marks the blood-pressure status row as 1, then the date's readings still at 2. Always
        // returns true.
        table_blood_pressure_changed.setData_changed_status(1);
        table_blood_pressure_changed.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));

        //更新血压数据表
        Table_Blood_Pressure detail = new Table_Blood_Pressure();
        detail.setData_changed_status(1);
        detail.updateAll("date_time_stamp = ? and data_changed_status = ?",String.valueOf(date_time_stamp),String.valueOf(2));
        return true;
    }
    public synchronized boolean afterUploadBloodOxygenData(long date_time_stamp){
        //更新血氧状态表
        Table_Blood_Oxygen_Changed table_blood_Oxygen_changed = new Table_Blood_Oxygen_Changed();
        // Marks the blood-oxygen status row as 1, then the date's readings still at 2. Always
        // returns true.
        table_blood_Oxygen_changed.setData_changed_status(1);
        table_blood_Oxygen_changed.updateAll("date_time_stamp = ?",String.valueOf(date_time_stamp));

        //更新血氧数据表
        Table_Blood_Oxygen detail = new Table_Blood_Oxygen();
        detail.setData_changed_status(1);
        detail.updateAll("date_time_stamp = ? and data_changed_status = ?",String.valueOf(date_time_stamp),String.valueOf(2));
        return true;
    }

    /**
     * 更新本地运动数据（一次运动）
     * @param record 运动数据
     * @param detail 运动详情
     * @return 是否更新成功
     */
    public synchronized boolean updateRunningData(DBRunning.Data record, ArrayMap<Integer, List<DBRunningDetail.Data>> detail){
        // Requires a record and a non-empty part map. Returns false otherwise, or when no writable
        // handle is returned.
        if (record == null || detail == null || detail.isEmpty())
            return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return false;

        // The record and all of its nodes are written in one transaction and committed together at
        // the end.
        db.beginTransaction();
        //更新running数据表
        ContentValues content = new ContentValues();
        content.put(DBRunning.COL_START_TIME,record.startTime);
        content.put(DBRunning.COL_END_TIME,record.endTime);
        content.put(DBRunning.COL_AVG_SPEED,record.avgSpeed);
        content.put(DBRunning.COL_MAX_SPEED,record.maxSpeed);
        content.put(DBRunning.COL_MIN_SPEED,record.minSpeed);
        content.put(DBRunning.COL_DISTANCE_M,record.distanceMeter);
        content.put(DBRunning.COL_CALORIE,record.calorie);
        content.put(DBRunning.COL_TOTAL_TIME,record.totalTime);
        // Runs saved locally always start at status 2, so checkRunningDataNeedUpload picks them
        // up.
        content.put(DBRunning.COL_DATA_CHANGED_STATUS,2);
        // With CONFLICT_IGNORE a clash returns -1 instead of throwing, and the row is then updated
        // in place by start and end time, so saving the same run again refreshes it. The
        // null-column name is used only when ContentValues is empty, which never happens here.
        long count = db.insertWithOnConflict(DBRunning.TABLE_NAME,"running_record_tab_unknow_col",content,SQLiteDatabase.CONFLICT_IGNORE);
        if (count == -1){
            String where = DBRunning.COL_START_TIME + " = ? AND " + DBRunning.COL_END_TIME + " = ?";
            String[] params = new String[]{record.startTime + "",record.endTime + ""};
            db.update(DBRunning.TABLE_NAME,content,where,params);   //插入失败就改为更新
        }

        LogTool.LogSave("MTDBOperator","updateRunningData--->" + record.toString());

        //更新running详情数据表，遇到缺失的part就停止
        int part = 0;
        for (int i = 0;i < detail.size();i++){
            if (!detail.containsKey(i))
                break;
            part = i;
            List<DBRunningDetail.Data> list = detail.get(i);
            // A null or empty list only skips that part; the loop carries on with the next index.
            if (list == null || list.isEmpty())
                continue;
            for (DBRunningDetail.Data data:list){
                // A null node ends the rest of this part's list, and the following parts are still
                // written.
                if (data == null)
                    break;
                ContentValues conDetail = new ContentValues();
                // Nodes are tied to their run only by the run's end time. The read, check and
                // after-upload methods look them up by that same value.
                conDetail.put(DBRunningDetail.COL_RECORD_END_TIME,record.endTime);
                conDetail.put(DBRunningDetail.COL_DATA_CHANGED_STATUS,2);
                conDetail.put(DBRunningDetail.COL_NODE_LATITUDE,data.nodeLat);
                conDetail.put(DBRunningDetail.COL_NODE_LONGITUDE,data.nodeLong);
                conDetail.put(DBRunningDetail.COL_NODE_PART,part);
                conDetail.put(DBRunningDetail.COL_NODE_SPEED,data.nodeSpeed);
                conDetail.put(DBRunningDetail.COL_NODE_AVG_SPEED,data.nodeAvgSpeed);
                conDetail.put(DBRunningDetail.COL_NODE_TIME,data.nodeTime);

                // Nodes are upserted by end time and node time, in the same way as the record.
                count = db.insertWithOnConflict(DBRunningDetail.TABLE_NAME,"running_detail_tab_unknow_col",conDetail,SQLiteDatabase.CONFLICT_IGNORE);
                if (count == -1){
                    String where = DBRunningDetail.COL_RECORD_END_TIME + " = ? AND " + DBRunningDetail.COL_NODE_TIME + " = ?";
                    String[] params = new String[]{record.endTime + "",data.nodeTime + ""};
                    db.update(DBRunningDetail.TABLE_NAME,conDetail,where,params); //插入失败就改为更新
                }
                LogTool.LogSave("MTDBOperator","updateRunningData--->Detail" + data.toString());
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }

    /**
     * 获取本地数据库所有运动数据
     * @return 运动数据列表
     */
    public synchronized List<DBRunning.Data> getAllRunningRecord(){
        List<DBRunning.Data> list = null;
        // Returns null only when no handle is returned. No rows gives an empty list. Runs are
        // ordered newest start time first.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return null;

        // The read is wrapped in a transaction that is committed and closed before returning, so
        // the handle is never left open.
        db.beginTransaction();
        Cursor cursor = db.query(DBRunning.TABLE_NAME,new String[]{"*"},null,null,null,null,DBRunning.COL_START_TIME + " DESC");
        list = new ArrayList<>();
        if (cursor != null){
            while (cursor.moveToNext()){
                DBRunning.Data data = new DBRunning.Data();
                // Columns are found by name through getColumnIndex, so the column order produced
                // by "*" does not matter.
                data.startTime = cursor.getLong(cursor.getColumnIndex(DBRunning.COL_START_TIME));
                data.endTime = cursor.getLong(cursor.getColumnIndex(DBRunning.COL_END_TIME));
                data.avgSpeed = cursor.getInt(cursor.getColumnIndex(DBRunning.COL_AVG_SPEED));
                data.maxSpeed = cursor.getInt(cursor.getColumnIndex(DBRunning.COL_MAX_SPEED));
                data.minSpeed = cursor.getInt(cursor.getColumnIndex(DBRunning.COL_MIN_SPEED));
                data.calorie = cursor.getFloat(cursor.getColumnIndex(DBRunning.COL_CALORIE));
                data.distanceMeter = cursor.getInt(cursor.getColumnIndex(DBRunning.COL_DISTANCE_M));
                data.totalTime = cursor.getLong(cursor.getColumnIndex(DBRunning.COL_TOTAL_TIME));
                list.add(data);
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return list;
    }

    /**
     * 根据运动数据（RECORD）获取对应的运动详情列表（DETAIL）
     * @param record RECORD数据
     * @return DETAIL列表（根据part进行分类）
     */
    public synchronized ArrayMap<Integer,List<DBRunningDetail.Data>> getRunningDetailByRecored(DBRunning.Data record){
        // A null record returns null. A record with no stored nodes gives an empty map.
        if (record == null)
            return null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return null;

        db.beginTransaction();
        // Selects the nodes whose end time matches the record, in node-time order, so each part's
        // list comes out in time order.
        Cursor cursor = db.query(DBRunningDetail.TABLE_NAME,new String[]{"*"},
                DBRunningDetail.COL_RECORD_END_TIME + " = ?",
                new String[]{record.endTime + ""},null,null,DBRunningDetail.COL_NODE_TIME + " ASC");
        ArrayMap<Integer,List<DBRunningDetail.Data>> map = new ArrayMap<>();
        if (cursor != null){
            while (cursor.moveToNext()){
                int part = cursor.getInt(cursor.getColumnIndex(DBRunningDetail.COL_NODE_PART));
                DBRunningDetail.Data data = new DBRunningDetail.Data();
                data.nodeTime = cursor.getLong(cursor.getColumnIndex(DBRunningDetail.COL_NODE_TIME));
                data.nodeLong = cursor.getDouble(cursor.getColumnIndex(DBRunningDetail.COL_NODE_LONGITUDE));
                data.nodeLat = cursor.getDouble(cursor.getColumnIndex(DBRunningDetail.COL_NODE_LATITUDE));
                data.nodeSpeed = cursor.getInt(cursor.getColumnIndex(DBRunningDetail.COL_NODE_SPEED));
                data.nodeAvgSpeed = cursor.getInt(cursor.getColumnIndex(DBRunningDetail.COL_NODE_AVG_SPEED));
                data.nodePart = part;

                LogTool.LogE_DEBUG("MTDBOperator","getRunningDetailByRecored--->" + data.toString());

                // Nodes are grouped by their stored part number. The map holds whatever numbers
                // are stored, with no check for gaps.
                if (map.containsKey(part)){
                    map.get(part).add(data);
                }else {
                    List<DBRunningDetail.Data> list = new ArrayList<>();
                    list.add(data);
                    map.put(part,list);
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return map;
    }

    /**
     * 检查本地是否有运动数据需要上传到服务器
     * @return 运动列表
     */
    public synchronized DBRunningChanged checkRunningDataNeedUpload(){
        DBRunningChanged changedData = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return null;

        db.beginTransaction();
        //获取运动数据
        Cursor cursorRecord = db.query(DBRunning.TABLE_NAME,new String[]{"*"},DBRunning.COL_DATA_CHANGED_STATUS + " = ?",new String[]{"2"},null,null,DBRunning.COL_START_TIME + " DESC");
        if (cursorRecord != null){
            // No pending run leaves changedData null, and the method returns null.
            if (cursorRecord.moveToFirst()){
                changedData = new DBRunningChanged();
                changedData.running = new DBRunning.Data();
                changedData.running.startTime = cursorRecord.getLong(cursorRecord.getColumnIndex(DBRunning.COL_START_TIME));
                changedData.running.endTime = cursorRecord.getLong(cursorRecord.getColumnIndex(DBRunning.COL_END_TIME));
                changedData.running.avgSpeed = cursorRecord.getInt(cursorRecord.getColumnIndex(DBRunning.COL_AVG_SPEED));
                changedData.running.maxSpeed = cursorRecord.getInt(cursorRecord.getColumnIndex(DBRunning.COL_MAX_SPEED));
                changedData.running.minSpeed = cursorRecord.getInt(cursorRecord.getColumnIndex(DBRunning.COL_MIN_SPEED));
                changedData.running.calorie = cursorRecord.getFloat(cursorRecord.getColumnIndex(DBRunning.COL_CALORIE));
                changedData.running.distanceMeter = cursorRecord.getInt(cursorRecord.getColumnIndex(DBRunning.COL_DISTANCE_M));
                changedData.running.totalTime = cursorRecord.getLong(cursorRecord.getColumnIndex(DBRunning.COL_TOTAL_TIME));
            }
            cursorRecord.close();
        }
        //获取运动详情数据
        if (changedData != null && changedData.running != null){
            Cursor cursor = db.query(DBRunningDetail.TABLE_NAME,new String[]{"*"},
                    DBRunningDetail.COL_RECORD_END_TIME + " = ? AND " + DBRunningDetail.COL_DATA_CHANGED_STATUS + " = ?",
                    new String[]{changedData.running.endTime + "","2"}
                    ,null,null,DBRunningDetail.COL_NODE_TIME + " ASC");
            changedData.listDetail = new ArrayMap<>();
            if (cursor != null){
                while (cursor.moveToNext()){
                    int part = cursor.getInt(cursor.getColumnIndex(DBRunningDetail.COL_NODE_PART));
                    DBRunningDetail.Data data = new DBRunningDetail.Data();
                    data.nodeTime = cursor.getLong(cursor.getColumnIndex(DBRunningDetail.COL_NODE_TIME));
                    data.nodeLong = cursor.getDouble(cursor.getColumnIndex(DBRunningDetail.COL_NODE_LONGITUDE));
                    data.nodeLat = cursor.getDouble(cursor.getColumnIndex(DBRunningDetail.COL_NODE_LATITUDE));
                    data.nodeSpeed = cursor.getInt(cursor.getColumnIndex(DBRunningDetail.COL_NODE_SPEED));
                    data.nodeAvgSpeed = cursor.getInt(cursor.getColumnIndex(DBRunningDetail.COL_NODE_AVG_SPEED));
                    data.nodePart = part;
                    LogTool.LogE_DEBUG("MTDBOperator","getRunningDetailByRecored--->" + data.toString());
                    if (changedData.listDetail.containsKey(part)){
                        changedData.listDetail.get(part).add(data);
                    }else {
                        List<DBRunningDetail.Data> list = new ArrayList<>();
                        list.add(data);
                        changedData.listDetail.put(part,list);
                    }
                }
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return changedData;
    }

    /**
     * 运动数据（RECORD，DETAIL）上传到服务器之后，更新本地数据状态
     * @param changed 运动数据（RECORD，DETAIL）
     * @return 是否更新成功
     */
    public synchronized boolean afterUploadRunningData(DBRunningChanged changed){
        // Expects the shape returned by checkRunningDataNeedUpload. A null listDetail returns
        // false, but an empty map is accepted and then only the record is marked.
        if (changed == null || changed.running == null || changed.listDetail == null)
            return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return false;

        db.beginTransaction();
        //更新Record表
        ContentValues content = new ContentValues();
        content.put(DBRunning.COL_DATA_CHANGED_STATUS,1);
        // The record is matched by start and end time, the same key the upsert uses.
        String where = DBRunning.COL_START_TIME + " = ? AND " + DBRunning.COL_END_TIME + " = ?";
        String[] params = new String[]{changed.running.startTime + "",changed.running.endTime + ""};
        db.update(DBRunning.TABLE_NAME,content,where,params);

        //更新Detail表
        ArrayMap<Integer,List<DBRunningDetail.Data>> map = changed.listDetail;
        int len = map.size();
        for (int i = 0; i < len; i++){
            // Each listed node is set to 1 by end time and node time. Nodes not in the map keep
            // their status.
            List<DBRunningDetail.Data> list = map.valueAt(i);
            for (DBRunningDetail.Data data:list){
                ContentValues contentDetail = new ContentValues();
                contentDetail.put(DBRunningDetail.COL_DATA_CHANGED_STATUS,1);
                String whereDetail = DBRunningDetail.COL_RECORD_END_TIME + " = ? AND " + DBRunningDetail.COL_NODE_TIME + " = ?";
                String[] paramsDetail = new String[]{changed.running.endTime + "",data.nodeTime + ""};
                db.update(DBRunningDetail.TABLE_NAME,contentDetail,whereDetail,paramsDetail);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }

    /**
     * 从服务器获取运动数据之后，更新本地数据
     * @param records 运动数据列表
     * @return 是否更新成功
     */
    public synchronized boolean sqlUpdateRunningDataFromServer(List<MTRunningRecord.Data.Running_Record> records){
        // Server records are stored at status 1, so they never appear as pending uploads. All
        // records go in one transaction.
        if (records == null || records.isEmpty())
            return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return false;

        db.beginTransaction();
        for (MTRunningRecord.Data.Running_Record running_record:records){
            // Records with null or empty details are skipped and not stored at all.
            if (running_record == null || running_record.getDetails() == null || running_record.getDetails().isEmpty())
                continue;

            //RECORD表
            ContentValues content = new ContentValues();
            content.put(DBRunning.COL_START_TIME,running_record.getStart_time());
            content.put(DBRunning.COL_END_TIME,running_record.getEnd_time());
            content.put(DBRunning.COL_AVG_SPEED,running_record.getAvg_speed());
            content.put(DBRunning.COL_MAX_SPEED,running_record.getMax_speed());
            content.put(DBRunning.COL_MIN_SPEED,running_record.getMin_speed());
            content.put(DBRunning.COL_DISTANCE_M,running_record.getDistance_m());
            content.put(DBRunning.COL_CALORIE,running_record.getCalorie());
            content.put(DBRunning.COL_TOTAL_TIME,running_record.getTotal_time());
            content.put(DBRunning.COL_DATA_CHANGED_STATUS,1);

            // If a matching run already exists, the update also sets its status to 1, including a
            // run that was pending at 2.
            long count = db.insertWithOnConflict(DBRunning.TABLE_NAME,"running_record_tab_unknow_col",content,SQLiteDatabase.CONFLICT_IGNORE);
            if (count == -1){
                String where = DBRunning.COL_START_TIME + " = ? AND " + DBRunning.COL_END_TIME + " = ?";
                String[] params = new String[]{running_record.getStart_time() + "",running_record.getEnd_time() + ""};
                db.update(DBRunning.TABLE_NAME,content,where,params);   //插入失败就改为更新
            }

            //DETAIL表
            List<MTRunningRecord.Data.Running_Record.Detail> details = running_record.getDetails();
            for (MTRunningRecord.Data.Running_Record.Detail detail:details){
                // A null detail stops the rest of this record's details; the next record is still
                // processed.
                if (detail == null)
                    break;
                ContentValues conDetail = new ContentValues();
                conDetail.put(DBRunningDetail.COL_RECORD_END_TIME,running_record.getEnd_time());
                conDetail.put(DBRunningDetail.COL_DATA_CHANGED_STATUS,1);
                conDetail.put(DBRunningDetail.COL_NODE_LATITUDE,detail.getNode_latitude());
                conDetail.put(DBRunningDetail.COL_NODE_LONGITUDE,detail.getNode_longitude());
                // The part number comes straight from the server, with no check for gaps.
                conDetail.put(DBRunningDetail.COL_NODE_PART,detail.getNode_part());
                conDetail.put(DBRunningDetail.COL_NODE_SPEED,detail.getNode_speed());
                conDetail.put(DBRunningDetail.COL_NODE_AVG_SPEED,detail.getNode_avg_speed());
                conDetail.put(DBRunningDetail.COL_NODE_TIME,detail.getNode_time());

                count = db.insertWithOnConflict(DBRunningDetail.TABLE_NAME,"running_detail_tab_unknow_col",conDetail,SQLiteDatabase.CONFLICT_IGNORE);
                if (count == -1){
                    String where = DBRunningDetail.COL_RECORD_END_TIME + " = ? AND " + DBRunningDetail.COL_NODE_TIME + " = ?";
                    String[] params = new String[]{running_record.getEnd_time() + "",detail.getNode_time() + ""};
                    db.update(DBRunningDetail.TABLE_NAME,conDetail,where,params); //插入失败就改为更新
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return true;
    }

    /**
     * 从服务器获取一条运动数据后，更新本地数据
     * @param running_record 一条运动数据
     * @return 是否更新成功
     */
    public synchronized boolean sqlUpdateRunningDataFromServer(MTRunningRecord.Data.Running_Record running_record){
        // The single-record form follows the same rules, except that a record with no details
        // returns false instead of being skipped.
        if (running_record == null || running_record.getDetails() == null || running_record.getDetails().isEmpty())
            return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return false;

        db.beginTransaction();

        //RECORD表
        ContentValues content = new ContentValues();
        content.put(DBRunning.COL_START_TIME,running_record.getStart_time());
        content.put(DBRunning.COL_END_TIME,running_record.getEnd_time());
        content.put(DBRunning.COL_AVG_SPEED,running_record.getAvg_speed());
        content.put(DBRunning.COL_MAX_SPEED,running_record.getMax_speed());
        content.put(DBRunning.COL_MIN_SPEED,running_record.getMin_speed());
        content.put(DBRunning.COL_DISTANCE_M,running_record.getDistance_m());
        content.put(DBRunning.COL_CALORIE,running_record.getCalorie());
        content.put(DBRunning.COL_TOTAL_TIME,running_record.getTotal_time());
        content.put(DBRunning.COL_DATA_CHANGED_STATUS,1);
        // Upsert by start and end time at status 1, the same as in the list form.
        long count = db.insertWithOnConflict(DBRunning.TABLE_NAME,"running_record_tab_unknow_col",content,SQLiteDatabase.CONFLICT_IGNORE);
        if (count == -1){
            String where = DBRunning.COL_START_TIME + " = ? AND " + DBRunning.COL_END_TIME + " = ?";
            String[] params = new String[]{running_record.getStart_time() + "",running_record.getEnd_time() + ""};
            db.update(DBRunning.TABLE_NAME,content,where,params);   //插入失败就改为更新
        }

        //DETAIL表
        List<MTRunningRecord.Data.Running_Record.Detail> details = running_record.getDetails();
        for (MTRunningRecord.Data.Running_Record.Detail detail:details){
            // A null detail ends the loop, and the record and the earlier details are still
            // committed below.
            if (detail == null)
                break;
            ContentValues conDetail = new ContentValues();
            conDetail.put(DBRunningDetail.COL_RECORD_END_TIME,running_record.getEnd_time());
            conDetail.put(DBRunningDetail.COL_DATA_CHANGED_STATUS,1);
            conDetail.put(DBRunningDetail.COL_NODE_LATITUDE,detail.getNode_latitude());
            conDetail.put(DBRunningDetail.COL_NODE_LONGITUDE,detail.getNode_longitude());
            conDetail.put(DBRunningDetail.COL_NODE_PART,detail.getNode_part());
            conDetail.put(DBRunningDetail.COL_NODE_SPEED,detail.getNode_speed());
            conDetail.put(DBRunningDetail.COL_NODE_AVG_SPEED,detail.getNode_avg_speed());
            conDetail.put(DBRunningDetail.COL_NODE_TIME,detail.getNode_time());

            count = db.insertWithOnConflict(DBRunningDetail.TABLE_NAME,"running_detail_tab_unknow_col",conDetail,SQLiteDatabase.CONFLICT_IGNORE);
            if (count == -1){
                String where = DBRunningDetail.COL_RECORD_END_TIME + " = ? AND " + DBRunningDetail.COL_NODE_TIME + " = ?";
                String[] params = new String[]{running_record.getEnd_time() + "",detail.getNode_time() + ""};
                db.update(DBRunningDetail.TABLE_NAME,conDetail,where,params); //插入失败就改为更新
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }
}
