/*
 * Notification listener that passes each posted or removed status-bar notification to one
 * registered callback, along with the current array of active notifications. Parts of the app bind
 * with ACTION_INNER_APP_BIND and get a NotificationServiceBinder, whose getService returns the
 * instance on which to set the callback; other binds go to the parent. Creation, start commands
 * and listener connection are each announced as an action-only broadcast. Static helpers check
 * whether this package holds notification access and, if it does, disable and then re-enable the
 * component.
 */
package com.wellevia.morethan.services;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.wellevia.morethan.tools.LogTool;

import java.util.Set;

public class BSNotificationListenerService extends NotificationListenerService {

    /**
     * Only a bind intent whose action equals this string gets the in-app binder. Any other action,
     * or none, is handled by the parent.
     */
    public static final String ACTION_INNER_APP_BIND = "com.caltevan.bsbandsdkdemo.BSNotificationListenerService.ACTION_INNER_APP_BIND";

    public static final String ACTION_SERVICE_ON_CREATE = "com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onCreate";
    public static final String ACTION_SERVICE_ON_START = "com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onStartCommand";
    public static final String ACTION_SERVICE_ON_CONNECTED = "com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onListenerConnected";

    // 通知状态改变回调
    private OnNotificationServiceCallback callback = null;

    /**
     * 通知状态改变回调接口,回调包名、通知以及当前状态栏通知列表
     */
    public interface OnNotificationServiceCallback{
        void onNotificationPosted(String packageName, Notification notification, StatusBarNotification[] notificationBarList);
        void onNotificationRemoved(String packageName, Notification notification, StatusBarNotification[] notificationBarList);
    }

    /**
     * Only one callback is held, so setting another replaces the previous one. Passing null stops
     * forwarding, because both notification handlers skip a null callback.
     */
    public void setOnNotificationServiceCallback(OnNotificationServiceCallback callback) {
        this.callback = callback;
    }

    public static class NotificationServiceBinder extends Binder {
        BSNotificationListenerService service;
        /**
         * The constructor is private, so within this class only onBind creates a binder, and each
         * binder holds a direct reference to the running service.
         */
        private NotificationServiceBinder(BSNotificationListenerService service){
            this.service = service;
        }
        public BSNotificationListenerService getService(){
            return this.service;
        }
    }

    @Override
    public void onCreate() {
        LogTool.LogSave("BSNotificationListenerService","onCreate--->");
        super.onCreate();
        // The broadcast is sent after super.onCreate and carries only an action, so it reaches any
        // receiver registered for that action.
        sendBroadcast(new Intent(ACTION_SERVICE_ON_CREATE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogTool.LogSave("BSNotificationListenerService","onBind--->" + intent.getPackage() + " " + intent.getAction());
        IBinder iBinder;
        if(intent == null){
            iBinder =  super.onBind(intent);
        }else{
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                iBinder =  super.onBind(intent);
            }else{
                //此处必须判断来自应用的绑定，其他绑定交给父类处理
                if(action.equals(ACTION_INNER_APP_BIND)){
                    // A new binder is made for every matching bind, but each one wraps this same
                    // service instance.
                    NotificationServiceBinder serviceBinder = new NotificationServiceBinder(this);
                    iBinder = serviceBinder;
                }else{
                    // Other actions, including the system's listener bind, get the parent's
                    // binder, which is what the platform uses to connect the listener.
                    iBinder =  super.onBind(intent);
                }
            }
        }
        return iBinder;
    }

    @Override
    public void onListenerConnected() {
        LogTool.LogSave("BSNotificationListenerService","onListenerConnected--->");
        super.onListenerConnected();
        // Receivers of this broadcast can treat it as the point after which getActiveNotifications
        // can be called and notification events start arriving.
        sendBroadcast(new Intent(ACTION_SERVICE_ON_CONNECTED));
    }

    @Override
    public void onListenerHintsChanged(int hints) {
        LogTool.LogSave("BSNotificationListenerService","onListenerHintsChanged--->");
        super.onListenerHintsChanged(hints);
    }

    @Override
    public void onListenerDisconnected() {
        LogTool.LogSave("BSNotificationListenerService","onListenerDisconnected--->");
        super.onListenerDisconnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.LogE("BSNotificationListenerService","onStartCommand--->");
        sendBroadcast(new Intent(ACTION_SERVICE_ON_START));
        // START_REDELIVER_INTENT asks the system to restart the service and deliver the last
        // intent again if the process is killed after this returns.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTool.LogE("BSNotificationListenerService","onUnbind--->" + intent.getPackage() + " " + intent.getAction());
        // 如果为true，会在再次绑定时调用onRebind而不是调用onBind
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogTool.LogSave("BSNotificationListenerService","onDestroy--->");
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn != null) {
            LogTool.LogSave("BSNotificationListenerService","onNotificationPosted--->" + sbn.getPackageName() + ",mCallback = " + callback);
            if (callback != null) {
                // getActiveNotifications is queried on every event, so the array passed on
                // reflects the status bar at the time of that event. The callback runs
                // synchronously inside this listener method.
                callback.onNotificationPosted(sbn.getPackageName(), sbn.getNotification(), getActiveNotifications());
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn != null) {
            LogTool.LogSave("BSNotificationListenerService","onNotificationRemoved--->" + sbn.getPackageName());
            if (callback != null) {
                // Removals follow the same path as postings, using the same callback and a fresh
                // active-notification array.
                callback.onNotificationRemoved(sbn.getPackageName(), sbn.getNotification(), getActiveNotifications());
            }
        }
    }

    /**
     * 判断该NotificationListenerService是否已经被赋予使用权限
     */
    public static boolean isNotificationListenerServiceEnabled(Context context) {
        // The set holds the packages the user has granted notification access. The check is by
        // package name, so it is true if any listener in this package is enabled, not just this
        // class.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        boolean enabled;
        if (packageNames.contains(context.getPackageName())) {
            LogTool.LogSave("BSNotificationListenerService","isNotificationListenerServiceEnabled--->true");
            enabled = true;
        }else{
            LogTool.LogSave("BSNotificationListenerService","isNotificationListenerServiceEnabled--->false");
            enabled = false;
        }
        return enabled;
    }

    /**
     * 切换BSNotificationListenerService状态
     */
    public static void toggleNotificationListenerService(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The component toggle only runs when access is already granted; otherwise the method does
        // nothing.
        if(isNotificationListenerServiceEnabled(applicationContext)){
            PackageManager pm = context.getPackageManager();
            // Disabling and then re-enabling the component makes the system see it removed and
            // added again, which can prompt it to rebind the listener. DONT_KILL_APP keeps the
            // app's process alive through both changes.
            pm.setComponentEnabledSetting(new ComponentName(context, BSNotificationListenerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, BSNotificationListenerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            LogTool.LogSave("BSNotificationListenerService","toggleNotificationListenerService--->");
        }
    }

}
