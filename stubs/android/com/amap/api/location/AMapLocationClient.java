/*
 * Stand-in for the AMap location SDK (com.amap.api.location) over Android's LocationManager. The
 * served com.amap.api:location 6.5.1 cannot take its place: its constructor throws a checked
 * Exception that the app's callers do not handle, and it refuses to start until privacy-consent
 * calls the app never makes.
 *
 * startLocation() asks LocationManager for updates from the providers the option's mode names
 * (see AMapLocationClientOption) that the device has, every interval ms, on the main looper; each
 * fix goes to the listener as an AMapLocation. With onceLocation the client stops after the first
 * fix. Without the location permission the listener gets one AMapLocation with error code 12.
 * stopLocation() and onDestroy() remove the updates.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option.copy();
        if (started) {
            stopLocation();
            startLocation();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> wanted = new ArrayList<>();
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        started = true;
        try {
            List<String> present = lm.getAllProviders();
            for (String provider : wanted) {
                if (present.contains(provider)) {
                    lm.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            started = false;
            lm.removeUpdates(updates);
            final AMapLocation error = AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "missing location permission");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(error);
                }
            });
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }
}
