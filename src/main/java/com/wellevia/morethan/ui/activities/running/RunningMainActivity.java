/*
 * Runs one live running session on a map screen: a 3, 2, 1, GO countdown reveals the stats panel
 * and starts a one-second timer, while GPS fixes from the AMap location client are drawn as a
 * route and handed to the running manager, which holds the distance and average speed. The timer
 * thread posts message 1 to a main-looper handler, which copies the manager's running data and the
 * elapsed seconds into the labels. A long press pauses the session (timer stopped, fixes ignored,
 * pause dot drawn) and continue resumes it. Confirming the finish dialog saves the run, broadcasts
 * a data change on success and closes the screen.
 */
package com.wellevia.morethan.ui.activities.running;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.LongPressPauseView;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the click, location listener, map touch, location source and long-press callbacks
 * itself, so this one instance receives every event that drives the session.
 */
public class RunningMainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMapTouchListener, LocationSource, LongPressPauseView.LongClickListener{

    /**
     * Requested on the first onResume after creation and after each onStop, with request code
     * 2048.
     */
    private static String[] requiredPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE };

    /**
     * Alpha 180 of 255 keeps the accuracy ring outline mostly opaque, while the fill below uses
     * alpha 10 and stays almost transparent.
     */
    private static final int locationStrokeColor = Color.argb(180, 3, 145, 255);//定位精度圈颜色
    private static final int locationFillColor = Color.argb(10, 0, 0, 180);//定位精度圈填充颜色

    private RelativeLayout mainLayout;//主页面布局
    private TextView countDownText;//跑跑倒计时
    private AMap aMap;
    private MapView mapView; //高德地图
    private RelativeLayout mapLayout;//地图布局
    private ImageView switchMapImage;//切换地图按钮
    private LongPressPauseView longPressView;//长按暂停控件
    private LinearLayout continueLayout; // 跑跑继续
    private LinearLayout finishLayout; // 跑跑完成

    private TextView runningTimesText; // 跑跑时间
    private TextView runningDistanceText; // 跑跑公里数
    private TextView paceSpeedText; // 配速
    private ImageView gpsSignalImage;//GPS信号
    private TextView mapDistanceText; //地图公里数
    private TextView totalTimeText; // 跑跑总时间
    private Button startLocationButton; //开始定位按钮
    private Button hideMapButton;//隐藏地图按钮

    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Read once in initData; a fix counts as slow when the manager's nonzero avgSpeed is greater
     * than this value.
     */
    private int paceLowSpeed;//低配速提醒值
    private RunningManager runningManager;
    /**
     * Reset to 0 only after a vibration fires, so it counts qualifying fixes in total rather than
     * strictly in a row; e.g. slow, fast, slow, slow still reaches 3.
     */
    private int slowPaceCount;//平均配速连续几次超过低配速提醒值后开始震动提醒
    private Vibrator vibrator;
    /**
     * Replaced by a new single-thread executor on every startTimer call, after the countdown and
     * on each continue, and shut down by stopTimer and onDestroy.
     */
    ScheduledExecutorService timerExecutor;
    /**
     * Incremented on the timer thread and read on the main thread by uiHandler; it is never reset
     * here, so counting resumes from the paused value after continue.
     */
    private int elapsedSeconds;//计时秒数

    /**地图圆形揭示动画的半径和中心点*/
    private int revealRadius;
    /**
     * Set by updateRevealParams right before each reveal, so they match the map layout's current
     * size.
     */
    private int revealCenterX;
    private int revealCenterY;

    private final String logTag = RunningMainActivity.class.getSimpleName();
    /**
     * Cleared in onStop so the permission request runs again on the next onResume.
     */
    private boolean permissionRequested = false;//权限请求状态
    /**
     * Counts 3, 2, 1, then 0 (shown as GO), and -1 ends the countdown.
     */
    private int countDownValue = 3;//跑跑倒计时计数
    ScheduledExecutorService workerExecutor   = Executors.newScheduledThreadPool(1);
    /**
     * Cleared by any map touch and set again by the start location button; while false, fixes are
     * still drawn but the camera stays where the user left it.
     */
    private boolean followLocation = true;
    /**
     * Set by the long-press pause and cleared by continue; while true, onLocationChanged only
     * updates the GPS icon.
     */
    private boolean paused = false;
    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_run_main;
    }

    /**
     * 刷新界面主页上的数据
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled; the timer thread sends it once per second, and
            // handling it here keeps every view update on the main looper.
            if(msg.what==1){
                DBRunning.Data mRunningData = runningManager.getRunningData();
                // Distance and pace are skipped while the manager has no running data, but the two
                // time labels are updated on every tick.
                if(mRunningData != null){
                    runningDistanceText.setText(WelleviaUtil.format2Float(mRunningData.distanceMeter, 1000.0F));
                    paceSpeedText.setText(WelleviaUtil.formatPaceSpeed(mRunningData.avgSpeed));
                    mapDistanceText.setText(WelleviaUtil.format2Float(mRunningData.distanceMeter, 1000.0F));
                }
                runningTimesText.setText(WelleviaUtil.formatTime2HMS(elapsedSeconds));
                totalTimeText.setText(WelleviaUtil.formatTime2HMS(elapsedSeconds));
            }
        }
    };


    /**
     * 开始跑跑倒计时
     */
    private final int countDownAnimDuration = 750;
    /**
     * Each call runs one 750 ms scale-up and fade-out of the label, and the end listener picks the
     * next step, so 3, 2, 1 and GO take four rounds, about 3 seconds, before the timer starts.
     */
    private void startCountDown() {
        // Only the first round sets the text here; later digits and GO are set by the end listener
        // before it calls this method again.
        if (countDownValue == 3) {
            countDownText.setText(String.valueOf(countDownValue));
        }

        ObjectAnimator scalex = ObjectAnimator.ofFloat(countDownText,
                "scaleX", 1f, 1.7f);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(countDownText,
                "scaleY", 1f, 1.7f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(countDownText, "alpha",
                1f, 0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(scalex, scaley, alpha);
        animSet.setDuration(countDownAnimDuration);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                countDownValue--;
                // Reaching 0 shows GO for one more round instead of starting at once.
                if (countDownValue == 0) {
                    countDownText.setText("GO");
                    startCountDown();
                } else if (countDownValue < 0) {
                    countDownText.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    startTimer();
                }else {
                    countDownText.setText(String.valueOf(countDownValue));
                    startCountDown();
                }
            }
        });
        animSet.start();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this, R.color.brown_running);
    }

    @Override
    protected void initData() {
        runningManager = RunningManager.get();
        // Called before any fix can be recorded, so the session starts from the manager's cleared
        // state.
        runningManager.clearData();
        // The threshold is read once; later changes to the user cache during the run are not seen.
        paceLowSpeed = BandDataManager.getManager().getmCacheHandler().getUserCache().paceLowSeed;
    }

    @Override
    protected void initUI() {
        StatusBarUtil.statusBarDarkMode(this, getStatusBarTintColor());
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mapLayout = (RelativeLayout) findViewById(R.id.layout_main_run_map);
        switchMapImage = (ImageView) findViewById(R.id.iv_switch_map);
        switchMapImage.setOnClickListener(this);
        startLocationButton = (Button) findViewById(R.id.btn_start_location);
        startLocationButton.setOnClickListener(this);
        hideMapButton = (Button) findViewById(R.id.btn_hide_map);
        hideMapButton.setOnClickListener(this);
        longPressView = (LongPressPauseView) findViewById(R.id.long_press_view);
        longPressView.setLongClickListener(this);
        continueLayout = (LinearLayout) findViewById(R.id.layout_continue);
        continueLayout.setOnClickListener(this);
        finishLayout = (LinearLayout) findViewById(R.id.layout_finish);
        finishLayout.setOnClickListener(this);
        // The pause controls start hidden and are shown and slid apart only by showPauseControls.
        continueLayout.setVisibility(View.INVISIBLE);
        finishLayout.setVisibility(View.INVISIBLE);

        runningTimesText = (TextView) findViewById(R.id.tv_running_times);
        runningDistanceText = (TextView) findViewById(R.id.tv_running_distance);
        paceSpeedText = (TextView) findViewById(R.id.tv_pace_speed);
        mapDistanceText = (TextView) findViewById(R.id.tv_map_running_distance);
        totalTimeText = (TextView) findViewById(R.id.tv_cur_running_total_time);
        gpsSignalImage = (ImageView) findViewById(R.id.iv_gps_signal);
        // The countdown starts as soon as the views are bound; the timer is started by its last
        // round, not here.
        startCountDown();

    }

    private void initMap() {
        // The guard keeps setupMap from running twice once a map has been obtained.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
        // Registering this activity as the location source and then enabling my-location makes the
        // map call activate, which starts the location client; fixes reach the map only through
        // onLocationChanged.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapTouchListener(this);// 触摸地图监听

        setupLocationStyle();
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));//定位的小蓝点
        myLocationStyle.strokeColor(locationStrokeColor);//定位精度圈颜色
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(locationFillColor);//定位精度圈填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.LogE_DEBUG(logTag, "onResume");
        // The flag limits the request to once per visible period, although onResume runs again
        // when the permission dialog closes.
        if(!permissionRequested){
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, requiredPermissions), 2048);
            permissionRequested = true;
        }
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogTool.LogE_DEBUG(logTag, "onPause");
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogTool.LogE_DEBUG(logTag, "onStop");
        if(permissionRequested){
            permissionRequested = false;
        }
        // Cancels any vibration still playing when the screen stops.
        stopVibrate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogTool.LogE_DEBUG(logTag, "onDestroy");
        if(mapView!=null){
            mapView.onDestroy();
        }
        if(timerExecutor != null){
            // shutdownNow cancels the periodic tick, so the timer stops posting to uiHandler once
            // the screen is destroyed.
            timerExecutor.shutdownNow();
        }
        stopVibrate();
    }

    /**保存地图当前的状态方法
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its state into the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    private void startTimer() {

        // A fresh executor is needed on each start because a shut-down executor accepts no new
        // tasks.
        timerExecutor = Executors.newScheduledThreadPool(1);
        // Initial delay 0 makes the first tick run at once; e.g. continuing after a pause at 42
        // shows 43 immediately, then one more a second after each tick ends.
        timerExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                uiHandler.sendEmptyMessage(1);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);

    }

    private void stopTimer() {
        // shutdown cancels the periodic task under the executor's default policy, which stops the
        // ticks while the pause controls are shown.
        if(!timerExecutor.isShutdown()){
            timerExecutor.shutdown();
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // The GPS icon is updated for every non-null fix, even one that is then ignored for an
        // error, a non-gps provider or a pause.
        if (location != null) {
            LogTool.LogE_DEBUG(logTag, "onLocationChanged---> getErrorCode():"+location.getErrorCode()+" ErrorInfo: "+location.getErrorInfo()+" provider: "+ location.getProvider());
            updateGpsSignal(location.getGpsAccuracyStatus());
        }
        // Falls back to the shared manager if the field is still null when a fix arrives.
        if(runningManager==null){
            LogTool.LogSave(logTag, "runningDataManager == null");
            runningManager = RunningManager.get();
        }
        // Only error-free fixes from the gps provider are drawn and recorded, and none while
        // paused, so fixes from other providers never extend the route.
        if (location != null && location.getErrorCode()==0&&location.getProvider().equals("gps")&&!paused) {
            locationChangedListener.onLocationChanged(location);// 显示系统小蓝点
            // The previous recorded point is captured before saveNormalPointData stores this fix,
            // so the line and camera below use the earlier point.
            DBRunningDetail.Data mTempPoint = runningManager.mTempPoint;

            // A start marker is added only with no previous point and run part 0, so resuming
            // after a pause adds no second marker.
            if(mTempPoint==null && runningManager.mCur_Run_Part==0){//没有暂停时，绘制起点
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_running_start_marker)))
                        .draggable(true));
            }

            // A segment runs from the previous point to this fix; it is skipped only when both
            // coordinates match exactly.
            if (mTempPoint != null && (location.getLatitude() != mTempPoint.nodeLat || location.getLongitude() != mTempPoint.nodeLong)) {// 避免定位刚开始时的两个点相同，画不出线的问题
                PolylineOptions polylineOption = new PolylineOptions();
                LatLng curlatLag = new LatLng(location.getLatitude(),location.getLongitude());
                LatLng lastlatLag = new LatLng(mTempPoint.nodeLat,mTempPoint.nodeLong);
                polylineOption.add(lastlatLag);
                polylineOption.add(curlatLag);
                polylineOption.color(getResources().getColor(R.color.color_running_above_speed)).width(17).visible(true);
               //判断距离，绘制轨迹线
                if(AMapUtils.calculateLineDistance(lastlatLag,curlatLag)>100){//轨迹线间隔大于100m时，绘制虚线
                    polylineOption.setDottedLine(true);
                    polylineOption.color(getResources().getColor(R.color.color_running_dot_line));
                }else {
                    polylineOption.setDottedLine(false);
                }
                aMap.addPolyline(polylineOption);
            }
            runningManager.saveNormalPointData(location);
            if(followLocation){
                // Moves to the point captured before this fix was saved, so the camera trails one
                // fix behind and does not move on the first fix.
                moveCameraTo(mTempPoint);
            }

            // All three must hold: a nonzero average, an average above the threshold, and the
            // user's pace reminder switched on.
            if(runningManager.getRunningData().avgSpeed!=0
                    && runningManager.getRunningData().avgSpeed>paceLowSpeed
                    && BandDataManager.getManager().getmCacheHandler().getUserCache().isPaceSpeedOpen){
                slowPaceCount++;
                // With the 5000 ms location interval, three qualifying fixes span at least about
                // 10 s before the pattern plays and the count restarts.
                if(slowPaceCount>=3){//平均配速连续超过低配速提醒值时开始震动提示
                    // Cancelling first cuts off any pattern still playing so the new one starts
                    // from its beginning.
                    stopVibrate();
                    startVibrate();
                    slowPaceCount = 0;
                }
            }
        }
    }

    /**
     * 更新自定义的GPS信号
     */
    private void updateGpsSignal(int gps_accuracy) {
        LogTool.LogD(logTag, "gps_accuracy: " + gps_accuracy);
        // Values other than -1, 0 and 1 match no case and leave the previous icon in place.
        switch (gps_accuracy) {
            case -1://定位点未知
                gpsSignalImage.setImageResource(R.drawable.gps_signal_0);
                break;
            case 0://定位点不精确
                gpsSignalImage.setImageResource(R.drawable.gps_signal_2);
                break;
            case 1://定位点精确
                gpsSignalImage.setImageResource(R.drawable.gps_signal_3);
                break;
        }
    }


    /**
     * 激活定位，启动高德定位客户端
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        LogTool.LogE("TAG","activate");
        // The listener is stored on every call, but the client is built only once; deactivate
        // nulls the client so a later activate builds a new one.
        locationChangedListener = listener;
        if(locationClient==null){
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            // High-accuracy mode with a repeating 5000 ms interval gives onLocationChanged about
            // one fix every 5 seconds.
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否单次定位，一次定位true
            locationOption.setOnceLocation(false);
            // 设置定位间隔，单位毫秒
            locationOption.setInterval(5000);
            locationOption.setKillProcess(true);
            locationOption.setLocationCacheEnable(false);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }

    }

    /**
     * 停止定位，释放定位客户端
     */
    @Override
    public void deactivate() {
        LogTool.LogE("TAG","deactivate");
        // With the listener null and the client destroyed, no fixes reach the map until activate
        // runs again.
        locationChangedListener = null;
        if(locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_switch_map) {//切换地图按钮跟地图分离事件
            showMapWithReveal();
        } else if (id == R.id.layout_continue) {//继续跑跑按钮
            // The pause flag is cleared first so the next fix is recorded, then the controls slide
            // back, a new timer starts and the manager is told through continueNormal.
            paused = false;
            hidePauseControls();
            startTimer();
            runningManager.continueNormal();
        } else if (id == R.id.layout_finish) {//结束跑跑按钮
            showFinishDialog();
        } else if (id == R.id.btn_hide_map) {//隐藏地图按钮
            hideMapWithReveal();
        } else if (id == R.id.btn_start_location) {//开始定位按钮
            // Re-enables following and jumps to the last recorded point; with no point yet the
            // camera stays put until later fixes move it.
            followLocation = true;
            moveCameraTo(runningManager.mTempPoint);
        }
    }

    /**
     * 长按暂停按钮
     */
    @Override
    public void onLongClick() {
        // The flag is set before anything else so fixes arriving during the slide animation are
        // ignored.
        paused = true;
        stopTimer();
        showPauseControls();
        // With no recorded point, no pause dot is drawn and the manager saves no part data.
        if(runningManager.mTempPoint!=null){
            drawPausePoint(runningManager.mTempPoint);
            runningManager.savePartDataAfterPause();
        }
    }

    /**
     * Marks the pause spot at the last recorded point with a gray circle of 1.5 m radius and a
     * white 2 px outline.
     */
    private void drawPausePoint(DBRunningDetail.Data mTempPoint) {
        CircleOptions circleOptions =new CircleOptions();
        circleOptions.center(new LatLng(mTempPoint.nodeLat,mTempPoint.nodeLong))
                .fillColor(getResources().getColor(R.color.gray))
                .strokeColor(getResources().getColor(R.color.white_bg))
                .radius(1.5)
                .strokeWidth(2)
                .visible(true);
       aMap.addCircle(circleOptions);
    }

    private void updateRevealParams(){
        // Width plus height always exceeds the diagonal, so a circle of this radius from a corner
        // covers the whole layout; e.g. 1080 by 1920 gives 3000 against a diagonal of about 2203.
        revealRadius = ViewUtil.getScreenHeight() + ViewUtil.getScreenWidth();
        // Using the width and height as coordinates puts the circle's center at the map layout's
        // bottom-right corner.
        revealCenterX = mapLayout.getWidth();
        revealCenterY = mapLayout.getHeight();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void hideMapWithReveal(){
        // KitKat and below have no circular reveal, so the map is simply hidden.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            mapLayout.setVisibility(View.INVISIBLE);
        }
        else{
            updateRevealParams();
            // Shrinks from the covering radius to 0 over 500 ms; the layout must stay visible
            // while it runs and is hidden only in the end listener.
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mapLayout, revealCenterX, revealCenterY, revealRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() //hiding animation toggles this listener
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    mapLayout.setVisibility(View.INVISIBLE);
                }


            });
            anim.setDuration(500);
            anim.start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showMapWithReveal(){
        // Made visible before animating, since a circular reveal of an invisible view shows
        // nothing; on KitKat and below this line alone shows the map.
        mapLayout.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            updateRevealParams();
            // Grows from 0 to the covering radius over 500 ms.
            Animator anim = ViewAnimationUtils.createCircularReveal(mapLayout, revealCenterX, revealCenterY, 0, revealRadius);
            anim.setDuration(500);
            anim.start();
        }
    }

    //显示继续跑跑和结束跑步按钮
    private void showPauseControls() {
        // The long-press view is removed so only continue and finish can be tapped.
        longPressView.setVisibility(View.GONE);
        continueLayout.setVisibility(View.VISIBLE);
        finishLayout.setVisibility(View.VISIBLE);
        //开始平移动画
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(continueLayout, "translationX", 0, -ViewUtil.getScreenWidth()/5);
        // Continue ends a fifth of the screen width to the left, using integer division, e.g. -216
        // px on a 1080 px wide screen.
        animator1.setDuration(500);
        animator1.start();

        // Finish mirrors it to the right by the same offset over the same 500 ms.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(finishLayout, "translationX", 0, ViewUtil.getScreenWidth()/5);
        animator2.setDuration(500);
        animator2.start();
    }
    //移动地图到当前点
    private void moveCameraTo(DBRunningDetail.Data lastPoint) {
        if(lastPoint!=null) {
            // Zoom 17 is applied on every move, so following resets any zoom the user chose.
            CameraPosition cameraPosition = CameraPosition.builder().target(new LatLng(lastPoint.nodeLat,lastPoint.nodeLong)).zoom(17).build();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
    //隐藏继续跑跑和结束跑步按钮
    private void hidePauseControls() {
        //开始平移动画
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(continueLayout, "translationX", -ViewUtil.getScreenWidth()/5,0);
        // Reverses the pause slide, from the same one-fifth offsets back to 0.
        animator1.setDuration(500);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The long-press view returns only after the continue slide ends, so a new pause
                // cannot begin mid-animation.
                continueLayout.setVisibility(View.INVISIBLE);
                longPressView.setVisibility(View.VISIBLE);
            }
        });
        animator1.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(finishLayout, "translationX", ViewUtil.getScreenWidth()/5,0);
        animator2.setDuration(500);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishLayout.setVisibility(View.INVISIBLE);
            }
        });
        animator2.start();
    }
    //触摸地图
    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch event, including a simple tap, stops camera following until the start location
        // button is pressed.
        followLocation = false;
    }
    //重写返回键，弹出是否结束跑跑跟本次跑跑数据是否保存提示框
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the finish dialog.
        showFinishDialog();
    }

    /**
     * 弹出是否结束跑跑跟本次跑跑数据是否保存提示框
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RunningMainActivity.this);
        builder.setMessage(getString(R.string.是否结束本次跑步));
        builder.setTitle(getString(R.string.提示));
        builder.setPositiveButton(getString(R.string.确认), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog stays up until the save callback runs.
                showProgressDialog(getString(R.string.请稍候),false,false);
                runningManager.saveCompleteRunningData2DB(new RunningManager.SQLSaveRunningAllDataCallback() {
                    @Override
                    public void saveRunningAllData(int result) {
                        dismissProgressDialog();
                        // Result 0 counts as success; any other result skips the broadcast but
                        // still clears the manager and finishes the screen.
                        if (result == 0){ // 保存成功才会发送同步广播
                            LogTool.LogSave(logTag,"本次跑步完成保存到数据库成功--->");
                            sendDataChangedBroadcast();
                        }

                        runningManager.clearData();
                        finish();
                    }
                });


                // Location updates stop right after the save starts, without waiting for its
                // callback.
                if(locationClient != null){
                    locationClient.stopLocation();
                }
            }
        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private void sendDataChangedBroadcast(){
        // The upload flag is set before the broadcast, so a receiver handling it already sees that
        // running data needs uploading.
        DataSyncManager.isRunningDataNeedUpload = true;
        sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
    }
    /**
     * 用于配速提醒
     */
    private void startVibrate() {
        vibrator=(Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        // Five pairs of 200 ms off and 300 ms on: 2500 ms in all, five buzzes.
        long [] pattern = {200,300,200,300,200,300,200,300,200,300}; // 停止 开启 停止 开启
        // Repeat index -1 plays the pattern once.
        vibrator.vibrate(pattern,-1); //按上面的时长震动一遍，不重复
    }

    private final int vibrateLongPulse = 300;
    private final int vibrateShortPulse = 200;
    private final int vibrateRepeatIndex = -1;
    private void stopVibrate() {
        // Cancels only after startVibrate has fetched the vibrator and the device has one; before
        // the first reminder the field is null and nothing happens.
        if ((vibrator != null) && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }
}
