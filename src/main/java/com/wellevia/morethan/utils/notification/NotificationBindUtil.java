/*
 * Keeps one ongoing notification that cannot be swiped away, shows the band connection state and
 * opens an activity when tapped. getInstance builds a single shared instance whose builder and
 * manager are reused by every call. Nothing is posted until updatePendingIntent or
 * notifyUpdateBindState runs; both post under id 1001, which clearNotification cancels. Both check
 * the cached user token first, so an empty token never leads to a post.
 */
package com.wellevia.morethan.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.tools.LogTool;

public class NotificationBindUtil {

    public static final int STATUS_DISCONNECT = 0;
    public static final int STATUS_CONNECTED = 1;

    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * The application context is stored so the shared instance keeps no reference to the Activity
     * or other Context passed in.
     */
    private Context appContext;
    public static volatile NotificationBindUtil instance;

    private NotificationBindUtil(Context context){
        appContext = context.getApplicationContext();

        PendingIntent pi = createLaunchPendingIntent(appContext);

        builder = new NotificationCompat.Builder(appContext);
        builder.setContentTitle(appContext.getString(R.string.app_name_Morethan))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pi);
        // setVisibility exists only from API 21, so earlier versions skip it.
        if(Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; the context argument
     * is used only on that first call.
     */
    public static NotificationBindUtil getInstance(Context context){
        if(instance == null){
            synchronized (NotificationBindUtil.class){
                if(instance == null){
                    instance = new NotificationBindUtil(context);
                }
            }
        }
        return instance;
    }

    private PendingIntent createLaunchPendingIntent(Context context){
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // The default tap target is the main activity under the package name. Request code 0 with
        // FLAG_UPDATE_CURRENT updates a matching PendingIntent instead of creating another.
        i.setComponent(new ComponentName(context.getPackageName(), context.getPackageName()+".ui.activities.HealthMainActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public void updatePendingIntent(String className){
        LogTool.LogE_DEBUG("NotificationBindUtil", "className--->" + className);
        String token = BandDataManager.getManager().getmCacheHandler().getUserCache().token;
        // With an empty token, the notification is removed and no new target is set.
        if(TextUtils.isEmpty(token)){
            clearNotification();
            return;
        }
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // className is relative to the package, so "ui.activities.HealthMainActivity" resolves to
        // the constructor's default activity.
        i.setComponent(new ComponentName(appContext.getPackageName(), appContext.getPackageName()+"."+className));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pi = PendingIntent.getActivity(appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        if(builder != null){
            builder.setContentIntent(pi);
        }
        if(notificationManager != null){
            notification = builder.build();
            // Posting again with id 1001 replaces the shown notification instead of adding a
            // second one.
            notificationManager.notify(1001, notification);
        }
    }

    public void notifyUpdateBindState(int type){
        LogTool.LogE_DEBUG("NotificationBindUtil", "notifyUpdateBindState---> type = " + type);
        String token = BandDataManager.getManager().getmCacheHandler().getUserCache().token;
        // Unlike updatePendingIntent, an empty token here leaves any shown notification as it is.
        if(!TextUtils.isEmpty(token)){
            if (builder != null) {
                // STATUS_DISCONNECT (0) picks the disconnected text; any other value, not only
                // STATUS_CONNECTED, picks the connected text.
                String stateText = type == STATUS_DISCONNECT ? appContext.getString(R.string.手环未连接) : appContext.getString(R.string.手环已连接);
                builder.setContentText(stateText);
            }

            if(notificationManager != null){
                notification = builder.build();
                notificationManager.notify(1001, notification);
            }
        }
    }

    public void clearNotification(){
        notificationManager.cancel(1001);
    }

}
