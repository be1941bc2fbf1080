/*
 * Runs the "today" tab for a paired band. It shows today's steps, distance and calories, the day-0
 * sleep record, the latest heart-rate, blood-pressure and blood-oxygen readings, a seven-day
 * attainment chart, a consecutive-target streak and, for CN-locale devices, weather. The entry
 * points are refreshFragment(MSG_VIEW_REFRESH_DATA), onEventStatus, onEventCmd and the
 * pull-to-refresh listener. Each of these reads BandDataManager's local database and falls back to
 * NetworkManager requests. Server results are saved on worker threads and handed back to the main
 * thread through uiHandler messages 0 and 1. Pulling the header syncs, connects or opens device
 * scanning depending on whether the band is bound and connected, and a finished sync leads to a
 * firmware check. The flags sleepUpdating, attainUpdating, weatherRequesting and dfuChecking each
 * stop a second load of the same kind from starting while one is still pending.
 */
package com.wellevia.morethan.ui.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.data.models.MTWeatherCache;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.health.MTHeartRateData;
import com.wellevia.morethan.networks.model.sleep.MTSleepData;
import com.wellevia.morethan.networks.model.sport.MTDataContinuityFinishTarget;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.networks.model.sport.MTDataSportLog;
import com.wellevia.morethan.networks.model.weather.MTWeather;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BindActivity;
import com.wellevia.morethan.ui.activities.DfuActivity;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.RemoteTakePhotoActivity;
import com.wellevia.morethan.ui.activities.ScanDeviceActivity;
import com.wellevia.morethan.ui.activities.health.BloodOxygenActivity;
import com.wellevia.morethan.ui.activities.health.BloodPressureActivity;
import com.wellevia.morethan.ui.activities.health.HeartRateActivity;
import com.wellevia.morethan.ui.activities.sleep.SleepDetailActivity;
import com.wellevia.morethan.ui.activities.sport.SportDetailActivity;
import com.wellevia.morethan.ui.widgets.attain.AttainedData;
import com.wellevia.morethan.ui.widgets.attain.AttainedView;
import com.wellevia.morethan.ui.widgets.health.HealthDatalayout;
import com.wellevia.morethan.ui.widgets.pulltorefresh.PullToRefreshBase;
import com.wellevia.morethan.ui.widgets.pulltorefresh.PullToRefreshScrollView;
import com.wellevia.morethan.ui.widgets.sleep.SleepCurrentView;
import com.wellevia.morethan.ui.widgets.sport.SportProgressView;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.TimeUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

/**
 * Description: 载入当前天运动数据界面
 */
