/*
 * Downloads an APK through the system DownloadManager and opens the package installer once it
 * finishes. onStartCommand reads the URL and name from the start intent, stores them in fields and
 * enqueues a request; startDownload keeps the returned id in downloadId. A receiver registered in
 * initOnCreate and unregistered in onDestroy waits for completion broadcasts and acts only on the
 * one whose id matches. It then rebuilds the file path from apkName, launches the installer, stops
 * the service and quits the app.
 */
package com.wellevia.morethan.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.FileUtil;

import java.io.File;

public final class DownloadService extends BaseService {
    /**
     * Id of the latest enqueued request, compared against each completion broadcast. A second
     * start overwrites it, so only the most recent download triggers the install.
     */
    private long downloadId;
    public final static String MIME_TYPE_APK = "application/vnd.android.package-archive";
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Get downloading task ID
            String action = intent.getAction();
            // -1 is the fallback used when the broadcast carries no download id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            LogTool.LogSave(TAG, "DownloadService--->onReceive-->[action]:" + action + " [id]:" + id);
              // The notification-click and view-downloads actions registered in initOnCreate reach
              // this receiver too, but only a completion with the matching id gets past this
              // check.
              if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    && (id == downloadId)) {
                Intent installerIntent = new Intent(Intent.ACTION_VIEW);
                // Uses the same FileUtil helper that startDownload uses to clear the old file, so
                // the two paths must stay consistent with the destination set on the request.
                File file = new File(FileUtil.getDownloadApkPath(apkName));
                Uri contentUri = Uri.fromFile(file);
                installerIntent.setDataAndType(contentUri, MIME_TYPE_APK);
                // The receiver context is not an Activity, so starting an activity from it needs a
                // new task.
                installerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installerIntent);
                stopSelf();
                  MoreThanApplication.getApp().quitApp(true);
            }
        }
    };

    /**
     * Both fields are set by onStartCommand and read later by the receiver, so apkName must still
     * hold this download's name when completion arrives.
     */
    String apkUrl = "",apkName = "";

    @Override
    protected void initOnCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogTool.LogD(TAG, "onBind--->");
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        LogTool.LogD(TAG, "onCreate--->");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.LogD(TAG, "onStartCommand--->" + flags + " " + startId);
        // A null intent carries no URL, so nothing is enqueued in that case.
        if (null != intent) {
            LogTool.LogD(TAG, "url=" + intent.getStringExtra("apk_url"));
            LogTool.LogD(TAG, "apk=" + intent.getStringExtra("apk_name"));
            apkUrl = intent.getStringExtra("apk_url");
            apkName = intent.getStringExtra("apk_name");
            startDownload(apkUrl, apkName);
        }
        // START_NOT_STICKY means the system will not recreate the service after its process is
        // killed, so an interrupted start is not replayed.
        return START_NOT_STICKY;
    }

    private void startDownload(String url, String appName) {
        final File destinationFile = new File(FileUtil.getDownloadApkPath(appName));
        // Removes a leftover copy so the path the receiver opens refers to this download rather
        // than an older file.
        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // A bitmask that allows both mobile data and Wi‑Fi. Roaming is excluded separately below.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(appName);
        request.setDescription("MoreThan Update Download");
        request.allowScanningByMediaScanner();
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType(MIME_TYPE_APK);
        // Writes to apk/<formatted name>.apk inside the app-specific external Downloads directory.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS,
                "apk/" + FileUtil.formatFileName(appName, ".apk"));
        downloadId = downloadManager.enqueue(request);
        LogTool.LogSave(TAG, "DownloadService--->startDownload-->[id]:" + downloadId);
    }

    @Override
    public void onDestroy() {
        LogTool.LogD(TAG, "onDestroy--->");
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
}
