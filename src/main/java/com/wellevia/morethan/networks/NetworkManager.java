/*
 * Wraps every backend call the app makes in one shared HTTP client: each public method builds a
 * ParamModel for a single OperateCode, adds its body fields (often as nested JSON built from band
 * and health records), logs the body and URL, and posts through the inherited BaseHttpRequest
 * methods. Most methods first label the callback with setmRequest so responses and errors can be
 * told apart. User identity comes from the cache held by BandDataManager: the account is used as
 * user_id, and the token, unique code and client data fill file-upload headers and some bodies, so
 * those values must be loaded before such calls. Apart from requests, the class answers whether a
 * network is connected and keeps a one-shot expired flag that callers can claim and re-arm.
 */
package com.wellevia.morethan.networks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.beans.ConfigClock;
import com.wellevia.morethan.networks.callback.MTHttpCallback;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.NetUtil;
import com.wellevia.network.library.BaseHttpCallback;
import com.wellevia.network.library.BaseHttpRequest;
import com.wellevia.network.library.OkHttpUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All traffic goes through BaseHttpRequest's post, postFile and getFile, and the constructor is
 * private, so the single instance from getInstance is shared by the whole app.
 */
public class NetworkManager  extends BaseHttpRequest {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile NetworkManager instance;
    /**
     * Fetched once from the application context in the constructor and reused by every
     * isNetworkAvailable call.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Starts false, so the first isExpired call after construction or after setExpired(false) is
     * the one that gets false back.
     */
    private boolean expired;

    /**
     * Works as a test-and-set: it returns the old value and always leaves the flag true. Example:
     * after setExpired(false), the first caller gets false and sets the flag, and every later
     * caller gets true until setExpired(false) is called again. Because the method is
     * synchronized, only one of several concurrent callers can receive false.
     */
    public synchronized boolean isExpired() {
        boolean tmp = true;
        if(!expired){
            tmp = false;
            expired = true;
        }
        return tmp;
    }

