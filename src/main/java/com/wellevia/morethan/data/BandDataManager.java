/*
 * Keeps band, user, setting and weather values in two places at once: the in-memory
 * MTDataCacheHandler and SharedPreferences. It also passes sport, sleep, health and running
 * records to MTDBOperator or directly to LitePal's DataSupport. Each public setter writes the
 * cache field first and then persists the same value, returning the result of the save. The
 * package-private getters read only SharedPreferences and are used by initLocal2Cache to refill
 * the cache at start-up. Server responses come in through saveMTUserInfo and saveMTConfigAll,
 * which convert units and call the setters. The static initUniqueCode and initClientData build
 * device identifiers once, store them, and return the cached value on later calls.
 */
package com.wellevia.morethan.data;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.wellevia.morethan.MoreThanApplication;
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
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningChanged;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.models.MTSleepData;
import com.wellevia.morethan.models.MTSportData;
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.model.account.MTUserInfo;
import com.wellevia.morethan.networks.model.config.MTConfigAll;
import com.wellevia.morethan.networks.model.running.MTRunningRecord;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.MD5;
import com.wellevia.morethan.utils.NetUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 存放手环数据变量和手环数据的CDRUD类
 * 一、手环数据变量都是本地缓存在SharedPreferences中，采用统一的set函数设置变量的值，采用统一的get函数获取变量的值
 * 二、手环运动、睡眠、健康数据缓存在数据库中，需要与服务器交互
 */
public class BandDataManager {

    /**
     * Comes from getApplicationContext() in every construction path, so it is application-scoped.
     * It is only used to obtain the two helper singletons in initHelpers.
     */
    private Context context;
    /**
     * Obtained once in the constructor. Every setter mirrors its value into this cache, so readers
     * of the cache see new values without going back to SharedPreferences. getmCacheHandler
     * exposes this same object.
     */
    private final MTDataCacheHandler cacheHandler;
    private MoreThanSharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Set in initHelpers. Every sql*, check* and afterUpload* wrapper tests it for null and
     * returns false or null instead of throwing.
     */
    private MTDBOperator dbOperator;
    /**
     * Built eagerly when the class is loaded. This requires MoreThanApplication.getApp() to
     * already return the running application at that moment, because the constructor uses its
     * context.
     */
    private static BandDataManager instance = new BandDataManager(MoreThanApplication.getApp().getApplicationContext());

    /**
     * Private, so callers must go through getManager. cacheHandler is final and is assigned before
     * initHelpers runs; neither step depends on the other's result.
     */
    private BandDataManager(Context mContext ) {
        cacheHandler = MTDataCacheHandler.getInstance();
        this.context = mContext;
        initHelpers();

    }
    public static BandDataManager getManager(){
        // The eager static field is normally non-null, so this branch only rebuilds the manager if
        // the field has been set to null.
        if(instance == null)
            instance = new BandDataManager(MoreThanApplication.getApp().getApplicationContext());
        return instance;
    }
    private void initHelpers() {
        sharedPreferencesHelper = MoreThanSharedPreferencesHelper.getInstance(context);
        dbOperator = MTDBOperator.getDBOperator(context);
    }

    public void clearAllData(){

        // The unique code is read before clearAll wipes SharedPreferences. It is then saved again,
        // so the device identifier survives a full data reset. Moving the read below clearAll
        // would return "" and lose the stored code.
        String uniqueCode = getUniqueCode();
        sharedPreferencesHelper.clearAll();
        setUniqueCode(uniqueCode);
        // The cache is reset after setUniqueCode has already written the code into both the cache
        // field and SharedPreferences. The database is cleared last through the operator.
        cacheHandler.resetData();
        dbOperator.clearAllData();
    }

