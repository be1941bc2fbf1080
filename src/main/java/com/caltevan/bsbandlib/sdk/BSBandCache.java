/*
 * Process-wide string cache backed by a private SharedPreferences file named "bs_band_cache".
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地缓存（SharedPreferences）
 */
class BSBandCache {
    private static BSBandCache instance = null;
    private SharedPreferences preferences;

    private BSBandCache(Context context) {
        // Uses the application context, so the singleton never keeps an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("bs_band_cache", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    static synchronized BSBandCache getInstance(Context context) {
        if (instance == null) {
            instance = new BSBandCache(context);
        }
        return instance;
    }

    String getStringData(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    void saveStringData(String key, String value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        preferences.edit().putString(key, value).apply();
    }
}