public class TabCurrentFragment extends BaseFragment implements HealthDatalayout.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tab_current;
    }

    private TextView stepsText;
    private TextView distanceText, calorieText;
    private TextView distanceUnitText, calorieUnitText;
    private ImageView remoteTakePhotoIcon;

    private RelativeLayout headLayout;
    private SleepCurrentView sleepCurrentView;// 睡眠视图
    private RelativeLayout sleepTimeLayout;//睡眠时间布局 用时间数据的有无判断是否有睡眠数据
    private View sleepLayout;//睡眠布局
    private HealthDatalayout healthDataLayout;
    private AttainedView attainedView;
    private SportProgressView sportProgressView;
    private TextView attainCountText, attainDateText, attainText;
    /**
     * Day-0 sleep record. It is written by requestSleepData, by SleepDataSaver on a worker thread,
     * and by updateSleepView, which reads it again from the database before drawing.
     */
    private MT_BSSleepData sleepData;
    /**
     * Last stored heart-rate sample. When a database read leaves it null, updateHeartRateData asks
     * the server for one record instead.
     */
    private MT_BSHeartRateData heartRateData;

    private BraceletManager braceletManager;
    private BandDataManager bandDataManager;
    private MTDataCacheHandler dataCacheHandler;
    private MTDeviceCache deviceCache;
    private MTWeatherCache weatherCache;
    private ScrollView scrollView;

    private LinearLayout bleStatusLayout;
    private Button openBleButton, ignoreBleButton;
    private RelativeLayout weatherInfoLayout;
    private ImageView weatherIcon;
    private TextView weatherText;
    private ProgressBar weatherProgress;

    private ProgressDialog loadingDialog;
    /**
     * These dialogs are built once in initUI and then reused. showDialog and dismissDialog do
     * nothing when given null.
     */
    private AlertDialog bleOffDialog, unboundDialog, tipDialog, firmwareUpdateDialog, syncingDialog;
    private AlertDialog.Builder dialogBuilder, syncDialogBuilder;

    private PullToRefreshScrollView pullRefreshScrollView;
    private String pullLabel, lastUpdatedLabel, refreshingLabel, releaseLabel;

    /**
     * Guards only the WelleviaUtil.isStartBindActivityFast check in the pull-to-refresh listener.
     * It is released on both branches before any activity is started.
     */
    private ReentrantLock refreshLock;
    private LocationManager locationManager;

    /**
     * Set first in initData, then overwritten by startLocationListening with getBestProvider's
     * answer, which can be null.
     */
    private String locationProvider;
    /**
     * Bound to the main looper so that worker threads and network callbacks can hand UI work back.
     * Message 0 redraws sleep and releases sleepUpdating; message 1 redraws the attainment chart
     * and releases attainUpdating. Each flag is cleared only after the redraw, so a second load
     * cannot start until the first has reached the screen.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateSleepView();
                sleepUpdating = false;
            }else if (msg.what == 1) {
                updateAttainedView();
                attainUpdating = false;
            }
        }
    };
    /**
     * Set only when startLocationListening had to ask for location permission. refreshFragment
     * clears it on MSG_VIEW_REQUEST_LOCATION_PERMISSION and retries the weather lookup once.
     */
    private boolean locationPermissionRequested = false;
    /**
     * True from requestWeatherByLocation until weatherCallback.onAfter runs. A location update
     * that arrives in between does not start a second request.
     */
    private boolean weatherRequesting = false;

    @Override
    protected void initData() {
        // initUI reads deviceCache through updateHealthData, so these manager and cache fields
        // need to be assigned before it runs.
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        dataCacheHandler = bandDataManager.getmCacheHandler();
        weatherCache = dataCacheHandler.getWeatherCache();
        deviceCache = dataCacheHandler.getDeviceCache();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        refreshLock = new ReentrantLock();

        // Initial choice: GPS when that provider is enabled, otherwise network.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }

        // firstRefresh makes the first setRefreshState(true) wait for a layout pass before showing
        // the header. The streak is queried here only, not on each refresh.
        firstRefresh = true;
        queryContinuityTarget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time zone is compared by display name against the one stored in bandDataManager. If
        // the stored name is non-empty and differs, all sport, sleep and health rows are deleted
        // and the views are redrawn from the emptied database. An empty stored name skips the
        // clearing.
        String curTimeZoneName = Calendar.getInstance().getTimeZone().getDisplayName();
        String localTimeZone = bandDataManager.getLocalTimeZone();
        if (!TextUtils.isEmpty(localTimeZone) && !TextUtils.equals(curTimeZoneName, localTimeZone)) {
            LogTool.LogSaveNoLog(TAG, "时区变化清除数据--->");
            LogTool.LogSaveNoLog(TAG, "\n curTimeZoneName = " + curTimeZoneName + "\n localTimeZone = " + localTimeZone);
            bandDataManager.clearAllSport_Sleep_Health_DB_Data();
            refreshBleStatus();
        }
        // Also runs on first use, when the stored name is empty, so later resumes have a name to
        // compare against.
        if (!TextUtils.equals(curTimeZoneName, localTimeZone)) {
            bandDataManager.setLocalTimeZone(curTimeZoneName);
        }
    }

    @Override
    protected void initUI() {
        initToolBar(getString(R.string.今日活动), false, null);

        remoteTakePhotoIcon = (ImageView) mView.findViewById(R.id.iv_current_remoteTakePhoto);
        remoteTakePhotoIcon.setOnClickListener(clickListener);

        //睡眠条目
        sleepCurrentView = (SleepCurrentView) mView.findViewById(R.id.img_Tab_Current_Sleep_Data);
        sleepCurrentView.setOnClickListener(clickListener);
        sleepTimeLayout = (RelativeLayout) mView.findViewById(R.id.rl_start_and_end_time);
        sleepLayout = mView.findViewById(R.id.layout_current_sleep);
        sleepLayout.setOnClickListener(clickListener);

        headLayout = (RelativeLayout) mView.findViewById(R.id.head_layout);

        // 如果支持远程拍照，显示远程拍照图标
        showRemoteTakePhotoIcon();

        healthDataLayout = (HealthDatalayout) mView.findViewById(R.id.layoutHealthData);
        healthDataLayout.setOnItemClickListener(this);
        // Fills the health rows straight away from the local database, before any sync.
        updateHealthData();

        attainedView = (AttainedView) mView.findViewById(R.id.attainedview);
        attainCountText = (TextView) mView.findViewById(R.id.tv_attain_count);
        attainDateText = (TextView) mView.findViewById(R.id.tv_attain_date);
        attainText = (TextView) mView.findViewById(R.id.tv_attain_text);

        stepsText = (TextView) mView.findViewById(R.id.txt_Current_Steps_Center);
        distanceText = (TextView) mView.findViewById(R.id.txt_Current_Distance_Center);
        calorieText = (TextView) mView.findViewById(R.id.txt_Current_Calorie_Center);
        distanceUnitText = (TextView) mView.findViewById(R.id.txt_Current_Distance_Center_Unit);
        calorieUnitText = (TextView) mView.findViewById(R.id.txt_Current_Calorie_Center_Unit);
        sportProgressView = (SportProgressView) mView.findViewById(R.id.sportProgress_Current_Sport);
        sportProgressView.setOnClickListener(clickListener);

        pullRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pullScroll_Tab_Current_Data);
        pullRefreshScrollView.setOnRefreshListener(refreshListener);
        scrollView = pullRefreshScrollView.getRefreshableView();

        bleStatusLayout = (LinearLayout) mView.findViewById(R.id.layout_Tab_Current_Ble_Status);
        openBleButton = (Button) mView.findViewById(R.id.btn_Tab_Current_Open_Ble);
        ignoreBleButton = (Button) mView.findViewById(R.id.btn_Tab_Current_Igorn_Ble);
        openBleButton.setOnClickListener(clickListener);
        ignoreBleButton.setOnClickListener(clickListener);

        // Hides the weather strip for any locale whose country is not CN. refreshFragment applies
        // the same test before it calls updateWeatherView.
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")) {
            mView.findViewById(R.id.layout_Tab_Current_Weather).setVisibility(View.GONE);
        }
        weatherInfoLayout = (RelativeLayout) mView.findViewById(R.id.layout_Tab_Current_Weather_Info);
        weatherInfoLayout.setOnClickListener(clickListener);
        weatherIcon = (ImageView) mView.findViewById(R.id.img_Tab_Current_Weather_Icon);
        weatherText = (TextView) mView.findViewById(R.id.txt_Tab_Current_Weather);
        weatherProgress = (ProgressBar) mView.findViewById(R.id.progress_Loading_Weather);

        // Two builders are used because AlertDialog.Builder keeps earlier settings between
        // create() calls. Without the second builder, syncingDialog would inherit
        // firmwareUpdateDialog's negative button. tipDialog is created before any message is set
        // on the builder; onEventStatus sets its message each time it is shown.
        dialogBuilder = new AlertDialog.Builder(mContext);
        syncDialogBuilder = new AlertDialog.Builder(mContext);

        loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setCanceledOnTouchOutside(false);
        tipDialog = dialogBuilder.setTitle(getString(R.string.提示))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(tipDialog);
                    }
                })
                .create();
        bleOffDialog = dialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.手环未连接_请将手环靠近手机))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(bleOffDialog);
                    }
                })
                .create();
        unboundDialog = dialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.请先绑定手环))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(unboundDialog);
                    }
                })
                .create();
        // Both buttons record the current time through setLastCheckDfuTime before closing. The
        // update button then opens DfuActivity with REQUEST_ACTIVITY_DFU as its request extra.
        firmwareUpdateDialog = dialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.设备固件有更新))
                .setPositiveButton(getString(R.string.更新), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogTool.LogSave(TAG, "用户点击更新固件");
                        bandDataManager.setLastCheckDfuTime(System.currentTimeMillis());
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, DfuActivity.class);
                        intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_DFU);
                        mFragActionCallback.onStartActivity(intent, true);
                    }
                })
                .setNegativeButton(getString(R.string.暂不更新), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogTool.LogSave(TAG, "用户点击暂不更新固件");
                        bandDataManager.setLastCheckDfuTime(System.currentTimeMillis());
                        dialog.dismiss();
                    }
                })
                .create();
        // Shown by the remote-photo click when the band status is non-zero. It can be cancelled
        // with back, but not by touching outside.
        syncingDialog = syncDialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.正在同步数据请稍候))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(syncingDialog);
                    }
                })
                .create();
    }
    /**
     * 根据设备支持情况显示心率、血压、血氧数据
     */
    private void updateHealthData() {
        // Each row's visibility follows its own support flag. Row indexes are 0 for heart rate, 1
        // for blood pressure and 2 for blood oxygen, which are the same indexes onHealthItemClick
        // receives.
        healthDataLayout.setVisibility(deviceCache.isHealthDataSupport ? View.VISIBLE : View.GONE);
        healthDataLayout.setHeartRateViewVisiable(deviceCache.isHeartRateSupport ? View.VISIBLE : View.GONE);
        healthDataLayout.setBloodPressureViewViewVisiable(deviceCache.isBloodPressureSupport ? View.VISIBLE : View.GONE);
        healthDataLayout.setBloodOxygenViewViewVisiable(deviceCache.isBloodoxygenSupport ? View.VISIBLE : View.GONE);
        if (deviceCache.isHealthDataSupport) {
            if (deviceCache.isHeartRateSupport) {
                // A supported row with no stored reading shows "--" and an empty value; the row
                // stays visible.
                heartRateData = bandDataManager.sqlGetlastHeartRateData();
                if (heartRateData != null) {
                    String date = DataUtil.getmFormat_24_MMddHM(heartRateData.getTime_stamp());
                    healthDataLayout.setViewData(0, date, String.valueOf(heartRateData.getHeart_rate()));
                } else {
                    healthDataLayout.setViewData(0, "--", "");
                }
            }
            if (deviceCache.isBloodPressureSupport) {
                MT_BSBloodPressureData bloodPressure = bandDataManager.sqlGetlastBloodPressureData();
                if (bloodPressure != null) {
                    String date = DataUtil.getmFormat_24_MMddHM(bloodPressure.getTime_stamp());
                    // Diastolic is shown first, then systolic. For example, diastolic 80 and
                    // systolic 120 display as "80/120".
                    healthDataLayout.setViewData(1, date, bloodPressure.getDiastolicPressure() + "/" + bloodPressure.getSystolicPressure());
                } else {
                    healthDataLayout.setViewData(1, "--", "");
                }
            }
            if (deviceCache.isBloodoxygenSupport) {
                MT_BSBloodOxygenData bloodOxygenData = bandDataManager.sqlGetLastBloodOxygenData();
                if (bloodOxygenData != null) {
                    String date = DataUtil.getmFormat_24_MMddHM(bloodOxygenData.getTime_stamp());
                    healthDataLayout.setViewData(2, date, String.valueOf(bloodOxygenData.getBlood_oxygen()));
                } else {
                    healthDataLayout.setViewData(2, "--", "");
                }
            }
        }
    }

    /**
     * 各项血氧,心率,血压的点击事件
     */
    @Override
    public void onHealthItemClick(int type) {
        // Indexes match the rows filled by updateHealthData; any other value is ignored. These
        // screens are opened with startActivity directly, not through mFragActionCallback.
        switch (type) {
            // 心率
            case 0:
                startActivity(new Intent(getActivity(), HeartRateActivity.class));
                break;
            // 血压
            case 1:
                startActivity(new Intent(getActivity(), BloodPressureActivity.class));
                break;
            // 血氧
            case 2:
                startActivity(new Intent(getActivity(), BloodOxygenActivity.class));
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_current_remoteTakePhoto:
                    // Remote photo needs four checks, in this order: band connected and bound,
                    // band status 0, then camera permission. The first failing check shows its own
                    // message and stops; only when all pass does RemoteTakePhotoActivity open.
                    if (deviceCache.isConnected(0) && deviceCache.isBound(0)) {
                        if (braceletManager.CUR_BAND_STATUS != 0) {
                            // 设备忙
                            showDialog(syncingDialog, false, true);
                            return;
                        }

                        if (!PermissionUtil.checkPermission(mContext, Manifest.permission.CAMERA)) {
                            Toast.makeText(mContext, getResources().getString(R.string.请打开相机权限), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(mContext, RemoteTakePhotoActivity.class);
                        mFragActionCallback.onStartActivity(intent, false);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.请先连接手环), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_Tab_Current_Igorn_Ble:
                    // The ignore choice is stored in the user cache. refreshBleStatus reads it to
                    // keep the banner hidden while Bluetooth is off, and the BLE off and
                    // unavailable events reset it.
                    dataCacheHandler.getUserCache().isIgnoreBleStatus = true;
                    setBleStatusVisible(false);
                    break;
                case R.id.btn_Tab_Current_Open_Ble:
                    // Asks the system to turn Bluetooth on. No result is handled here.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(intent);
                    break;
                case R.id.sportProgress_Current_Sport:
                    Intent intent1 = new Intent(mContext, SportDetailActivity.class);
                    mFragActionCallback.onStartActivity(intent1, false);
                    break;
                case R.id.layout_current_sleep:
                    Intent intentSleepDetail = new Intent(mContext, SleepDetailActivity.class);
                    mFragActionCallback.onStartActivity(intentSleepDetail,false);
                    break;

            }
        }
    };

    /**
     * The refresh listener starts a new thread only when this one is null or no longer alive.
     * refreshFragment interrupts it and sets it to null once the band is connected.
     */
    private Thread connectThread = null;
    /**
     * One Runnable instance is shared by every connect thread. Its running flag is set to true
     * before each start and cleared by onDestroy and by the unbind event.
     */
    private ConnectWaiter connectWaiter = new ConnectWaiter();

    // PUllScrollView下拉刷新
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        // Picks an action by state. Bluetooth off closes the header. A bound and connected band
        // gets a partial sync unless its status is 3. A bound band that is not connected starts
        // the connect timer. An unbound user is sent to ScanDeviceActivity, unless BindActivity is
        // already open or isStartBindActivityFast returns true.
        public void onRefresh(PullToRefreshBase refreshView) {
            updateRefreshLabels();
            if (!braceletManager.isBluetoothEnable()) {
                ToastUtil.showShort(mContext, R.string.蓝牙未开启);
                setRefreshState(false);
            } else if (deviceCache.isBound(0)) {// 已绑定
                // With band status 3 no sync is requested, and this listener leaves the header
                // state as it is.
                if (deviceCache.isConnected(0)) {
                    if (braceletManager.CUR_BAND_STATUS != 3) {
                        // 同步数据
                        LogTool.LogSaveNoLog(TAG, "syncBandPartData--->");
                        braceletManager.syncBandPartData();
                    }
                } else {
                    // A timer thread that is still alive is reused, so repeated pulls do not stack
                    // timers. running must be set to true again because onDestroy or an unbind
                    // event may have cleared it.
                    if (connectThread == null || !connectThread.isAlive()) {
                        connectThread = new Thread(connectWaiter);
                        connectWaiter.running = true;
                        connectThread.start();
                    }
                }
            } else {
                // RESET closes the header at once, since no activity will be started on this path.
                if (ActivityCollector.isExist("BindActivity")) {
                    pullRefreshScrollView.setState(PullToRefreshBase.State.RESET);
                    return;
                }

                LogTool.LogE_DEBUG(TAG, "============================");
                refreshLock.lock();
                if (WelleviaUtil.isStartBindActivityFast()) {
                    LogTool.LogSave(TAG, "=========== startBindActivity is too fast, do nothing =========");
                    refreshLock.unlock();
                    pullRefreshScrollView.setState(PullToRefreshBase.State.RESET);
                    return;
                } else {
                    refreshLock.unlock();
                }

                // 启动绑定界面
                Intent intent = new Intent(mContext, ScanDeviceActivity.class);
                // SINGLE_TOP stops a second scan screen from stacking when one is already on top.
                // The result comes back under REQUEST_ACTIVITY_BIND.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_BIND);
                mFragActionCallback.onStartActivity(intent, true);
            }
        }
    };

    /**
     * True while a firmware check started by checkDfuStatus is pending. It is cleared in both
     * listener callbacks, before anything else they do.
     */
    private boolean dfuChecking = false;
    private BSDfuCheckListener dfuCheckListener = new BSDfuCheckListener() {

        @Override
        public void onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr errCode, String errMsg) {
            LogTool.LogE(TAG, "onCheckFirmwareError--->[err]:" + errCode.name() + " [msg]:" + errMsg);
            dfuChecking = false;

            // Only these two error codes record a check time. Any other error leaves the recorded
            // time as it was.
            if (BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_IS_DOING_DFU.equals(errCode)) {
                bandDataManager.setLastCheckDfuTime(System.currentTimeMillis());
            } else if (BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_FIRMWARE_IS_NEW.equals(errCode)) {
                bandDataManager.setLastCheckDfuTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onCheckFirmwareVersion(final BSDfuCheckResult result) {
            dfuChecking = false;
            // A null result, or one that reports no update needed, only clears dfuChecking.
            if (result != null && result.isNeedUpdate()) {
                LogTool.LogE(TAG, "onCheckFirmwareVersion");
                // With band status 0 and the band bound and connected, the prompt is handled at
                // once. Otherwise a worker thread waits for status 0 first.
                if (braceletManager.CUR_BAND_STATUS== 0&&dataCacheHandler.getDeviceCache().isBound(0)
                        &&dataCacheHandler.getDeviceCache().isConnected(0)) {
                    LogTool.LogE_DEBUG(TAG, "FORCE_TO_UPDATE_DFU = " + (result.getmVersionFlag() == 1001));
                    // Version flag 1001 skips the dialog: the check time is recorded and
                    // DfuActivity starts directly. Any other flag shows firmwareUpdateDialog,
                    // which can be cancelled neither by back nor by touching outside, so the user
                    // must pick a button.
                    if (result.getmVersionFlag() == 1001) {
                        bandDataManager.setLastCheckDfuTime(System.currentTimeMillis());
                        Intent intent = new Intent(mContext, DfuActivity.class);
                        intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_DFU);
                        mFragActionCallback.onStartActivity(intent, true);
                    } else {
                        showDialog(firmwareUpdateDialog, false, false);
                    }
                }else {
                    // 等待设备空闲后再提示升级
                    new Thread(){
                        // Polls CUR_BAND_STATUS every 10 ms with no time limit; the loop ends only
                        // when the status reads 0. An interrupt is printed and polling carries on.
                        @Override
                        public void run() {
                            while (true){
                                if (braceletManager.CUR_BAND_STATUS== 0){
                                    break;
                                }
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Bound and connected state may have changed during the wait, so both
                            // are checked again; if either fails, the prompt is dropped without
                            // notice. The UI work is posted to uiHandler because this code runs
                            // off the main thread.
                            if (braceletManager.CUR_BAND_STATUS== 0&&dataCacheHandler.getDeviceCache().isBound(0)
                                    &&dataCacheHandler.getDeviceCache().isConnected(0)){
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogTool.LogE_DEBUG(TAG, "FORCE_TO_UPDATE_DFU = " + (result.getmVersionFlag() == 1001));
                                        if (result.getmVersionFlag() == 1001) {
                                            bandDataManager.setLastCheckDfuTime(System.currentTimeMillis());
                                            Intent intent = new Intent(mContext, DfuActivity.class);
                                            intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_DFU);
                                            mFragActionCallback.onStartActivity(intent, true);
                                        } else {
                                            showDialog(firmwareUpdateDialog, false, false);
                                        }
                                    }
                                });

                            }
                        }
                    }.start();
                }
            }
        }
    };

    /**
     * 开始地理定位
     *
     */
    private boolean startLocationListening() {
        // Returns true when either fine or coarse permission is held, even if no provider is
        // found. Without permission it requests fine location with request code 10 and returns
        // false.
        if (PermissionUtil.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtil.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // 用Criteria对象设置条件
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置检索精度
            criteria.setBearingRequired(false);// 是否需要纠正
            criteria.setAltitudeRequired(false);// 是否需要海拔
            criteria.setCostAllowed(true);// 是否允许付费
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);// 设置中等耗电
            // The best enabled provider replaces the choice made in initData. Network location is
            // still preferred whenever that provider is enabled, with updates at most every
            // 1000 ms and no minimum distance.
            locationProvider = locationManager.getBestProvider(criteria, true);
            // A null provider means nothing matching the criteria is enabled. No updates are
            // registered, so the locating text set by updateWeatherView stays on screen.
            if (locationProvider != null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0F, locationListener);
                } else {
                    locationManager.requestLocationUpdates(locationProvider, 1000L, 0F, locationListener);
                }

            } else {
                LogTool.LogD(TAG, "locationProvider is null.");
            }

            return true;
        }else{
            // Recording the request lets the MSG_VIEW_REQUEST_LOCATION_PERMISSION message retry
            // updateWeatherView once the user has answered.
            PermissionUtil.requestPermissions(mActivity, PermissionUtil.makePermission(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}), 10);
            locationPermissionRequested = true;
        }
        return false;
    }

    /**
     * Set to true in initData and cleared inside the first posted "on" request, so only that first
     * request waits for layout.
     */
    private boolean firstRefresh = false;
    /**
     * Written on whatever thread calls setRefreshState and read later by work posted to the main
     * thread.
     */
    private boolean refreshing = false;
    private Runnable bandStatusWaiter = new Runnable() {
        int timeoutMillis = 8000;
        @Override
        public void run() {
            long cur = System.currentTimeMillis();
            while ((deviceCache.isBound(0) || braceletManager.CUR_BAND_STATUS != 3)
                    && System.currentTimeMillis() - cur < timeoutMillis) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (!deviceCache.isBound(0) && braceletManager.CUR_BAND_STATUS == 3) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing()) {
                            showDialog(bleOffDialog, false, true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Unregisters locationListener only while a fine or coarse location permission is held and the
     * manager exists; otherwise it does nothing. locationListener calls this after handling a
     * location update.
     */
    public void stopGetLocation() {
        if (locationManager != null
                && (PermissionUtil.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        || PermissionUtil.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            locationManager.removeUpdates(locationListener);
        }
    }


    /**
     * 根据用户当前位置请求天气数据
     */
    private void requestWeatherByLocation(float longitude, float latitude) {
        // A call made while a request is pending is dropped, not queued. weatherCallback.onAfter
        // releases the flag whether the request succeeded or failed.
        if(!weatherRequesting) {
            weatherRequesting = true;
            NetworkManager.getInstance().weatherGetByGPS(longitude, latitude, weatherCallback);
        }
    }

    /**
     * 设置蓝牙状态界面 是否可见
     */
    private void setBleStatusVisible(boolean isShow) {
        // Showing changes the visibility only when it is not already VISIBLE; hiding always sets
        // GONE.
        if (isShow) {
            if (bleStatusLayout.getVisibility() != View.VISIBLE) {
                bleStatusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bleStatusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag only ends ConnectWaiter's loop after its current one-second sleep. The
        // thread is not interrupted here.
        if (connectWaiter != null) {// 设置停止运行标志
            connectWaiter.running = false;
        }
    }

    @Override
    public void setGlobalCallback(FragmentActionListener callback) {
        // This callback is used for every activity launch this fragment makes through
        // mFragActionCallback.
        mFragActionCallback = callback;
    }

    private void refreshBleStatus() {
        // Recomputes the header state and the Bluetooth banner, then redraws sport, sleep,
        // attainment and health data. The header shows as refreshing only when Bluetooth is on, a
        // band is bound and the band status is non-zero.
        boolean ble = braceletManager.isBluetoothEnable();
        if (ble && dataCacheHandler.getDeviceCache().isBound(0)
                && (BraceletManager.getManager().CUR_BAND_STATUS != 0)) {
            // 正在绑定，搜索，连接，同步时不允许用户刷新
            setRefreshState(true);
        } else {
            setRefreshState(false);
        }

        if (!ble) {//当前蓝牙未开启
            // With Bluetooth off the banner shows unless the user has chosen to ignore it.
            setBleStatusVisible(dataCacheHandler.getUserCache().isIgnoreBleStatus ? false : true);
        } else {
            dismissDialog(tipDialog);
            setBleStatusVisible(false);
        }

        // requestSleepData and requestSportData may answer from the database or from the server;
        // their redraws arrive through uiHandler.
        updateSportView();
        requestSleepData();
        requestSportData();
        updateHeartRateData();
    }

    @Override
    public void refreshFragment(Message msg) {
        // msg.what must be a valid MTViewMsgType ordinal, because values()[msg.what] throws for
        // any index out of range. Only two message types are handled; all others do nothing after
        // the log line.
        if (msg != null) {
            LogTool.LogE(TAG, "refreshFragment--->" + MTViewMsgType.values()[msg.what].toString() + " STATUS=" + braceletManager.CUR_BAND_STATUS);
            msg.getData();
            switch (MTViewMsgType.values()[msg.what]) {
                case MSG_VIEW_REQUEST_LOCATION_PERMISSION:
                    // Acts only if this fragment asked for the permission, so a permission message
                    // triggered elsewhere does not start a weather lookup.
                    if (locationPermissionRequested) {
                        locationPermissionRequested = false;
                        updateWeatherView();
                    }
                    break;
                case MSG_VIEW_REFRESH_DATA:
                    // 已连接当前设备,remote
                    if(deviceCache.isConnected(0)){
                        showRemoteTakePhotoIcon();
                        if(connectThread != null) {
                            if (connectThread.isAlive()) {
                                connectThread.interrupt();
                            }
                            connectThread = null;
                        }
                    }

                    LogTool.LogE(TAG, "refreshFragment--->isLogout = " + bandDataManager.getmCacheHandler().getUserCache().isLogout);
                    // The logout flag is cleared on the main thread, after the current message has
                    // been handled.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bandDataManager.getmCacheHandler().getUserCache().isLogout) {
                                bandDataManager.getmCacheHandler().getUserCache().isLogout = false;
                            }
                        }
                    });

                    // 更新下拉刷新标签
                    updateRefreshLabels();
                    //更新下拉刷新状态和中上部动画状态
                    refreshBleStatus();

                    // 如果是国内手机，获取天气
                    if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                        updateWeatherView();
                    }
                    // Sync rule: a recorded sync time more than 60 seconds old triggers a partial
                    // sync; otherwise a firmware check runs. For example, mSyncTime 0 gives a
                    // firmware check, a sync 90 s ago gives a new sync, and a sync 30 s ago gives
                    // a firmware check.
                    final long curTime = System.currentTimeMillis();
                    String strSync = DataUtil.getDateFormat(dataCacheHandler.mSyncTime);
                    String strCur = DataUtil.getDateFormat(curTime);
                    LogTool.LogE(TAG, "initUI--->strSync=" + strSync + " strCur=" + strCur);

                    // Nothing is started while the band status is non-zero.
                    if (deviceCache.isBound(0) && deviceCache.isConnected(0)) {
                        // 同步数据
                        if (braceletManager.CUR_BAND_STATUS == 0) {
                            if(!(dataCacheHandler.mSyncTime > 0L && (curTime - dataCacheHandler.mSyncTime) > 60 * 1000)) {
                                checkDfuStatus();
                            } else {
                                LogTool.LogSaveNoLog(TAG, "syncBandPartData--->");
                                braceletManager.syncBandPartData();
                            }
                        }
                    } else if (!deviceCache.isBound(0) && dataCacheHandler.getUserCache().isJustRegist) {
                        // 如果当前用户刚注册，自动跳转至绑定页面
                        dataCacheHandler.getUserCache().isJustRegist = false;
                        // isJustRegist has already been cleared, so if BindActivity is open this
                        // jump is skipped for good, not retried later. Action 1003 is passed to
                        // BindActivity unchanged.
                        if (!ActivityCollector.isExist("BindActivity")) {
                            Intent intent = new Intent(mContext, BindActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_BIND);
                            intent.putExtra("action", 1003);
                            mFragActionCallback.onStartActivity(intent, true);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Starts a check only when none is pending and the device cache's checkDfuTime falls on a
     * different day from now. dfuChecking stays true until one of the listener callbacks runs.
     */
    private void checkDfuStatus() {
        LogTool.LogE_DEBUG(TAG, "checkDfuStatus--->");
        if (!dfuChecking && !TimeUtil.isSameDay(System.currentTimeMillis(), dataCacheHandler.getDeviceCache().checkDfuTime)) {
            LogTool.LogE(TAG, "checkDfuStatus--->checkDeviceFirmwareUpdate");
            dfuChecking = true;
            braceletManager.checkDeviceFirmwareUpdate(dfuCheckListener);
        }
    }

    @Override
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE(TAG, event.getmEventStatusType().name());
        updateRefreshLabels();
        switch (event.getmEventStatusType()) {
            // Stops the spinner and the connect timer. running is cleared before the interrupt so
            // the shortened sleep ends the loop.
            case EVENT_STATUS_USER_CONFIRM_UNBIND:
                setRefreshState(false);
                if (connectThread != null && connectThread.isAlive() && connectWaiter != null) {
                    connectWaiter.running = false;
                    connectThread.interrupt();
                }
                break;
            // 蓝牙关闭，不可用
            case EVENT_STATUS_BLE_OFF:
            case EVENT_STATUS_BLE_UNAVAILABLE:
                // Bluetooth going off resets the ignore choice so the banner comes back. The
                // event's own message is used as tipDialog's text.
                setRefreshState(false);
                dataCacheHandler.getUserCache().isIgnoreBleStatus = false;
                setBleStatusVisible(true);
                tipDialog.setMessage(event.getmMessage());
                showDialog(tipDialog, false, true);
                break;
            case EVENT_STATUS_BLE_ON:
                dismissDialog(tipDialog);
                setBleStatusVisible(false);
                break;
            case EVENT_STATUS_SEARCHING:
            case EVENT_STATUS_CONNECTING:
                setRefreshState(true);
                break;
            case EVENT_STATUS_SYNC_START:
                setRefreshState(true);
                break;
            // A finished sync is one of the two places that start a firmware check; the other is
            // refreshFragment's recent-sync path.
            case EVENT_STATUS_SYNC_FINISH:
                setRefreshState(false);
                checkDfuStatus();
                break;
        }
    }

    @Override
    public void onEventCmd(MTCmdEvent event) {
        // Redraws only the area tied to the command. These calls read the database directly and do
        // not touch sleepUpdating or attainUpdating.
        switch (event.getmEventCmdType()) {
            case EVENT_CMD_GET_ACTUAL_SPORT_DATA:
                updateSportView();
                break;
            case EVENT_CMD_GET_SPORT_AND_SLEEP_DATA:
                updateSleepView();
                updateAttainedView();
                break;
            case EVENT_CMD_GET_HEALTH_DATA:
                updateHeartRateData();
                break;
        }
    }

    /**
     * 更新运动数据界面
     */
    private void updateSportView() {
        // Values count only when the current sport record's timestamp is today; otherwise zeros
        // are shown. Progress is step divided by target as floats, so 6000 steps against a target
        // of 8000 gives 0.75. The second argument is true only when step is 0.
        int target = dataCacheHandler.getUserCache().target;
        int step = 0;
        if(DataUtil.isToday(bandDataManager.getCurSportDataTimeStamp())) {
            step = bandDataManager.getCurSportStep();
            float calorie = bandDataManager.getCurSportCalorie();
            float distance = bandDataManager.getCurSportDistance();
            DataUtil.MTDataDisplay dis = DataUtil.formatDisplayData(distance, 1, DataUtil.MTDataDisplay.DATA_TYPE_DISTANCE);
            DataUtil.MTDataDisplay cal = DataUtil.formatDisplayData(calorie, 1, DataUtil.MTDataDisplay.DATA_TYPE_CALORIE);
            stepsText.setText(step + "");
            distanceText.setText(dis.value);
            distanceUnitText.setText(dis.unit);
            calorieText.setText(cal.value);
            calorieUnitText.setText(cal.unit);
        } else {
            // In this branch the numbers are written as a plain "0"; only the unit text comes from
            // formatDisplayData.
            DataUtil.MTDataDisplay dis = DataUtil.formatDisplayData(0.0F, 1, DataUtil.MTDataDisplay.DATA_TYPE_DISTANCE);
            DataUtil.MTDataDisplay cal = DataUtil.formatDisplayData(0.0F, 1, DataUtil.MTDataDisplay.DATA_TYPE_CALORIE);
            stepsText.setText(String.valueOf(0));
            distanceText.setText(String.valueOf(0));
            distanceUnitText.setText(dis.unit);
            calorieText.setText(String.valueOf(0));
            calorieUnitText.setText(cal.unit);
        }
        sportProgressView.setProgress((float) step / (float) target, step != 0 ? false : true);
        sportProgressView.setTargetStep(target);
    }

    private void updateAttainedView() {
        if (isAdded()) {
            // Builds seven days of attainment from stored sport data. The isAdded check covers
            // messages that arrive after the fragment is detached, when getContext would not be
            // usable.
            AttainedData attainedData = AttainedData.makeAttainedDataFormSportData(7, getContext());
            attainedView.setAttainData(attainedData);
        }
    }

    /**
     * 更新天气图片
     *
     */
    private void updateWeatherView() {
        // A cached result under 30 minutes old is drawn directly, and its sync time is moved to
        // now, so frequent calls keep extending the cache's life. An older cache starts location
        // listening, which leads to a new request. For example, a sync 10 minutes ago uses the
        // cache; one 45 minutes ago looks up the location.
        final long weatherTime = weatherCache.weatherSyncTime;
        LogTool.LogE(TAG, "------->" + System.currentTimeMillis() + " " + weatherTime + " " + (System.currentTimeMillis() - weatherTime));
        if (System.currentTimeMillis() - weatherTime < 30 * 60 * 1000) {
            bandDataManager.setWeatherSyncTime(System.currentTimeMillis());
            weatherProgress.setVisibility(View.INVISIBLE);
            StringBuffer sb = new StringBuffer();
            sb.append(weatherCache.weatherInfo + " ");
            sb.append(weatherCache.weatherTemperature + " ");
            // AQI bands are: below 50, 50 to 99, 100 to 149, 150 to 199, 200 to 299, and 300 or
            // more, each with its own label. For example, 120 falls in the third band. The same
            // ladder is repeated in weatherCallback and locationListener.
            int pm25 = weatherCache.weatherAQI;
            String pm25lv;
            if (pm25 < 50) {
                pm25lv = getString(R.string.优);
            } else if (pm25 >= 50 && pm25 < 100) {
                pm25lv = getString(R.string.良);
            } else if (pm25 >= 100 && pm25 < 150) {
                pm25lv = getString(R.string.轻度);
            } else if (pm25 >= 150 && pm25 < 200) {
                pm25lv = getString(R.string.中度);
            } else if (pm25 >= 200 && pm25 < 300) {
                pm25lv = getString(R.string.重度);
            } else {
                pm25lv = getString(R.string.严重);
            }
            sb.append(getString(R.string.空气质量) + " " + pm25 + " " + pm25lv);
            weatherText.setText(sb.toString());
            // Codes 1 to 6 select specific icons; any other value shows the cloudy icon.
            switch (MTWeather.parseWeatherType(weatherCache.weatherInfo)) {
                case 1:
                    weatherIcon.setImageResource(R.drawable.icon_weather_sunny);
                    break;
                case 2:
                    weatherIcon.setImageResource(R.drawable.icon_weather_rainy);
                    break;
                case 3:
                    weatherIcon.setImageResource(R.drawable.icon_weather_snowy);
                    break;
                case 4:
                    weatherIcon.setImageResource(R.drawable.icon_weather_foggy);
                    break;
                case 5:
                    weatherIcon.setImageResource(R.drawable.icon_weather_thunder);
                    break;
                case 6:
                    weatherIcon.setImageResource(R.drawable.icon_weather_overcast);
                    break;
                default:
                    weatherIcon.setImageResource(R.drawable.icon_weather_cloudy);
                    break;
            }
        } else {
            // false means permission was missing and has just been requested, so the text reports
            // that instead of showing a spinner.
            boolean flag = startLocationListening();
            LogTool.LogE(TAG, "refreshWeather--->" + flag);
            if (!flag) {
                weatherText.setText(getString(R.string.您未同意定位权限));
            } else {
                weatherProgress.setVisibility(View.VISIBLE);
                weatherText.setText(getString(R.string.正在获取位置));
            }
        }
    }

    /**
     * 设置控件下拉刷新
     */
    private void setRefreshState(boolean isRefreshing) {
        // All header changes are posted to the main thread, so this can be called from worker
        // threads and event callbacks. The flag is stored at once so that later posted work sees
        // the newest request.
        refreshing = isRefreshing;
        if (isRefreshing) {
            // The first "on" request waits for the scroll view's next global layout, plus 500 ms
            // more, before showing the header. The layout listener removes itself after its first
            // call.
            if(firstRefresh) {
                // On the main thread: the tree observer may be replaced while the view attaches.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstRefresh = false;
                        ViewTreeObserver vto = pullRefreshScrollView.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                LogTool.LogE_DEBUG(TAG, "onGlobalLayout--->");
                                pullRefreshScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                pullRefreshScrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A sync that already ended leaves the header hidden.
                                        if(isAdded() && refreshing) {
                                            pullRefreshScrollView.setRefreshing(true);
                                        }
                                    }
                                }, 500);
                            }
                        });
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Later "on" requests show the header only while a band is connected.
                        if(deviceCache.isConnected(0)) {
                            pullRefreshScrollView.setRefreshing(true);
                        }
                    }
                });
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Turning refresh off always completes the pull, whatever state the header is
                    // in.
                    pullRefreshScrollView.onRefreshComplete();
                }
            });
        }
    }

    private void updateRefreshLabels() {
        // Three labels are chosen by state: one set each for syncing, connecting and binding. An
        // unbound user also gets the "never updated" text. The isAdded check keeps getString from
        // running without an attached context.
        if (isAdded()) {
            lastUpdatedLabel = getString(R.string.最近更新于) +
                    WelleviaUtil.formatRefreshTime(System.currentTimeMillis(), dataCacheHandler.mSyncTime);

            if (braceletManager == null) {
                braceletManager = BraceletManager.getManager();
            }
            if (deviceCache.isBound(0)) {// 已绑定
                if (deviceCache.isConnected(0)) {
                    pullLabel = getString(R.string.下拉同步手环);
                    refreshingLabel = getString(R.string.正在同步手环);
                    releaseLabel = getString(R.string.松开开始同步);
                } else {
                    pullLabel = getString(R.string.下拉连接手环);
                    refreshingLabel = getString(R.string.正在连接手环);
                    releaseLabel = getString(R.string.松开开始连接);
                }
            } else {
                pullLabel = getString(R.string.下拉绑定手环);
                refreshingLabel = getString(R.string.正在绑定手环);
                releaseLabel = getString(R.string.松开开始绑定);
                lastUpdatedLabel = getString(R.string.从未更新);
            }

            pullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(pullLabel);
            pullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdatedLabel);
            pullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(refreshingLabel, true);
            pullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(releaseLabel);
        }
    }

    @Override
    protected void afterInitView() {
    }

    /**
     * The cancel flags are applied even when the fragment is detached, but the dialog is shown
     * only while the fragment is added; a request made after detach is skipped.
     */
    private void showDialog(AlertDialog dialog, boolean cancelOutside, boolean cancelAble) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOutside);
            dialog.setCancelable(cancelAble);
            if (isAdded()) {
                dialog.show();
            }
        }
    }

    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The icon needs a bound band whose cache reports remote-mode support. Otherwise it is made
     * INVISIBLE, which keeps its space in the header. Nothing happens while deviceCache is null.
     */
    public void showRemoteTakePhotoIcon() {
        if(deviceCache != null) {
            if (deviceCache.isBound(0) && deviceCache.isRemoteModeSupport) {
                LogTool.LogE(TAG, "VISIBLE");
                remoteTakePhotoIcon.setVisibility(View.VISIBLE);
            } else {
                LogTool.LogE(TAG, "GONE");
                remoteTakePhotoIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Gives 24-hour time in the default time zone; for example, 6:05 in the morning becomes
     * "06:05".
     */
    private String formatHourMinute(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
    }

    /**
     * 不足两位数字时在前面补0
     */
    private String twoDigits(int n) {
        // For example, 7 gives "07" and 12 gives "12".
        return (n > 9 ? "" : "0") + n;
    }

    /**
     * 更新睡眠view
     */
    private void updateSleepView() {
        // Reads the day-0 record again instead of trusting the field, so a worker thread's save is
        // reflected. A record counts only if its detail list is non-empty; otherwise every text
        // shows "--" and the start/end time row becomes INVISIBLE.
        if (isAdded()) {
            sleepData = bandDataManager.sqlGetSleepDataByTime(0);
            TextView tv_light_sleep_time = (TextView) mView.findViewById(R.id.tv_light_sleep_time);
            TextView tv_deep_sleep_time = (TextView) mView.findViewById(R.id.tv_deep_sleep_time);
            TextView tv_sleep_start_time = (TextView)mView.findViewById(R.id.tv_sleep_start_time);
            TextView tv_sleep_end_time = (TextView) mView.findViewById(R.id.tv_sleep_end_time);
            TextView tv_sleep_date = (TextView) mView.findViewById(R.id.tv_sleep_date);
            if (sleepData != null&&sleepData.getmListDetail()!=null&&!sleepData.getmListDetail().isEmpty()) {
                sleepTimeLayout.setVisibility(View.VISIBLE);

                // Durations are in milliseconds. For example, 5,400,000 ms is 5400 s: 5400 / 3600
                // gives 1 hour, and (5400 % 3600) / 60 gives 30 minutes, shown as 1h30'. Minutes
                // are padded to two digits.
                StringBuffer str_light_time = new StringBuffer().append(getString(R.string.浅睡) + ":")
                        .append(sleepData.getmLightSleepTime() / 1000 / 3600).append("h")
                        .append(String.format("%02d", (sleepData.getmLightSleepTime() / 1000 % 3600) / 60)).append("'");
                tv_light_sleep_time.setText(str_light_time.toString());
                StringBuffer str_deep_time = new StringBuffer().append(getString(R.string.深睡) + ":")
                        .append(sleepData.getmDeepSleepTime() / 1000 / 3600).append("h")
                        .append(String.format("%02d", (sleepData.getmDeepSleepTime() / 1000 % 3600) / 60)).append("'");
                tv_deep_sleep_time.setText(str_deep_time);

                sleepCurrentView.setViewData(sleepData.getmListDetail(),sleepData.getmGotoSleepPoint(),sleepData.getmGetUpPoint());
                tv_sleep_start_time.setText(formatHourMinute(sleepData.getmGotoSleepPoint()));
                tv_sleep_end_time.setText(formatHourMinute(sleepData.getmGetUpPoint()));
                TextView tv_sleep_total_time = (TextView) mView.findViewById(R.id.tv_sleep_total_time);

                // The millisecond difference is cast to int before being divided by 1000. An
                // 8-hour night is 28,800,000 ms, which gives 28,800 seconds.
                int totalTime = (int) (sleepData.getmGetUpPoint()-sleepData.getmGotoSleepPoint())/1000;
                SpannableString styledText = DataUtil.makeSpannedStringTotalTime(totalTime);
                tv_sleep_total_time.setText(styledText, TextView.BufferType.SPANNABLE);

                tv_sleep_date.setText(DataUtil.getDateFormatMonDay(sleepData.getDate_time_stamp()) + getString(R.string.睡眠));

            } else {
                sleepTimeLayout.setVisibility(View.INVISIBLE);

                tv_light_sleep_time.setText(getString(R.string.浅睡) + ": --");
                tv_deep_sleep_time.setText(getString(R.string.深睡) + ": --");
                sleepCurrentView.setViewData(null,0,0);
                TextView tv_sleep_total_time = (TextView) mView.findViewById(R.id.tv_sleep_total_time);
                tv_sleep_total_time.setText("--");
                tv_sleep_start_time.setText("--");
                tv_sleep_end_time.setText("--");
            }
        }
    }

    /**
     * Each flag is set when a load of its kind starts and released by uiHandler or by a server
     * callback. Until then, further calls are skipped.
     */
    private boolean sleepUpdating = false;
    private boolean attainUpdating = false;
    private void requestSleepData() {
        LogTool.LogE_DEBUG(TAG, "isUpdateSleeping--->" + sleepUpdating);
        if (!sleepUpdating) {
            sleepUpdating = true;
            // A local day-0 record is drawn through message 0. The server is asked only when no
            // local record exists.
            sleepData = bandDataManager.sqlGetSleepDataByTime(0);

            if (sleepData != null) {
                uiHandler.sendEmptyMessage(0);
            } else {
                // 如果本地没有睡眠数据，从服务器获取睡眠记录
                NetworkManager.getInstance().dataGetSleepData(null, new CommonCallback<MTSleepData>() {
                    @Override
                    public void onResponse(MTSleepData response) {
                        handleSleepResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                        // On failure the sleep view is drawn with no data, and message 0 releases
                        // the flag.
                        sleepData = null;
                        uiHandler.sendEmptyMessage(0);
                    }

                    private void handleSleepResponse(MTSleepData response) {
                        // Data is saved only when the result is 0 and the first record has both a
                        // start and an end time; the saver thread then posts message 0. The flag
                        // is released here in every case, so an unusable response leaves the sleep
                        // view as it was.
                        if (response.getResult() == 0) {
                            if (response.getData() != null && response.getData().getSleep_list() != null && !response.getData().getSleep_list().isEmpty()) {
                                MTSleepData.Data.Sleep data = response.getData().getSleep_list().get(0);
                                if (data.getStart_time() != 0 && data.getEnd_time() != 0) {
                                    new Thread(new SleepDataSaver(response)).start();
                                }
                            }
                        }
                        sleepUpdating = false;
                    }
                });
            }
        }
    }

    private void requestSportData() {
        LogTool.LogE_DEBUG(TAG, "updateAttainView--->" + attainUpdating);
        if (!attainUpdating) {
            attainUpdating = true;
            // When isNeedGetSportDataFromServer returns false for the seven days ending now,
            // message 1 redraws at once. Otherwise those days are requested from the server.
            // Success and error both end in message 1, which releases attainUpdating.
            long lastDayTime = System.currentTimeMillis();
            final int COUNT_DAY = 7;
            if (!MT_BSSportData.isNeedGetSportDataFromServer(lastDayTime, COUNT_DAY)) {
                uiHandler.sendEmptyMessage(1);
            } else {
                NetworkManager.getInstance().dataGetSportDetail(
                        MTDataGetTime.createGetDataTimeListByCount(COUNT_DAY, lastDayTime),
                        new CommonCallback<MTDataSportLog>() {
                            @Override
                            public void onResponse(MTDataSportLog response) {
                                handleSportLog(response);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                super.onError(request, e);
                                uiHandler.sendEmptyMessage(1);
                            }

                            private void handleSportLog(MTDataSportLog response) {
                                // Saving runs off the main thread; SportDataSaver posts message 1
                                // when it finishes.
                                new Thread(new SportDataSaver(response)).start();
                            }
                        });
            }
        }
    }

    private void updateHeartRateData() {
        // Visibility here follows heart-rate support alone; updateHealthData, when called, sets it
        // again from isHealthDataSupport. With no stored sample, one record is requested from the
        // server with arguments 1 and 1. On error the rows keep their current text.
        if (!bandDataManager.getmCacheHandler().getDeviceCache().isHeartRateSupport) {
            healthDataLayout.setVisibility(View.GONE);
        } else {
            healthDataLayout.setVisibility(View.VISIBLE);
            heartRateData = bandDataManager.sqlGetlastHeartRateData();
            if (heartRateData != null) {
                updateHealthData();
            } else {
                // 如果本地没有心率数据，从服务器获取
                NetworkManager.getInstance().dataGetHeartRateData(1, 1, new CommonCallback<MTHeartRateData>() {
                    @Override
                    public void onResponse(MTHeartRateData response) {
                        handleHeartRate(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                    }

                    private void handleHeartRate(MTHeartRateData response) {
                        // The server record is stored before updateHealthData runs, because
                        // updateHealthData reads the last sample back from the database.
                        bandDataManager.sqlUpdateHeartRateData(MT_BSHeartRateData.makeMT_BSHeartRateDataFromServer(response), 1);
                        updateHealthData();
                    }
                });
            }
        }
    }

    /**
     * Stores the consecutive-target count and its date range through bandDataManager; a count of 0
     * stores empty dates. The streak view is redrawn on result 0 and on a network error, but not
     * for a non-zero result.
     */
    private void queryContinuityTarget() {
        NetworkManager.getInstance().doQueryContinuityFinishTarget(1, new CommonCallback<MTDataContinuityFinishTarget>() {
            @Override
            public void onResponse(MTDataContinuityFinishTarget response) {
                handleContinuityTarget(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                updateContinuityView();
            }

            private void handleContinuityTarget(MTDataContinuityFinishTarget response) {
                if(response.getResult() == 0) {
                    if(response.getData() != null) {
                        int count = response.getData().getContinuityCount();
                        bandDataManager.setBandConTargetCount(count);
                        if(count == 0) {
                            bandDataManager.setBandConTargetStartDate("");
                            bandDataManager.setBandConTargetEndDate("");
                        } else {
                            bandDataManager.setBandConTargetStartDate(response.getData().getStartDate());
                            bandDataManager.setBandConTargetEndDate(response.getData().getEndDate());
                        }
                    }
                    updateContinuityView();
                }
            }
        });
    }

    /**
     * Reads the streak from the user cache. A count of zero, or an end date equal to yesterday's
     * yyyy-MM-dd text (now minus Constant.DAY_MS), shows the plain label. Any other end date shows
     * the earlier-streak label, with the day after endDate marked as the break. The count is shown
     * in every case.
     */
    private void updateContinuityView() {
        if(isAdded()) {
            int count = dataCacheHandler.getUserCache().conTargetCount;
            if(count == 0) {
                attainDateText.setVisibility(View.GONE);
                attainText.setText(getString(R.string.连续达标));
            } else {
                String conTargetStartDate = dataCacheHandler.getUserCache().conTargetStartDate;
                String endDate = dataCacheHandler.getUserCache().conTargetEndDate;
                long yesterDayTime = System.currentTimeMillis() - Constant.DAY_MS;
                if(TextUtils.equals(DataUtil.getDateFormatYYYY_MM_dd(yesterDayTime), endDate)) {
                    attainDateText.setVisibility(View.GONE);
                    attainText.setText(getString(R.string.连续达标));
                } else {
                    attainText.setText(getString(R.string.上次连续达标));
                    attainDateText.setVisibility(View.VISIBLE);
                    String text = DataUtil.getSpecifiedDayAfter(endDate);
                    attainDateText.setText(text + getString(R.string.中断));
                }
            }
            attainCountText.setText(String.valueOf(count));
        }
    }

    /**
     * Runs on its own thread. It converts the server response, writes it to the database, reads
     * day 0 back into sleepData and posts message 0, so the main thread draws it and clears
     * sleepUpdating.
     */
    class SleepDataSaver implements Runnable {
        private MTSleepData sleepResponse;

        public SleepDataSaver(MTSleepData data) {
            sleepResponse = data;
        }
        @Override
        public void run() {
            bandDataManager.sqlUpdateSleepData(MT_BSSleepData.makeMT_BSSleepDatasFormServer(sleepResponse), 1);
            sleepData = bandDataManager.sqlGetSleepDataByTime(0);
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Writes the converted sport detail records on a worker thread, then posts message 1 to redraw
     * the attainment chart and release attainUpdating.
     */
    class SportDataSaver implements Runnable {

        private MTDataSportLog sportLogResponse;

        public SportDataSaver(MTDataSportLog dataSportLog) {
            sportLogResponse = dataSportLog;
        }

        @Override
        public void run() {
            bandDataManager.sqlUpdateSportDetailData(MT_BSSportDataDetail.makeMT_BSSportDatasFormServer(sportLogResponse), 1);
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Callbacks for requestWeatherByLocation: onBefore shows loading, onError shows the failure
     * text, handleWeather draws and caches a response, and onAfter releases weatherRequesting.
     * Every UI step checks isAdded first; onAfter does not need to, since it only resets the flag.
     */
    private CommonCallback<MTWeather> weatherCallback = new CommonCallback<MTWeather>() {
        @Override
        public void onResponse(MTWeather response) {
            handleWeather(response);
        }

        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            if (isAdded()) {
                weatherProgress.setVisibility(View.VISIBLE);
                weatherText.setText(getString(R.string.正在获取天气信息));
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            if (isAdded()) {
                weatherProgress.setVisibility(View.INVISIBLE);
                weatherText.setText(getString(R.string.获取天气信息失败));
            }
        }

        @Override
        public void onAfter() {
            weatherRequesting = false;
        }

        private void handleWeather(MTWeather response) {
            if (isAdded()) {
                weatherProgress.setVisibility(View.INVISIBLE);
                if (response == null) {
                    weatherText.setText(getString(R.string.获取天气信息失败));
                    weatherIcon.setImageResource(R.drawable.icon_weather_cloudy);
                } else {
                    // A response is accepted only with result 0, weather data present and op code
                    // "1". Anything else shows the failure text and the cloudy icon without
                    // touching the cache. Integer.parseInt throws NumberFormatException if the
                    // PM2.5 text is not a whole number. The stored coordinates are the latest
                    // position held in the fields.
                    if (response.getResult() == 0 && response.getData() != null && response.getData().getWeather_data() != null && response.getData().getOp_code().equals("1")) {
                        bandDataManager.setWeatherInfo(response.getData().getWeather_data().getWeather());
                        bandDataManager.setWeatherTemperature(response.getData().getWeather_data().getTemperature());
                        bandDataManager.setWeatherPM25(Integer.parseInt(response.getData().getWeather_data().getPm25()));
                        bandDataManager.setWeatherLongitude(longitude);
                        bandDataManager.setWeatherLatitude(latitude);
                        bandDataManager.setWeatherSyncTime(System.currentTimeMillis());
                        StringBuffer sb = new StringBuffer();
                        sb.append(response.getData().getWeather_data().getWeather() + " ");
                        sb.append(response.getData().getWeather_data().getTemperature() + " ");
                        int pm25 = Integer.parseInt(response.getData().getWeather_data().getPm25());
                        String pm25lv;
                        if (pm25 < 50) {
                            pm25lv = getString(R.string.优);
                        } else if (pm25 >= 50 && pm25 < 100) {
                            pm25lv = getString(R.string.良);
                        } else if (pm25 >= 100 && pm25 < 150) {
                            pm25lv = getString(R.string.轻度);
                        } else if (pm25 >= 150 && pm25 < 200) {
                            pm25lv = getString(R.string.中度);
                        } else if (pm25 >= 200 && pm25 < 300) {
                            pm25lv = getString(R.string.重度);
                        } else {
                            pm25lv = getString(R.string.严重);
                        }
                        sb.append(getString(R.string.空气质量) + " " + pm25 + " " + pm25lv);
                        weatherText.setText(sb.toString());
                        switch (MTWeather.parseWeatherType(response.getData().getWeather_data().getWeather())) {
                            case 1:
                                weatherIcon.setImageResource(R.drawable.icon_weather_sunny);
                                break;
                            case 2:
                                weatherIcon.setImageResource(R.drawable.icon_weather_rainy);
                                break;
                            case 3:
                                weatherIcon.setImageResource(R.drawable.icon_weather_snowy);
                                break;
                            case 4:
                                weatherIcon.setImageResource(R.drawable.icon_weather_foggy);
                                break;
                            case 5:
                                weatherIcon.setImageResource(R.drawable.icon_weather_thunder);
                                break;
                            case 6:
                                weatherIcon.setImageResource(R.drawable.icon_weather_overcast);
                                break;
                            default:
                                weatherIcon.setImageResource(R.drawable.icon_weather_cloudy);
                                break;
                        }
                    } else {
                        weatherText.setText(getString(R.string.获取天气信息失败));
                        weatherIcon.setImageResource(R.drawable.icon_weather_cloudy);
                    }
                }
            }
        }
    };

    /**
     * Latest position, written by locationListener and stored alongside each accepted weather
     * result.
     */
    private float longitude = Float.MIN_VALUE;
    private float latitude = Float.MIN_VALUE;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (isAdded()) {
                // The fields take the new position, while the locals below shadow them with the
                // cached weather position. That is why the comparisons below use explicit
                // TabCurrentFragment.this qualifiers.
                longitude = (float) location.getLongitude();
                latitude = (float) location.getLatitude();
                LogTool.LogD(TAG, "onLocationChanged--->long=" + longitude + " lat=" + latitude);

                long lastTime = weatherCache.weatherSyncTime;
                long cur = System.currentTimeMillis();
                float longitude = weatherCache.weatherLongitude;
                float latitude = weatherCache.weatherLatitude;
                // A move of 0.2 degrees or more on either axis forces a new request. For example,
                // a cached longitude of 116.40 and a new one of 116.65 differ by 0.25. Otherwise a
                // cache under two hours old is redrawn and its time moved to now, and an older one
                // triggers a request. Requests need an available network; without one, a message
                // is shown instead.
                if ((longitude == Float.MAX_VALUE && latitude == Float.MAX_VALUE)
                        || Math.abs(longitude - TabCurrentFragment.this.longitude) >= 0.2
                        || Math.abs(latitude - TabCurrentFragment.this.latitude) >= 0.2) {
                    // 请求网络数据
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        requestWeatherByLocation(TabCurrentFragment.this.longitude, TabCurrentFragment.this.latitude);
                    } else {
                        weatherText.setText(getString(R.string.无法连接网络));
                    }
                } else if (cur - lastTime < 2 * 60 * 60 * 1000) {
                    // 同步2小时内有效
                    bandDataManager.setWeatherSyncTime(System.currentTimeMillis());
                    weatherProgress.setVisibility(View.INVISIBLE);
                    StringBuffer sb = new StringBuffer();
                    sb.append(weatherCache.weatherInfo + " ");
                    sb.append(weatherCache.weatherTemperature + " ");
                    int pm25 = weatherCache.weatherAQI;
                    String pm25lv;
                    if (pm25 < 50) {
                        pm25lv = getString(R.string.优);
                    } else if (pm25 >= 50 && pm25 < 100) {
                        pm25lv = getString(R.string.良);
                    } else if (pm25 >= 100 && pm25 < 150) {
                        pm25lv = getString(R.string.轻度);
                    } else if (pm25 >= 150 && pm25 < 200) {
                        pm25lv = getString(R.string.中度);
                    } else if (pm25 >= 200 && pm25 < 300) {
                        pm25lv = getString(R.string.重度);
                    } else {
                        pm25lv = getString(R.string.严重);
                    }
                    sb.append(getString(R.string.空气质量) + " " + pm25 + " " + pm25lv);
                    weatherText.setText(sb.toString());
                    switch (MTWeather.parseWeatherType(weatherCache.weatherInfo)) {
                        case 1:
                            weatherIcon.setImageResource(R.drawable.icon_weather_sunny);
                            break;
                        case 2:
                            weatherIcon.setImageResource(R.drawable.icon_weather_rainy);
                            break;
                        case 3:
                            weatherIcon.setImageResource(R.drawable.icon_weather_snowy);
                            break;
                        case 4:
                            weatherIcon.setImageResource(R.drawable.icon_weather_foggy);
                            break;
                        case 5:
                            weatherIcon.setImageResource(R.drawable.icon_weather_thunder);
                            break;
                        case 6:
                            weatherIcon.setImageResource(R.drawable.icon_weather_overcast);
                            break;
                        default:
                            weatherIcon.setImageResource(R.drawable.icon_weather_cloudy);
                            break;
                    }
                } else {
                    // 请求网络数据
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        requestWeatherByLocation(TabCurrentFragment.this.longitude, TabCurrentFragment.this.latitude);
                    } else {
                        weatherText.setText(getString(R.string.无法连接网络));
                    }
                }

                // Updates stop after the first location handled while the fragment is attached,
                // whichever branch ran.
                stopGetLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogTool.LogD(TAG, "onStatusChanged--->provider=" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogTool.LogD(TAG, "onProviderEnabled--->provider=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogTool.LogD(TAG, "onProviderDisabled--->provider=" + provider);
        }
    };

    /**
     * Connect timer for pull-to-refresh. It sleeps in one-second steps, timed by uptime, for up to
     * 120 s, until the band connects or running is cleared. If it is still running and unconnected
     * past 120 s while the app is in the foreground, the header is closed and a toast is shown. An
     * interrupt only cuts a sleep short; the loop conditions decide when the thread ends.
     */
    private class ConnectWaiter implements Runnable {
        /**
         * Cleared by onDestroy and by the unbind event, and set again before each thread start.
         */
        public boolean running = true;

        @Override
        public void run() {
            long cur = SystemClock.uptimeMillis();
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (running && !deviceCache.isConnected(0) && SystemClock.uptimeMillis() - cur < 120000);

            // 判断是否连接
            if (running && running && !deviceCache.isConnected(0) && SystemClock.uptimeMillis() - cur > 120000) {
                if (running && !WelleviaUtil.isBackground()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshState(false);
                            // 页面不可见或在后台时不提示
                            if (!isHidden() && !WelleviaUtil.isBackground() && getContext() != null) {
                                ToastUtil.showLong(getContext().getApplicationContext(), R.string.手环未连接_请将手环靠近手机);
                            }
                        }
                    });
                }
            }
        }
    }

}