    /**
     * Table_Sport loses every row, while each of the other tables only loses rows whose
     * data_changed_status equals 1. Rows with any other status value stay. The status is passed as
     * the string "1" because LitePal's condition arguments are strings that fill the "?"
     * placeholder.
     */
    public void clearAllSport_Sleep_Health_DB_Data(){
        //删除所有待上传的运动详细数据
        DataSupport.deleteAll(Table_Sport_Detail.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有运动数据
        DataSupport.deleteAll(Table_Sport.class);
        //删除所有待上传的运动数据
        DataSupport.deleteAll(Table_Sport_Changed.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的睡眠数据
        DataSupport.deleteAll(Table_Sleep.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的睡眠详细数据
        DataSupport.deleteAll(Table_Sleep_Detail.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的心率数据
        DataSupport.deleteAll(Table_Heart_Rate.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的心率变化数据
        DataSupport.deleteAll(Table_Heart_Rate_Changed.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的血压数据
        DataSupport.deleteAll(Table_Blood_Pressure.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的血压变化数据
        DataSupport.deleteAll(Table_Blood_Pressure_Changed.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的血氧数据
        DataSupport.deleteAll(Table_Blood_Oxygen.class,"data_changed_status = ?",String.valueOf(1));
        //删除所有待上传的血氧变化数据
        DataSupport.deleteAll(Table_Blood_Oxygen_Changed.class,"data_changed_status = ?",String.valueOf(1));
    }
    //--------------------------- Basic Var Functions ----------------------------------

    public void setUniqueCode(String uniqueCode) {
        // Writes the cache field and the "create_unique_code" key together. clearAllData and
        // initUniqueCode both rely on this pair staying in step.
        cacheHandler.mUniqueCode = uniqueCode;
        sharedPreferencesHelper.saveString("create_unique_code", uniqueCode);
    }
    String getUniqueCode() {
        // Returns "" when no code has been saved yet. initLocal2Cache copies this into
        // cacheHandler.mUniqueCode, and initUniqueCode treats an empty cache value as "not
        // generated".
        return sharedPreferencesHelper.getString("create_unique_code", "");
    }
    public void setClientData(String clientData) {
        cacheHandler.mClientData = clientData;
        sharedPreferencesHelper.saveString("client_data", clientData);
    }
    String getClientData() {
        return sharedPreferencesHelper.getString("client_data", "");
    }
    //--------------------------- Weather Var Functions ----------------------------------
    public boolean setWeatherSyncTime(long time){
        // Like the other setters, the cache gets the value even if the following save reports
        // failure. The boolean returned is whatever saveLong returns.
        cacheHandler.getWeatherCache().weatherSyncTime = time;
        return sharedPreferencesHelper.saveLong("weather_sync_time",time);
    }
    long getWeatherSyncTime(){
        return sharedPreferencesHelper.getLong("weather_sync_time",0L);
    }
    public boolean setWeatherLongitude(float longitude){
        cacheHandler.getWeatherCache().weatherLongitude = longitude;
        return sharedPreferencesHelper.saveFloat("weather_longitude",longitude);
    }
    float getWeatherLongitude(){
        // Float.MAX_VALUE is the default when no longitude has been stored. No real coordinate
        // takes that value, so it separates "never saved" from a saved position. Latitude below
        // uses the same default.
        return sharedPreferencesHelper.getFloat("weather_longitude",Float.MAX_VALUE);
    }
    public boolean setWeatherLatitude(float latitude){
        cacheHandler.getWeatherCache().weatherLatitude = latitude;
        return sharedPreferencesHelper.saveFloat("weather_latitude",latitude);
    }
    float getWeatherLatitude(){
        return sharedPreferencesHelper.getFloat("weather_latitude",Float.MAX_VALUE);
    }
    public boolean setWeatherInfo(String weather){
        cacheHandler.getWeatherCache().weatherInfo = weather;
        return sharedPreferencesHelper.saveString("weather_info",weather);
    }
    String getWeatherInfo(){
        return sharedPreferencesHelper.getString("weather_info","");
    }
    public boolean setWeatherTemperature(String temperature){
        cacheHandler.getWeatherCache().weatherTemperature = temperature;
        return sharedPreferencesHelper.saveString("weather_temperature",temperature);
    }
    String getWeatherTemperature(){
        return sharedPreferencesHelper.getString("weather_temperature","");
    }
    public boolean setWeatherPM25(int pm25){
        // The PM2.5 argument goes into the cache field weatherAQI and into the "weather_pm25" key.
        // initLocal2Cache reads it back into weatherAQI.
        cacheHandler.getWeatherCache().weatherAQI = pm25;
        return sharedPreferencesHelper.saveInt("weather_pm25",pm25);
    }
    int getWeatherPM25(){
        // Returns -1 when nothing is stored.
        return sharedPreferencesHelper.getInt("weather_pm25",-1);
    }
    //--------------------------- Device Var Functions ----------------------------------
    /** 设备绑定信息 **/
    public boolean setBandIsBound(boolean isBound){
        // The device cache takes an int, so true becomes 1 and false becomes -1, while
        // SharedPreferences keeps the boolean. initLocal2Cache uses the same 1/-1 mapping when it
        // reloads the flag.
        cacheHandler.getDeviceCache().isBound(isBound ? 1 : -1);
        return sharedPreferencesHelper.saveBoolean("band_is_bound", isBound);
    }
    boolean isBandBound() {
        return sharedPreferencesHelper.getBoolean("band_is_bound",false);
    }
    public boolean setBandAddress(String address){
        cacheHandler.getDeviceCache().deviceAddress = address;
        return sharedPreferencesHelper.saveString("band_address", address);
    }
    String getBandAddress() {
        return sharedPreferencesHelper.getString("band_address", "");
    }
    public boolean setBandName(String name) {
        cacheHandler.getDeviceCache().deviceName = name;
        return sharedPreferencesHelper.saveString("band_name", name);
    }
    String getBandName() {
        return sharedPreferencesHelper.getString("band_name", "");
    }
    public boolean setBandBankType(DataUtil.EnumBandType bankType){
        cacheHandler.getDeviceCache().bandType = bankType;
        // The enum is persisted by its ordinal. Reordering or inserting EnumBandType constants
        // therefore changes what already-stored values decode to.
        return sharedPreferencesHelper.saveInt("band_bank_type",bankType.ordinal());
    }
    DataUtil.EnumBandType getBandBankType(){
        // The default is the ordinal of BAND_BANK_TYPE_NOT_BOUND. The stored int indexes values()
        // directly, so a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        int typeInt = sharedPreferencesHelper.getInt("band_bank_type", DataUtil.EnumBandType.BAND_BANK_TYPE_NOT_BOUND.ordinal());
        return DataUtil.EnumBandType.values()[typeInt];
    }
    public boolean setBandDeviceType( int deviceType){
        cacheHandler.getDeviceCache().deviceType = deviceType;
        return sharedPreferencesHelper.saveInt("band_device_type",deviceType);
    }
    int getBandDeviceType(){
        // -1 is returned when nothing is stored. clearBandData and initLocal2Cache both write -1
        // to reset it.
        return sharedPreferencesHelper.getInt("band_device_type", -1);
    }
    public boolean setBandMacAddress(String macAddress) {
        cacheHandler.getDeviceCache().macAddress = macAddress;
        return sharedPreferencesHelper.saveString("key_band_mac_address", macAddress);
    }
    String getBandMacAddress() {
        return sharedPreferencesHelper.getString("key_band_mac_address", "");
    }
    public boolean setBandAuthenticateCode(String authenticateCode) {
        cacheHandler.getDeviceCache().authenticateCode = authenticateCode;
        return sharedPreferencesHelper.saveString("key_band_authenticatecode", authenticateCode);
    }
    String getBandAuthenticateCode() {
        return sharedPreferencesHelper.getString("key_band_authenticatecode", "");
    }

    public boolean setBandFirmwareVerMajor(int verMajor){
        cacheHandler.getDeviceCache().firmwareVersionMajor = verMajor;
        return sharedPreferencesHelper.saveInt("band_firmware_ver_major", verMajor);
    }
    int getBandFirmwareVerMajor(){
        // Returns -1 when no major firmware version has been stored. clearBandData writes -1 back,
        // so it reads the same after a reset as on first install.
        return sharedPreferencesHelper.getInt("band_firmware_ver_major", -1);
    }
    public boolean setBandFirmwareVerMinor(int verMinor){
        cacheHandler.getDeviceCache().firmwareVersionMinor = verMinor;
        return sharedPreferencesHelper.saveInt("band_firmware_ver_minor", verMinor);
    }
    int getBandFirmwareVerMinor(){
        return sharedPreferencesHelper.getInt("band_firmware_ver_minor", -1);
    }
    public boolean setBandBattery(int mBandBattery){
        cacheHandler.getDeviceCache().battery = mBandBattery;
        return sharedPreferencesHelper.saveInt("band_battery",mBandBattery);
    }
    int getBandBattery(){
        // -1 is the battery value both when nothing was saved and after clearBandData.
        return sharedPreferencesHelper.getInt("band_battery", -1);
    }
    public boolean setBandSyncTime(long time){
        cacheHandler.mSyncTime = time;
        return sharedPreferencesHelper.saveLong("band_last_sync_time",time);
    }
    long getBandSyncTime(){
        // -1 when never synced. setBandSyncTime(-1L) in clearBandData restores this state.
        return sharedPreferencesHelper.getLong("band_last_sync_time",-1L);
    }
    //清除手环数据
    public void clearBandData(){
        // Every reset goes through a setter, so the cache and SharedPreferences change together.
        // The written values equal the getters' defaults: "", -1, NOT_BOUND, false, and 1 for the
        // sleep alarm size. The device fields therefore read as on a fresh install. Sit, ANCS,
        // sleep alarm and user settings are not touched. The health-data, heart-rate,
        // blood-pressure, blood-oxygen and sport-target-alarm support flags also keep their
        // values.
        LogTool.LogE("BandDataManager", "clearBandData");

        setBandAddress("");
        setBandName("");
        setBandDeviceType(-1);
        setBandBankType(DataUtil.EnumBandType.BAND_BANK_TYPE_NOT_BOUND);
        setBandFirmwareVerMajor(-1);
        setBandFirmwareVerMinor(-1);
        setBandBattery(-1);
        setBandSyncTime(-1L);
        setBandIsBound(false);
        setLastCheckDfuTime(-1L);
        setBandRemoteModeSupport(false);
        setBandDisconnectAlarmSupport(false);
        setBandLocBroadcastSupport(false);
        setBandScreenSupport(false);
        setBandRaiseAwakeSupport(false);
        // Reset to 1 rather than -1, matching the default in getBandSleepAlarmMaxSupportSize.
        setBandSleepAlarmMaxSupportSize(1);
        setBandMacAddress("");
        setBandAuthenticateCode("");
    }


    //--------------------------- User_Settings Setting Functions ----------------------------------
    public boolean setUserInfoStatus(int status){
        // These status ints are not mirrored in the cache and are read straight from
        // SharedPreferences. Each defaults to 1. saveMTUserInfo writes 1 here after storing a
        // profile.
        return  sharedPreferencesHelper.saveInt("user_info_status",status);
    }
    public int getUserInfoStatus(){
        return  sharedPreferencesHelper.getInt("user_info_status",1);
    }
    public boolean setSettingInfoStatus(int status){
        // saveMTConfigAll writes 2 here once a server configuration has been applied. The default
        // when unset is 1.
        return  sharedPreferencesHelper.saveInt("setting_info_status",status);
    }
    public int getSettingInfoStatus(){
        return  sharedPreferencesHelper.getInt("setting_info_status",1);
    }
    public boolean setSettingInfoTargetStatus(int status){
        return  sharedPreferencesHelper.saveInt("setting_info_target_status",status);
    }
    public int getSettingInfoTargetStatus(){
        return  sharedPreferencesHelper.getInt("setting_info_target_status",1);
    }
    public boolean setSettingInfoAlarmStatus(int status){
        return  sharedPreferencesHelper.saveInt("setting_info_alarm_status",status);
    }
    public int getSettingInfoAlarmStatus(){
        return  sharedPreferencesHelper.getInt("setting_info_alarm_status",1);
    }
    public boolean setSettingInfoSitStatus(int status){
        return  sharedPreferencesHelper.saveInt("setting_info_sit_status",status);
    }
    public int getSettingInfoSitStatus(){
        return  sharedPreferencesHelper.getInt("setting_info_sit_status",1);
    }
    public boolean setSettingInfoAncsStatus(int status){
        return  sharedPreferencesHelper.saveInt("setting_info_ancs_status",status);
    }
    public int getSettingInfoAncsStatus(){
        return  sharedPreferencesHelper.getInt("setting_info_ancs_status",1);
    }
    public boolean setSettingFunctionStatus(int status){
        return  sharedPreferencesHelper.saveInt("setting_info_function_status",status);
    }
    public int getSettingInfoFunctionStatus(){
        return  sharedPreferencesHelper.getInt("setting_info_function_status",1);
    }
    //--------------------------- DB Upload Setting Functions ----------------------------------
    public boolean setUploadSleepLogFileStatus(int status){
        return sharedPreferencesHelper.saveInt("upload_sleep_log_file_status",status);
    }
    public int getUploadSleepLogFileStatus(){
        // Defaults to 2, unlike the status keys above which default to 1.
        return sharedPreferencesHelper.getInt("upload_sleep_log_file_status", 2);
    }
    //--------------------------- Cur_Sport_Data_Setting Functions ----------------------------------
    public boolean settingCurSportDataStatus(int status){
        // The current-sport values in this group are not mirrored in the cache. Each getter reads
        // SharedPreferences directly, with 1 as the status default and 0 for step, distance,
        // calorie and timestamp.
        return sharedPreferencesHelper.saveInt("key_cur_sport_data_status",status);
    }
    public int getCurSportDataStastus(){
        return sharedPreferencesHelper.getInt("key_cur_sport_data_status", 1);
    }
    public boolean settingCurSportStep(int step){
        return sharedPreferencesHelper.saveInt("key_cur_sport_step",step);
    }
    public int getCurSportStep(){
        return sharedPreferencesHelper.getInt("key_cur_sport_step",0);
    }
    public boolean settingCurSportDistance(int distance_m){
        return sharedPreferencesHelper.saveInt("key_cur_sport_distance",distance_m);
    }
    public int getCurSportDistance(){
        return sharedPreferencesHelper.getInt("key_cur_sport_distance",0);
    }
    public boolean settingCurSportCalorie(float calorie){
        return sharedPreferencesHelper.saveFloat("key_cur_sport_calorie",calorie);
    }
    public float getCurSportCalorie(){
        return sharedPreferencesHelper.getFloat("key_cur_sport_calorie",0.0F);
    }
    public boolean settingCurSportDataTimeStamp(long timestamp){
        return sharedPreferencesHelper.saveLong("key_cur_sport_data_timestamp",timestamp);
    }
    public long getCurSportDataTimeStamp(){
        return sharedPreferencesHelper.getLong("key_cur_sport_data_timestamp",0L);
    }
    //--------------------------- Target Setting Functions ----------------------------------
    public boolean setBandTarget(int target) {
        // Copied into the user cache's target field. saveMTConfigAll passes the server walk target
        // here unchanged.
        cacheHandler.getUserCache().target = target;
        return sharedPreferencesHelper.saveInt("band_sport_target", target);
    }
    int getBandTarget() {
        // 6000 is used when no sport target has been stored.
        return sharedPreferencesHelper.getInt("band_sport_target", 6000);
    }
    public boolean setBandSleepTarget(int target){
        // Stored exactly as passed. saveMTConfigAll passes the server value divided by 3600 with
        // integer division, so 28800 arrives as 8, the same as the getter's default.
        cacheHandler.getUserCache().sleepTarget = target;
        return sharedPreferencesHelper.saveInt("band_sleep_target",target);
    }
    String getBandConTargetStartDate(){
        // Start and end dates of the continuity target are plain strings defaulting to "". The
        // count below defaults to 0. All three are mirrored into the user cache by their setters
        // and by initLocal2Cache.
        return sharedPreferencesHelper.getString("key_band_continuityfinishtarget_startdate","");
    }
    public boolean setBandConTargetStartDate(String startDate){
        cacheHandler.getUserCache().conTargetStartDate = startDate;
        return sharedPreferencesHelper.saveString("key_band_continuityfinishtarget_startdate", startDate);
    }
    String getBandConTargetEndDate(){
        return sharedPreferencesHelper.getString("key_band_continuityfinishtarget_enddate","");
    }
    public boolean setBandConTargetEndDate(String endDate){
        cacheHandler.getUserCache().conTargetEndDate = endDate;
        return sharedPreferencesHelper.saveString("key_band_continuityfinishtarget_enddate", endDate);
    }
    int getBandConTargetCount(){
        return sharedPreferencesHelper.getInt("key_band_continuityfinishtarget_count",0);
    }
    public boolean setBandConTargetCount(int count){
        cacheHandler.getUserCache().conTargetCount = count;
        return sharedPreferencesHelper.saveInt("key_band_continuityfinishtarget_count",count);
    }

    int getBandSleepTarget(){
        // 8 is returned when no sleep target is stored.
        return sharedPreferencesHelper.getInt("band_sleep_target", 8);
    }
    //--------------------------- Sit_Setting Functions ----------------------------------
    public boolean setBandSitSwitch(boolean open) {
        cacheHandler.getSettingCache().sitAlarmSwitch = open;
        return sharedPreferencesHelper.saveBoolean("band_sit_switch", open);
    }
    boolean isBandSitSwitch() {
        return sharedPreferencesHelper.getBoolean("band_sit_switch",false);
    }
    public boolean setBandSitStart(int sitStart) {
        cacheHandler.getSettingCache().sitAlarmStart = sitStart;
        return sharedPreferencesHelper.saveInt("band_sit_time_start", sitStart);
    }
    int getBandSitStart() {
        // Defaults to 9 when unset. saveMTConfigAll fills it from seconds by dividing by 3600, so
        // 32400 becomes 9.
        return sharedPreferencesHelper.getInt("band_sit_time_start", 9);
    }
    public boolean setBandSitEnd(int sitEnd) {
        cacheHandler.getSettingCache().sitAlarmEnd = sitEnd;
        return sharedPreferencesHelper.saveInt("band_sit_time_end", sitEnd);
    }
    int getBandSitEnd() {
        // Defaults to 18. A server value of 64800 seconds gives 64800/60/60 = 18.
        return sharedPreferencesHelper.getInt("band_sit_time_end", 18);
    }
    public boolean setBandSitInterval(int sitInterval){
        cacheHandler.getSettingCache().sitAlarmInterval = sitInterval;
        return sharedPreferencesHelper.saveInt("band_sit_interval", sitInterval);
    }
    int getBandSitInterval(){
        // Defaults to 60. saveMTConfigAll divides the server check time by 60, so 3600 gives 60.
        return sharedPreferencesHelper.getInt("band_sit_interval", 60);
    }
    public boolean setBandSitRepeat(byte sitRepeat){
        // The cache holds the byte as converted by AttrUtil.getRepeatByte2Bool, and
        // initLocal2Cache applies the same conversion when reloading. The byte is masked to 0..255
        // before it is saved as an int. For example, byte -127 (0x81) is stored as 129.
        cacheHandler.getSettingCache().sitAlarmRepeat = AttrUtil.getRepeatByte2Bool(sitRepeat);
        return sharedPreferencesHelper.saveInt("band_sit_repeat", sitRepeat&0x00FF);
    }
    byte getBandSitRepeat(){
        // Reversing the mask: the saved int is cut to its low 8 bits and narrowed back to a byte,
        // so 129 returns as -127. The default 0 yields a zero byte.
        return (byte) (sharedPreferencesHelper.getInt("band_sit_repeat",0x00000000)&0x00FF);
    }
    //--------------------------- ANCS Setting Functions ----------------------------------
    public boolean setBandAncsSMS(boolean open){
        cacheHandler.getAncsCache().isSmsOpen = open;
        return sharedPreferencesHelper.saveBoolean("band_ancs_sms", open);
    }
    boolean isBandAncsSMS(){
        return sharedPreferencesHelper.getBoolean("band_ancs_sms", false);
    }
    public boolean setBandAncsMsg(boolean open){
        cacheHandler.getAncsCache().isMsgOpen = open;
        return sharedPreferencesHelper.saveBoolean("band_ancs_msg", open);
    }
    boolean isBandAncsMsg(){
        return sharedPreferencesHelper.getBoolean("band_ancs_msg", false);
    }
    public boolean setBandAncsCall(boolean open){
        cacheHandler.getAncsCache().isCallOpen = open;
        return sharedPreferencesHelper.saveBoolean("band_ancs_call", open);
    }
    boolean isBandAncsCall(){
        return sharedPreferencesHelper.getBoolean("band_ancs_call", false);
    }
    public boolean set3rdAppAlarmPkgNames(){
        // Takes no argument. It persists whatever set is currently in the ANCS cache's
        // appPkgNames, so the cache field must be assigned first, as saveMTConfigAll does.
        return sharedPreferencesHelper.saveStringSet("KEY_3RD_APP_ALARM_PKGNAME_SET", cacheHandler.getAncsCache().appPkgNames);
    }
    public HashSet<String> get3rdAppAlarmPkgNames(){
        // initLocal2Cache assigns this result straight to the ANCS cache's appPkgNames, replacing
        // any set held there.
        return sharedPreferencesHelper.getStringSet("KEY_3RD_APP_ALARM_PKGNAME_SET");
    }
    public boolean setSmsAppPkgName(String smsApp){
        cacheHandler.getAncsCache().smsAppPkgName = smsApp;
        return sharedPreferencesHelper.saveString("KEY_SMS_ALARM_PKGNAME", smsApp);
    }
    String getSmsAppPkgName(){
        // Defaults to "" when no SMS app package has been saved.
        return sharedPreferencesHelper.getString("KEY_SMS_ALARM_PKGNAME", "");
    }
    //--------------------------- Watch Setting Functions ----------------------------------
    public boolean setBandDisconnectAlarm(boolean open){
        cacheHandler.getSettingCache().isDisconnectAlarmOpen = open;
        return sharedPreferencesHelper.saveBoolean("band_disconnect_alarm", open);
    }
    boolean isBandDisconnectAlarm(){
        return sharedPreferencesHelper.getBoolean("band_disconnect_alarm", false);
    }
    public boolean setBandLocBroadcast(boolean open){
        cacheHandler.getSettingCache().isLocBroadcastOpen = open;
        return sharedPreferencesHelper.saveBoolean("band_loc_broadcast", open);
    }
    boolean isBandLocBroadcast(){
        return sharedPreferencesHelper.getBoolean("band_loc_broadcast", false);
    }

    //--------------------------- Watch Support Functions ----------------------------------
    public boolean setBandRemoteModeSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isRemoteModeSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("band_remote_mode_support", isSupport);
    }
    boolean isBandRemoteModeSupport(){
        return sharedPreferencesHelper.getBoolean("band_remote_mode_support", false);
    }
    public boolean setBandDisconnectAlarmSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isDisconnectAlarmSupport = isSupport;
        // The key text is the persisted format. Changing it would leave values already saved under
        // the old key unread.
        return sharedPreferencesHelper.saveBoolean("band_disconnect_alerm_support", isSupport);
    }
    boolean isBandDisconnectAlarmSupport(){
        return sharedPreferencesHelper.getBoolean("band_disconnect_alerm_support", false);
    }
    public boolean setBandLocBroadcastSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isLocBroadcastSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("band_loc_brocast_support", isSupport);
    }
    boolean isBandLocBroadcastSupport(){
        return sharedPreferencesHelper.getBoolean("band_loc_brocast_support", false);
    }
    public boolean setBandRaiseAwake(boolean open){
        cacheHandler.getSettingCache().isRaiseAwakeOpen = open;
        return sharedPreferencesHelper.saveBoolean("band_raise_awake", open);
    }

    boolean isBandRaiseAwake(){
        return sharedPreferencesHelper.getBoolean("band_raise_awake", false);
    }
    public boolean setBandRaiseAwakeSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isRaiseAwakeSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("band_raise_awake_support", isSupport);
    }
    boolean isBandRaiseAwakeSupport(){
        return sharedPreferencesHelper.getBoolean("band_raise_awake_support", false);
    }
    public boolean setBandScreenSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isScreenSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("band_screen_support", isSupport);
    }
    boolean isBandScreenSupport(){
        return sharedPreferencesHelper.getBoolean("band_screen_support", false);
    }
    public boolean setBandSportTargetAlarmSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isSportTargetAlarmSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("key_band_sport_target_alarm_support", isSupport);

    }
    boolean isBandSportTargetAlarmSupport(){
        return sharedPreferencesHelper.getBoolean("key_band_sport_target_alarm_support",false);
    }
    public boolean setBandHealthDataSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isHealthDataSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("band_health_data_support", isSupport);
    }
    boolean isBandHealthDataSupport(){
        return sharedPreferencesHelper.getBoolean("band_health_data_support", false);
    }
    public boolean setBandHeartRateSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isHeartRateSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("key_band_heart_rate_support", isSupport);
    }
    boolean isBandHeartRateSupport(){
        return sharedPreferencesHelper.getBoolean("key_band_heart_rate_support", false);
    }
    public boolean setBandBloodPressureSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isBloodPressureSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("key_band_blood_pressure_support", isSupport);
    }
    boolean isBandBloodPressureSupport(){
        return sharedPreferencesHelper.getBoolean("key_band_blood_pressure_support", false);
    }
    public boolean setBandBloodOxygenSupport(boolean isSupport){
        cacheHandler.getDeviceCache().isBloodoxygenSupport = isSupport;
        return sharedPreferencesHelper.saveBoolean("key_band_blood_oxygen_support", isSupport);
    }
    boolean isBandBloodOxygenSupport(){
        return sharedPreferencesHelper.getBoolean("key_band_blood_oxygen_support", false);
    }
    public boolean setBandSleepAlarmMaxSupportSize(int size){
        cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize = size;
        return sharedPreferencesHelper.saveInt("band_sleep_alarm_max_support_size", size);
    }
    int getBandSleepAlarmMaxSupportSize(){
        // Defaults to 1. clearBandData writes 1 explicitly, so the size never drops to -1 like the
        // other device fields.
        return sharedPreferencesHelper.getInt("band_sleep_alarm_max_support_size", 1);
    }
    //--------------------------- Sleep_Alarm Setting Functions ----------------------------------
    public boolean setBandSleepAlarms(String json){
        // The value is a JSON array string. saveMTConfigAll builds it with one object per alarm
        // holding clock_time, run_status, clock_id and run_week.
        cacheHandler.getSettingCache().sleepAlarms = json;
        return sharedPreferencesHelper.saveString("band_sleep_alarm", json);
    }
    String getBandSleepAlarms(){
        // Unlike the other string getters, this returns null rather than "" when nothing is
        // stored. The sleepAlarms cache field can therefore be null after initLocal2Cache.
        return sharedPreferencesHelper.getString("band_sleep_alarm", null);
    }
    //--------------------------- User_Info Setting Functions ----------------------------------
    /*****设置用户ID信息******/
    String getBandUserId(){
        return sharedPreferencesHelper.getString("user_id","");
    }
    public void setBandUserId(String user_id){
        // The user-string setters return void and ignore the result of the save. The cache field
        // is still updated first.
        cacheHandler.getUserCache().account = user_id;
        sharedPreferencesHelper.saveString("user_id",user_id);
    }
    /*****设置用户昵称信息******/
    String getBandUserName(){
        return sharedPreferencesHelper.getString("user_name","");
    }
    public void setBandUserName(String user_name){
        cacheHandler.getUserCache().nickname = user_name;
        sharedPreferencesHelper.saveString("user_name",user_name);
    }
    /*****设置用户手机号码信息******/
    String getBandUserMobile(){
        return sharedPreferencesHelper.getString("user_mobile","");
    }
    public void setBandUserMobile(String mobile){
        cacheHandler.getUserCache().mobile = mobile;
        sharedPreferencesHelper.saveString("user_mobile",mobile);
    }
    /*****设置用户TOKEN信息******/
    String getBandUserToken(){
        return sharedPreferencesHelper.getString("user_token","");
    }
    public void setBandUserToken(String token){
        cacheHandler.getUserCache().token = token;
        sharedPreferencesHelper.saveString("user_token",token);
    }
    /*****设置用户身高信息******/
    public boolean setBandUserHeightCM(int heightCM){
        cacheHandler.getUserCache().height = heightCM;
        return sharedPreferencesHelper.saveInt("band_user_height_cm", heightCM);
    }
    int getBandUserHeightCM(){
        return sharedPreferencesHelper.getInt("band_user_height_cm", 170);
    }
    /*****设置用户体重信息******/
    public boolean setBandUserWeightKG(int weightKG){
        cacheHandler.getUserCache().weight = weightKG;
        // Weight is stored and read under the same key shown here, so setter and getter stay
        // consistent. The default is 55.
        return sharedPreferencesHelper.saveInt("band_user_weight_cm", weightKG);
    }
    int getBandUserWeightKG(){
        return sharedPreferencesHelper.getInt("band_user_weight_cm", 55);
    }
    /*****设置用户年龄信息******/
    public boolean setBandUserAge(int age){
        cacheHandler.getUserCache().age = age;
        return sharedPreferencesHelper.saveInt("band_user_age", age);
    }
    int getBandUserAge(){
        // The age is computed from the stored birth date on every call, using the defaults 1990,
        // 1, 1 when no birth date is saved. It is only used as the default: a stored
        // "band_user_age" always wins.
        int age = DataUtil.getAge(getBandUserBirthYear(),getBandUserBirthMonth(),getBandUserBirthDay());
        return sharedPreferencesHelper.getInt("band_user_age", age);
    }
    /*****设置出生年******/
    public boolean setBandUserBirthYear(int year){
        cacheHandler.getUserCache().birthYear = year;
        return sharedPreferencesHelper.saveInt("band_user_birth_year", year);
    }
    int getBandUserBirthYear(){
        return sharedPreferencesHelper.getInt("band_user_birth_year", 1990);
    }
    /*****设置出生月******/
    public boolean setBandUserBirthMonth(int month){
        cacheHandler.getUserCache().birthMonth = month;
        return sharedPreferencesHelper.saveInt("band_user_birth_month", month);
    }
    int getBandUserBirthMonth(){
        return sharedPreferencesHelper.getInt("band_user_birth_month", 1);
    }
    /*****设置出生日******/
    public boolean setBandUserBirthDay(int day){
        cacheHandler.getUserCache().birthDay = day;
        return sharedPreferencesHelper.saveInt("band_user_birth_day", day);
    }
    int getBandUserBirthDay(){
        return sharedPreferencesHelper.getInt("band_user_birth_day", 1);
    }
    /*****设置用户性别信息******/
    public boolean setBandUserSex(int sex){
        cacheHandler.getUserCache().sex = sex;
        return sharedPreferencesHelper.saveInt("band_user_sex", sex);
    }
    int getBandUserSex(){
        return sharedPreferencesHelper.getInt("band_user_sex", 1);
    }
    /*****设置用户步长信息******/
    public boolean setBandUserWalkStepLenCM(int walkStep){
        cacheHandler.getUserCache().stepLenForWalk = walkStep;
        return sharedPreferencesHelper.saveInt("band_user_walk_step_len_cm", walkStep);
    }
    int getBandUserWalkStepLenCM(){
        return sharedPreferencesHelper.getInt("band_user_walk_step_len_cm", 60);
    }
    public boolean setBandUserRunStepLenCM(int runStep){
        cacheHandler.getUserCache().stepLenForRun = runStep;
        return sharedPreferencesHelper.saveInt("band_user_run_step_len_cm", runStep);
    }
    int getBandUserRunStepLenCM(){
        return sharedPreferencesHelper.getInt("band_user_run_step_len_cm", 90);
    }
    /*****设置用户头像******/
    public boolean setUserHeadIconUrl(String url){
        cacheHandler.getUserCache().headIconUrl = url;
        return sharedPreferencesHelper.saveString("user_head_url",url);
    }
    String getUserHeadIconUrl(){
        return sharedPreferencesHelper.getString("user_head_url","");
    }

    public boolean setLastCheckDfuTime(long time) {
        // -1 means no DFU check time has been recorded. clearBandData writes -1 back to the cache
        // and SharedPreferences.
        cacheHandler.getDeviceCache().checkDfuTime = time;
        return sharedPreferencesHelper.saveLong("band_last_check_dfu_time", time);
    }
    long getLastCheckDfuTime() {
        return sharedPreferencesHelper.getLong("band_last_check_dfu_time", -1L);
    }


    /*****设置运动里的配速******/
    public boolean setPaceSpeedOpen(boolean open){
        cacheHandler.getUserCache().isPaceSpeedOpen = open;
        return sharedPreferencesHelper.saveBoolean("key_run_is_pacespeed_open",open);
    }
    boolean isPaceSpeedOpen(){
        return sharedPreferencesHelper.getBoolean("key_run_is_pacespeed_open",false);
    }
    public boolean setPaceLowSpeed(int time){
        // The cache field is named paceLowSeed. The value is stored as an int under
        // "KEY_RUN_PACE_LOWSEED", and the getter defaults to 360.
        cacheHandler.getUserCache().paceLowSeed = time;
        return sharedPreferencesHelper.saveInt("KEY_RUN_PACE_LOWSEED",time);
    }
    int getPaceLowSpeed(){
        return sharedPreferencesHelper.getInt("KEY_RUN_PACE_LOWSEED",360);
    }

    public boolean setJustFirstSuccessBind(boolean isFisrt){
        // Mirrored into the user cache. Defaults to false when unset and is not reset by
        // clearBandData.
        cacheHandler.getUserCache().isJustFirstSuccessBind = isFisrt;
        return sharedPreferencesHelper.saveBoolean("band_user_just_first_success_bind",isFisrt);
    }
    boolean isJustFirstSuccessBind(){
        return sharedPreferencesHelper.getBoolean("band_user_just_first_success_bind",false);
    }
    public boolean setCurAppVersion(int version){
        // Not mirrored in the cache. Defaults to 0 when no version has been recorded.
        return sharedPreferencesHelper.saveInt("KEY_CUR_APP_VERSION",version);
    }

    public int getCurAppVersion(){
        return sharedPreferencesHelper.getInt("KEY_CUR_APP_VERSION",0);
    }
    public boolean setARHelpDialogShowFirst(boolean isFirst){
        return sharedPreferencesHelper.saveBoolean("KEY_AR_HELP_DIALOG_FIRST_SHOW",isFirst);
    }
    public boolean getARHelpDialogShowFirst(){
        // Defaults to true, so this reports true until setARHelpDialogShowFirst(false) is stored.
        return sharedPreferencesHelper.getBoolean("KEY_AR_HELP_DIALOG_FIRST_SHOW",true);
    }
    public boolean setLocalTimeZone(String timeZone){
        return sharedPreferencesHelper.saveString("key_local_timezone",timeZone);
    }
    public String getLocalTimeZone(){
        // Read straight from SharedPreferences with "" when nothing has been saved.
        return sharedPreferencesHelper.getString("key_local_timezone","");
    }

    public boolean setShowWhiteListGuide(boolean isShow){
        return sharedPreferencesHelper.saveBoolean("key_show_white_list_guide",isShow);
    }
    public boolean isShowWhiteListGuide(){
        // Defaults to true until setShowWhiteListGuide(false) is stored.
        return sharedPreferencesHelper.getBoolean("key_show_white_list_guide",true);
    }

    //--------------------------- DB Data Functions ----------------------------------
    /*****运动数据相关操作******/
    public boolean sqlUpdateSportDetailData(List<MT_BSSportDataDetail> sportData,int data_changed_status){
        // Every DB wrapper in this group follows the same shape. It returns false, or null for
        // queries, when dbOperator is missing; otherwise it returns the operator's result
        // unchanged. The data_changed_status argument is passed through as given.
        if (dbOperator == null) {
            return false;
        }else {
            return dbOperator.updateSportDetailData(sportData,data_changed_status);
        }
    }

    public List<MT_BSSportDataDetail> sqlGetDetailSportDatasByTime(long time){
        if (dbOperator == null) {
            return null;
        }else {
           return dbOperator.getDetailSportDatasByTime(time);
        }
    }

    public MT_BSSportData  sqlGetSportDataByTime(long time){
        if (dbOperator == null) {
            return null;
        }else {
            return dbOperator.getSportDataByTime(time);
        }
    }
    /*****最早一天的运动数据（只用到其日期），没有数据时返回null******/
    public MTSportData sqlGetFirstSportData(){
        // LitePal's order() sorts ascending here, so findFirst returns the row with the smallest
        // date_time_stamp. This query does not go through dbOperator and is not guarded by its
        // null check.
        Table_Sport sport = DataSupport.order("date_time_stamp").findFirst(Table_Sport.class);
        if (sport == null)
            return null;
        // The stored timestamp is turned back into a date string with DataUtil.mDateFormat. This
        // is the same formatter sqlGetSportDataByDate parses, so the string can be fed back into
        // it.
        return new MTSportData(DataUtil.mDateFormat.format(new Date(sport.getDate_time_stamp())),
                sport.getCalorie(), sport.getDistance(), sport.getType(), sport.getQuantity());
    }

    /*****指定日期（yyyy-MM-dd）的运动数据，每种运动类型一条；日期无法解析时返回null******/
    public List<MTSportData> sqlGetSportDataByDate(String date){
        long date_time_stamp;
        try {
            // The parsed date is moved to its day-start timestamp so the equality query below
            // matches the day keys in Table_Sport. An unparsable string returns null, which
            // differs from the empty list returned for a valid day with no rows.
            date_time_stamp = DataUtil.getDateStartTimeStamp(DataUtil.mDateFormat.parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // Exact match on date_time_stamp gives one row per stored sport type for that day. Each
        // row is mapped to an MTSportData that carries the caller's original date string.
        List<Table_Sport> sports = DataSupport.where("date_time_stamp = ?",String.valueOf(date_time_stamp)).find(Table_Sport.class);
        List<MTSportData> list = new ArrayList<>();
        if (sports != null) {
            for (Table_Sport sport : sports) {
                list.add(new MTSportData(date, sport.getCalorie(), sport.getDistance(), sport.getType(), sport.getQuantity()));
            }
        }
        return list;
    }

    /*****睡眠数据相关******/
    public boolean sqlUpdateSleepData(MT_BSSleepData sleepData,int data_changed_status){
        // Single-record variant. It returns the operator's own success value, unlike the list
        // overload below.
        if (dbOperator == null) {
            return false;
        }else {
            return dbOperator.updateSleepData(sleepData,data_changed_status);
        }
    }
    public boolean sqlUpdateSleepData(List<MT_BSSleepData> sleepDatas,int data_changed_status){
        // Each record is written on its own and the per-record results are ignored. True only
        // means every element was passed to the operator. A missing operator, a null list or an
        // empty list returns false.
        if (dbOperator != null && sleepDatas != null && !sleepDatas.isEmpty()) {
            for (MT_BSSleepData sleepData : sleepDatas) {
                dbOperator.updateSleepData(sleepData,data_changed_status);
            }
            return true;
        }else {
            return false;
        }
    }
    /*****心率数据相关******/
    public boolean sqlUpdateHeartRateData(List<MT_BSHeartRateData> mt_bsHeartRateDatas,int data_changed_status){
        if (dbOperator == null) {
            return false;
        }else{
            return dbOperator.updateHeartRateData(mt_bsHeartRateDatas,data_changed_status);
        }
    }
    /*****血压数据相关******/
    public boolean sqlUpdateBloodPressureData(List<MT_BSBloodPressureData> mt_bsBloodDatas,int data_changed_status){
        if (dbOperator == null) {

            return false;
        }else{
            return dbOperator.updateBloodPressureData(mt_bsBloodDatas,data_changed_status);
        }
    }
    /*****血氧数据相关******/
    public boolean sqlUpdateBloodOxygenData(List<MT_BSBloodOxygenData> mt_bsBloodDatas,int data_changed_status){
        if (dbOperator == null) {

            return false;
        }else{
            return dbOperator.updateBloodOxygenData(mt_bsBloodDatas,data_changed_status);
        }
    }
    /*****获取最后一次心率数据******/
    public MT_BSHeartRateData sqlGetlastHeartRateData(){
        // The three "last record" getters only forward to dbOperator and return null when it is
        // missing.
        if (dbOperator == null) {
            return null;
        }else{
            return dbOperator.getLastHeartRateData();
        }
    }
    /*****获取最后一次血压数据******/
    public MT_BSBloodPressureData sqlGetlastBloodPressureData(){
        if (dbOperator == null) {
            return null;
        }else{
            return dbOperator.getLastBloodPressureData();
        }
    }
    /*****获取最后一次血氧数据******/
    public MT_BSBloodOxygenData sqlGetLastBloodOxygenData(){
        if (dbOperator == null) {
            return null;
        }else{
            return dbOperator.getLastBloodOxygenData();
        }
    }
    /*****最早一晚有入睡时间的睡眠数据（只用到其日期），没有数据时返回null******/
    public MTSleepData sqlGetFirstSleepData(){
        // Rows with sleep_goto_sleep_time of 0 are skipped, so the earliest night with a recorded
        // bedtime is returned. Ordering and findFirst work as in sqlGetFirstSportData.
        Table_Sleep sleep = DataSupport.where("sleep_goto_sleep_time > ?", String.valueOf(0)).order("date_time_stamp").findFirst(Table_Sleep.class);
        if (sleep == null)
            return null;
        // Arguments are passed in the order deep sleep, get-up time, go-to-sleep time, light
        // sleep, wake-up. No date is passed, so callers take what they need from these fields.
        return new MTSleepData(sleep.getSleep_deep_sleep_ms(), sleep.getSleep_get_up_time(), sleep.getSleep_goto_sleep_time(),
                sleep.getSleep_light_sleep_ms(), sleep.getSleep_wakeup_ms());
    }
    /*****获取指定天睡眠数据******/
    public MT_BSSleepData sqlGetSleepDataByTime(long time){
        if (dbOperator == null) {
            return null;
        }else{
            return dbOperator.getSleepDataByTime(time);
        }
    }


    //--------------------------- Sp And DB Wrap Functions ----------------------------------

    // Set Account To Sp
    public boolean saveMTUserInfo(MTUserInfo info){
        boolean result = true;
        // A null info returns false without touching stored values. Otherwise getData() and
        // getUser_info() are dereferenced without checks, so a null in either throws
        // NullPointerException.
        if(info == null)
            result = false;
        else {
            int year = info.getData().getUser_info().getBirth_year();
            int month = info.getData().getUser_info().getBirth_month();
            int day = info.getData().getUser_info().getBirth_day();
            // Age is derived from the server birth date and stored explicitly. getBandUserAge then
            // returns this stored value instead of recomputing it from the birth fields.
            int age = DataUtil.getAge(year,month,day);
            setBandUserBirthYear(year);
            setBandUserBirthMonth(month);
            setBandUserBirthDay(day);
            setBandUserAge(age);
            LogTool.LogD("BandDataManager", "saveMTUserInfo--->age="+age);
            info.getData().getUser_info();
            // The server sex value is converted with formatSexServer2Local before storing. Local
            // code reading the sex field expects the converted form.
            setBandUserSex(MTUserInfo.Data.UserInfo.formatSexServer2Local(info.getData().getUser_info().getSex()));
            setBandUserHeightCM(info.getData().getUser_info().getHeight());
            setBandUserWeightKG(info.getData().getUser_info().getWeight());
            setUserHeadIconUrl(info.getData().getUser_info().getUser_icon());
            setBandUserName(info.getData().getUser_info().getNickname());
            // Mobile comes from the outer data object, not from user_info like the other fields.
            setBandUserMobile(info.getData().getMobile());
            // Set only after every field above has been written. This path always returns true for
            // a non-null info.
            setUserInfoStatus(1);
        }
        return result;
    }
    // Set Config To Sp
    public boolean saveMTConfigAll(MTConfigAll config){
        // Each configuration section is applied only when present, so missing sections leave
        // earlier stored values untouched. Flags are compared with == 1, so any other server value
        // is stored as false. A JSONException while building alarms returns false after the
        // earlier sections were already saved, and skips setSettingInfoStatus(2).
        boolean result = true;
        if(config == null || config.getData() == null)
            result = false;
        else {

            MTConfigAll.Data.ConfigRemind ancs = config.getData().getConfig_remind();
            if (ancs != null) {
                setBandAncsMsg(ancs.getMsg_remind() == 1);
                setBandAncsCall(ancs.getCall_remind() == 1);
                setBandAncsSMS(ancs.getSms_remind() == 1);
                setBandDisconnectAlarm(ancs.getDisconnect_remind() == 1);
            }

            MTConfigAll.Data.ConfigEveryday target = config.getData().getConfig_everyday();
            if (target != null) {
                setBandTarget(target.getWalk_target());
                // Integer division: 28800 gives 8, while 27000 gives 7, because the fraction is
                // dropped.
                setBandSleepTarget(target.getSleep_target() / 3600);
            }

            MTConfigAll.Data.ConfigSedentary sit = config.getData().getConfig_sedentary();
            if(sit != null) {
                // formatRepeat produces the byte that setBandSitRepeat masks and stores, as in the
                // sit section above.
                setBandSitRepeat(sit.formatRepeat());
                // run_status of 1 turns the sit alarm on. Every other value turns it off.
                setBandSitSwitch(sit.getRun_status()==1 ? true : false);
                setBandSitInterval(sit.getCheck_time() / 60);
                // Both ends are truncated to whole hours, e.g. 34200 (9.5 hours) becomes 9.
                setBandSitStart(sit.getRun_daybegin() / 60 / 60);
                setBandSitEnd(sit.getRun_dayend() / 60 / 60);
            }
            MTConfigAll.Data.ConfigBandFunction  func = config.getData().getConfig_function();
            if(func != null){
                setBandLocBroadcast(func.getLocate_broadcast() == 1);
                setBandRaiseAwake(func.getRaise_awake() == 1);
            }
            MTConfigAll.Data.ConfigBandAppRemind app_remind =  config.getData().getConfig_app_remind();
            if(app_remind != null && app_remind.getSupport_app_list() != null){
                // A fresh HashSet is built, so duplicate package names in the server list collapse
                // to one entry. It is assigned to the cache before set3rdAppAlarmPkgNames persists
                // it, because that method reads only the cache.
                HashSet<String> app_support_list = new HashSet<String>();
                for (String app_name : app_remind.getSupport_app_list()){
                    app_support_list.add(app_name);
                }
                cacheHandler.getAncsCache().appPkgNames = app_support_list;
                set3rdAppAlarmPkgNames();
            }

            List<MTConfigAll.Data.ConfigClock> alarms = config.getData().getConfig_clock();
            // A null or empty alarm list leaves the previously stored sleep alarms unchanged,
            // instead of clearing them.
            if(alarms != null && !alarms.isEmpty()){
                try {
                    JSONArray ja = new JSONArray();
                    for(int i = 0; i < alarms.size() ;i++){
                        MTConfigAll.Data.ConfigClock ala = alarms.get(i);
                        int clock_time = ala.getClock_time();
                        int run_status = ala.getRun_status();
                        // clock_id arrives as a String and is stored in the JSON as an int. A
                        // non-numeric id throws NumberFormatException, which the JSONException
                        // handler below does not catch.
                        int clock_id = Integer.parseInt(ala.getClock_id());
                        String run_week = ala.getRun_week();
                        JSONObject jo_alarm = new JSONObject();
                        jo_alarm.put("clock_time",clock_time);
                        jo_alarm.put("run_status",run_status);
                        jo_alarm.put("clock_id",clock_id);
                        jo_alarm.put("run_week",run_week);
                        ja.put(jo_alarm);
                    }
                    // The whole array replaces the stored alarms as one string, in both the
                    // setting cache and SharedPreferences.
                    setBandSleepAlarms(ja.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Reached whenever alarm building did not fail, even if every section was absent.
            setSettingInfoStatus(2);
        }
        return result;
    }
    // Get Cache Handler
    public MTDataCacheHandler getmCacheHandler() {
        // Returns the same shared cache object the setters write into, not a copy.
        return cacheHandler;
    }
    // Read Local Data To Cache
    public void initLocal2Cache(){
        // Run this before reading the cache. Every field is filled from its getter, so unsaved
        // keys get the getter defaults. Fields are copied into the cache one by one; the few
        // setters called here also write SharedPreferences.
        cacheHandler.mSyncTime = getBandSyncTime();
        cacheHandler.mUniqueCode = getUniqueCode();
        cacheHandler.mClientData = getClientData();

        cacheHandler.getDeviceCache().isBound(isBandBound() ? 1 : -1 );   // default not bound
        cacheHandler.getDeviceCache().bandType = getBandBankType( );                    // default not bound
        // Connection state is not persisted. It is always loaded as -1 regardless of what was
        // saved.
        cacheHandler.getDeviceCache().isConnected(-1); // default not connected
        cacheHandler.getDeviceCache().battery = getBandBattery();
        cacheHandler.getDeviceCache().firmwareVersionMajor = getBandFirmwareVerMajor();
        cacheHandler.getDeviceCache().firmwareVersionMinor = getBandFirmwareVerMinor();
        cacheHandler.getDeviceCache().checkDfuTime = getLastCheckDfuTime();
        cacheHandler.getDeviceCache().macAddress = getBandMacAddress();
        // With no MAC address saved, the bound flag, address, name and device type are reset
        // through their setters. The reads that follow therefore load the reset values into the
        // cache. Moving those reads above this block would load stale values.
        if(TextUtils.isEmpty(cacheHandler.getDeviceCache().macAddress)){
            setBandIsBound(false);
            setBandAddress("");
            setBandName("");
            setBandDeviceType(-1);
        }

        cacheHandler.getDeviceCache().deviceAddress = getBandAddress();
        cacheHandler.getDeviceCache().deviceName = getBandName();
        cacheHandler.getDeviceCache().deviceType = getBandDeviceType();

        cacheHandler.getDeviceCache().authenticateCode = getBandAuthenticateCode();

        cacheHandler.getUserCache().target = getBandTarget();                           // default sport target
        cacheHandler.getUserCache().sleepTarget = getBandSleepTarget();                 // default sleep target
        cacheHandler.getUserCache().token = getBandUserToken();
        cacheHandler.getUserCache().height = getBandUserHeightCM();
        cacheHandler.getUserCache().weight = getBandUserWeightKG();
        // getBandUserAge reads the birth date from SharedPreferences, not from the cache. Its
        // position before the birth fields are assigned does not affect the result.
        cacheHandler.getUserCache().age = getBandUserAge();
        cacheHandler.getUserCache().birthYear = getBandUserBirthYear();
        cacheHandler.getUserCache().birthMonth = getBandUserBirthMonth();
        cacheHandler.getUserCache().birthDay = getBandUserBirthDay();
        cacheHandler.getUserCache().sex = getBandUserSex();
        cacheHandler.getUserCache().mobile = getBandUserMobile();
        cacheHandler.getUserCache().account = getBandUserId();
        cacheHandler.getUserCache().nickname = getBandUserName();
        cacheHandler.getUserCache().headIconUrl = getUserHeadIconUrl();
        cacheHandler.getUserCache().stepLenForWalk = getBandUserWalkStepLenCM();        //default 60
        cacheHandler.getUserCache().stepLenForRun = getBandUserRunStepLenCM();          //default 90

        cacheHandler.getUserCache().isPaceSpeedOpen = isPaceSpeedOpen();  //默认关闭
        cacheHandler.getUserCache().paceLowSeed = getPaceLowSpeed();      //默认6分钟 6 * 60
        cacheHandler.getUserCache().isJustFirstSuccessBind = isJustFirstSuccessBind();
        cacheHandler.getUserCache().conTargetCount = getBandConTargetCount();
        cacheHandler.getUserCache().conTargetStartDate = getBandConTargetStartDate();
        cacheHandler.getUserCache().conTargetEndDate = getBandConTargetEndDate();

        cacheHandler.getSettingCache().sitAlarmStart = getBandSitStart();               // default start
        cacheHandler.getSettingCache().sitAlarmEnd = getBandSitEnd();                   // default end
        // The same AttrUtil.getRepeatByte2Bool conversion that setBandSitRepeat applies, so cache
        // contents match either path.
        cacheHandler.getSettingCache().sitAlarmRepeat = AttrUtil.getRepeatByte2Bool(getBandSitRepeat());           // default repeat
        cacheHandler.getSettingCache().sitAlarmInterval = getBandSitInterval();             // default interval in minutes
        cacheHandler.getSettingCache().sitAlarmSwitch = isBandSitSwitch();                               // default close

        cacheHandler.getAncsCache().isCallOpen = isBandAncsCall();                            // default close
        cacheHandler.getAncsCache().isMsgOpen = isBandAncsMsg();                             // default close
        cacheHandler.getAncsCache().isSmsOpen = isBandAncsSMS();                               // default close
        cacheHandler.getAncsCache().smsAppPkgName = getSmsAppPkgName();
        // Replaces any set currently in the cache with the one persisted by
        // set3rdAppAlarmPkgNames.
        cacheHandler.getAncsCache().appPkgNames = get3rdAppAlarmPkgNames();

        cacheHandler.getSettingCache().isDisconnectAlarmOpen = isBandDisconnectAlarm();
        cacheHandler.getSettingCache().isLocBroadcastOpen = isBandLocBroadcast();
        cacheHandler.getSettingCache().isRaiseAwakeOpen = isBandRaiseAwake();


        // Can be null, because getBandSleepAlarms defaults to null rather than "".
        cacheHandler.getSettingCache().sleepAlarms = getBandSleepAlarms();

        cacheHandler.getDeviceCache().isRemoteModeSupport = isBandRemoteModeSupport();
        cacheHandler.getDeviceCache().isDisconnectAlarmSupport = isBandDisconnectAlarmSupport();
        cacheHandler.getDeviceCache().isLocBroadcastSupport = isBandLocBroadcastSupport();
        cacheHandler.getDeviceCache().isRaiseAwakeSupport = isBandRaiseAwakeSupport();
        cacheHandler.getDeviceCache().isScreenSupport = isBandScreenSupport();
        cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize = getBandSleepAlarmMaxSupportSize();
        cacheHandler.getDeviceCache().isHealthDataSupport = isBandHealthDataSupport();
        cacheHandler.getDeviceCache().isHeartRateSupport = isBandHeartRateSupport();
        cacheHandler.getDeviceCache().isBloodPressureSupport = isBandBloodPressureSupport();
        cacheHandler.getDeviceCache().isBloodoxygenSupport = isBandBloodOxygenSupport();
        cacheHandler.getDeviceCache().isSportTargetAlarmSupport = isBandSportTargetAlarmSupport();

        cacheHandler.getWeatherCache().weatherSyncTime = getWeatherSyncTime();
        // Longitude and latitude keep Float.MAX_VALUE when no position was stored, so the cache
        // reflects the unset state.
        cacheHandler.getWeatherCache().weatherLongitude = getWeatherLongitude();
        cacheHandler.getWeatherCache().weatherLatitude = getWeatherLatitude();
        cacheHandler.getWeatherCache().weatherInfo = getWeatherInfo();
        cacheHandler.getWeatherCache().weatherTemperature = getWeatherTemperature();
        // -1 in weatherAQI when no PM2.5 value was saved.
        cacheHandler.getWeatherCache().weatherAQI = getWeatherPM25();

    }

    public List<MT_BSSportDataDetail> checkSportDetailDataNeedUpload(){
        // The check*NeedUpload and afterUpload* wrappers in this group only forward to the
        // dbOperator methods of matching names. Queries return null and updates return false when
        // the operator is missing. The timestamp or record handed to each afterUpload call is
        // passed through unchanged.
        if (dbOperator == null) {
            return null;
        }else{
            return dbOperator.checkSportDetailDataNeedUpload();
        }
    }

    public boolean afterUploadSportDetailData(long time){
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.afterUploadSportDetailData(time);
        }
    }
    /**
     * Unlike the list-returning checks, this one returns a single sleep record.
     */
    public MT_BSSleepData  sqlCheckSleepDataChanged(){
        if (dbOperator == null) {
            return null;
        }else {
            return dbOperator.checkSleepDataNeedUpload();
        }
    }

    public boolean afterUploadSleepData(long date_time_stamp){
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.afterUploadSleepData(date_time_stamp);
        }
    }

    public List<MT_BSHeartRateData> checkHeartDateDataNeedUpload(){
        if (dbOperator == null) {
            return null;
        }else {
            return dbOperator.checkHeartDateDataNeedUpload();
        }
    }
    public List<MT_BSBloodPressureData> checkBloodPressureDataNeedUpload(){
        if (dbOperator == null) {
            return null;
        }else {
            return dbOperator.checkBloodPressureDataNeedUpload();
        }
    }
    public List<MT_BSBloodOxygenData> checkBloodOxygenDataNeedUpload(){
        if (dbOperator == null) {
            return null;
        }else {
            return dbOperator.checkBloodOxygenDataNeedUpload();
        }
    }
    public boolean afterUploadHeartData(long date_time_stamp){
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.afterUploadHeartRateData(date_time_stamp);
        }
    }
    public boolean afterUploadBloodPressureData(long date_time_stamp){
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.afterUploadBloodPressureData(date_time_stamp);
        }
    }
    public boolean afterUploadBloodOxygenData(long date_time_stamp){
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.afterUploadBloodOxygenData(date_time_stamp);
        }
    }
    //--------------------------- DB Running Data Functions ----------------------------------
    public boolean sqlUpdateRunningData(DBRunning.Data record , ArrayMap<Integer,List<DBRunningDetail.Data>> detail){
        // The detail map is keyed by Integer and is passed to the operator together with its
        // record in one call.
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.updateRunningData(record,detail);
        }
    }
    /**
     * List overload. The single-record overload below forwards to an operator method of the same
     * name.
     */
    public boolean sqlUpdateRunningDataFromServer(List<MTRunningRecord.Data.Running_Record> records) {
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.sqlUpdateRunningDataFromServer(records);
        }
    }
    public boolean sqlUpdateRunningDataFromServer(MTRunningRecord.Data.Running_Record record) {
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.sqlUpdateRunningDataFromServer(record);
        }
    }
    public List<DBRunning.Data> sqlGetAllRunningRecord(){
        if(dbOperator==null){
            return null;
        }else {
            return dbOperator.getAllRunningRecord();
        }
    }
    public ArrayMap<Integer,List<DBRunningDetail.Data>> sqlGetRunningDetailByRecored(DBRunning.Data record){
        if(dbOperator==null){
            return null;
        }else {
            return dbOperator.getRunningDetailByRecored(record);
        }
    }
    /**
     * The returned DBRunningChanged object is what afterUploadRunningData takes back, so the two
     * calls are made as a pair.
     */
    public DBRunningChanged sqlCheckRunningDataNeedUpload(){
        if(dbOperator==null){
            return null;
        }else {
            return dbOperator.checkRunningDataNeedUpload();
        }
    }
    public boolean afterUploadRunningData(DBRunningChanged changed){
        if(dbOperator==null){
            return false;
        }else {
            return dbOperator.afterUploadRunningData(changed);
        }
    }

    public static String initUniqueCode(){

        // Reads the cache, not SharedPreferences. initLocal2Cache or an earlier call must have
        // loaded mUniqueCode; otherwise a stored code goes unseen and a new one is computed and
        // saved over it. Once present, the cached value is returned unchanged.
        String equipmentId = BandDataManager.getManager().getmCacheHandler().mUniqueCode;
        if(TextUtils.isEmpty(equipmentId)){
            TelephonyManager tm = (TelephonyManager) ViewUtil.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId() needs the phone-state permission. Without it the identifier is left
            // null and the code is built from the remaining fields.
            try {
                equipmentId = tm.getDeviceId();
            } catch (SecurityException e) {
                equipmentId = null;
            }
            // Builds "24" followed by one digit per Build field: that field's length mod 10. A
            // MODEL 12 characters long adds 2, and a HOST 7 characters long adds 7. With thirteen
            // fields the string is 15 characters long.
            String deviceID = "24" +(Build.BOARD.length()%10)+
                    (Build.BRAND.length()%10)+(Build.CPU_ABI.length()%10)+
                    (Build.DEVICE.length()%10)+(Build.DISPLAY.length()%10)+
                    (Build.HOST.length()%10)+(Build.ID.length()%10)+
                    (Build.MANUFACTURER.length()%10)+(Build.MODEL.length()%10)+
                    (Build.PRODUCT.length()%10)+(Build.TAGS.length()%10)+
                    (Build.TYPE.length()%10)+(Build.USER.length()%10); //13 digits
            String serialno = Build.SERIAL;
            // Java string concatenation writes a null identifier as the text "null". The hash
            // input is therefore never null, even when getDeviceId was unavailable.
            equipmentId = equipmentId + deviceID + serialno;
            // getBytes() with no charset uses the platform default encoding for the MD5 input.
            MD5 md5 = new MD5(equipmentId.getBytes());
            String tmp = MD5.toHex(md5.doFinal());
            // Locale.US keeps the uppercase conversion the same on every device locale.
            equipmentId = tmp.toUpperCase(Locale.US);
            // Turns an empty result into "" before it is stored.
            if(TextUtils.isEmpty(equipmentId)){
                equipmentId = "";
            }
            // Saved to both the cache and SharedPreferences, so later calls return it directly and
            // clearAllData preserves it.
            BandDataManager.getManager().setUniqueCode(equipmentId);
        }

        return equipmentId;

    }

    public static String initClientData(){
        // Uses the same cache-first pattern as initUniqueCode: an empty cached value triggers
        // building, saving and caching a new one. The same requirement applies, that
        // initLocal2Cache has already loaded mClientData.
        String clientData = BandDataManager.getManager().getmCacheHandler().mClientData;
        if(TextUtils.isEmpty(clientData)){
            TelephonyManager tm = (TelephonyManager) ViewUtil.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            JSONObject jo = new JSONObject();
            try {
                // DeviceId is the first entry. If getDeviceId throws, the Throwable handler
                // catches it before anything is added, and the finally block encodes an empty
                // object.
                jo.put("DeviceId",tm.getDeviceId());
                jo.put("SERIAL", Build.SERIAL);
                jo.put("BOARD",Build.BOARD);
                jo.put("BRAND",Build.BRAND);
                jo.put("BOOTLOADER",Build.BOOTLOADER);
                jo.put("HARDWARE",Build.HARDWARE);
                jo.put("CPU_ABI",Build.CPU_ABI);
                jo.put("DEVICE",Build.DEVICE);
                jo.put("DISPLAY",Build.DISPLAY);
                jo.put("HOST",Build.HOST);
                jo.put("ID",Build.ID);
                jo.put("MANUFACTURER",Build.MANUFACTURER);
                jo.put("MODEL",Build.MODEL);
                jo.put("PRODUCT",Build.PRODUCT);
                jo.put("TAGS",Build.TAGS);
                jo.put("TYPE",Build.TYPE);
                jo.put("PRODUCT",Build.PRODUCT);
                jo.put("USER",Build.USER);
            } catch (JSONException e1) {
                // After either handler, the finally block still encodes whatever fields were added
                // before the failure.
                e1.printStackTrace();
            } catch (Throwable e1) {
                // any other failure: still encode what has been collected so far
            }finally {
                // UTF-8 is named explicitly, so the bytes do not depend on the platform default
                // charset.
                byte[] data = jo.toString().getBytes(Charset.forName("UTF-8"));
                // NO_PADDING drops trailing '=' characters and NO_WRAP keeps the output on one
                // line. Base64.DEFAULT is 0, so OR-ing it in adds no flag.
                clientData = Base64.encodeToString(data,Base64.DEFAULT|Base64.NO_PADDING|Base64.NO_WRAP);
                // The encoded text is passed through NetUtil.formatHttpHeaderValue before it is
                // cached and stored.
                clientData = NetUtil.formatHttpHeaderValue(clientData);
                // Runs inside finally, so a value is cached and persisted even after a failure.
                // Later calls then return it without rebuilding.
                BandDataManager.getManager().setClientData(clientData);
            }
        }

        return clientData;
    }

}
