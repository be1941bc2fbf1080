/*
 * A process-wide handler for uncaught exceptions, created as a lazy singleton. init stores a
 * context and installs the handler as the default. On a crash it logs the error, posts it to Bugly
 * wrapped with the BSBand SDK manager's string form, and shows a toast on a fresh looper thread.
 * It then waits two seconds, quits the app, kills the process and exits with status 1. init must
 * run before any crash, or the toast has no context.
 */
package com.wellevia.morethan.tools;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.tencent.bugly.crashreport.CrashReport;

/**
 *     desc   : 用于捕获全局异常
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CrashHandler instance;
    private Context context;

    private CrashHandler()
    {
    }

    public static CrashHandler getInstance()
    {
        if(instance == null)
        {
            synchronized (CrashHandler.class)
            {
                if(instance == null)
                {
                    instance = new CrashHandler();
                }
            }
        }

        return instance;
    }

    public void init(Context context)
    {
        this.context = context;
        // Replaces any previously installed default handler for all threads.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        //收集崩溃信息
        reportCrash(e);

        //安全退出
        SystemClock.sleep(2000);
        MoreThanApplication.getApp().quitApp(false);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private void reportCrash(Throwable e)
    {
        LogTool.LogE("CrashHandler", "Crash", e);
        LogTool.LogSave("CrashHandler", "Crash--->", e);
        // The SDK manager's string form is added to the message so the report records its state.
        CrashReport.postCatchedException(new Throwable("SDK = " + BSBandSDKManager.getSDKManager(), e));
        new Thread()
        {
            @Override
            public void run()
            {
                // Toast needs a Looper on its thread, so this new thread prepares one and loops to
                // keep the toast alive.
                Looper.prepare();
                Toast.makeText(context, ViewUtil.getString(R.string.很抱歉_程序出现异常_即将退出), Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();

    }

}
