/*
 * Periodically decides which single piece of locally changed user, setting, activity, health or
 * sleep-log data most needs pushing to the server, and uploads it through NetworkManager. A
 * repeating SyncTask, plus one-off SyncTasks fired by a local broadcast or by upload callbacks,
 * calls getSyncFlag under stateLock to choose one flag by fixed priority, sets isUploading, and
 * dispatches to the matching upload method. getSyncFlag also stores the records it found in fields
 * that the upload methods then read. isUploading stays set until a callback or early exit clears
 * it, so at most one upload is started by this path at a time. startSchedule must be called before
 * any task does work; stopSchedule makes pending tasks return early.
 */
package com.wellevia.morethan.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningChanged;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.models.MTSettingAlarm;
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.beans.ConfigClock;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.networks.model.account.MTUserInfo;
import com.wellevia.morethan.tools.LogTool;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

/**
 * Process-wide singleton holding the scheduler, the upload-in-progress flag and the records picked
 * for the current upload; obtain it through getManager.
 */
public class DataSyncManager {

    private static final String TAG = "DataSyncManager";

    /**
     * Broadcast action that triggers an immediate sync pass instead of waiting for the next
     * periodic run, once startSchedule has registered the receiver.
     */
    public static final String ACTION_DATA_LOCAL_DATA_CHANGED = "com.wellevia.morethan.action.DataSyncManager.LocalDataChanged";

    /**
     * Both the initial delay and the gap between periodic sync passes, in seconds: the first pass
     * runs 5 s after startSchedule, then 5 s after each pass ends.
     */
    public static final int TASK_DELAY_SEC = 5;
    private Context appContext;
    private BandDataManager bandDataManager;
    /**
     * Runs both the repeating SyncTask and the zero-delay SyncTasks queued by the receiver and by
     * upload callbacks, so several passes can be in flight on its three threads.
     */
    private ScheduledExecutorService scheduledExecutor;
    private ExecutorService executor;
    private ReentrantLock uploadLock;
    /**
     * Only used as a plain monitor in SyncTask.run, so that choosing a flag and setting
     * isUploading happen as one step for concurrent passes.
     */
    private ReentrantLock stateLock;
    private MTDataCacheHandler cacheHandler;

    /**
     * Re-upload markers: each upload method clears its marker before sending, and on a successful
     * response, a marker that is set again triggers another pass instead of marking the local
     * status as uploaded.
     */
    public static boolean isUserInfoNeedUpload = false;
    public static boolean isSettingInfoNeedUpload = false;
    public static boolean isSettingTargetNeedUpload = false;
    public static boolean isSettingAlarmNeedUpload = false;
    public static boolean isSettingSitNeedUpload = false;
    public static boolean isSettingAncsNeedUpload = false;
    public static boolean isSettingFunctionNeedUpload = false;
    public static boolean isCurSportDataNeedUpload = false;
    public static boolean isSportDataNeedUpload = false;
    public static boolean isSleepDataNeedUpload = false;
    public static boolean isRunningDataNeedUpload = false;

    /**
     * Volatile so that the double-checked locking in getManager publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DataSyncManager instance = null;

    /**
     * Creates the instance on first call only; the context passed on that first call is the one
     * kept for registering the receiver, later contexts are ignored.
     */
    public static DataSyncManager getManager(Context context){
        if (instance == null) {
            synchronized (DataSyncManager.class) {
                if (instance == null) {
                    instance = new DataSyncManager(context);
                }
            }
        }
        return instance;
    }

    private DataSyncManager(Context context){
        appContext = context;
        bandDataManager = BandDataManager.getManager();
        scheduledExecutor = Executors.newScheduledThreadPool(3);// 3 core pool size
        executor = Executors.newSingleThreadExecutor();
        uploadLock = new ReentrantLock();
        stateLock = new ReentrantLock();
        cacheHandler = bandDataManager.getmCacheHandler();
    }


    /**
     * Reacts only to ACTION_DATA_LOCAL_DATA_CHANGED, queuing a SyncTask with zero delay; intents
     * with a null or empty action are dropped before logging.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == null || action.length() == 0) {
                    return;
                }
                LogTool.LogSave(TAG, "mDataChangedReceiver--->Receiver:" + action);

                if (ACTION_DATA_LOCAL_DATA_CHANGED.equals(action)){
                     scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        }
    };

    /**
     * Guards against registering or unregistering the receiver twice.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Checked at the top of SyncTask.run; when false every pass returns without touching data.
     */
    private boolean isScheduleStarted = false;
    /**
     * Stays true after stopSchedule, so a later startSchedule does not add a second repeating
     * task.
     */
    private boolean isTaskScheduled = false;

