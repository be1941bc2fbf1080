/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see MapView. The map of one
 * MapView: it keeps what the app adds (markers, polylines, circles, point layers), the camera and
 * the user's location, and the view draws them.
 *
 * The location layer (setMyLocationEnabled(true)) takes fixes from the LocationSource when one is
 * set (activate() is called then, deactivate() when the layer goes off or the view is destroyed);
 * without a source the map asks Android's LocationManager itself (GPS and network, at the
 * MyLocationStyle interval). Each fix becomes getMyLocation() and goes to the
 * OnMyLocationChangeListener. Camera moves take effect at once (animateCamera does not animate).
 * getMarkers(), getPolylines(), getCircles() and getMultiPointOverlays() show what was added.
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    final List<MultiPointOverlay> pointLayers = new ArrayList<>();
    CameraPosition camera = CameraPosition.builder().target(new LatLng(0, 0)).zoom(10f).build();
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;

    private OnMapTouchListener touchListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    OnMapLoadedListener mapLoadedListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean sourceActive;
    private boolean selfLocating;
    private boolean destroyed;

    private final LocationSource.OnLocationChangedListener sourceListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }
    };

    private final LocationListener selfListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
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

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        stopLocating();
        locationSource = source;
        updateLocating();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style == null ? new MyLocationStyle() : style;
        if (selfLocating) {
            // a new interval
            stopLocating();
            updateLocating();
        }
        view.invalidate();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        view.invalidate();
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        circles.add(c);
        view.invalidate();
        return c;
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options) {
        MultiPointOverlay o = new MultiPointOverlay(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        pointLayers.add(o);
        view.invalidate();
        return o;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = CameraPosition.builder().target(update.position.target)
                    .zoom(clampZoom(update.position.zoom)).build();
        } else if (update.bounds != null) {
            camera = fit(update.bounds, update.padding);
        }
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public List<MultiPointOverlay> getMultiPointOverlays() {
        return Collections.unmodifiableList(pointLayers);
    }

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    void destroy() {
        destroyed = true;
        stopLocating();
    }

    private void onNewLocation(Location location) {
        if (destroyed || location == null) {
            return;
        }
        // The camera never moves to the fix here, whatever the style, unlike AMap, where a style
        // of a following location type centres the camera on each fix.
        myLocation = location;
        view.invalidate();
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    private void updateLocating() {
        if (!myLocationEnabled || destroyed) {
            stopLocating();
            return;
        }
        if (locationSource != null) {
            if (!sourceActive) {
                sourceActive = true;
                locationSource.activate(sourceListener);
            }
        } else if (!selfLocating) {
            LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
            selfLocating = true;
            try {
                List<String> present = lm.getAllProviders();
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (present.contains(provider)) {
                        lm.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0f, selfListener,
                                Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                // no permission: the location layer stays empty
                lm.removeUpdates(selfListener);
            }
        }
    }

    private void stopLocating() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
        if (selfLocating) {
            selfLocating = false;
            LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(selfListener);
        }
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** The camera that shows the box inside the view less the padding, as close as it fits. */
    private CameraPosition fit(LatLngBounds b, int padding) {
        double x1 = MapView.worldX(b.southwest.longitude, 0);
        double x2 = MapView.worldX(b.northeast.longitude, 0);
        double y1 = MapView.worldY(b.northeast.latitude, 0);
        double y2 = MapView.worldY(b.southwest.latitude, 0);
        double cx = (x1 + x2) / 2;
        double cy = (y1 + y2) / 2;
        LatLng center = new LatLng(MapView.latitudeOf(cy, 0), MapView.longitudeOf(cx, 0));
        int w = view.getWidth() - 2 * padding;
        int h = view.getHeight() - 2 * padding;
        float zoom = camera.zoom;
        if (w > 0 && h > 0) {
            double sx = (x2 - x1) <= 0 ? Double.POSITIVE_INFINITY : w / (x2 - x1);
            double sy = (y2 - y1) <= 0 ? Double.POSITIVE_INFINITY : h / (y2 - y1);
            double scale = Math.min(sx, sy);
            zoom = Double.isInfinite(scale) ? MAX_ZOOM : (float) (Math.log(scale) / Math.log(2));
        }
        return CameraPosition.builder().target(center).zoom(clampZoom(zoom)).build();
    }
}