    /**
     * Re-arms or clears the flag read by isExpired; passing false lets exactly one later isExpired
     * call return false.
     */
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Runs once, under the class lock in getInstance, and passes VALUE_HOST_URL to BaseHttpRequest
     * as its host.
     */
    private NetworkManager(){
        super(NetConfig.VALUE_HOST_URL);
        connectivityManager = (ConnectivityManager) MoreThanApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The timeouts are set on the OkHttpUtils singleton, so they hold for every request that
        // shares that instance, not only for calls made through this class.
        OkHttpUtils.getInstance().setTimeout(10,10,10);
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static NetworkManager getInstance(){
        if(instance == null){
            synchronized (NetworkManager.class){
                if(instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the null check has to come
     * first; all three conditions must hold for true.
     */
    public boolean isNetworkAvailable(){
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();

        return net != null && net.isConnected() && net.isAvailable();
    }

    /**
     * Unlike most calls, this one posts to its own URL, VALUE_HOST_APP_VERSION_URL, using the post
     * overload that takes a URL and body but no header map, and it adds no body fields beyond what
     * ParamModel builds for the operate code.
     */
    public void appVersionCheck(MTHttpCallback callback){
        callback.setmRequest("appVersionCheck");
        ParamModel paramModel = new ParamModel(OperateCode.APP_VERSION_CHECK);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + NetConfig.VALUE_HOST_APP_VERSION_URL);
        super.post(NetConfig.VALUE_HOST_APP_VERSION_URL,paramModel.getBodyParams(),callback);
    }

    /**
     * Shared fallback for the SMS-code requests when the server type is not ENUM_SERVER_JAVA. It
     * always labels the callback "accountApplyAuthCode", whatever op is passed, and sends the
     * number under the key "mobile".
     */
    private void postWithMobile(OperateCode op , String mobile,MTHttpCallback callback){
        callback.setmRequest("accountApplyAuthCode");
        ParamModel paramModel = new ParamModel(op, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("mobile",mobile);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
    }

    /**
     * Asks for a registration SMS code; the branch taken depends on the server type that
     * ParamModel reports.
     */
    public void accountCodeReg(String mobile,MTHttpCallback callback){
        callback.setmRequest("accountCodeReg");
        ParamModel paramModel = new ParamModel(OperateCode.SEND_MSG, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // On the ENUM_SERVER_JAVA path the number goes under "phone" with type "regist", sent to
        // the SEND_MSG operation; the other path uses ACCOUNT_CODE_REG and the key "mobile".
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_JAVA) {
            paramModel.addParam("phone",mobile);
            paramModel.addParam("type","regist");
            LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
            super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
        }
        else{
            postWithMobile(OperateCode.ACCOUNT_CODE_REG,mobile,callback);
        }
    }

    /**
     * Sends the password-change code to the mobile number held in the cached user, so the user
     * cache must be loaded before this call.
     */
    public void accountCodeChangePwd(MTHttpCallback callback){
        callback.setmRequest("accountCodeChangePwd");
        // The delegate calls setmRequest again with its own name, right after the label set just
        // above.
        accountCodeForceChangePwd(BandDataManager.getManager().getmCacheHandler().getUserCache().mobile, callback);
    }

    /**
     * Same shape as accountCodeReg, but the type is "modpwd" and the fallback operate code is
     * ACCOUNT_CODE_FORCE_CHANGE_PWD; the number is passed in, so no logged-in user is needed.
     */
    public void accountCodeForceChangePwd(String mobile,MTHttpCallback callback){
        callback.setmRequest("accountCodeForceChangePwd");
        ParamModel paramModel = new ParamModel(OperateCode.SEND_MSG, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_JAVA) {
            paramModel.addParam("phone",mobile);
            paramModel.addParam("type","modpwd");
            LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
            super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
        }
        else {
            postWithMobile(OperateCode.ACCOUNT_CODE_FORCE_CHANGE_PWD, mobile, callback);
        }
    }

    public void accountChangePwd(String old_passwd,String new_passwd,String sms_code, MTHttpCallback callback){
        callback.setmRequest("accountChangePwd");
        // This overload builds ParamModel with the default server type and posts with the
        // two-argument post, so no URL or header map is passed here, unlike the ENUM_SERVER_JAVA
        // overload below.
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_CHANGE_PWD);
        paramModel.addParam("user_id",BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        // Passwords are never sent as typed: both old and new values are hashed with NetUtil.md5
        // before being added to the body.
        paramModel.addParam("old_passwd", NetUtil.md5(old_passwd));
        paramModel.addParam("new_passwd", NetUtil.md5(new_passwd));
        paramModel.addParam("sms_code", sms_code);
        // body holds password hashes, so only the URL is logged
        LogTool.LogSaveNoLog("NetworkManager","post URL = " + paramModel.getUrl());
        super.post(paramModel.getBodyParams(), callback);
    }

    /**
     * Same as the overload above without an SMS code, but built for ENUM_SERVER_JAVA and posted
     * with an explicit URL and headers. Like it, only the URL is logged, because the body carries
     * the password hashes.
     */
    public void accountChangePwd(String old_passwd,String new_passwd,MTHttpCallback callback){
        callback.setmRequest("accountChangePwd");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_CHANGE_PWD, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("user_id",BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        paramModel.addParam("old_passwd", NetUtil.md5(old_passwd));
        paramModel.addParam("new_passwd", NetUtil.md5(new_passwd));
        LogTool.LogSaveNoLog("NetworkManager","post URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
    }

    /**
     * Resets a password by mobile number and SMS code without the old password; only the hashed
     * new password goes into the body.
     */
    public void accountForceChangePwd(String mobile,String new_passwd,String sms_code, MTHttpCallback callback){
        callback.setmRequest("accountForceChangePwd");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_FORCE_CHANGE_PWD, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // user_id from the user cache is added only when the server type is ENUM_SERVER_PHP.
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_PHP) {
            paramModel.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        }
        paramModel.addParam("mobile",mobile);
        paramModel.addParam("new_passwd", NetUtil.md5(new_passwd));
        paramModel.addParam("sms_code", sms_code);
        LogTool.LogSaveNoLog("NetworkManager","post URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
    }

    /**
     * Posted with the two-argument post, so no URL or headers are passed, and the full body is
     * logged.
     */
    public void accountApplyTemp(MTHttpCallback callback){
        callback.setmRequest("accountApplyTemp");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_APPLY_TEMP_ACCOUNT);
        // create_os is sent as the fixed value 2; account creation and login send the same value.
        paramModel.addParam("create_os",2);
        paramModel.addParam("create_unique", BandDataManager.getManager().getmCacheHandler().mUniqueCode);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getBodyParams(), callback);
    }

    public void accountRegister(String user_name,String passwd,int register_type,String nickname,String sms_code
    ,MTHttpCallback callback){
        callback.setmRequest("accountRegister");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_REGISTER, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // user_id is sent as an empty string, so the key is present in the body even though the
        // account does not exist yet.
        paramModel.addParam("user_id","");
        paramModel.addParam("create_os",2);
        paramModel.addParam("create_unique",BandDataManager.getManager().getmCacheHandler().mUniqueCode);
        paramModel.addParam("user_name",user_name);
        // Only the md5 hash of the password goes into the body, and the URL alone is logged.
        paramModel.addParam("passwd",NetUtil.md5(passwd));
        paramModel.addParam("register_type",register_type);
        paramModel.addParam("nickname",nickname);
        // The SMS code is added only when register_type is 2; for any other type the sms_code
        // argument is ignored and may be null.
        if(register_type == 2){
            paramModel.addParam("sms_code",sms_code);
        }
        LogTool.LogSaveNoLog("NetworkManager","URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Sends the md5 password hash together with the same create_os and create_unique fields as
     * registration; the URL alone is logged.
     */
    public void accountLogin(String user_name,String passwd,int register_type,MTHttpCallback callback){
        callback.setmRequest("accountLogin");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_LOGIN, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("user_name",user_name);
        paramModel.addParam("passwd",NetUtil.md5(passwd));
        paramModel.addParam("register_type",register_type);
        paramModel.addParam("create_os",2);
        paramModel.addParam("create_unique",BandDataManager.getManager().getmCacheHandler().mUniqueCode);
        LogTool.LogSaveNoLog("NetworkManager","post URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Carries no fields of its own; everything the request holds comes from ParamModel for
     * ACCOUNT_LOGIN_OUT.
     */
    public void acccountLoginOut(MTHttpCallback callback){
        callback.setmRequest("acccountLoginOut");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_LOGIN_OUT, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * The profile fields go as one nested user_info object, while user_id goes at the top level of
     * the body.
     */
    public void accountChangeUserInfo(String user_icon,String nickname,int birth_year,int birth_month,int birth_day,int sex,
                                      int height,int weight,MTHttpCallback callback){
        callback.setmRequest("accountChangeUserInfo");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_CHANGE_INFO,ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        JSONObject user_info = new JSONObject();
        // If a put throws, the exception is only printed and the request still goes out with
        // whatever fields were put before the failure. Most builders below handle JSONException
        // the same way.
        try {
            user_info.put("user_icon",user_icon);
            user_info.put("nickname",nickname);
            user_info.put("birth_year",birth_year);
            user_info.put("birth_month",birth_month);
            user_info.put("birth_day",birth_day);
            user_info.put("sex",sex);
            user_info.put("height",height);
            user_info.put("weight",weight);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramModel.addParam("user_info",user_info);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
    }

    /**
     * Carries no fields of its own; which user is meant is left to what ParamModel puts in the
     * request.
     */
    public void accountGetUserInfo(MTHttpCallback callback){
        callback.setmRequest("accountGetUserInfo");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_GET_USER_INFO, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(), paramModel.getBodyParams(), callback);
    }

    /**
     * The feedback text is sent exactly as given, with no trimming or length check.
     */
    public void accountFeedback(String content,MTHttpCallback callback){
        callback.setmRequest("accountFeedback");
        ParamModel paramModel = new ParamModel(OperateCode.ACCOUNT_FEEDBACK, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("content",content);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Shared by the five configGet methods: the callback label is "configGet--->" followed by the
     * operate code's sub-URL, so each variant shows up separately in responses.
     */
    private void postConfigGet(OperateCode op,MTHttpCallback callback){
        callback.setmRequest("configGet--->" + op.getSubUrl());
        ParamModel paramModel = new ParamModel(op, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // user_id from the cached user is added only when the server type is ENUM_SERVER_PHP.
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_PHP) {
            paramModel.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        }
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Each public configGet method differs only in the OperateCode passed to postConfigGet.
     */
    public void configGetAll(MTHttpCallback callback){
        postConfigGet(OperateCode.CONFIG_GET_ALL,callback);
    }

    public void configGetRemind(MTHttpCallback callback){
        postConfigGet(OperateCode.CONFIG_GET_REMIND,callback);
    }

    public void configGetSedentary(MTHttpCallback callback){
        postConfigGet(OperateCode.CONFIG_GET_SEDENTARY,callback);
    }

    public void configGetEveryday(MTHttpCallback callback){
        postConfigGet(OperateCode.CONFIG_GET_EVERYDAY,callback);
    }

    public void configGetClock(MTHttpCallback callback){
        postConfigGet(OperateCode.CONFIG_GET_CLOCK,callback);
    }

    /**
     * Bundles every settings group into one request, each group as its own nested JSON value.
     * Unlike the separate upload methods, this one always adds user_id and sends no msg_remind.
     */
    public void configUploadAll(int sms_remind,int call_remind,int disconnect_remind,String run_week,int run_daybegin,int run_dayend,int run_status
            ,int check_time,int walk_target,int sleep_target,List<ConfigClock> configClockList,int locate_broadcast,int raise_awake,MTHttpCallback callback){
        callback.setmRequest("configUploadAll");
        ParamModel paramManager = new ParamModel(OperateCode.CONFIG_UPLOAD_ALL,ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramManager.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        // A single try covers all the groups, so a JSONException in one group skips every group
        // after it, yet the request is still posted with the groups already added.
        try {
            JSONObject config_remind = new JSONObject();
            config_remind.put("sms_remind",sms_remind);
            config_remind.put("call_remind",call_remind);
            config_remind.put("disconnect_remind",disconnect_remind);
            paramManager.addParam("config_remind",config_remind);

            JSONObject config_sedentary = new JSONObject();
            config_sedentary.put("run_week",run_week);
            config_sedentary.put("run_daybegin",run_daybegin);
            config_sedentary.put("run_dayend",run_dayend);
            config_sedentary.put("run_status",run_status);
            config_sedentary.put("check_time",check_time);
            paramManager.addParam("config_sedentary",config_sedentary);

            JSONObject config_everyday = new JSONObject();
            config_everyday.put("walk_target",walk_target);
            config_everyday.put("sleep_target",sleep_target);
            paramManager.addParam("config_everyday",config_everyday);

            JSONArray config_clock = new JSONArray();
            // A null clock list is sent as an empty config_clock array, not left out; each clock
            // becomes an object with clock_id, clock_time, run_week and run_status.
            if(configClockList != null){
                for(int i = 0;i < configClockList.size();i++){
                    ConfigClock clock = configClockList.get(i);
                    JSONObject clockObj = new JSONObject();
                    clockObj.put("clock_id",clock.getClock_id());
                    clockObj.put("clock_time",clock.getClock_time());
                    clockObj.put("run_week",clock.getRun_week());
                    clockObj.put("run_status",clock.getRun_status());
                    config_clock.put(clockObj);
                }
            }
            paramManager.addParam("config_clock",config_clock);

            JSONObject config_band_function = new JSONObject();
            config_band_function.put("locate_broadcast",locate_broadcast);
            config_band_function.put("raise_awake",raise_awake);
            // This key is config_bandFunction, while configUploadBandFunction sends
            // config_band_function; keep each key as written.
            paramManager.addParam("config_bandFunction",config_band_function);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramManager.getBodyParams()  + "\t URL = " + paramManager.getUrl());
        super.post(paramManager.getUrl(), paramManager.getHeaderParams(), paramManager.getBodyParams(), callback);
    }

    /**
     * Adds msg_remind on top of the three remind flags that configUploadAll sends.
     */
    public void configUploadRemind(int msg_remind,int sms_remind,int call_remind,int disconnect_remind,MTHttpCallback callback){
        callback.setmRequest("configUploadRemind");
        ParamModel paramManager = new ParamModel(OperateCode.CONFIG_UPLOAD_REMIND, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // user_id is added only when the server type is ENUM_SERVER_PHP; every per-group upload
        // below follows this rule except the band-function and app-remind uploads, which never add
        // it.
        if(paramManager.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_PHP) {
            paramManager.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        }
        JSONObject config_remind = new JSONObject();
        try {
            config_remind.put("msg_remind", msg_remind);
            config_remind.put("sms_remind", sms_remind);
            config_remind.put("call_remind", call_remind);
            config_remind.put("disconnect_remind", disconnect_remind);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramManager.addParam("config_remind",config_remind);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramManager.getBodyParams()  + "\t URL = " + paramManager.getUrl());
        super.post(paramManager.getUrl(), paramManager.getHeaderParams(),paramManager.getBodyParams(), callback);
    }

    /**
     * run_week is a string; the begin, end, status and check-time values are passed as ints and
     * sent unchanged.
     */
    public void configUploadSedentary(String run_week,int run_daybegin,int run_dayend,int run_status,int check_time,MTHttpCallback callback){
        callback.setmRequest("configUploadSedentary");
        ParamModel paramManager = new ParamModel(OperateCode.CONFIG_UPLOAD_SEDENTARY, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        if(paramManager.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_PHP) {
            paramManager.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        }
        JSONObject config_sedentary = new JSONObject();
        try {
            config_sedentary.put("run_week", run_week);
            config_sedentary.put("run_daybegin", run_daybegin);
            config_sedentary.put("run_dayend", run_dayend);
            config_sedentary.put("run_status", run_status);
            config_sedentary.put("check_time", check_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramManager.addParam("config_sedentary",config_sedentary);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramManager.getBodyParams()  + "\t URL = " + paramManager.getUrl());
        super.post(paramManager.getUrl(), paramManager.getHeaderParams(),paramManager.getBodyParams(), callback);
    }

    /**
     * The two targets are sent in different forms and units; see the next two lines.
     */
    public void configUploadEveryday(int walk_target,int sleep_target,MTHttpCallback callback){
        callback.setmRequest("configUploadEveryday");
        ParamModel paramModel = new ParamModel(OperateCode.CONFIG_UPLOAD_EVERYDAY, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_PHP) {
            paramModel.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        }
        JSONObject config_everyday = new JSONObject();
        try {
            // walk_target is sent as a string, not a number, for example 8000 becomes "8000".
            config_everyday.put("walk_target",String.valueOf(walk_target));
            // sleep_target is multiplied by 3600, turning hours into seconds: 8 becomes 28800. The
            // int product overflows only for targets above about 596,000.
            config_everyday.put("sleep_target",sleep_target*60*60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramModel.addParam("config_everyday",config_everyday);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * A null list is sent as an empty config_clock array.
     */
    public void configUploadClock(List<ConfigClock> configClockList,MTHttpCallback callback){
        callback.setmRequest("configUploadClock");
        ParamModel paramModel = new ParamModel(OperateCode.CONFIG_UPLOAD_CLOCK, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_PHP) {
            paramModel.addParam("user_id", BandDataManager.getManager().getmCacheHandler().getUserCache().account);
        }
        JSONArray config_clock = new JSONArray();
        if(configClockList != null){
            // The try wraps the whole loop, so a JSONException on one clock drops that clock and
            // all the clocks after it, and the array built so far is still sent.
            try {
                for (int i = 0; i < configClockList.size(); i++) {
                    ConfigClock clock = configClockList.get(i);
                    JSONObject clockObj = new JSONObject();
                    clockObj.put("clock_id", clock.getClock_id());
                    clockObj.put("clock_time", clock.getClock_time());
                    clockObj.put("run_week", clock.getRun_week());
                    clockObj.put("run_status", clock.getRun_status());
                    config_clock.put(clockObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        paramModel.addParam("config_clock",config_clock);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * No user_id is added on any path, and the object is sent under config_band_function.
     */
    public void configUploadBandFunction(int locate_broadcast,int raise_awake,MTHttpCallback callback){
        callback.setmRequest("configUploadBandFunction");
        ParamModel paramModel = new ParamModel(OperateCode.CONFIG_UPLOAD_FUNCTION, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONObject config_band_function = new JSONObject();
        try {
            config_band_function.put("locate_broadcast",locate_broadcast);
            config_band_function.put("raise_awake",raise_awake);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramModel.addParam("config_band_function",config_band_function);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }


    /**
     * A null or empty set still produces a request: config_appRemind is then an empty object with
     * no support_app_list key.
     */
    public void configUploadBandAppRemind(HashSet<String> support_app_list,MTHttpCallback callback){
        callback.setmRequest("configUploadBandAppRemind");
        ParamModel paramModel = new ParamModel(OperateCode.CONFIG_UPLOAD_APP_REMIND, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONObject config_appRemind = new JSONObject();
        JSONArray ja_app_support_list = new JSONArray();

        if(support_app_list != null && !support_app_list.isEmpty()){
            try {
                // HashSet gives no iteration order, so the order of names in the array can differ
                // between calls for the same set.
                for(String app_name:support_app_list){
                    ja_app_support_list.put(app_name);
                }
                config_appRemind.put("support_app_list",ja_app_support_list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The object is sent under config_appRemind even when it has no entries.
        paramModel.addParam("config_appRemind",config_appRemind);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * The raw coordinates are written to the error log before rounding, so the log shows the
     * values as received.
     */
    public void weatherGetByGPS(float longitude,float latitude,MTHttpCallback callback){
        callback.setmRequest("weatherGetByGPS");
        LogTool.LogE("NetworkManager","weatherGetByGPS--->longitude=" + longitude + " latitude=" + latitude);
        ParamModel paramModel = new ParamModel(OperateCode.WEATHER_GET_BY_GPS,ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // Truncates toward zero to six decimals: 12.3456789 becomes 12345678, then 12.345678.
        // Multiplying by 1,000,000 stays within int range for any longitude or latitude (at most
        // 180,000,000), but a float holds only about seven significant digits, so large values
        // cannot keep all six decimals.
        paramModel.addParam("longitude",(int)(longitude*1000000)/1000000f);
        paramModel.addParam("latitude",(int)(latitude*1000000)/1000000f);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * All four place names are sent as given; none is checked, so any of them may be null or
     * empty.
     */
    public void weatherGetByCity(String country,String province,String city,String district,MTHttpCallback callback){
        callback.setmRequest("weatherGetByCity");
        ParamModel paramModel = new ParamModel(OperateCode.WEATHER_GET_BY_CITY,ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("country",country);
        paramModel.addParam("province",province);
        paramModel.addParam("city",city);
        paramModel.addParam("district",district);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Uploads the avatar as a multipart file under the field name "morzan_icon"; the header set
     * and target URL depend on the server type.
     */
    public void postUserHead(File file,MTHttpCallback callback){
        callback.setmRequest("postUserHead");
        ParamModel paramModel = new ParamModel(OperateCode.UPLOAD_IMAGE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // On the ENUM_SERVER_JAVA path, file requests cannot use ParamModel's header map as a
        // whole, so the headers are assembled by hand from the cached token, the current time in
        // seconds, the app id and the client data.
        if(paramModel.getServerType() == ParamModel.EnumServerType.ENUM_SERVER_JAVA) {
            LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl() + "\t path = " + file.getAbsolutePath());
            SimpleArrayMap<String, String> headerParams = new SimpleArrayMap<>();
            headerParams.put("Content-Type", "text/html;charset=UTF-8");
            headerParams.put("Accept", "*/*");
            headerParams.put("Authorization", BandDataManager.getManager().getmCacheHandler().getUserCache().token);
            headerParams.put("Version", "1.0");
            headerParams.put("CurTime", String.valueOf(System.currentTimeMillis() / 1000));
            // The result is discarded, so the call is kept only for what it does to paramModel
            // before CheckSign is read on the next line; keep this order.
            paramModel.getBodyParams();
            // Only CheckSign is copied from ParamModel's headers; every other header is set here,
            // including a CurTime computed separately.
            headerParams.put("CheckSign", paramModel.getHeaderParams().get("CheckSign"));
            headerParams.put("Appid", NetConfig.VALUE_APP_ID);
            headerParams.put("ClientData", BandDataManager.getManager().getmCacheHandler().mClientData);
            super.postFile(paramModel.getUrl(), "morzan_icon", headerParams, file, callback);
        }else{
            final SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
            params.put("ct", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("op", "");
            params.put("appid", NetConfig.VALUE_APP_ID);
            params.put("token", BandDataManager.getManager().getmCacheHandler().getUserCache().token);
            // The sign is made from ct, op, appid and token in exactly that order, so adding or
            // reordering these fields changes the sign.
            params.put("sign", ParamModel.makeSign(new String[]{params.get("ct"), params.get("op"), params.get("appid"), params.get("token")}));
            LogTool.LogSaveNoLog("NetworkManager","postFile data = " + file.getAbsolutePath()  + "\t URL = " + NetConfig.VALUE_IMAGE_HOST_URL);
            super.postFile(NetConfig.VALUE_IMAGE_HOST_URL,"morzan_icon",params,file,callback);
        }
    }
    /**
     * Sends the band's device number and MAC address; this call uses the ENUM_SERVER_JAVA server
     * type.
     */
    public void hardwareDevAccessWeChat(String device_no,String mac_address,MTHttpCallback callback){
        callback.setmRequest("hardwareDevAccessWeChat");
        ParamModel paramModel = new ParamModel(OperateCode.HARDWARE_DEV_ACCESS_WECHAT_SPORT, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("device_no",device_no);
        paramModel.addParam("mac_address",mac_address);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Unlike the access call above, this one uses ParamModel's default server type and the
     * two-argument post, so no URL or headers are passed.
     */
    public void hardwareDevSatausInWeChat(String device_no,String mac_address,MTHttpCallback callback){
        callback.setmRequest("hardwareDevSatausInWeChat");
        ParamModel paramModel = new ParamModel(OperateCode.HARDWARE_DEV_STATUS_IN_WECHAT_SPORT);
        paramModel.addParam("device_no",device_no);
        paramModel.addParam("mac_address",mac_address);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getBodyParams(), callback);
    }

    /**
     * Sends one run record with its track nodes flattened into a single details array.
     */
    public void dataUploadRunning(DBRunning.Data record, ArrayMap<Integer ,List<DBRunningDetail.Data>> details,MTHttpCallback callback){
        callback.setmRequest("dataUploadRunning");
        // Returns without posting and without any callback when the record or the details are
        // missing, so callers that wait for a response get none in that case.
        if(record == null || details == null || details.isEmpty()){
            return;
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_RUNNING_RECORD, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        try {
            paramModel.addParam("start_time",record.startTime);
            paramModel.addParam("end_time",record.endTime);
            paramModel.addParam("avg_speed",record.avgSpeed);
            paramModel.addParam("max_speed",record.maxSpeed);
            paramModel.addParam("min_speed",record.minSpeed);
            paramModel.addParam("min_speed",record.minSpeed);
            paramModel.addParam("total_time",record.totalTime);
            paramModel.addParam("distance_m",record.distanceMeter);
            paramModel.addParam("calorie",record.calorie);

            JSONArray ja_detail = new JSONArray();
            JSONObject jo_detail;
            DBRunningDetail.Data data;
            // details.get(i) looks up the Integer key i, not the i-th entry, so the keys are
            // expected to run 0, 1, 2 and so on; a missing key returns null and datas.size() then
            // throws.
            for(int i = 0;i < details.size();i++){
                List<DBRunningDetail.Data> datas = details.get(i);
                for(int j = 0;j < datas.size();j++){
                    data = datas.get(j);
                    jo_detail = new JSONObject();
                    jo_detail.put("node_time",data.nodeTime);
                    jo_detail.put("node_longitude",data.nodeLong);
                    jo_detail.put("node_latitude",data.nodeLat);
                    jo_detail.put("node_speed",data.nodeSpeed);
                    jo_detail.put("node_avg_speed",data.nodeAvgSpeed);
                    jo_detail.put("node_part",data.nodePart);
                    // Every node repeats the record's endTime as record_end_time, which ties each
                    // node to its run inside the flat array.
                    jo_detail.put("record_end_time",record.endTime);
                    ja_detail.put(jo_detail);
                }
            }

            paramModel.addParam("details",ja_detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Paging uses page_num and page_size here, while the health-data reads below use page and
     * pageSize.
     */
    public void dataGetRunning(int page_num,int page_size,MTHttpCallback callback){
        callback.setmRequest("dataGetRunning");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_RUNNING_RECORD, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("page_num",page_num);
        paramModel.addParam("page_size",page_size);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }


    /**
     * Sends the daily totals as scalar fields; calorie and distance are floats, step and
     * synchro_time are ints.
     */
    public void uploadSportSt(int synchro_time,int total_step,float total_calorie,float total_distance,MTHttpCallback callback){
        callback.setmRequest("uploadSportSt");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_SPORT_ST, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("synchro_time",synchro_time);
        paramModel.addParam("total_step",total_step);
        paramModel.addParam("total_calorie",total_calorie);
        paramModel.addParam("total_distance",total_distance);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    public void dataGetSportSt(MTHttpCallback callback){
        callback.setmRequest("dataGetSportSt");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_SPORT_ST, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Uploads sport detail entries as the sport_log array. An empty or null list returns without
     * posting or calling back.
     */
    public void uploadSportDetail(List<MT_BSSportDataDetail> dataList,MTHttpCallback callback){
        callback.setmRequest("uploadSportDetail");
        if(dataList == null || dataList.isEmpty()){
            return;
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_SPORT_DETAIL_LOG, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONArray ja_detail = new JSONArray();
        JSONObject jo;
        for(MT_BSSportDataDetail data:dataList){
            jo = new JSONObject();
            // Each entry has its own try, so an entry whose puts fail is left out of the array
            // while the remaining entries are still sent.
            try {
                jo.put("step",data.getQuantity());
                jo.put("calorie",data.getCalorie());
                jo.put("distance",data.getDistance());
                // time_stamp is divided by 1000 and cast to int, and duration is divided by the
                // same factor, so both are sent at one-thousandth of their stored scale.
                jo.put("begin_time",(int)(data.getTime_stamp()/1000));
                jo.put("duration",data.getDuration()/1000);
                jo.put("type",data.getType());
                ja_detail.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramModel.addParam("sport_log",ja_detail);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * An empty or null list is only logged; unlike the uploads, the request still goes out, with
     * an empty sport_list.
     */
    public void dataGetSportDetail(List<MTDataGetTime> timeList, MTHttpCallback callback){
        callback.setmRequest("dataGetSportDetail");
        if(timeList == null || timeList.isEmpty()) {
            LogTool.LogE_DEBUG("NetworkManager", "timeList.isEmpty");
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_SPORT_DETAIL_LOG, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONArray ja_detail = new JSONArray();
        JSONObject jo;
        // The null check here guards the loop, because the check above only logs.
        if(timeList != null) {
            for(MTDataGetTime data:timeList){
               jo = new JSONObject();
                try {
                    jo.put("start_time",data.getStart_time());
                    jo.put("end_time",data.getEnd_time());
                    ja_detail.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        paramModel.addParam("sport_list",ja_detail);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Does nothing, with no callback, when the record or its detail list is null or empty.
     */
    public void uploadSleepData(MT_BSSleepData sleepData,MTHttpCallback callback){
        callback.setmRequest("uploadSleepData");
        if(sleepData == null || sleepData.getmListDetail() == null || sleepData.getmListDetail().isEmpty()) {
            return;
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_SLEEP_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);

        JSONObject jo_total = new JSONObject();
        // Totals and points in time are divided by 1000 before sending, so each is sent at
        // one-thousandth of its stored value.
        try {
            jo_total.put("sleep_basic",sleepData.getmLightSleepTime()/1000);
            jo_total.put("sleep_deep",sleepData.getmDeepSleepTime()/1000);
            jo_total.put("sleep_wake",sleepData.getmWakeupTime()/1000);
            jo_total.put("begin_time",sleepData.getmGotoSleepPoint()/1000);
            jo_total.put("end_time",sleepData.getmGetUpPoint()/1000);

            JSONArray ja_details = new JSONArray();
            JSONObject jo_detail;
            for(MT_BSSleepData.MTSleepDetailData detailData:sleepData.getmListDetail()){
                jo_detail = new JSONObject();
                jo_detail.put("begin_time",detailData.getmStatusStartTime()/1000);
                jo_detail.put("end_time",detailData.getmStatusEndTime()/1000);
                // Each duration is end minus start, divided afterwards: start 1,000,000 and end
                // 1,360,000 give 360.
                jo_detail.put("duration",(detailData.getmStatusEndTime()-detailData.getmStatusStartTime())/1000);
                // The local status is mapped to the server's type code through
                // MT_BSSleepData.formatLocalrType2ServerType.
                jo_detail.put("type",MT_BSSleepData.formatLocalrType2ServerType(detailData.getmStatus()));
                ja_details.put(jo_detail);
            }

            paramModel.addParam("sleep_total",jo_total);
            paramModel.addParam("sleep_log",ja_details);
            LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
            // The post is inside the try, so a JSONException anywhere above means no request is
            // sent and the callback is never called.
            super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as dataGetSportDetail, but the range array goes under sleep_list, and an empty or
     * null list is logged through LogSaveNoLog before an empty array is still sent.
     */
    public void dataGetSleepData(List<MTDataGetTime> timeList,MTHttpCallback callback){
        callback.setmRequest("dataGetSleepData");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_SLEEP_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONArray ja_detail = new JSONArray();
        JSONObject jo;
        if(timeList != null && !timeList.isEmpty()) {
            for (MTDataGetTime data : timeList) {
                jo = new JSONObject();
                try {
                    jo.put("start_time", data.getStart_time());
                    jo.put("end_time", data.getEnd_time());
                    ja_detail.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            LogTool.LogSaveNoLog("NetworkManager","timeList.isEmpty");
        }
        paramModel.addParam("sleep_list",ja_detail);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Reads one page of heart-rate records; page and pageSize are sent unchanged, with no range
     * check.
     */
    public void dataGetHeartRateData(int page,int pageSize,MTHttpCallback callback){
        callback.setmRequest("dataGetHeartRateData");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_HEART_RATE_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("page",page);
        paramModel.addParam("pageSize",pageSize);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Null or empty input is logged and returns without posting, so no callback fires.
     */
    public void uploadHeartRateData(List<MT_BSHeartRateData> dataList,MTHttpCallback callback){
        callback.setmRequest("uploadHeartRateData");
        if(dataList == null || dataList.isEmpty()) {
            LogTool.LogSaveNoLog("NetworkManager","heartRateDataList.isEmpty");
            return;
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_HEART_RATE_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONArray ja = new JSONArray();
        JSONObject jo_data;
        for(MT_BSHeartRateData data:dataList){
            jo_data = new JSONObject();
            try {
                jo_data.put("heartRate",data.getHeart_rate());
                // dataTime is the stored time_stamp divided by 1000; the blood pressure and blood
                // oxygen uploads below send their dataTime the same way.
                jo_data.put("dataTime",data.getTime_stamp()/1000);
                ja.put(jo_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramModel.addParam("heartRateList",ja);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Reads one page of blood pressure records with the same page and pageSize fields as the
     * heart-rate read.
     */
    public void dataGetBloodPressureData(int page,int pageSize,MTHttpCallback callback){
        callback.setmRequest("dataGetBloodOxygenData");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_BLOOD_PRESSURE_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("page",page);
        paramModel.addParam("pageSize",pageSize);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Each reading carries both pressures plus its time; a reading whose puts fail is left out
     * while the others are still sent.
     */
    public void uploadBloodPressureData(List<MT_BSBloodPressureData> dataList,MTHttpCallback callback){
        callback.setmRequest("uploadBloodPressureData");
        if(dataList == null || dataList.isEmpty()) {
            LogTool.LogSaveNoLog("NetworkManager","bloodPressureData.isEmpty");
            return;
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_BLOOD_PRESSURE_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONArray ja = new JSONArray();
        JSONObject jo_data;
        for(MT_BSBloodPressureData data:dataList){
            jo_data = new JSONObject();
            try {
                jo_data.put("systolicPressure",data.getSystolicPressure());
                jo_data.put("diastolicPressure",data.getDiastolicPressure());
                jo_data.put("dataTime",data.getTime_stamp()/1000);
                ja.put(jo_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramModel.addParam("bloodPressureList",ja);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Reads one page of blood oxygen records; only the operate code differs from the blood
     * pressure read.
     */
    public void dataGetBloodOxygenData(int page,int pageSize,MTHttpCallback callback){
        callback.setmRequest("dataGetBloodPressureData");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_GET_BLOOD_OXYGEN_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("page",page);
        paramModel.addParam("pageSize",pageSize);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Follows uploadHeartRateData: empty input posts nothing, and each reading goes into
     * bloodOxygenList.
     */
    public void uploadBloodOxygenData(List<MT_BSBloodOxygenData> dataList,MTHttpCallback callback){
        callback.setmRequest("uploadBloodOxygenData");
        if(dataList == null || dataList.isEmpty()) {
            LogTool.LogSaveNoLog("NetworkManager","bloodOxygenData.isEmpty");
            return;
        }
        ParamModel paramModel = new ParamModel(OperateCode.DATA_UPLOAD_BLOOD_OXYGEN_DATA, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        JSONArray ja = new JSONArray();
        JSONObject jo_data;
        for(MT_BSBloodOxygenData data:dataList){
            jo_data = new JSONObject();
            try {
                jo_data.put("bloodOxygen",data.getBlood_oxygen());
                jo_data.put("dataTime",data.getTime_stamp()/1000);
                ja.put(jo_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramModel.addParam("bloodOxygenList",ja);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * The first of the bound_ calls; like the others it identifies the device by macAddr and
     * deviceType, sent exactly as given.
     */
    public void bound_isCanBundling(String macAddr,String deviceType,MTHttpCallback callback){
        callback.setmRequest("isCanBundling");
        ParamModel paramModel = new ParamModel(OperateCode.BOUND_IS_CANBUNDLING, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("macAddr",macAddr);
        paramModel.addParam("deviceType",deviceType);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Sends the same pair as bound_isCanBundling plus authCode.
     */
    public void bound_braceletBundling(String macAddr,String deviceType,String authCode,MTHttpCallback callback){
        callback.setmRequest("braceletBundling");
        ParamModel paramModel = new ParamModel(OperateCode.BOUND_BRACELET_BUNDLING, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("macAddr",macAddr);
        paramModel.addParam("deviceType",deviceType);
        paramModel.addParam("authCode",authCode);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Carries no fields of its own; it sends only what ParamModel builds for the operate code.
     */
    public void bound_getUserBundlingInfo(MTHttpCallback callback){
        callback.setmRequest("bound_getUserBundlingInfo");
        ParamModel paramModel = new ParamModel(OperateCode.BOUND_GET_USER_BUNDLINGINFO, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Sends the same macAddr and deviceType pair used for binding.
     */
    public void bound_userUnbundling(String macAddr,String deviceType,MTHttpCallback callback){
        callback.setmRequest("bound_userUnbundling");
        ParamModel paramModel = new ParamModel(OperateCode.BOUND_USER_UNBUNDLING, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("macAddr",macAddr);
        paramModel.addParam("deviceType",deviceType);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Takes a plain BaseHttpCallback, so no setmRequest label is set on this request.
     */
    public void payOrder(int actualPay,String payMethod,BaseHttpCallback callback){
        ParamModel paramModel = new ParamModel(OperateCode.DO_PAYORDER, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("actualPay",actualPay);
        paramModel.addParam("payMethod",payMethod);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    public void doUsecardCouponRecharge(String couponId, MTHttpCallback callback){
        ParamModel paramModel = new ParamModel(OperateCode.DO_USECARDCOUPONRECHARGE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("couponId",couponId);
        // The label is the operate code's sub-URL rather than a method name, and it is set after
        // ParamModel is built, unlike the other calls.
        callback.setmRequest(OperateCode.DO_USECARDCOUPONRECHARGE.getSubUrl());
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Both the order id and the pay method are sent as strings, exactly as given.
     */
    public void confirmRecharge(String orderId,String payMethod, MTHttpCallback callback){
        callback.setmRequest("confirmRecharge");
        ParamModel paramModel = new ParamModel(OperateCode.DO_CONFIRMRECHARGE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("orderId",orderId);
        paramModel.addParam("payMethod",payMethod);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Sends no fields of its own; it relies on what ParamModel builds for DO_BALANCEQUERY.
     */
    public void doBalanceQuery(MTHttpCallback callback){
        callback.setmRequest("dobalancequery");
        ParamModel paramModel = new ParamModel(OperateCode.DO_BALANCEQUERY, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Pages through wallet records with page_num and page_size, the same names used for run
     * records.
     */
    public void doUserWalletRecordsquery(int page_num,int page_size, MTHttpCallback callback){
        callback.setmRequest("doUserWalletRecordsquery");
        ParamModel paramModel = new ParamModel(OperateCode.DO_USER_WALLET_RECORDS_QUERY, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("page_num",page_num);
        paramModel.addParam("page_size",page_size);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * The card type goes under traffic_card_type, the same key used by the two charge calls below.
     */
    public void doQueryIsExsitNoFinishOrder(String cardType,String cardNo,MTHttpCallback callback){
        callback.setmRequest("doQueryIsExsitNoFinishOrder");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERY_UNFINISHED_ORDER, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("traffic_card_type",cardType);
        paramModel.addParam("card_no",cardNo);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Sends the charge request for a card; amount and card balance are ints, and the card number,
     * type and init data are strings.
     */
    public void doTrafficCardCharge(String cardType,int amount,String cardNo,int cardBalance,String initRapdu,String orderId,
                                    int coupon_id, MTHttpCallback callback){
        callback.setmRequest("doTrafficCardCharge");
        ParamModel paramModel = new ParamModel(OperateCode.DO_TRAFFIC_CARD_CHARGE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("traffic_card_type",cardType);
        paramModel.addParam("amount",amount);
        paramModel.addParam("card_no",cardNo);
        paramModel.addParam("card_balance",cardBalance);
        // A null orderId is sent as an empty string, so unfinished_order_id is always present in
        // the body.
        paramModel.addParam("unfinished_order_id",orderId == null?"":orderId);
        paramModel.addParam("initRapdu",initRapdu);
        // A coupon_id of -1 means no coupon and is sent as null; any other value is boxed and sent
        // as given.
        paramModel.addParam("coupon_id",coupon_id == -1?null:coupon_id);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Confirms a charge by order id and tac; status is an int sent as given.
     */
    public void doConfirmTrafficCardCharge(String cardType, String order_id, String tac,int status, MTHttpCallback callback){
        callback.setmRequest("doConfirmTrafficCardCharge");
        ParamModel paramModel = new ParamModel(OperateCode.DO_CONFIRM_TRAFFIC_CARD_CHARGE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("traffic_card_type",cardType);
        paramModel.addParam("order_id",order_id);
        paramModel.addParam("tac",tac);
        paramModel.addParam("status",status);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Queries a single consume order by its id.
     */
    public void doQueryConsumeOrderInfo(String order_id, MTHttpCallback callback){
        callback.setmRequest("doQueryConsumeOrderInfo");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERY_CONSUME_ORDER_INFO, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("order_id",order_id);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Sends seId, cardNo and businessCard as given; the three card-opening calls below use the
     * same seId key.
     */
    public void doQueryOpenCardStatus(String seId, String cardNo, String businessCard,MTHttpCallback callback){
        callback.setmRequest("doQueryOpenCardStatus");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERYOPENCARDSTATUS, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("seId",seId);
        paramModel.addParam("cardNo",cardNo);
        paramModel.addParam("businessCard",businessCard);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Opens a card for seId and businessCard; no card number is sent at this step.
     */
    public void doOpenCardApply(String seId, String businessCard, MTHttpCallback callback){
        callback.setmRequest("doOpenCardApply");
        ParamModel paramModel = new ParamModel(OperateCode.DO_OPENCARDAPPLY, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("seId",seId);
        paramModel.addParam("businessCard",businessCard);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Passes initApdu and rnd through unchanged next to seId.
     */
    public void doGetOpenCardScript(String seId, String initApdu,String rnd,MTHttpCallback callback){
        callback.setmRequest("doGetOpenCardScript");
        ParamModel paramModel = new ParamModel(OperateCode.DO_GETOPENCARDSCRIPT, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("seId",seId);
        paramModel.addParam("initApdu",initApdu);
        paramModel.addParam("rnd",rnd);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Here status is a string, unlike the int status in doConfirmTrafficCardCharge.
     */
    public void doSendOpenCardNotice(String seId, String cardNo, String status,MTHttpCallback callback){
        callback.setmRequest("doSendOpenCardNotice");
        ParamModel paramModel = new ParamModel(OperateCode.DO_SENDOPENCARDNOTICE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("seId",seId);
        paramModel.addParam("cardNo",cardNo);
        paramModel.addParam("status",status);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    public void doPrePayorder(MTHttpCallback callback){
        callback.setmRequest("doPrePayorder");
        ParamModel paramModel = new ParamModel(OperateCode.DO_PREPAYORDER, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        // Both values are fixed in code: versionId is sent as the string "68" and platformType as
        // the int 1.
        paramModel.addParam("versionId",String.valueOf(68));
        paramModel.addParam("platformType",1);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 获取当前有效的抢红包活动列表
     * @param callback
     */
    public void doQueryCurrentActivityList(MTHttpCallback callback){
        // Sends no fields of its own beyond what ParamModel builds.
        callback.setmRequest("doQueryCurrentActivityList");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERY_CURRENT_ACTIVITYLIST, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 查询有效的抢红包活动指定活动下的红包状态
     * @param activity_id
     * @param callback
     */
    public void doQueryActivityLocationList(int activity_id,MTHttpCallback callback){
        callback.setmRequest("doQueryActivityLocationList");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERY_ACTIVITY_LOCATIONLIST, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("activity_id",activity_id);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 查询活动中指定红包位置的红包
     * @param location_id
     * @param callback
     */
    public void doCheckActivityRedPacket(int location_id,MTHttpCallback callback){
        // The label is "checkActivityRedPacket", without the do prefix of the method name.
        callback.setmRequest("checkActivityRedPacket");
        ParamModel paramModel = new ParamModel(OperateCode.DO_CHECK_ACTIVITY_REDPACKET, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("location_id",location_id);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 打开活动中指定红包位置的红包
     * @param location_id
     * @param callback
     */
    public void doOpenActivityRedPacket(int location_id,MTHttpCallback callback){
        // Uses the same location_id key as the check call above.
        callback.setmRequest("doOpenActivityRedPacket");
        ParamModel paramModel = new ParamModel(OperateCode.DO_OPEN_ACTIVITY_REDPACKET, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("location_id",location_id);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 查询当前用户在指定的活动中的状态
     * @param activity_id
     * @param callback
     */
    public void doQueryUserActivityStatus(int activity_id,MTHttpCallback callback){
        // Sends the activity id; the user is not added to the body here.
        callback.setmRequest("doQueryUserActivityStatus");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERY_USER_ACTIVITY_STATUS, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("activity_id",activity_id);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 查询当前用户帐号绑定（可用）的优惠券列表
     * @param callback
     */
    public void doQueryUserCouponList(MTHttpCallback callback){
        // Sends no fields of its own beyond what ParamModel builds.
        callback.setmRequest("doQueryUserCouponList");
        ParamModel paramModel = new ParamModel(OperateCode.DO_QUERY_USER_COUPONLIST, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * 新增绑定band_address
     * @param band_address 手表mac 地址
     * @param callback
     */
    public void doBindBand(String band_address,MTHttpCallback callback){
        // The address is sent as given, with no format check.
        callback.setmRequest("doBindBand");
        ParamModel paramModel = new ParamModel(OperateCode.DO_BINDBAND, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("band_address",band_address);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Fetches an absolute URL straight through getFile into destFilePath; no ParamModel is built,
     * so no signed headers or body are sent.
     */
    public void downloadFile(String url,String destFilePath,MTHttpCallback callback){
        callback.setmRequest("downloadFile");
        LogTool.LogSaveNoLog("NetworkManager","downloadFile--->url = " + url + "\t destFilePath = " + destFilePath);
        super.getFile(url,destFilePath,callback);
    }

    /**
     * 查询目标连续天数完成度
     * @param type
     * @param callback
     */
    public void doQueryContinuityFinishTarget(int type,MTHttpCallback callback){
        // type is passed through unchanged as the only field.
        callback.setmRequest("doQueryContinuityFinishTarget");
        ParamModel paramModel = new ParamModel(OperateCode.DATA_CONTINUITY_FINISH_TARGET, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        paramModel.addParam("type",type);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl());
        super.post(paramModel.getUrl(), paramModel.getHeaderParams(),paramModel.getBodyParams(), callback);
    }

    /**
     * Builds the same hand-made header set as the ENUM_SERVER_JAVA branch of postUserHead, but
     * always, with no server-type branch, and sends the file under the field name
     * "sleepInitialDataFile".
     */
    public void uploadSleepLogFile(File file,MTHttpCallback callback){
        callback.setmRequest("uploadSleepLogFile");
        ParamModel paramModel = new ParamModel(OperateCode.UPLOAD_SLEEP_LOG_FILE, ParamModel.EnumServerType.ENUM_SERVER_JAVA);
        LogTool.LogSaveNoLog("NetworkManager","post data = " + paramModel.getBodyParams()  + "\t URL = " + paramModel.getUrl() + "\t path = " + file.getAbsolutePath());
        SimpleArrayMap<String, String> headerParams = new SimpleArrayMap<>();
        headerParams.put("Content-Type", "text/html;charset=UTF-8");
        headerParams.put("Accept", "*/*");
        headerParams.put("Authorization", BandDataManager.getManager().getmCacheHandler().getUserCache().token);
        headerParams.put("Version", "1.0");
        headerParams.put("CurTime", String.valueOf(System.currentTimeMillis() / 1000));
        // As in postUserHead, the result is discarded and the call must stay before CheckSign is
        // read from the header map.
        paramModel.getBodyParams();
        headerParams.put("CheckSign", paramModel.getHeaderParams().get("CheckSign"));
        headerParams.put("Appid", NetConfig.VALUE_APP_ID);
        headerParams.put("ClientData", BandDataManager.getManager().getmCacheHandler().mClientData);
        super.postFile(paramModel.getUrl(), "sleepInitialDataFile", headerParams, file, callback);
    }
}