    /**
     * Safe to call repeatedly: the receiver is registered once and the repeating task is scheduled
     * once per instance.
     */
    public void startSchedule(){
        LogTool.LogSave(TAG, "startSchedule--->");
        isScheduleStarted = true;
        // 注册广播接收
        if (!isReceiverRegistered){
            IntentFilter intentFilter = new IntentFilter(DataSyncManager.ACTION_DATA_LOCAL_DATA_CHANGED);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            appContext.registerReceiver(dataChangedReceiver, intentFilter);
            isReceiverRegistered = true;
        }

        // 启动任务调度
        if (!isTaskScheduled){
            isTaskScheduled = true;
            scheduledExecutor.scheduleWithFixedDelay(new SyncTask(), DataSyncManager.TASK_DELAY_SEC, DataSyncManager.TASK_DELAY_SEC, TimeUnit.SECONDS);
        }
    }

    /**
     * Unregisters the receiver and disables passes, but leaves the repeating task scheduled; it
     * keeps firing and returning early until startSchedule sets the flag again.
     */
    public void stopSchedule(){
        LogTool.LogSave(TAG, "stopSchedule--->");

        isScheduleStarted = false;

        // 取消接收广播监听
        if (isReceiverRegistered){
            appContext.unregisterReceiver(dataChangedReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * One value per kind of upload; FLAG_DATA_IS_NEW means nothing to upload (or an upload already
     * running), so no network call is made.
     */
    private enum SyncFlag {
        FLAG_DATA_IS_NEW, // no data to upload
        FLAG_USER_INFO_CHANGED,
        FLAG_SETTING_CHANEGD,// total setting
        FLAG_TARGET_CHANGED,
        FLAG_ALARM_CHANGED,
        FLAG_SIT_CHANGED,
        FLAG_ANCS_CHANGED,
        FLAG_SPORT_DETAIL_CHANGED,
        FLAG_SLEEP_CHANGED,
        FLAG_RUNNING_CHANGED,
        FLAG_FUNCTION_CHANGED,
        FLAG_CUR_SPORT_DATA_CHANGED,
        FLAG_HEART_RATE_CHANGED,
        FLAG_BLOOD_PRESSURE_CHANGED,
        FLAG_BLOOD_OXYGEN_CHANGED,
        FLAG_SLEEP_LOG_CHANGED
    }

    /**
     * Set by SyncTask before dispatching and cleared by each upload's early exits and callbacks;
     * while true, new passes return immediately.
     */
    private boolean isUploading = false;

    /**
     * Walks a fixed priority chain and returns the first kind of pending data: user info, then
     * settings, then current sport totals, sport details, sleep, running, heart rate, blood
     * pressure, blood oxygen, and finally sleep log files. Later checks run only when all earlier
     * ones found nothing, and the check that succeeds stores its records in the field the matching
     * upload method reads.
     */
    private SyncFlag getSyncFlag(){
        SyncFlag state = SyncFlag.FLAG_DATA_IS_NEW;
        if (isUploading) {
            // 正在上传，等待下一次周期任务轮询
            return state;
        }

        // A status value of 2 is treated as "changed locally, not yet uploaded"; after a
        // successful upload the code sets the status to 1.
        boolean isUserInfoNeedUpload = bandDataManager.getUserInfoStatus() == 2;

        if (isUserInfoNeedUpload) {
            state = SyncFlag.FLAG_USER_INFO_CHANGED;
        } else {
            boolean isSettingTargetNeedUpload = bandDataManager.getSettingInfoTargetStatus() == 2;
            boolean isSettingAlarmNeedUpload = bandDataManager.getSettingInfoAlarmStatus() == 2;
            boolean isSettingSitNeedUpload = bandDataManager.getSettingInfoSitStatus() == 2;
            boolean isSettingAncsNeedUpload = bandDataManager.getSettingInfoAncsStatus() == 2;
            boolean isSettingFunctionNeedUpload = bandDataManager.getSettingInfoFunctionStatus() == 2;

            // Three or more changed settings are sent in one batch call. Example: target and alarm
            // changed gives a count of 2, so target is uploaded this pass and alarm on the next;
            // target, alarm and sit changed gives 3, so FLAG_SETTING_CHANEGD is chosen.
            boolean isSettingInfoNeedUpload = countChangedSettings(isSettingTargetNeedUpload, isSettingAlarmNeedUpload,
                    isSettingSitNeedUpload, isSettingAncsNeedUpload, isSettingFunctionNeedUpload) > 2;
            if (isSettingInfoNeedUpload) {
                // These assignments write the public static markers, not the same-named locals
                // declared above, which shadow them only for reading.
                this.isSettingInfoNeedUpload = true;
                this.isSettingTargetNeedUpload = false;
                this.isSettingAlarmNeedUpload = false;
                this.isSettingSitNeedUpload = false;
                this.isSettingAncsNeedUpload = false;
                this.isSettingFunctionNeedUpload = false;

                state = SyncFlag.FLAG_SETTING_CHANEGD;
            } else {
                // Below the batch threshold, individual settings go one per pass in the order
                // target, alarm, sit, ancs, function.
                this.isSettingInfoNeedUpload = false;

                if (isSettingTargetNeedUpload) {
                    state = SyncFlag.FLAG_TARGET_CHANGED;
                } else if (isSettingAlarmNeedUpload) {
                    state = SyncFlag.FLAG_ALARM_CHANGED;
                } else if (isSettingSitNeedUpload) {
                    state = SyncFlag.FLAG_SIT_CHANGED;
                } else if (isSettingAncsNeedUpload) {
                    state = SyncFlag.FLAG_ANCS_CHANGED;
                } else if (isSettingFunctionNeedUpload) {
                    state = SyncFlag.FLAG_FUNCTION_CHANGED;
                } else {
                    // Current sport totals are checked before the deferrable history data below,
                    // so they go out ahead of any detail, sleep or health records.
                    boolean isCurSportDataSyncNeeded = bandDataManager.getCurSportDataStastus() == 2;
                    if (isCurSportDataSyncNeeded) {
                        // 需要即使上传运动
                        state = SyncFlag.FLAG_CUR_SPORT_DATA_CHANGED;
                    } else {
                        // 可以延时缓存的
                        // 查询运动详情有没有需要上传的
                        sportDetails = bandDataManager.checkSportDetailDataNeedUpload();
                        // The list is kept in sportDetails for uploadSportDetail; a null or empty
                        // result moves on to the sleep check.
                        if (sportDetails != null && !sportDetails.isEmpty()) {
                            state = SyncFlag.FLAG_SPORT_DETAIL_CHANGED;
                        } else {
                            // 检查睡眠数据是否需要上传
                            sleepData = bandDataManager.sqlCheckSleepDataChanged();
                            // A non-null record is kept in sleepData and uploaded whole by
                            // uploadSleepData.
                            if (sleepData != null) {
                                state = SyncFlag.FLAG_SLEEP_CHANGED;
                            } else {
                                // 查询跑步数据情况
                                runningChanged = bandDataManager.sqlCheckRunningDataNeedUpload();
                                // runningChanged carries both the summary and its detail map,
                                // which uploadRunningData checks separately.
                                if (runningChanged != null) {
                                    state = SyncFlag.FLAG_RUNNING_CHANGED;
                                } else {
                                    // 查询可以延期缓存上传的健康数据
                                    heartRates = bandDataManager.checkHeartDateDataNeedUpload();
                                    // Heart rate, blood pressure and blood oxygen are each checked
                                    // only if the previous one returned nothing, and their lists
                                    // are kept in fields for the upload methods.
                                    if (heartRates != null && !heartRates.isEmpty()) {
                                        state = SyncFlag.FLAG_HEART_RATE_CHANGED;
                                    } else {
                                        bloodPressures = bandDataManager.checkBloodPressureDataNeedUpload();
                                        if (bloodPressures != null && !bloodPressures.isEmpty()) {
                                            state = SyncFlag.FLAG_BLOOD_PRESSURE_CHANGED;
                                        } else {
                                            bloodOxygens = bandDataManager.checkBloodOxygenDataNeedUpload();
                                            if (bloodOxygens != null && !bloodOxygens.isEmpty()) {
                                                state = SyncFlag.FLAG_BLOOD_OXYGEN_CHANGED;
                                            } else {
                                                // 查询是否有睡眠log数据需要上传
                                                boolean isSleepLogSyncNeeded = bandDataManager.getUploadSleepLogFileStatus() == 2;
                                                // Lowest priority: the sleep log status only decides
                                                // whether uploadSleepLogFile scans the log
                                                // directory.
                                                if (isSleepLogSyncNeeded) {
                                                    state = SyncFlag.FLAG_SLEEP_LOG_CHANGED;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Still FLAG_DATA_IS_NEW when every check came up empty, which makes SyncTask return
        // without uploading.
        return state;
    }

    /**
     * Counts how many of the five flags are true, from 0 to 5; for example (true, false, true,
     * true, false) gives 3.
     */
    private int countChangedSettings(boolean target, boolean alarm, boolean sit, boolean ancs, boolean func){
        boolean[] flags = {target, alarm, sit, ancs, func};
        int count = 0;
        for (boolean flag : flags) {
            if (flag) {
                count++;
            }
        }
        return count;
    }

    /**
     * Inner Task
     */
    private class SyncTask implements Runnable{

        /**
         * One sync pass: bail out if scheduling is off or an upload runs, choose a flag under
         * stateLock, mark uploading, then start exactly one upload whose callback later clears
         * isUploading.
         */
        @Override
        public void run() {
            // This unlocked check is a quick exit; getSyncFlag repeats the isUploading check
            // inside the lock.
            if (!isScheduleStarted || isUploading){
                return;
            }
            LogTool.LogE_DEBUG(TAG, "DataSync Task Start--->");
            SyncFlag flag = SyncFlag.FLAG_DATA_IS_NEW;
            // Two passes on different scheduler threads can reach here together; holding the
            // monitor means only the first sees isUploading false and claims the upload.
            synchronized (stateLock) {
                flag = getSyncFlag();
                if (flag.equals(SyncFlag.FLAG_DATA_IS_NEW)){
                    return;
                } else {
                    // Set before the upload method runs; each upload method and its callbacks must
                    // clear it, or later passes keep returning early.
                    isUploading = true;
                }
            }

            // Each case starts an asynchronous request and returns; the result arrives in that
            // method's ResultCallback.
            switch (flag){
                case FLAG_CUR_SPORT_DATA_CHANGED:
                    uploadCurSportData();
                    break;
                case FLAG_USER_INFO_CHANGED:
                    uploadUserInfo();
                    break;
                case FLAG_SETTING_CHANEGD:
                    uploadSettingBatch();
                    break;
                case FLAG_FUNCTION_CHANGED:
                    uploadFunctionSetting();
                    break;
                case FLAG_TARGET_CHANGED:
                    uploadTargetSetting();
                    break;
                case FLAG_ALARM_CHANGED:
                    uploadAlarmSetting();
                    break;
                case FLAG_SIT_CHANGED:
                    uploadSitSetting();
                    break;
                case FLAG_ANCS_CHANGED:
                    uploadAncsSetting();
                    break;
                case FLAG_SPORT_DETAIL_CHANGED:
                    uploadSportDetail();
                    break;
                case FLAG_SLEEP_CHANGED:
                    uploadSleepData();
                    break;
                case FLAG_RUNNING_CHANGED:
                    uploadRunningData();
                    break;
                case FLAG_HEART_RATE_CHANGED:
                    uploadHeartRates();
                    break;
                case FLAG_BLOOD_PRESSURE_CHANGED:
                    uploadBloodPressures();
                    break;
                case FLAG_BLOOD_OXYGEN_CHANGED:
                    uploadBloodOxygens();
                    break;
                case FLAG_SLEEP_LOG_CHANGED:
                    uploadSleepLogFile();
                    break;

                // Cannot be reached in practice, because FLAG_DATA_IS_NEW already returned inside
                // the lock.
                case FLAG_DATA_IS_NEW:
                default:
            }
        }
    }

    /**
     * Sends today's live step, calorie and distance totals; on success the status becomes 1 unless
     * the static marker was set again during the request, in which case another pass is queued at
     * once.
     */
    private void uploadCurSportData() {
        isCurSportDataNeedUpload = false;
        int step = bandDataManager.getCurSportStep();
        float calorie = bandDataManager.getCurSportCalorie();
        int distance = bandDataManager.getCurSportDistance();
        // The band timestamp is divided by 1000, treating it as milliseconds and sending whole
        // seconds; for example 1500000000123 becomes 1500000000.
        int time_stamp = (int) (bandDataManager.getCurSportDataTimeStamp() / 1000);

        LogTool.LogSave(TAG, "uploadSportSt---> Start");
        NetworkManager.getInstance().uploadSportSt(time_stamp, step, calorie, distance, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
                LogTool.LogE_DEBUG(TAG, "error--->" + e);
            }

            // Any numeric response clears isUploading; only 0 counts as success, and other codes
            // leave the status at 2 so the next periodic pass retries.
            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isCurSportDataNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.settingCurSportDataStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Uploads the cached profile fields in one request, with the same success, re-upload and retry
     * rules as uploadCurSportData.
     */
    private void uploadUserInfo() {
        isUserInfoNeedUpload = false;

        String img = cacheHandler.getUserCache().headIconUrl;                 //头像
        String nickname = cacheHandler.getUserCache().nickname;               // 昵称
        int year = cacheHandler.getUserCache().birthYear;                     // 生日年
        int month = cacheHandler.getUserCache().birthMonth;                   // 生日月
        int day = cacheHandler.getUserCache().birthDay;                       // 生日日
        // Sex is converted from the local representation to the server one by MTUserInfo before
        // sending.
        int gender = MTUserInfo.Data.UserInfo.formatSexLocal2Server(cacheHandler.getUserCache().sex);// 性别
        int height = cacheHandler.getUserCache().height;                      //身高
        int weight = cacheHandler.getUserCache().weight;                      //体重

        LogTool.LogSave(TAG, "doUploadUserInfo---> Start");
        NetworkManager.getInstance().accountChangeUserInfo(img, nickname, year, month, day, gender, height, weight, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isUserInfoNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.setUserInfoStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Uploads targets, alarms, sedentary reminder, notification toggles and band functions in one
     * request, chosen when three or more settings changed; success sets the overall settings
     * status to 1.
     */
    private void uploadSettingBatch() {
        isSettingInfoNeedUpload = false;

        int stepTarget = cacheHandler.getUserCache().target;                             //目标步数
        int sleepTarget = cacheHandler.getUserCache().sleepTarget;                       //目标睡眠时间
        List<ConfigClock> alarm;


        //闹钟设置
        alarm = new ArrayList<>();
        List<MTSettingAlarm> listSettingAlarms = MTSettingAlarm.getAlarmsSettingList(cacheHandler.getSettingCache().sleepAlarms, cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize);
        if (listSettingAlarms != null && !listSettingAlarms.isEmpty()){
            for (int i = 0; i < listSettingAlarms.size(); ++i) {
                BSSleepAlarm alarm2 = listSettingAlarms.get(i).getSleepAlarm();
                int _hour = alarm2.getmSleepAlarmHour();
                int _minute = alarm2.getmSleepAlarmMinute();
                // Alarm time is sent as seconds since midnight: 07:30 gives (7 * 60 + 30) * 60 =
                // 27000.
                int _time = ((_hour * 60 + _minute) * 60);

                String _week = ConfigClock.formatRepeat(AttrUtil.getRepeatBool2Byte(alarm2.getmSleepAlarmRepeat_week()));
                ConfigClock _clock = new ConfigClock(listSettingAlarms.get(i).getClock_id(), _time , _week , (alarm2.isSleepAlarmOpen() ? 1 : 0));
                alarm.add(_clock);
            }
        }
        //久坐提醒设置
        String weekSit = ConfigClock.formatRepeat(AttrUtil.getRepeatBool2Byte(cacheHandler.getSettingCache().sitAlarmRepeat));   //重复
        // Start and end are cached as whole hours and sent as seconds, so 9 becomes 32400; the
        // interval is cached in minutes and sent as seconds, so 60 becomes 3600.
        int start_timeSit = cacheHandler.getSettingCache().sitAlarmStart * 60 * 60;               // 开始时间
        int end_timeSit = cacheHandler.getSettingCache().sitAlarmEnd * 60 * 60 ;                  // 结束时间
        int switchSit =cacheHandler.getSettingCache().sitAlarmSwitch ? 1 : 0;                    // 是否打开
        int interval_timeSit = cacheHandler.getSettingCache().sitAlarmInterval * 60 ;             // 提醒时间间隔（分钟）

        //消息提醒设置
        int call = (cacheHandler.getAncsCache().isCallOpen ? 1 : 0);                   // 来电提醒
        int msg = (cacheHandler.getAncsCache().isMsgOpen ? 1 : 0);                    // 短信
        int disconnect_remind = (cacheHandler.getSettingCache().isDisconnectAlarmOpen ? 1 : 0);      // 防丢提醒
        int isLifting = (cacheHandler.getSettingCache().isRaiseAwakeOpen ? 1 : 0);
        int isGPS = (cacheHandler.getSettingCache().isLocBroadcastOpen ? 1 : 0);
        LogTool.LogSave(TAG, "doUploadSettingBatch---> Start");
        // Argument order matters: msg comes before call here, and GPS before lifting near the end,
        // the reverse of the order they were read in above.
        NetworkManager.getInstance().configUploadAll(msg, call, disconnect_remind, weekSit, start_timeSit, end_timeSit, switchSit, interval_timeSit, stepTarget, sleepTarget, alarm, isGPS, isLifting, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isSettingInfoNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.setSettingInfoStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Uploads only the location-broadcast and raise-to-wake switches, each as 1 or 0.
     */
    private void uploadFunctionSetting() {
        isSettingFunctionNeedUpload = false;
        int isGPS = (cacheHandler.getSettingCache().isLocBroadcastOpen ? 1 : 0);
        int isLifting = (cacheHandler.getSettingCache().isRaiseAwakeOpen ? 1 : 0);
        LogTool.LogSave(TAG, "doUploadFunction--->Start");
        NetworkManager.getInstance().configUploadBandFunction(isGPS, isLifting, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    // When the marker was set again during the request, one pass is queued on the
                    // scheduler and another started on a new thread; the passes claim isUploading
                    // under stateLock as in any other case.
                    if (isSettingFunctionNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                        new Thread(new SyncTask()).start();
                    } else {
                        bandDataManager.setSettingFunctionStatus(1);
                    }
                }
            }
        });
    }


    /**
     * 上传计步目标和睡眠目标
     */
    private void uploadTargetSetting() {
        // Cleared before reading the targets so that a change made during the request sets it
        // again and causes a follow-up upload instead of status 1.
        isSettingTargetNeedUpload = false;
        int step = cacheHandler.getUserCache().target;                   //目标步数
        int sleep_target = cacheHandler.getUserCache().sleepTarget;      //目标睡眠时间
        LogTool.LogSave(TAG, "doUploadTarget---> Start");
        NetworkManager.getInstance().configUploadEveryday(step, sleep_target, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isSettingTargetNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.setSettingInfoTargetStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Builds the same alarm list as uploadSettingBatch (id, seconds since midnight, repeat string,
     * on or off) and sends only the alarms.
     */
    private void uploadAlarmSetting() {
        isSettingAlarmNeedUpload = false;
        List<ConfigClock> alarm;
        alarm = new ArrayList<>();
        List<MTSettingAlarm> listSettingAlarms = MTSettingAlarm.getAlarmsSettingList(cacheHandler.getSettingCache().sleepAlarms, cacheHandler.getDeviceCache().sleepAlarmMaxSupportSize);
        if (listSettingAlarms != null && !listSettingAlarms.isEmpty()){
            for (int i = 0; i < listSettingAlarms.size(); ++i) {
                BSSleepAlarm alarm2 = listSettingAlarms.get(i).getSleepAlarm();
                int _hour = alarm2.getmSleepAlarmHour();
                int _minute = alarm2.getmSleepAlarmMinute();
                int _time = ((_hour * 60 + _minute) * 60);

                String _week = ConfigClock.formatRepeat(AttrUtil.getRepeatBool2Byte(alarm2.getmSleepAlarmRepeat_week()));
                // An alarm that is switched on is sent as 1, and one that is off as 0.
                ConfigClock _clock = new ConfigClock(listSettingAlarms.get(i).getClock_id(), _time , _week , alarm2.isSleepAlarmOpen() ? 1 : 0);
                alarm.add(_clock);
            }
        }

        LogTool.LogSave(TAG, "doUploadAlarm---> Start");
        NetworkManager.getInstance().configUploadClock(alarm, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isSettingAlarmNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.setSettingInfoAlarmStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Sends the sedentary reminder alone, using the same unit conversions as the batch upload.
     */
    private void uploadSitSetting() {
        isSettingSitNeedUpload = false;

        String week = ConfigClock.formatRepeat(AttrUtil.getRepeatBool2Byte(cacheHandler.getSettingCache().sitAlarmRepeat));   //重复
        // An hour value of 18 becomes 64800 seconds; no range check is applied before sending.
        int start_time = cacheHandler.getSettingCache().sitAlarmStart * 60 * 60;               // 开始时间
        int end_time = cacheHandler.getSettingCache().sitAlarmEnd * 60 * 60 ;                  // 结束时间
        int _switch =cacheHandler.getSettingCache().sitAlarmSwitch ? 1 : 0;                    // 是否打开
        int interval_time = cacheHandler.getSettingCache().sitAlarmInterval * 60 ;             // 提醒时间间隔（分钟）
        LogTool.LogSave(TAG, "doUploadSit---> Start");
        NetworkManager.getInstance().configUploadSedentary(week, start_time, end_time, _switch, interval_time, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isSettingSitNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.setSettingInfoSitStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Sends the notification toggles and the disconnect alert; unlike the batch upload, the
     * separate SMS switch is included here.
     */
    private void uploadAncsSetting() {
        isSettingAncsNeedUpload = false;

        int msg = (cacheHandler.getAncsCache().isMsgOpen ? 1 : 0);                    // 短信
        int call = (cacheHandler.getAncsCache().isCallOpen ? 1 : 0);                   // 来电提醒
        int sms = (cacheHandler.getAncsCache().isSmsOpen ? 1 : 0);                     // 短信提醒
        int disconnect_remind = (cacheHandler.getSettingCache().isDisconnectAlarmOpen ? 1 : 0);      // 防丢提醒

        LogTool.LogSave(TAG, "doUploadAncs---> Start");
        // The call takes msg, sms, call, disconnect in that order, which differs from the order of
        // the local variables above.
        NetworkManager.getInstance().configUploadRemind(msg, sms, call, disconnect_remind, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    if (isSettingAncsNeedUpload) {
                        scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                    } else {
                        bandDataManager.setSettingInfoAncsStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Filled by getSyncFlag when it selects FLAG_SPORT_DETAIL_CHANGED and read by
     * uploadSportDetail and its callback.
     */
    private List<MT_BSSportDataDetail> sportDetails = null;
    private void uploadSportDetail(){
        isSportDataNeedUpload = false;

        // Covers the field being cleared between selection and upload; the upload flag is released
        // and a fresh pass queued so a new selection is made.
        if (sportDetails == null || sportDetails.isEmpty()){
            // something unexpected
            isUploading = false;
            scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
            return;
        }

        LogTool.LogSave(TAG, "doUploadSportDetail---> Start");
        // 批量上传运动详情
        NetworkManager.getInstance().uploadSportDetail(sportDetails, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
                LogTool.LogSaveNoLog(TAG, "onError--->" + e);
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    // Success is reported with the timestamp of the first record in the batch,
                    // read from the field when the response arrives; a non-zero code queues an
                    // immediate retry pass.
                    bandDataManager.afterUploadSportDetailData(sportDetails.get(0).getDate_time_stamp());
                } else {
                    // 失败，重新上传
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Holds the single sleep record chosen by getSyncFlag for uploadSleepData.
     */
    private MT_BSSleepData sleepData = null;
    private void uploadSleepData(){
        isSleepDataNeedUpload = false;

        // No record to send: release the upload flag and queue a fresh pass instead of sending
        // nothing.
        if (sleepData == null){
            // something unexpected
            isUploading = false;
            scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
            return;
        }

        LogTool.LogSave(TAG, "doUploadSleep---> Start");
        NetworkManager.getInstance().uploadSleepData(sleepData, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    // The record's own timestamp identifies what BandDataManager should mark as
                    // uploaded; a non-zero code queues an immediate retry.
                    bandDataManager.afterUploadSleepData(sleepData.getDate_time_stamp());
                } else {
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Holds the running summary and its per-key detail lists chosen by getSyncFlag.
     */
    private DBRunningChanged runningChanged = null;

    private void uploadRunningData() {
        isRunningDataNeedUpload = false;

        if (runningChanged == null){
            // something unexpected
            isUploading = false;
            scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
            return;
        }

        DBRunning.Data runningData = runningChanged.running;
        ArrayMap<Integer, List<DBRunningDetail.Data>> listRunningDetailData = runningChanged.listDetail;
        // A summary without details, or details without a summary, is skipped and no retry is
        // queued here; the next periodic pass re-runs the running check.
        if (runningData == null || listRunningDetailData == null || listRunningDetailData.isEmpty()){
            // something unexpected
            isUploading = false;
            return;
        }

        NetworkManager.getInstance().dataUploadRunning(runningData, listRunningDetailData, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogTool.LogSave(TAG, "跑步数据上传失败--->");
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    LogTool.LogSave(TAG, "跑步数据上传成功--->");
                    // The whole changed record goes to BandDataManager so it can mark both the
                    // summary and its details.
                    bandDataManager.afterUploadRunningData(runningChanged);
                } else {
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Heart rate batch chosen by getSyncFlag; the blood pressure and oxygen methods below follow
     * the same pattern.
     */
    private List<MT_BSHeartRateData> heartRates = null;

    private void uploadHeartRates(){
        if (heartRates == null || heartRates.isEmpty()){
            isUploading = false;
            scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
            return;
        }

        // Captured before the request so the callback uses the first record's timestamp from this
        // batch, even if the field is replaced before the response arrives.
        final long date_time_stamp = heartRates.get(0).getDate_time_stamp();
        LogTool.LogSaveNoLog(TAG, "uploadHeartRateData--->Start");
        NetworkManager.getInstance().uploadHeartRateData(heartRates, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // The base callback's error handling runs first, then the upload flag is released;
                // no retry is queued, so the next periodic pass picks the data up again.
                super.onError(request, e);
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    bandDataManager.afterUploadHeartData(date_time_stamp);
                } else {
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Blood pressure batch chosen by getSyncFlag, used only by uploadBloodPressures.
     */
    private List<MT_BSBloodPressureData> bloodPressures = null;

    private void uploadBloodPressures(){
        if (bloodPressures == null || bloodPressures.isEmpty()){
            isUploading = false;
            scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
            return;
        }

        // As with heart rates, the first record's timestamp is fixed before the asynchronous call.
        final long date_time_stamp = bloodPressures.get(0).getDate_time_stamp();
        LogTool.LogSaveNoLog(TAG, "doUploadBloodPressure--->Start");

        NetworkManager.getInstance().uploadBloodPressureData(bloodPressures, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    bandDataManager.afterUploadBloodPressureData(date_time_stamp);
                } else {
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Blood oxygen batch chosen by getSyncFlag, used only by uploadBloodOxygens.
     */
    private List<MT_BSBloodOxygenData> bloodOxygens = null;

    private void uploadBloodOxygens(){
        if (bloodOxygens == null || bloodOxygens.isEmpty()){
            isUploading = false;
            scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
            return;
        }

        // The first record's timestamp is what afterUploadBloodOxygenData receives on success.
        final long date_time_stamp = bloodOxygens.get(0).getDate_time_stamp();
        LogTool.LogSaveNoLog(TAG, "doUploadBloodPressure--->Start");

        NetworkManager.getInstance().uploadBloodOxygenData(bloodOxygens, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                isUploading = false;
            }

            public void handleResponse(Integer response){
                isUploading = false;
                if (response.intValue() == 0){
                    bandDataManager.afterUploadBloodOxygenData(date_time_stamp);
                } else {
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Selects log files belonging to one account: names that begin with the given id and end in
     * .txt.
     */
    class UserTxtFileFilter implements FilenameFilter{
        private String userId;
        public UserTxtFileFilter(String userId){
            this.userId = userId;
        }
        @Override
        public boolean accept(File dir, String filename) {
            // With id "abc", "abc_1.txt" is accepted while "abc_1.log" and "x_abc.txt" are not;
            // the match is case-sensitive.
            if (filename.startsWith(userId)&& filename.endsWith(".txt"))
                return  true;
            return  false;
        }
    }

    /**
     * Uploads one sleep log text file per pass for the current account. Each response, whatever
     * its code, deletes the file; the status becomes 1 only once no matching files remain, so
     * further files go out on later passes.
     */
    private void uploadSleepLogFile(){
        LogTool.LogSaveNoLog(TAG, "doUploadSleepLogFile--->Start");
        // A missing directory is treated as nothing left to upload and sets the status to 1.
        File logFilePath = new File("/sdcard/Wellevia/MoreThan/SleepLog");
        if (!logFilePath.exists() ){
            // something wrong
            isUploading = false;
            bandDataManager.setUploadSleepLogFileStatus(1);
            return;
        }

        // The account field of the cached user is used as the file-name prefix.
        final String userId = (BandDataManager.getManager().getmCacheHandler().getUserCache()).account;
        UserTxtFileFilter userTxtFileFilter = new UserTxtFileFilter(userId);
        File[] userTxtFiles = logFilePath.listFiles(userTxtFileFilter);
        // listFiles returns null on an I/O error; the status stays 2 so a later pass tries again.
        if (userTxtFiles == null) {
            isUploading = false;
            return;
        }
        // No files for this account: mark the log upload as done.
        if (userTxtFiles.length == 0) {
            isUploading = false;
            bandDataManager.setUploadSleepLogFileStatus(1);
            return;
        }
        // Only the first listed file is sent; the order of listFiles is not defined, so files may
        // go in any order.
        final File uploadFile = userTxtFiles[0];

        // 检查文件大小，大于100KB就是异常
        float maxSize = 100 * 1024;
        long size = uploadFile.length();
        // The limit is 100 * 1024 = 102400 bytes; a 150 KB file is deleted without being sent, and
        // the status stays 2 so the next pass moves on to the next file.
        if (size > maxSize){
            LogTool.LogSaveNoLog(TAG, "deleteFile--->uploadFile.SIZE = " + size / 1024.0f + "KB");
            isUploading = false;
            uploadFile.delete();
            return;
        }

        NetworkManager.getInstance().uploadSleepLogFile(uploadFile, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Integer) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                isUploading = false;
            }

            @Override
            public void onTokenExpired() {
                super.onTokenExpired();
                isUploading = false;
                LogTool.LogSaveNoLog(TAG, "uploadSleepLogFile onTokenExpired--->");
            }

            public void handleResponse(Integer response){
                isUploading = false;
                // The file is removed before the result code is checked, so a rejected file is not
                // sent again.
                uploadFile.delete();
                if (response.intValue() == 0){
                    // check if need to upload other file
                    File[] sleepLogFiles = logFilePath.listFiles(userTxtFileFilter);
                    // Remaining files leave the status at 2, so the next periodic pass uploads the
                    // next one.
                    if (sleepLogFiles.length == 0) {
                        bandDataManager.setUploadSleepLogFileStatus(1);
                    }
                } else {
                    // After a non-zero code another pass is queued at once, and it sends the next
                    // remaining file.
                    scheduledExecutor.schedule(new SyncTask(), 0, TimeUnit.SECONDS);
                }
            }
        });
    }
}
