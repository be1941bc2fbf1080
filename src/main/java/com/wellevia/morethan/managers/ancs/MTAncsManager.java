package com.wellevia.morethan.managers.ancs;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.services.BSNotificationListenerService;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.RomUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base manager for relaying phone calls, SMS and app notifications to the band. Subclasses create
 * the single instance kept in mManager, and everything ends in OnAncsStatusListener callbacks.
 */
public abstract class MTAncsManager implements BSNotificationListenerService.OnNotificationServiceCallback {

    public final static String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Maps a ROM name to its SMS app package. initRomChecker fills it and checkSpecialRomSmsApp
     * reads it. It stays empty until a load succeeds.
     */
    private static final ArrayMap<String, String> romSmsAppMap = new ArrayMap<>();

    protected static String TAG = MTAncsManager.class.getSimpleName();
    /**
     * Written only by a subclass initManager under the MTAncsManager.class lock. It is null until
     * then.
     */
    protected static volatile MTAncsManager mManager = null;
    protected Context mContext;
    protected BSNotificationListenerService mNotificationService = null;
    protected NotificationServiceReceiver mNotificationServiceReceiver = null;
    protected OnAncsStatusListener mCallback = null;
    protected TelephonyManager mTelephonyManager = null;
    protected ComingCallReceiver mComingCallReceiver;
    protected CallLogObserver mCallLogObserver;
    protected SmsObserver mSmsObserver;
    protected Uri CALL_INBOX_URI = CallLog.Calls.CONTENT_URI;
    protected Uri SMS_URI = Uri.parse("content://sms/");
    protected boolean isStartingService = false;
    protected boolean hasNotificationServiceBinded = false;
    protected ServiceConnection mNotificationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogTool.LogSave(TAG, "ancs--->onServiceConnected--->" + BSNotificationListenerService.class.getSimpleName());
            BSNotificationListenerService.NotificationServiceBinder binder = (BSNotificationListenerService.NotificationServiceBinder) service;
            mNotificationService = binder.getService();
            if (mNotificationService != null) {
                mNotificationService.setOnNotificationServiceCallback(MTAncsManager.this);
            }
            hasNotificationServiceBinded = true;
            isStartingService = false;
        }
    };

    //是否已接听
    protected boolean isGetCall = false;
    protected boolean isAllow3rdApp = false;

    protected boolean isRegistedCall = false;
    protected boolean isRegistedSms = false;

    protected Intent mIntentNotification = null;

    /**
     * Loads assets/special_rom.json, an array of objects with "rom" and "sms_app". The map is
     * cleared first, so a failed load leaves it empty. Returns true only after parsing. It returns
     * false on a null context, an empty file, or any exception such as a missing asset, bad JSON
     * or a non-object element.
     */
    public static boolean initRomChecker(Context context){
        if(context == null)
            return false;
        romSmsAppMap.clear();
        InputStream is = null;
        BufferedInputStream bis = null;
        byte[] data = null;
        try {
            is = context.getAssets().open("special_rom.json");
            //读取全部字节
            bis = new BufferedInputStream(is);
            byte[] buff = new byte[1024];
            int len = 0;
            // Reads up to 1024 bytes at a time until read returns -1 and grows data by copying.
            // For example, a 2500-byte file arrives as 1024, 1024 and 452 bytes, so data goes from
            // 1024 to 2048 to 2500 bytes.
            while((len = bis.read(buff)) > 0){
                if(data == null){
                    data = Arrays.copyOf(buff, len);
                    continue;
                }
                byte[] tmp = new byte[data.length + len];
                System.arraycopy(data, 0, tmp, 0, data.length);
                System.arraycopy(buff, 0, tmp, data.length, len);
                data = tmp;
            }
            //解析字节数据
            if (data != null) {
                // Decoded with the platform default charset.
                String jsonStr = new String(data);
                LogTool.LogE_DEBUG(TAG, "jsonStr=" + jsonStr);
                JSONArray jArr = new JSONArray(jsonStr);
                if (jArr != null) {
                    len = jArr.length();
                    for(int i = 0; i < len; i++){
                        JSONObject jObj = (JSONObject) jArr.get(i);
                        // Missing keys fall back to the placeholder strings. A repeated "rom"
                        // value overwrites the earlier entry.
                        romSmsAppMap.put(jObj.optString("rom", "unknow rom"), jObj.optString("sms_app", "unknow"));
                        LogTool.LogE_DEBUG(TAG, String.format("%s: %s", jObj.optString("rom", "unknow rom"), jObj.optString("sms_app", "unknow")));
                    }
                    // An empty array still counts as success.
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            //关闭输入流
            try {
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Picks the first match in the fixed order MIUI, EMUI, Flyme, Coolpad. When nothing matches,
     * including when the map was never loaded, the result is "". The result is stored in
     * BandDataManager either way.
     */
    public static String checkSpecialRomSmsApp(){
        String pkgName = "";
        if(romSmsAppMap.containsKey("MIUI") && RomUtil.isMIUI()){
            pkgName = romSmsAppMap.get("MIUI");
        } else if(romSmsAppMap.containsKey("EMUI") && RomUtil.isEMUI()){
            pkgName = romSmsAppMap.get("EMUI");
        } else if(romSmsAppMap.containsKey("Flyme") && RomUtil.isFlyme()){
            pkgName = romSmsAppMap.get("Flyme");
        } else if(romSmsAppMap.containsKey("Coolpad") && Build.BRAND.equals("Coolpad")){
            pkgName = romSmsAppMap.get("Coolpad");
        }

        BandDataManager.getManager().setSmsAppPkgName(pkgName);
        return pkgName;
    }

    protected MTAncsManager(Context context, OnAncsStatusListener callback) {
        // TAG is static, so every construction renames it for the whole class to the subclass
        // name.
        TAG = getClass().getSimpleName();
        mContext = context;
        mCallback = callback;
    }

    /**
     * Returns null until a subclass initManager has run.
     */
    public static synchronized MTAncsManager getManager() {
        return mManager;
    }

    public abstract void registCallReceiver();

    public abstract void unregistCallReceiver();

    public abstract void registSmsReceiver();

    public abstract void unregistSmsReceiver();

    public abstract void allow3rdAppNotification(boolean isOpen);

    public void setOnAncsStatusListener(@NonNull OnAncsStatusListener listener){
        mCallback = listener;
    }

    /**
     * Uses the TelephonyManager's current state, not a state extra from the intent. It therefore
     * needs mTelephonyManager, which registCallReceiver sets. The contact lookup runs for every
     * state.
     */
    protected void doRecvCall(Intent intent) {
        LogTool.LogSave(TAG, "ancs--->doRecvCall--->");
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state = mTelephonyManager.getCallState();
        String contacter = getContactNameByNum(number);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://挂断
                LogTool.LogSave(TAG, "ancs--->contacter:" + contacter + " state:Off ... " + System.currentTimeMillis());
                // isGetCall is still true after an answered call, so hanging up then sends no
                // second stop. Only an unanswered ring that ends sends it here.
                if (!isGetCall) {
                    if(mCallback != null)
                        mCallback.onStopCall();
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK://摘机
                LogTool.LogSave(TAG, "ancs--->contacter:" + contacter + " state:Talking ... " + System.currentTimeMillis());
                // The stop goes out when the call is picked up. The flag keeps the following IDLE
                // from sending it again.
                isGetCall = true;
                if(mCallback != null)
                    mCallback.onStopCall();
                break;

            case TelephonyManager.CALL_STATE_RINGING://响铃
                LogTool.LogSave(TAG, "ancs--->contacter:" + contacter + " state:Ring ... ");
                // Reset for each new ring. A hidden number (null or "") stops the reminder instead
                // of announcing a caller.
                isGetCall = false;
                if ("".equals(number) || number == null) {
                    if (!isGetCall) {
                        if(mCallback != null)
                            mCallback.onStopCall();
                    }
                } else {
                    if(mCallback != null)
                        mCallback.onComingCall(contacter);
                }
                break;
        }

    }

    /**
     * Returns num unchanged when READ_CONTACTS is missing, nothing matches, or the lookup throws.
     */
    public String getContactNameByNum(String num) {
        String contactName = num;

        if (PermissionUtil.checkPermission(mContext, Manifest.permission.READ_CONTACTS)) {
            try {
                Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
                LogTool.LogSave(TAG, "getContactNameByNum--->has permission " + num);
                Cursor cur = mContext.getContentResolver().query(personUri,
                        new String[]{
                                ContactsContract.CommonDataKinds.Photo.DISPLAY_NAME,
                        }, null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        // Photo.DISPLAY_NAME and PhoneLookup.DISPLAY_NAME are both "display_name",
                        // so the projected column is found.
                        int nameIndex = cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                        contactName = cur.getString(nameIndex);
                    }
                    cur.close();
                }
            } catch (Exception ex) {
            }
        }

        return contactName;
    }

    /*
       * @return the missed call count, -1 without permission
       */
    public int checkCallRecord() {
        int count = 0;

        if (!PermissionUtil.checkPermission(mContext, Manifest.permission.READ_CALL_LOG)) {
            count = -1;
        } else {
            ContentResolver cr = mContext.getContentResolver();
            // Type 3 is CallLog.Calls.MISSED_TYPE. NEW = 1 keeps only missed calls not yet
            // acknowledged.
            String where = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?";
            // Rows are counted by iterating. A null cursor leaves the count at 0.
            Cursor cur = cr.query(CALL_INBOX_URI, null, where, new String[]{"3", "1"}, "date desc");

            if (cur != null) {
                count = 0;
                while (cur.moveToNext()) {
                    count++;
                }

                cur.close();
                LogTool.LogSave(TAG, "Missed Call = " + count);
            }
        }

        return count;
    }

    /*
    * @return the unread sms count and the new sms count
    */
    public int[] checkSmsBox() {
        // {-1, -1} without READ_SMS. Callers must clamp or check before using the counts.
        if (!PermissionUtil.checkPermission(mContext, Manifest.permission.READ_SMS)) {
            return new int[]{-1, -1};
        }
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[]{"*"};

        // Raw selection on the SMS provider: received messages (type 1) that are unread (read 0).
        String where = " type = 1 AND read = 0";
        Cursor cur = cr.query(SMS_URI, projection, where, null, "date desc");
        // Reached only when the query gives no cursor.
        if (cur == null) {
            return new int[]{1, 0};
        }
        int all = 0;
        int newMsg = 0;
        // Taken once, so every row is aged against the same instant.
        long curTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        while (cur.moveToNext()) {
            all++;
            long date = cur.getLong(cur.getColumnIndex("date"));
            // This object is built only for the debug log and does not affect the counts.
            JSONObject jobj = new JSONObject();
            try {
                 jobj.put("date", format.format(new Date(date))); //时间戳转时间是有时差的，系统会自动剪掉时差
                jobj.put("curTime", format.format(new Date(curTime)));
                jobj.put("thread_id", cur.getString(cur.getColumnIndex("thread_id"))); //会话id(用它来标记手机上那个会话堆来的消息，所以最好不用)
                jobj.put("address", cur.getString(cur.getColumnIndex("address"))); //电话号码
                jobj.put("body", cur.getString(cur.getColumnIndex("body"))); //短信内容
                jobj.put("read", cur.getInt(cur.getColumnIndex("read"))); //已读/未读； 0未读，1已读
                jobj.put("status", cur.getInt(cur.getColumnIndex("status"))); //发送的信息状态标示,-1代表代发送，其他大于0等待发送。
                jobj.put("type", cur.getInt(cur.getColumnIndex("type"))); //2为发出的信息，1为收到的信息。
                LogTool.LogE_DEBUG(TAG, "ancs--->" + jobj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //给消息10s的时效
            if((curTime - date) < 10000){
                newMsg++;
            }
        }
        cur.close();
        LogTool.LogSave(TAG, "ancs--->checkSmsBox-->all=" + all + " new=" + newMsg);
        return new int[]{all, newMsg};
    }

    /**
     * Missed calls and unread SMS. A -1 from a missing permission becomes 0.
     */
    public int[] checkCallAndSmsStatus() {
        int call = checkCallRecord();
        int sms = checkSmsBox()[0];

        call = Math.max(0, call);
        sms = Math.max(0, sms);
        return new int[]{call, sms};
    }

    public boolean isAllow3rdApp() {
        return isAllow3rdApp;
    }

    public boolean isRegistedCall() {
        return isRegistedCall;
    }

    public boolean isRegistedSms() {
        return isRegistedSms;
    }

    public static void startPermissionRequest(Context context) {
        Intent in = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        context.startActivity(in);
    }

    public static void startPermissionRequestForResult(Activity activity, int reqCode) {
        Intent in = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivityForResult(in, reqCode);
    }

    public static boolean isNotificationListenerServiceEnabled(Context context) {
        return BSNotificationListenerService.isNotificationListenerServiceEnabled(context);
    }

    //handle notification service {...} Start ----------------
    protected class NotificationServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && (action.equals("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onStartCommand") || action.equals("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onCreate") || action.equals("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onListenerConnected"))) {
                    LogTool.LogSave(TAG, "ancs--->onReceive--->" + action);
                    if (!hasNotificationServiceBinded) {
                        Intent intentService = new Intent(mContext, BSNotificationListenerService.class);
                        intentService.setAction("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.ACTION_INNER_APP_BIND");
                        mContext.bindService(intentService, mNotificationServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                }
            }
        }
    }


    //call and sms {...} Start ----------------
    protected class ComingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    LogTool.LogSave(TAG, "ancs--->ComingCallReceiver-->onReceive->action=" + action + " isCallOpen=" + BandDataManager.getManager().getmCacheHandler().getAncsCache().isCallOpen);
                    if (mCallback.isAncsSupported() && BandDataManager.getManager().getmCacheHandler().getAncsCache().isCallOpen) {
                        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                            doRecvCall(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recounts missed calls on any call-log change. -1 (no permission) is not forwarded.
     */
    protected class CallLogObserver extends ContentObserver {

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogTool.LogSave(TAG, "ancs--->CallLogObserver-->onChange->isCallOpen=" + BandDataManager.getManager().getmCacheHandler().getAncsCache().isCallOpen);
            if (mCallback.isAncsSupported() && BandDataManager.getManager().getmCacheHandler().getAncsCache().isCallOpen) {
                int missCount = checkCallRecord();
                if (missCount > -1) {
                    if (mCallback != null)
                        mCallback.onCallRecordChanged(missCount);
                }
            }
        }
    }

    /**
     * Reports onRecvNewSms when at least one unread inbox SMS is under 10 s old, otherwise
     * onSmsBoxChanged with the unread count. Without READ_SMS both counts are -1, so
     * onSmsBoxChanged receives -1.
     */
    protected class SmsObserver extends ContentObserver {

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(false);
            LogTool.LogSave(TAG, "ancs--->SmsObserver-->onChange->isSmsOpen->" + BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen);
            if (mCallback.isAncsSupported() && BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen) {
                int[] res = checkSmsBox();
                if (res != null) {
                    int all = res[0];
                    int newMsg = res[1];
                    if (newMsg > 0 && mCallback != null)
                        mCallback.onRecvNewSms(all);
                    else
                    if (mCallback != null)
                        mCallback.onSmsBoxChanged(all);
                }
            }
        }
    }

    /**
     * isAncsSupported gates every relay. onCheckAppNoticePackageName decides which packages reach
     * onAppNoticePost and onAppNoticeRemove. smsCount is the unread SMS count, or 0 while the SMS
     * switch is off.
     */
    public interface OnAncsStatusListener {
        boolean isAncsSupported();

        void onStopCall();

        void onComingCall(String val);

        void onSmsBoxChanged(int val);

        void onRecvNewSms(int val);
        void onCallRecordChanged(int val);

        boolean onCheckAppNoticePackageName(String pkgName);
        void onAppNoticePost(String pkgName, String tickerText, int smsCount);

        void onAppNoticeRemove(String pkgName, int smsCount);
    }

    public interface OnGetInstalledAppsListener{
        void onGetApps(List<AppInfo> appInfoList);
    }

    //get apps {...} Start ----------------
    public static synchronized void getAllApps(final Context context, final boolean isFilterUserApp, final OnGetInstalledAppsListener listener) {

        new Thread(){
            @Override
            public void run() {

                PackageManager pm = context.getPackageManager();
                List<AppInfo> apps = new ArrayList<>();
                // GET_UNINSTALLED_PACKAGES also lists packages removed while keeping their data.
                List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfos == null) {
                    if(listener != null)
                        listener.onGetApps(apps);
                    return;
                }
                for (ApplicationInfo info : applicationInfos) {
                    boolean isUserApp = filterUserApp(info);
                    if (isFilterUserApp && !isUserApp) continue;
                    AppInfo app = new AppInfo(info.loadIcon(pm), info.loadLabel(pm).toString(), "", info.packageName, isUserApp);
                    apps.add(app);
                }
                if(listener != null)
                    listener.onGetApps(apps);
            }
        }.start();
    }

    /**
     * For example, FLAG_SYSTEM alone gives false, FLAG_SYSTEM with FLAG_UPDATED_SYSTEM_APP gives
     * true, and neither flag gives true.
     */
    public static boolean filterUserApp(ApplicationInfo info) {
        //updated system apps count as user apps
        boolean userApp = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        return userApp;
    }
}
