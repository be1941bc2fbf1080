/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer). The served map SDK draws through
 * native Android libraries that cannot load here; this is a plain view that keeps the map's
 * markers, polylines, circles, point layers, the user's location and the camera (see AMap), and
 * draws them on a plain background in Web Mercator around the camera target (no map tiles).
 *
 * onCreate(Bundle) restores the camera that onSaveInstanceState(Bundle) saved; onDestroy() turns
 * the location layer off. The map's OnMapLoadedListener is called once, after the view's first
 * layout with a size. A touch goes to the map's OnMapTouchListener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";
    private static final double TILE = 256.0;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> resourceIcons = new SparseArray<>();
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new AMap(this);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (saved != null && saved.length == 3) {
            map.camera = CameraPosition.builder().target(new LatLng(saved[0], saved[1])).zoom((float) saved[2]).build();
        }
    }

    /**
     * Does nothing in this stub, unlike the AMap SDK's MapView, whose onResume resumes drawing the
     * map.
     */
    public void onResume() {
    }

    /**
     * Does nothing here, unlike the AMap SDK, where onPause pauses drawing the map.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.mapLoadedListener != null) {
                        map.mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch only reaches the map's touch listener. This stub never pans or zooms the
        // camera, unlike the AMap SDK map, which moves with drag and pinch gestures by default.
        map.dispatchTouch(event);
        return true;
    }

    // Web Mercator: world pixels at a zoom level (256 px world at zoom 0).
    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * TILE * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE * Math.pow(2, zoom);
    }

    static double longitudeOf(double x, double zoom) {
        return x / (TILE * Math.pow(2, zoom)) * 360.0 - 180.0;
    }

    static double latitudeOf(double y, double zoom) {
        double n = Math.PI - 2 * Math.PI * y / (TILE * Math.pow(2, zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private float screenX(LatLng p) {
        CameraPosition c = map.camera;
        return (float) (worldX(p.longitude, c.zoom) - worldX(c.target.longitude, c.zoom) + getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        CameraPosition c = map.camera;
        return (float) (worldY(p.latitude, c.zoom) - worldY(c.target.latitude, c.zoom) + getHeight() / 2.0);
    }

    private float metresToPixels(double metres, double latitude) {
        double metresPerPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0
                / (TILE * Math.pow(2, map.camera.zoom));
        return (float) (metres / metresPerPixel);
    }

    private Bitmap icon(BitmapDescriptor d) {
        if (d == null) {
            return null;
        }
        if (d.getBitmap() != null) {
            return d.getBitmap();
        }
        Bitmap b = resourceIcons.get(d.getResourceId());
        if (b == null && d.getResourceId() != 0) {
            b = BitmapFactory.decodeResource(getResources(), d.getResourceId());
            resourceIcons.put(d.getResourceId(), b);
        }
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xfff2efe9);
        for (Polyline line : map.polylines) {
            drawPolyline(canvas, line.getOptions());
        }
        for (Circle circle : map.circles) {
            CircleOptions o = circle.getOptions();
            if (o.isVisible() && o.getCenter() != null) {
                drawCircle(canvas, o.getCenter(), metresToPixels(o.getRadius(), o.getCenter().latitude),
                        o.getFillColor(), o.getStrokeColor(), o.getStrokeWidth());
            }
        }
        for (MultiPointOverlay layer : map.pointLayers) {
            Bitmap b = icon(layer.getOptions().getIcon());
            for (MultiPointItem item : layer.getItems()) {
                drawIcon(canvas, b, item.getLatLng(), layer.getOptions().getAnchorU(), layer.getOptions().getAnchorV());
            }
        }
        for (Marker marker : map.markers) {
            if (marker.getPosition() != null) {
                drawIcon(canvas, icon(marker.getOptions().getIcon()), marker.getPosition(), 0.5f, 1f);
            }
        }
        Location me = map.myLocation;
        if (me != null && map.isMyLocationEnabled()) {
            LatLng p = new LatLng(me.getLatitude(), me.getLongitude());
            if (me.hasAccuracy()) {
                drawCircle(canvas, p, metresToPixels(me.getAccuracy(), p.latitude),
                        map.myLocationStyle.getRadiusFillColor(), map.myLocationStyle.getStrokeColor(),
                        map.myLocationStyle.getStrokeWidth());
            }
            drawIcon(canvas, icon(map.myLocationStyle.getMyLocationIcon()), p, 0.5f, 0.5f);
        }
    }

    private void drawPolyline(Canvas canvas, PolylineOptions o) {
        List<LatLng> pts = o.getPoints();
        if (!o.isVisible() || pts.size() < 2) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(o.getWidth());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(o.isDottedLine() ? new DashPathEffect(new float[]{o.getWidth(), o.getWidth()}, 0) : null);
        List<Integer> colors = o.getColorValues();
        // Each segment gets one flat colour from colorValues. The AMap SDK instead blends the
        // colours along a line that uses a gradient.
        for (int i = 0; i + 1 < pts.size(); i++) {
            int color = o.getColor();
            if (o.isUseGradient() && !colors.isEmpty()) {
                color = colors.get(Math.min(i, colors.size() - 1));
            }
            paint.setColor(color);
            canvas.drawLine(screenX(pts.get(i)), screenY(pts.get(i)), screenX(pts.get(i + 1)), screenY(pts.get(i + 1)), paint);
        }
        paint.setPathEffect(null);
    }

    private void drawCircle(Canvas canvas, LatLng center, float radius, int fill, int stroke, float strokeWidth) {
        float x = screenX(center);
        float y = screenY(center);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(stroke);
        canvas.drawCircle(x, y, radius, paint);
    }

    private void drawIcon(Canvas canvas, Bitmap b, LatLng at, float anchorU, float anchorV) {
        float x = screenX(at);
        float y = screenY(at);
        if (b == null) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff3a8ff7);
            canvas.drawCircle(x, y, 8f, paint);
            return;
        }
        canvas.drawBitmap(b, x - anchorU * b.getWidth(), y - anchorV * b.getHeight(), null);
    }
}
