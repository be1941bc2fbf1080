/*
 * Static helpers for posting work to the main thread, guarding against quick repeated presses,
 * formatting elapsed time, pace, durations and decimals, and validating phone, password and
 * nickname input. It also queries the package and activity managers, interpolates colours,
 * converts a file to Base64, copies to the clipboard and launches another installed app. The only
 * shared state is static: the main Handler, two last-press timestamps and one SimpleDateFormat.
 */
package com.wellevia.morethan.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.models.MTAppVersion;
import com.wellevia.morethan.tools.LogTool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WelleviaUtil {

    /**
     * Created once on the main looper, so runnables given to post run on the UI thread whichever
     * thread calls it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static long lastBackPressTime;
    /**
     * The stored time is replaced before the comparison, so each press opens a new 2-second
     * window. The first call compares against 0 and returns false, and presses at 0, 1500 and 3000
     * ms return false, true, true.
     */
    public static boolean isTwiceBackExit(){
        long tmpBackTime = lastBackPressTime;
        lastBackPressTime = System.currentTimeMillis();
        if ((System.currentTimeMillis() - tmpBackTime) < 2000){
            return true;
        }
        return false;
    }
    private static long lastStartBindTime;
    /**
     * Same pattern as isTwiceBackExit with a 1.5-second window, measured on uptimeMillis so
     * wall-clock changes do not affect it.
     */
    public static boolean isStartBindActivityFast(){
        long tmpStartTime = lastStartBindTime;
        lastStartBindTime = SystemClock.uptimeMillis();
        if ((SystemClock.uptimeMillis() - tmpStartTime) < 1500){
            return true;
        }
        return false;
    }

    /**
     * Shared by every formatRefreshTime call; month and day are not zero-padded.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm");

    /**
     * A timeRecord of -1 yields a dash. Otherwise elapsed seconds are divided step by step into
     * minutes, hours and days, and the first unit whose count fits its range is shown with its
     * string resource as suffix. Example: 172,800,000 ms is 172,800 s, then 2,880 min, then 48 h,
     * then 2 days, giving "2" plus the day suffix. A timeRecord after curTime gives a negative
     * count and takes the first branch.
     */
    public static String formatRefreshTime(long curTime, long timeRecord) {
        if (timeRecord == -1) {
            return "-";
        }
        long temp = (curTime - timeRecord) / 1000;
        if (temp < 60) {
            return ViewUtil.getString(R.string.刚刚);
        }
        if ((temp = temp / 60) >= 1 && temp < 60) {
            return temp + ViewUtil.getString(R.string.分钟前);
        }
        if ((temp = temp / 60) >= 1 && temp < 24) {
            return temp + ViewUtil.getString(R.string.小时前);
        }
        if ((temp = temp / 24) >= 1 && temp < 7) {
            return temp + ViewUtil.getString(R.string.天前);
        }
        // From here temp is whole days, 7 or more. 7 to 34 days give weeks, 35 to 359 give 30-day
        // months, and 365 to 1094 give years. 360 to 364 days and 1095 or more fall through to the
        // absolute date.
        int intTemp = (int)(temp / 7);
        if (intTemp >= 1 && intTemp < 5) {
            return intTemp + ViewUtil.getString(R.string.周前);
        }
        intTemp = (int)(temp / 30);
        if (intTemp >= 1 && intTemp < 12) {
            return intTemp + ViewUtil.getString(R.string.个月前);
        }
        intTemp = (int)(temp / 365);
        if (intTemp >= 1 && intTemp < 3) {
            return intTemp + ViewUtil.getString(R.string.年前);
        }
        return dateFormat.format(new Date(timeRecord));
    }

    public static boolean checkMobile(String mobile) {
        if (mobile == null){
            return false;
        }
        // Accepts exactly 11 digits starting with 1, such as "12345678901"; spaces, a plus sign or
        // a country prefix fail.
        String regularExpression = "^((1[0-9]))\\d{9}$";
        return mobile.matches(regularExpression);
    }

    public static boolean checkPwd(String pwd) {
        if (pwd == null){
            return false;
        }
        // The lookaheads reject all-digit and all-letter strings, so 8 to 16 ASCII letters and
        // digits must mix both: "abcd1234" passes, while "12345678" and "abcdefgh" fail.
        String regularExpression = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9a-zA-Z]{8,16}$";
        return pwd.matches(regularExpression);
    }

    /**
     * Returns -1 for null or empty, 0 when the GBK encoding exceeds 20 bytes, else 1. GBK uses 2
     * bytes per CJK character and 1 per ASCII one, so 10 CJK characters pass and 11 return 0. If
     * GBK were unavailable, the exception is swallowed and the result is 1.
     */
    public static int checkNickName(String nick_name) {
        if (TextUtils.isEmpty(nick_name)) {
            return -1;
        }
        try {
            if (nick_name.getBytes("GBK").length > 20){
                return 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 1;
    }

    public static void showKeyboard(EditText editText, Window window) {
        editText.requestFocus();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void hideKeyboard(EditText editText, Window window) {
        editText.requestFocus();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Scans every installed package, logging each comparison, and matches names ignoring case; a
     * null or empty name returns false without querying.
     */
    public static boolean checkApkExist(String packagePhone) {
        boolean bfoundIt = false;
        if (!TextUtils.isEmpty(packagePhone)) {
            PackageManager pm = ViewUtil.getContext().getPackageManager();
            List<PackageInfo> appList = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : appList) {
                LogTool.LogD("WelleviaUtil", "checkApkExist---> pack = " + packagePhone + " local = " + packageInfo.packageName);
                if (packageInfo.packageName.equalsIgnoreCase(packagePhone)) {
                    bfoundIt = true;
                    break;
                }
            }
        }
        return bfoundIt;
    }

    /**
     * If the package manager cannot find this app, a version of 0 with an empty name is returned
     * instead of throwing.
     */
    public static MTAppVersion getVersion() {
        MTAppVersion version;
        PackageManager manager = ViewUtil.getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ViewUtil.getContext().getPackageName(), 0);
            LogTool.LogI("App", "VerCode:" + info.versionCode + " VerName:" + info.versionName);
            version = new MTAppVersion(info.versionCode, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.LogSave("WelleviaUtil", "获取版本信息失败", e);
            version = new MTAppVersion(0, "");
        }
        return version;
    }

    /**
     * Returns true when no task is reported or the top task's activity belongs to another package.
     * Otherwise it finds this app's process, and returns true if its importance is neither
     * FOREGROUND nor VISIBLE or if the keyguard is locked. If no process matches the package name,
     * the result is false.
     */
    public static boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) MoreThanApplication.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return true;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        String currentPkgName = MoreThanApplication.getApp().getApplicationContext().getPackageName();
        if (!currentPkgName.equals(topActivity.getPackageName())) {
            return true;
        }
        boolean isScreenLocked = false;
        KeyguardManager kmg = (KeyguardManager) MoreThanApplication.getApp().getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        boolean isAppForground = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, MoreThanApplication.getApp().getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    isAppForground = false;
                } else {
                    isAppForground = true;
                }
                isScreenLocked = kmg.inKeyguardRestrictedInputMode();
                return isAppForground || isScreenLocked;
            }
        }
        return false;
    }

    /**
     * Compares only class names, not packages, against every running service the manager reports.
     */
    public static boolean isServiceRunning(Class<? extends Service> serviceName) {
        ActivityManager myManager = (ActivityManager) ViewUtil.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * rate is clamped to 0..1, then each ARGB channel is interpolated linearly and rounded.
     * Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127.5, rounded to 128, per colour channel, so
     * the result is 0xFF808080.
     */
    public static int computeGradientColor(int startColor, int endColor, float rate) {
        if (rate < 0.0f) {
            rate = 0.0f;
        }
        if (rate > 1.0f) {
            rate = 1.0f;
        }
        return Color.argb(
                Math.round(Color.alpha(startColor) + rate * (Color.alpha(endColor) - Color.alpha(startColor))),
                Math.round(Color.red(startColor) + rate * (Color.red(endColor) - Color.red(startColor))),
                Math.round(Color.green(startColor) + rate * (Color.green(endColor) - Color.green(startColor))),
                Math.round(Color.blue(startColor) + rate * (Color.blue(endColor) - Color.blue(startColor))));
    }

    /**
     * paceSpeed is in seconds, so 330 becomes 05'30"; minutes over 99 print with more digits.
     */
    public static String formatPaceSpeed(int paceSpeed) {
        return String.format("%02d", paceSpeed / 60) + "'" + String.format("%02d", paceSpeed % 60) + "\"";
    }

    /**
     * data / scale is computed in float, turned to text and parsed back to double, then formatted
     * in the default locale: 1234 with scale 100 gives "12.34".
     */
    public static String format2Float(int data, float scale) {
        return String.format("%.2f", Double.parseDouble(String.valueOf(data / scale)));
    }

    /**
     * Same as format2Float with one decimal and a long input: 1234 with scale 10 gives "123.4".
     */
    public static String format1Float(long data, float scale) {
        return String.format("%.1f", Double.parseDouble(String.valueOf(data / scale)));
    }

    /**
     * Example: 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 125 % 60 = 5 seconds, so
     * "01:02:05"; hours above 99 keep all their digits.
     */
    public static String formatTime2HMS(int allSeconds) {
        int hours = allSeconds / 3600;
        int mins = (allSeconds - 3600 * hours) / 60;
        int seconds = (allSeconds - 3600 * hours) % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", mins)
                + ":" + String.format("%02d", seconds);
    }

    /**
     * 判断是不是meizu手机型号
     * @return true 是meizu机型, false 其他型
     */
    public static boolean isContainsSpeciProduct() {
        // Case-sensitive substring test, so only a lowercase occurrence in Build.PRODUCT matches.
        return android.os.Build.PRODUCT.contains("meizu");
    }

    /**
     * Reads the whole file at path, whatever its type, into one array and encodes it without
     * padding or line breaks; any IOException returns null.
     */
    public static String imageToBase64(String path){
        byte[] data = null;
        InputStream in;
        try {
            in = new FileInputStream(path);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static void copy2Clipboard(String text, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
    }

    /**
     * Does nothing if the package is not installed or has no launcher activity. Otherwise it
     * starts the first launcher activity the package manager returns, through an explicit
     * component Intent.
     */
    public static void doStartApplicationWithPackageName(Context context, String packagename) {
        // 通过包名获取此APP详细信息
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageinfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packagename
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent2.setComponent(cn);
            context.startActivity(intent2);
        }
    }
}
