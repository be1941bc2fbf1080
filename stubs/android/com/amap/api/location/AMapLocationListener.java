/*
 * Stand-in for the AMap location SDK (com.amap.api.location) over Android's LocationManager; see
 * AMapLocationClient. The listener a client delivers fixes to, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
