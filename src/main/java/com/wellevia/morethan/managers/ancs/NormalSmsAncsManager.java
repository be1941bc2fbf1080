package com.wellevia.morethan.managers.ancs;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.services.BSNotificationListenerService;
import com.wellevia.morethan.tools.LogTool;

/**
 * Watches the SMS provider through a content observer and calls through the phone-state broadcast
 * plus a call-log observer.
 */
public class NormalSmsAncsManager extends MTAncsManager {

    protected NormalSmsAncsManager(Context context, OnAncsStatusListener callback) {
        super(context, callback);
    }

    /**
     * The first successful call creates the instance. Later calls keep it, ignore the new context
     * and callback, and still return true. Only null arguments give false.
     */
    public static boolean initManager(@NonNull Context context, @NonNull OnAncsStatusListener callback) {

        if (context == null || callback == null) return false;

        synchronized (MTAncsManager.class) {
            if (mManager == null) {
                mManager = new NormalSmsAncsManager(context, callback);
            }
            return true;
        }
    }

    @Override
    public void registCallReceiver() {
        // Repeat calls do nothing. mTelephonyManager has to be set before the receiver can reach
        // doRecvCall.
        if (!isRegistedCall) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mComingCallReceiver = new ComingCallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.setPriority(Integer.MAX_VALUE);
            mContext.registerReceiver(mComingCallReceiver, filter);
            // Observer callbacks run on the main looper, so the call-log query runs on the main
            // thread.
            mCallLogObserver = new CallLogObserver(new Handler(Looper.getMainLooper()));
            // Descendant URIs included so changes to single call rows also notify.
            mContext.getContentResolver().registerContentObserver(CALL_INBOX_URI, true, mCallLogObserver);
            isRegistedCall = true;
            LogTool.LogSave(TAG, "ancs--->registCallReceiver--->");
        }
    }

    @Override
    public void unregistCallReceiver() {
        // The guard keeps a second unregister from hitting an already removed receiver or
        // observer.
        if (isRegistedCall) {
            mContext.unregisterReceiver(mComingCallReceiver);
            mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
            isRegistedCall = false;
            LogTool.LogSave(TAG, "ancs--->unregistCallReceiver--->");
        }
    }

    @Override
    public void registSmsReceiver() {
        // Observes the whole SMS tree, descendants included, with callbacks on the main thread.
        if (!isRegistedSms) {
            mSmsObserver = new SmsObserver(new Handler(Looper.getMainLooper()));
            mContext.getContentResolver().registerContentObserver(SMS_URI, true, mSmsObserver);
            isRegistedSms = true;
            LogTool.LogSave(TAG, "ancs--->registSmsReceiver--->");
        }
    }

    @Override
    public void unregistSmsReceiver() {
        if (isRegistedSms) {
            mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
            isRegistedSms = false;
            LogTool.LogSave(TAG, "ancs--->unregistSmsReceiver--->");
        }
    }

    @Override
    public void allow3rdAppNotification(boolean isOpen) {
        // Starts only when neither bound nor already starting. The receiver is registered before
        // the service is toggled so its lifecycle broadcasts are caught and lead to the bind.
        if (isOpen && !hasNotificationServiceBinded) {
            if (!isStartingService) {
                mIntentNotification = new Intent(mContext, BSNotificationListenerService.class);
                //注册广播，监听 BSNotificationListenerService Oncreate 当中被实例
                mNotificationServiceReceiver = new NotificationServiceReceiver();
                IntentFilter filterNotification = new IntentFilter();
                filterNotification.addAction("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onStartCommand");
                filterNotification.addAction("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onCreate");
                filterNotification.addAction("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onListenerConnected");
                mContext.registerReceiver(mNotificationServiceReceiver, filterNotification);
                isStartingService = true;

                BSNotificationListenerService.toggleNotificationListenerService(mContext);
                LogTool.LogSave(TAG, "ancs--->allow3rdAppNotification--->" + isOpen);
            }
        } else if (!isOpen && hasNotificationServiceBinded) {
            mContext.unregisterReceiver(mNotificationServiceReceiver);
            mContext.unbindService(mNotificationServiceConnection);
            hasNotificationServiceBinded = false;
            isStartingService = false;
            LogTool.LogSave(TAG, "ancs--->allow3rdAppNotification--->" + isOpen);
        }
    }

    @Override
    public void onNotificationPosted(String pkgName, Notification notification, StatusBarNotification[] activeNotifications) {
        LogTool.LogSaveNoLog(TAG, "ancs--->onNotificationPosted--->pkg=" + pkgName + " tickerText=" + notification.tickerText);
        if (mCallback.isAncsSupported() && BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen) {
            if (mCallback.onCheckAppNoticePackageName(pkgName)) {
                mCallback.onAppNoticePost(pkgName, notification != null && notification.tickerText != null ? notification.tickerText.toString() : "", BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen ? checkSmsBox()[0] : 0);
            }
        }
    }

    @Override
    public void onNotificationRemoved(String pkgName, Notification notification, StatusBarNotification[] activeNotifications) {
        LogTool.LogSaveNoLog(TAG, "ancs--->onNotificationRemoved--->pkg=" + pkgName + " tickerText=" + notification.tickerText);
        if (mCallback.isAncsSupported() && BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen) {
            if (mCallback.onCheckAppNoticePackageName(pkgName)) {
                mCallback.onAppNoticeRemove(pkgName, BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen ? checkSmsBox()[0] : 0);
            }
        }
    }
}
