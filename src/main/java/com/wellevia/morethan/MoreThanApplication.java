/*
 * Application subclass that prepares global modules when the process starts. It stores itself as a
 * static instance, sets up view helpers, the LitePal database, crash handling and Bugly reporting,
 * and records the device code and client data that requests carry. It then starts the bracelet
 * service through BraceletManager. The order in onCreate matters: app is set and ViewUtil
 * initialised before anything loads BandDataManager. quitApp closes every screen and can also end
 * the process.
 */
package com.wellevia.morethan;

import android.app.Application;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.listeners.BraceletConsumer;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.tools.CrashHandler;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.ViewUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.litepal.LitePal;

/**
 * 应用入口：初始化全局用到的模块，并启动、绑定手环服务
 */
public class MoreThanApplication extends Application {

    /**
     * Assigned only in onCreate, so it is null until the Application has been created.
     */
    private static MoreThanApplication app;

    /**
     * Set first thing in onCreate. BandDataManager builds its singleton from this in a static
     * initialiser, so nothing may touch BandDataManager before then.
     */
    public static MoreThanApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // ViewUtil is used from static initialisers reached through BandDataManager, so it comes
        // before anything that loads BandDataManager.
        ViewUtil.init(this);
        //数据库
        LitePal.initialize(this);
        //崩溃处理
        CrashHandler.getInstance().init(this);
        // The code names no Bugly app id; this form reads BUGLY_APPID from the manifest's
        // meta-data.
        CrashReport.initCrashReport(getApplicationContext());

        //设备唯一码和客户端信息，每个请求都会带上
        try {
            BandDataManager.initUniqueCode();
        } catch (SecurityException e) {
            // Without the phone-state permission no code is stored; requests then carry "".
            LogTool.LogE("MoreThanApplication", "initUniqueCode--->", e);
        }
        // Runs even when the unique code could not be read, so client data is always recorded.
        BandDataManager.initClientData();

        //启动并绑定手环服务
        BraceletManager.getManager().initManager(braceletConsumer);
    }

    /**
     * An instance field initialiser runs in the constructor, before onCreate, so the consumer
     * already exists when initManager receives it.
     */
    private BraceletConsumer braceletConsumer = new BraceletConsumer() {
        @Override
        public void onInitManager(boolean isSucceed) {
            // Only logs the result. The band name is read from the device cache at the moment the
            // callback fires.
            LogTool.LogSaveNoLog("MoreThanApplication", "onInitManager--->isSucceed=" + isSucceed + " name="
                    + BandDataManager.getManager().getmCacheHandler().getDeviceCache().bandType.getBandName());
        }
    };

    /**
     * 退出应用
     * @param isKillProcess false：关闭所有界面，手环服务留在后台（来电、短信提醒继续工作）；
     *                      true：关闭所有界面并结束进程
     */
    public void quitApp(boolean isKillProcess) {
        ActivityCollector.removeActivities();
        if (isKillProcess) {
            // Activities are removed first, so no screen is left behind. killProcess on myPid then
            // ends this process at once.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
