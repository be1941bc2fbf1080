/*
 * Stand-in for the AMap location SDK (com.amap.api.location) over Android's LocationManager; see
 * AMapLocationClient. A fix as the client delivers it: an android.location.Location with the
 * provider's coordinates as they are (no datum shift), plus an error code (0 = success) and
 * the GPS signal status.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** The app lacks the location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    public static final int GPS_ACCURACY_UNKNOWN = -1;
    public static final int GPS_ACCURACY_BAD = 0;
    public static final int GPS_ACCURACY_GOOD = 1;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    static AMapLocation error(int code, String info) {
        AMapLocation l = new AMapLocation("");
        l.errorCode = code;
        l.errorInfo = info;
        return l;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * For a GPS fix, from the satellite count the GPS provider puts in its extras ("satellites"):
     * GOOD with 4 or more (a 3D fix), BAD with fewer; UNKNOWN for a fix without that count and for
     * other providers.
     */
    public int getGpsAccuracyStatus() {
        Bundle extras = getExtras();
        if (!LocationManager.GPS_PROVIDER.equals(getProvider()) || extras == null || !extras.containsKey("satellites")) {
            return GPS_ACCURACY_UNKNOWN;
        }
        return extras.getInt("satellites") >= 4 ? GPS_ACCURACY_GOOD : GPS_ACCURACY_BAD;
    }
}
