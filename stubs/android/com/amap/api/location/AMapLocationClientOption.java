/*
 * Stand-in for the AMap location SDK (com.amap.api.location) over Android's LocationManager; see
 * AMapLocationClient. The options the app sets. Mode: Hight_Accuracy = GPS and network,
 * Device_Sensors = GPS only, Battery_Saving = network only. Kill-process and cache settings are
 * kept but change nothing here (there is no location process and no cache).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    long interval = 2000;
    boolean killProcess;
    boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public AMapLocationClientOption setKillProcess(boolean kill) {
        this.killProcess = kill;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
        return this;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.mode = mode;
        o.onceLocation = onceLocation;
        o.interval = interval;
        o.killProcess = killProcess;
        o.locationCacheEnable = locationCacheEnable;
        return o;
    }
}
