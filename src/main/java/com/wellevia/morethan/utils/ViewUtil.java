/*
 * Gives the rest of the app static access to one application Context and to values derived from
 * its resources: strings, screen size, status bar height and dp/sp conversions. Every method
 * without a Context parameter reads the static context, so each throws NullPointerException until
 * init has run, while the overloads that take a Context work at any time. getGpsStatusAndDialog
 * checks the GPS provider and, when it is off, shows a dialog that can open the system location
 * settings.
 */
package com.wellevia.morethan.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;

import com.wellevia.morethan.R;

/**
 * 界面相关的工具类：应用上下文、字符串资源、屏幕尺寸、dp/sp 换算、GPS 开关检查
 * init 由 MoreThanApplication.onCreate 最先调用，之后才能使用其他方法（部分方法在静态初始化中就会被调用）
 */
public class ViewUtil {

    private static Context context;

    private ViewUtil() {
    }

    /**
     * Keeps the application context for every other method here.
     */
    public static void init(Context ctx) {
        // The application context is kept rather than the one passed in, so holding it statically
        // does not keep an Activity alive. The fallback covers a context that returns none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return getScreenWidth(context);
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 状态栏高度（像素），取系统的 status_bar_height，没有时为 0
     */
    public static int getStatusBarHeight() {
        int height = 0;
        // getIdentifier returns 0 when the system defines no such dimension, which leaves the
        // height at 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = context.getResources().getDimensionPixelSize(resId);
        }
        return height;
    }

    public static int dp2px(float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dp2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 10 dp at density 2.75 is
        // 27.5 and becomes 28. For negative values the cast truncates toward zero, so -27.5
        // becomes -27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // This uses the same rounding, but with scaledDensity, so the result follows the user's
        // font size setting.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * GPS 是否已打开；未打开时弹框提示，可进入系统的位置设置
     * @param ctx 显示对话框的 Activity
     * @return GPS 已打开返回 true
     */
    public static boolean getGpsStatusAndDialog(final Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS being off, so the dialog is shown in that case
        // too.
        boolean isGpsOpen = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsOpen) {
            // The dialog does not block. The method returns false at once, the settings screen
            // opens only if the user taps the positive button, and a later call is needed to see
            // the new state. ctx must be able to show a dialog window, which an application
            // context cannot.
            new AlertDialog.Builder(ctx)
                    .setTitle(ctx.getString(R.string.提示))
                    .setMessage(ctx.getString(R.string.GPS未开启_是否前往设置打开))
                    .setNegativeButton(ctx.getString(R.string.取消), null)
                    .setPositiveButton(ctx.getString(R.string.设置), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            ctx.startActivity(intent);
                        }
                    })
                    .show();
        }
        return isGpsOpen;
    }
}
