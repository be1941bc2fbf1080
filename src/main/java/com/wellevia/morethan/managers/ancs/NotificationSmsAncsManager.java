/*
 * Handles SMS and app-notice forwarding on ROMs where new SMS show up as notifications from the
 * ROM's SMS app. A single NotificationSmsAncsManager is created under the MTAncsManager class
 * lock. Turning on SMS or third-party notices binds the notification listener service, and the
 * service is unbound only when both are off. Posted and removed notices are split by package.
 * Those from ancsCache.smsAppPkgName report the SMS unread count. Any other package is sent to the
 * callback as an app notice if the callback accepts that package.
 */
package com.wellevia.morethan.managers.ancs;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.services.BSNotificationListenerService;
import com.wellevia.morethan.tools.LogTool;

/**
 * For ROMs listed in special_rom.json: a new SMS is seen through the notifications of the ROM's
 * SMS app (ancsCache.smsAppPkgName) instead of the SMS provider, so SMS needs notification access
 * as third-party apps do. Calls work as in NormalSmsAncsManager, whose call receiver it keeps.
 * The notification service is bound while SMS or third-party notices are on, and unbound when both
 * are off.
 */
public class NotificationSmsAncsManager extends NormalSmsAncsManager {

    private NotificationSmsAncsManager(Context context, OnAncsStatusListener callback) {
        super(context, callback);
    }

    /**
     * The first successful call creates the instance. Later calls keep it, ignore the new context
     * and callback, and still return true. Only null arguments give false.
     */
    public static boolean initManager(@NonNull Context context, @NonNull OnAncsStatusListener callback) {

        // Null arguments return false before the lock is taken.
        if (context == null || callback == null) return false;

        // If mManager already holds an instance, even one of another manager type, it is kept and
        // true is still returned.
        synchronized (MTAncsManager.class) {
            if (mManager == null) {
                mManager = new NotificationSmsAncsManager(context, callback);
            }
            return true;
        }
    }

    @Override
    public void registSmsReceiver() {
        // SMS arrives through the notification service, so registering means binding it.
        if (!isRegistedSms) {
            // The flag is set before binding, so a repeated call returns early.
            isRegistedSms = true;
            bindNotificationService();
            LogTool.LogSave(TAG, "ancs--->registSmsReceiver--->");
        }
    }

    @Override
    public void unregistSmsReceiver() {
        // The service stays bound while third-party notices still need it.
        if (isRegistedSms) {
            isRegistedSms = false;
            // Unbinds only when third-party notices are off as well; otherwise the service stays
            // for them.
            if (!isAllow3rdApp) {
                unbindNotificationService();
            }
            LogTool.LogSave(TAG, "ancs--->unregistSmsReceiver--->");
        }
    }

    @Override
    public void allow3rdAppNotification(boolean isOpen) {
        isAllow3rdApp = isOpen;
        // The service stays bound while SMS still needs it.
        if (isOpen) {
            // bindNotificationService skips when the service is already bound or starting, so
            // repeated opens do nothing more.
            bindNotificationService();
        } else if (!isRegistedSms) {
            unbindNotificationService();
        }
        LogTool.LogSave(TAG, "ancs--->allow3rdAppNotification--->" + isOpen);
    }

    /**
     * Same start as NormalSmsAncsManager: the receiver is registered before the service is toggled
     * so its lifecycle broadcasts are caught and lead to the bind.
     */
    private void bindNotificationService() {
        // isStartingService blocks a second registration while the first start is still pending.
        if (!hasNotificationServiceBinded && !isStartingService) {
            mIntentNotification = new Intent(mContext, BSNotificationListenerService.class);
            //注册广播，监听 BSNotificationListenerService Oncreate 当中被实例
            mNotificationServiceReceiver = new NotificationServiceReceiver();
            IntentFilter filterNotification = new IntentFilter();
            filterNotification.addAction(BSNotificationListenerService.ACTION_SERVICE_ON_START);
            filterNotification.addAction(BSNotificationListenerService.ACTION_SERVICE_ON_CREATE);
            filterNotification.addAction(BSNotificationListenerService.ACTION_SERVICE_ON_CONNECTED);
            mContext.registerReceiver(mNotificationServiceReceiver, filterNotification);
            isStartingService = true;

            // No bind happens here and hasNotificationServiceBinded stays false. The bind is left
            // to NotificationServiceReceiver when the lifecycle broadcasts arrive.
            BSNotificationListenerService.toggleNotificationListenerService(mContext);
        }
    }

