/*
 * Downloads an update APK into the public Downloads directory. It reports the download's start,
 * progress, failure and completion to an IAppUpdateView, then asks the view to install the file
 * half a second after completion.
 */
package com.wellevia.morethan.presenter;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.view.IAppUpdateView;

import java.io.File;

import okhttp3.Request;

public class AppUpdatePresenter{
    /**
     * Resolved once when the class loads; every APK is saved directly in this directory.
     */
    public static final String APK_DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    private IAppUpdateView view;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppUpdatePresenter(IAppUpdateView appUpdate) {
       this.view = appUpdate;
    }


    public void startDownLoad(String appUrl,String appName){
        // Dots in the name become underscores before ".apk" is added, so appName "app.v2" is saved
        // as app_v2.apk.
        String filepath = APK_DOWNLOAD_PATH+File.separator+appName.replace(".","_")+".apk";
        File destFile = new File(filepath);
        // Creates the Downloads directory if it is missing, before the view is told the download
        // has started.
        if(!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }
        view.startDownload();
        NetworkManager.getInstance().downloadFile(appUrl, filepath, new CommonCallback<File>() {
            @Override
            public void onResponse(File o) {
                onFileDownloaded(o);
            }

            @Override
            public void inProgress(float progress) {
                // Multiplies by 100 and truncates, so a progress of 0.456 is reported as 45.
                view.inProgress((int)(progress*100));
            }

            @Override
            public void onError(Request request, Exception e) {
                LogTool.LogSaveNoLog("AppUpdatePresenter","onError--->"+e);
                view.onError();
            }

            public void onFileDownloaded(File file){
                LogTool.LogSaveNoLog("AppUpdatePresenter","onSuccess--->"+file.getAbsolutePath());
                view.onDownloadComplete();
                // Posted to the main looper 500 ms after onDownloadComplete, so the view receives
                // completion before the install request.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.onStartInstall(file);
                    }
                },500);
            }
        });
    }

}
