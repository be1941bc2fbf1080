/*
 * Shows the summary and route map of one run, taken from RunningManager's shared caches. The
 * "POSITION" argument indexes runningManager.mRunningDataCache to fill the text views while the
 * view is created. The route is drawn only after AMap reports that the map has loaded, and it
 * reads runningManager.mRunningDetailCache as segments keyed 0, 1, 2 and so on. Each segment
 * becomes solid gradient polylines colored by speed, and gaps over 100 m become dashed connectors.
 * Segment ends become start, end or dot markers, and the camera then fits every visited point,
 * while the fragment forwards its lifecycle calls to the map view.
 */
package com.wellevia.morethan.ui.fragments.running;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.models.running.MTAmapMarker;
import com.wellevia.morethan.ui.widgets.chart.speed.RunningMapView;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RunningDetailFragment extends Fragment {
    private final String tag = "RunningDetailFragment";


    /**
     * Set by showRunningData; drawRunningRoute returns at once while it is still null.
     */
    private DBRunning.Data runningData;

    private TextView totalTimeView;
    private TextView startTimeView;
    private TextView caloriesView;
    private TextView distanceView;
    private TextView paceSpeedView;
    private TextView maxPaceSpeedView;
    private TextView minPaceSpeedView;

    private RunningMapView mapView;
    private RunningManager runningManager;
    private AMapLocationClientOption locationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    private AMap aMap;
    /**
     * Filled with every route node in drawRunningRoute so zoomToRunningBounds can frame the whole
     * run; a new builder is made with each view.
     */
    private LatLngBounds.Builder boundsBuilder;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Singleton holding both the record list indexed by POSITION and the per-segment detail
        // cache drawn on the map.
        runningManager = RunningManager.get();
        //初始化定位
        locationClient = new AMapLocationClient(getContext());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置是否只定位一次
        locationOption.setOnceLocation(false);
        //设置定位模式为仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(5000);
        locationOption.setKillProcess(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }



    @Override
    public void onResume() {
        super.onResume();
        // mapView is assigned in onCreateView, so these forwards rely on the view having been
        // created; AMap's MapView expects the host's lifecycle callbacks passed on to it.
        mapView.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause runs.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Location updates stop whenever the fragment is no longer visible.
        locationClient.stopLocation();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        //销毁定位客户端，同时销毁本地定位服务。
        locationClient.onDestroy();
        // The map is destroyed before the fragment's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same bundle that onCreateView later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_item_running_detail, container, false);
        totalTimeView = (TextView) rootView.findViewById(R.id.tv_running_totaltime);
        distanceView = (TextView) rootView.findViewById(R.id.tv_distance);
        caloriesView = (TextView) rootView.findViewById(R.id.tv_calories);
        paceSpeedView = (TextView) rootView.findViewById(R.id.tv_pace_speed);
        minPaceSpeedView = (TextView) rootView.findViewById(R.id.tv_min_pace_speed);
        maxPaceSpeedView = (TextView) rootView.findViewById(R.id.tv_max_pace_speed);
        startTimeView = (TextView) rootView.findViewById(R.id.tv_running_start_time);
        mapView = (RunningMapView) rootView.findViewById(R.id.map);
        // Receives the bundle saved by onSaveInstanceState so the map can restore its state.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Route drawing waits for this callback, so polylines and the camera move are applied only
        // to a loaded map.
        aMap.setOnMapLoadedListener(mapLoadedListener);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // A fresh builder per view keeps bounds from an earlier drawing out of this one.
        boundsBuilder = new LatLngBounds.Builder();
        // Runs before the map can load, so runningData is already set when drawRunningRoute checks
        // it.
        showRunningData();
        return rootView;
    }

    private void showRunningData() {
        // POSITION indexes the record list that RunningFirstFragment stores in mRunningDataCache.
        int position = getArguments().getInt("POSITION");
        runningData = runningManager.mRunningDataCache.get(position);
        totalTimeView.setText(WelleviaUtil.formatTime2HMS((int) runningData.totalTime));
        paceSpeedView.setText(WelleviaUtil.formatPaceSpeed(runningData.avgSpeed));
        distanceView.setText(WelleviaUtil.format2Float(runningData.distanceMeter,1000));
        minPaceSpeedView.setText(WelleviaUtil.formatPaceSpeed(runningData.maxSpeed));
        maxPaceSpeedView.setText(WelleviaUtil.formatPaceSpeed(runningData.minSpeed));
        // The int cast drops any fraction, so a value of 123.9 shows as 123.
        caloriesView.setText(String.valueOf((int) runningData.calorie));

        Calendar mCalendar = Calendar.getInstance();
        // startTime is in seconds, and multiplying by 1000L does the arithmetic in long so the
        // millisecond value cannot overflow an int.
        mCalendar.setTimeInMillis(runningData.startTime * 1000L);
        String strAPM;

        // Calendar and SimpleDateFormat both use the default time zone, so the chosen label
        // matches the hour that gets printed.
        if (mCalendar.get(Calendar.AM_PM)==Calendar.AM){
            strAPM= getString(R.string.上午);
        }else {
            strAPM= getString(R.string.下午);
        }
        // HH prints a 24-hour clock next to the label, so 3:30 pm gives the afternoon string
        // followed by 15:30.
        String start_time = new SimpleDateFormat("MM月dd日 " + strAPM+" HH:mm").format(runningData.startTime * 1000L);
        startTimeView.setText(start_time);

    }

    AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            drawRunningRoute();
        }
    };

    /**
     * All polyline options are collected first and added to the map only after the loops, so any
     * early return leaves no route, no markers and no camera move.
     */
    private void drawRunningRoute() {
        if (runningData == null) {
            return;
        }
        List<LatLng> listLatlng = new ArrayList<LatLng>();
        List<Integer> listColor = new ArrayList<>();
        List<PolylineOptions> polyList = new ArrayList<PolylineOptions>();
        List<MTAmapMarker> markers = new ArrayList<>();
        ArrayMap<Integer, List<DBRunningDetail.Data>> mDataDetailArrayMap = runningManager.mRunningDetailCache;
        // With no detail data, nothing is drawn and the camera stays where it was.
        if (mDataDetailArrayMap == null || mDataDetailArrayMap.isEmpty()) {
            return;
        }
        int len = mDataDetailArrayMap.size();
        for (int i = 0; i < len; i++) {
            // Keys are read as 0 to size-1, so segments must be keyed by consecutive indices; a
            // missing key yields null.
            List<DBRunningDetail.Data> mList = mDataDetailArrayMap.get(i);
            // A null or empty segment stops the whole drawing, not just this segment.
            if (mList == null || mList.isEmpty()) {
                return;
            }
            int nodeLen = mList.size();
            PolylineOptions polylineOptions = new PolylineOptions();

            for (int j = 0; j < nodeLen; j++) {
                // Every node, including repeated positions and gap endpoints, widens the camera
                // bounds.
                boundsBuilder.include(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong));
                if (j == 0) {
                    // A segment's first node starts the point list without adding a color entry.
                    listLatlng.add(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong));
                } else if (j > 0) {

                    LatLng lastLatlng = new LatLng(mList.get(j - 1).nodeLat, mList.get(j - 1).nodeLong);
                    LatLng curLatlng = new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong);
                    //1.当前点与上一点的距离小于100米，则增加一个点
                    //2.大于100
                    if (AMapUtils.calculateLineDistance(lastLatlng, curLatlng) > 100) {
                        // When consecutive nodes are more than 100 m apart, for example 150 m, the
                        // current solid run is closed. A dashed two-point line is added from the
                        // previous node to this one, and a new run starts at this node with
                        // color_running_low_speed.
                        polylineOptions.addAll(listLatlng).colorValues(listColor).setDottedLine(false).useGradient(true).width(20).visible(true);
                        polyList.add(polylineOptions);

                        final PolylineOptions dashPolylineOptions = new PolylineOptions();
                        dashPolylineOptions.add(lastLatlng);
                        dashPolylineOptions.add(curLatlng);
                        dashPolylineOptions.color(getResources().getColor(R.color.color_running_dot_line)).setDottedLine(true).width(20).visible(true);
                        polyList.add(dashPolylineOptions);

                        polylineOptions = new PolylineOptions();
                        listLatlng = new ArrayList<LatLng>();
                        listColor = new ArrayList<>();
                        listLatlng.add(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong));
                        listColor.add(getResources().getColor(R.color.color_running_low_speed));

                    } else {
                        // A node at exactly the same position as the previous one is skipped,
                        // adding neither a point nor a color.
                        if (mList.get(j).nodeLat != mList.get(j - 1).nodeLat || mList.get(j).nodeLong != mList.get(j - 1).nodeLong) {
                            listLatlng.add(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong));
                            // Speed below the user's paceLowSeed gets color_running_above_speed,
                            // otherwise color_running_low_speed, giving one gradient color per
                            // added point.
                            if (mList.get(j).nodeSpeed < BandDataManager.getManager().getmCacheHandler().getUserCache().paceLowSeed ){
                                listColor.add(getResources().getColor(R.color.color_running_above_speed));
                            }else {
                                listColor.add(getResources().getColor(R.color.color_running_low_speed));
                            }
                        }
                    }
                }
                // Marker type 0 is the run's first node, 1 is the last node of the last segment,
                // and 2 is every other segment start and end. A node at j == 0 takes a start
                // branch even when it is also its segment's last node, so a one-node final segment
                // after others gets 2, not 1.
                if (j == 0&&i==0 ) {
                    markers.add(new MTAmapMarker(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong), 0));
                } else if (j == 0&&i!=0) {
                    markers.add(new MTAmapMarker(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong), 2));
                }else
                if (j == (mList.size() - 1) && i != (mDataDetailArrayMap.size() - 1)) {
                    markers.add(new MTAmapMarker(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong), 2));
                } else if (j == (mList.size() - 1) && i == (mDataDetailArrayMap.size() - 1)) {
                    markers.add(new MTAmapMarker(new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong), 1));
                }
            }
            // Closes this segment's last solid run; a segment without gaps contributes exactly one
            // polyline here.
            polylineOptions.addAll(listLatlng).colorValues(listColor).setDottedLine(false).useGradient(true).width(20).visible(true);
            polyList.add(polylineOptions);
            // Lists are reset so the next segment's points never join this one's line.
            listLatlng = new ArrayList<LatLng>();
            listColor = new ArrayList<>();
        }

        for (int k = 0; k < polyList.size(); k++) {
            aMap.addPolyline(polyList.get(k));
        }

        // Markers are added after the polylines, so they are drawn after the route.
        addMarkers(markers);


        // Bounds hold at least one point here because every segment was checked to be non-empty.
        zoomToRunningBounds();
    }


    // 处理marker，添加到地图上
    private void addMarkers(List<MTAmapMarker> markers) {
        // Type 0 gets the start icon, type 1 the end icon, and any other type a dot circle.
        if (markers == null || markers.isEmpty()) {
            return;
        }
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).type == 0) {
                addStartMarker(markers.get(i).latLng);
            } else if (markers.get(i).type == 1) {
                addEndMarker(markers.get(i).latLng);
            } else {
                addDotCircle(markers.get(i).latLng);
            }
        }
    }

    private void addStartMarker(LatLng latLng) {
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_running_start_marker)))
                .draggable(true));
    }

    private void addEndMarker(LatLng latLng) {
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_running_end_marker)))
                .draggable(true));

    }

    private void addDotCircle(LatLng latLng) {

        CircleOptions circleOptions = new CircleOptions();
        // A small gray circle with a 2-meter radius and a white outline marks segment joins.
        circleOptions.center(latLng).fillColor(getResources().getColor(R.color.gray)).strokeColor(getResources().getColor(R.color.white_bg))
                .radius(2.0).strokeWidth(2.0f).visible(true);
        aMap.addCircle(circleOptions);

    }

    private final int dotSpacing = 20;

    private void zoomToRunningBounds() {
        // 50 dp of padding, converted to pixels, keeps edge points away from the map border.
        int padding = ViewUtil.dp2px(50);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding));
    }

}
