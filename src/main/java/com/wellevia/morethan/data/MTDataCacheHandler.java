/*
 * Holds one process-wide set of five in-memory caches plus sync and client fields, created lazily
 * on the first getInstance call. resetData swaps every cache for a new empty one, while the
 * getters hand out whatever object is current at the time of the call.
 */
package com.wellevia.morethan.data;

import com.wellevia.morethan.data.models.MTAncsCache;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.data.models.MTSettingCache;
import com.wellevia.morethan.data.models.MTUserCache;
import com.wellevia.morethan.data.models.MTWeatherCache;

public class MTDataCacheHandler {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static MTDataCacheHandler instance;
    private MTUserCache userCache;
    private MTSettingCache settingCache;
    private MTAncsCache ancsCache;
    private MTDeviceCache deviceCache;
    private MTWeatherCache weatherCache;
    /**
     * Starts at -1 and, like mClientData and mUniqueCode, is not touched by resetData.
     */
    public long mSyncTime;
    public String mClientData;
    public String mUniqueCode;

    MTDataCacheHandler() {
        mSyncTime = -1;
        userCache = new MTUserCache();
        settingCache = new MTSettingCache();
        ancsCache = new MTAncsCache();
        deviceCache = new MTDeviceCache();
        weatherCache = new MTWeatherCache();
    }

    static MTDataCacheHandler getInstance(){
        if(instance == null){
            synchronized (MTDataCacheHandler.class){
                if(instance == null){
                    instance = new MTDataCacheHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces rather than clears, so a reference obtained from a getter before the reset still
     * points to the old cache.
     */
    public synchronized void resetData(){
        userCache = new MTUserCache();
        settingCache = new MTSettingCache();
        ancsCache = new MTAncsCache();
        deviceCache = new MTDeviceCache();
        weatherCache = new MTWeatherCache();
    }

    public MTDeviceCache getDeviceCache() {
        return deviceCache;
    }

    public MTUserCache getUserCache() {
        return userCache;
    }

    public MTSettingCache getSettingCache() {
        return settingCache;
    }

    public MTAncsCache getAncsCache() {
        return ancsCache;
    }

    public MTWeatherCache getWeatherCache() {
        return weatherCache;
    }
}