    private void unbindNotificationService() {
        // Only a completed bind is undone. While a start is pending but not yet bound, neither the
        // receiver nor the flags are touched.
        if (hasNotificationServiceBinded) {
            // The receiver is unregistered before unbinding, and both flags are cleared so that a
            // later bind starts over.
            mContext.unregisterReceiver(mNotificationServiceReceiver);
            mContext.unbindService(mNotificationServiceConnection);
            hasNotificationServiceBinded = false;
            isStartingService = false;
        }
    }

    private boolean isSmsApp(String pkgName) {
        // When the SMS package is empty or missing, no notice counts as an SMS.
        String smsApp = BandDataManager.getManager().getmCacheHandler().getAncsCache().smsAppPkgName;
        return !TextUtils.isEmpty(smsApp) && smsApp.equals(pkgName);
    }

    /**
     * A notice from the SMS app is a new SMS (onRecvNewSms with the unread count); any other
     * package goes the third-party way, as in NormalSmsAncsManager.
     */
    @Override
    public void onNotificationPosted(String pkgName, Notification notification, StatusBarNotification[] activeNotifications) {
        // tickerText is read here before any check, so notification must not be null.
        LogTool.LogSaveNoLog(TAG, "ancs--->onNotificationPosted--->pkg=" + pkgName + " tickerText=" + notification.tickerText);
        // Nothing is forwarded when the band does not support notices.
        if (!mCallback.isAncsSupported()) return;
        if (isSmsApp(pkgName)) {
            if (isRegistedSms && BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen) {
                // Forwarded only when both the registration flag and the user's SMS switch are on.
                mCallback.onRecvNewSms(checkSmsBox()[0]);
            }
        } else if (BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen) {
            // The callback decides, package by package, whether that app's notices are enabled.
            if (mCallback.onCheckAppNoticePackageName(pkgName)) {
                // Passes the ticker text, or "" when there is none. The SMS count is added only
                // while SMS notices are on; otherwise it is 0.
                mCallback.onAppNoticePost(pkgName, notification != null && notification.tickerText != null ? notification.tickerText.toString() : "", BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen ? checkSmsBox()[0] : 0);
            }
        }
    }

    /**
     * A notice removed by the SMS app updates the unread count (onSmsBoxChanged); any other
     * package goes the third-party way.
     */
    @Override
    public void onNotificationRemoved(String pkgName, Notification notification, StatusBarNotification[] activeNotifications) {
        // As in onNotificationPosted, notification must not be null when it is logged.
        LogTool.LogSaveNoLog(TAG, "ancs--->onNotificationRemoved--->pkg=" + pkgName + " tickerText=" + notification.tickerText);
        if (!mCallback.isAncsSupported()) return;
        if (isSmsApp(pkgName)) {
            if (isRegistedSms && BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen) {
                mCallback.onSmsBoxChanged(checkSmsBox()[0]);
            }
        } else if (BandDataManager.getManager().getmCacheHandler().getAncsCache().isMsgOpen) {
            if (mCallback.onCheckAppNoticePackageName(pkgName)) {
                // A removal carries no text, only the package and the SMS count (0 when SMS
                // notices are off).
                mCallback.onAppNoticeRemove(pkgName, BandDataManager.getManager().getmCacheHandler().getAncsCache().isSmsOpen ? checkSmsBox()[0] : 0);
            }
        }
    }
}
