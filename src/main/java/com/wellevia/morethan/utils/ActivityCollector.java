/*
 * A static list, guarded by the class lock in every method, records activities in the order they
 * are added, and its last entry counts as the top. Entries leave one at a time through
 * removeActivity or all at once through removeActivities. Lookups go by simple class name, so
 * classes with the same simple name in different packages match alike.
 */
package com.wellevia.morethan.utils;

import android.app.Activity;

import com.wellevia.morethan.tools.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理应用中打开的 Activity（BaseActivity 在 onCreate/onDestroy 中加入/移除），
 * 列表按打开顺序保存，最后一个即最上层的界面
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityCollector() {
    }

    public static synchronized void addActivity(Activity activity) {
        // Adding the same instance twice keeps two entries, and removeActivity takes out only the
        // first of them.
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的 Activity
     */
    public static synchronized void removeActivities() {
        // A copy is finished, because finishing may come back into removeActivity.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 最上层（最后打开）的 Activity，没有时返回 null
     */
    public static synchronized Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * 是否有指定类名（getSimpleName）的 Activity 存在
     */
    public static synchronized boolean isExist(String simpleName) {
        for (Activity activity : activities) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void logActivities() {
        StringBuilder sb = new StringBuilder();
        for (Activity activity : activities) {
            sb.append(activity.getClass().getSimpleName()).append(" ");
        }
        LogTool.LogD("ActivityCollector", "activities--->" + sb.toString());
    }
}
