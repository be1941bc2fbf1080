/*
 * Switches the status bar of an Activity's window between coloured, light, dark and transparent
 * looks, using window flags and the decor view's system UI visibility. Light and dark mode build
 * on statusDefaultBarMode and then set or clear only the light-status-bar bit, leaving other
 * visibility bits as they are. Transparent mode replaces the whole visibility value. Each call
 * sets the state outright, so the latest call wins.
 */
package com.wellevia.morethan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式工具类
 * 默认模式：状态栏为指定颜色；亮色模式：白色状态栏、深色图标；暗色模式：指定颜色、浅色图标；
 * 透明模式：内容延伸到状态栏下（界面自己用 ViewUtil.getStatusBarHeight 留出高度）
 * 状态栏颜色需要 5.0 以上，深色图标需要 6.0 以上，更低的系统保持原样
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * 默认模式：状态栏使用指定颜色
     */
    public static void statusDefaultBarMode(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status must be cleared or the colour set below is not shown, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 亮色模式：白色状态栏，深色图标和文字
     */
    public static void statusBarLightMode(Activity activity) {
        // Below API 23 nothing changes, the colour included, because a white bar there would carry
        // the default light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusDefaultBarMode(activity, Color.WHITE);
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 暗色模式：状态栏使用指定（深）颜色，浅色图标和文字
     */
    public static void statusBarDarkMode(Activity activity, int color) {
        // Unlike light mode, the colour is applied from API 21 onward, even where the light-status
        // bit cannot be cleared.
        statusDefaultBarMode(activity, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 透明模式：状态栏透明，界面内容从屏幕顶部开始绘制
     */
    public static void statusTransParentBarMode(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This is an assignment, not an OR, so it also clears the light-status bit and any
            // other visibility flags set earlier, which turns the icons light.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
