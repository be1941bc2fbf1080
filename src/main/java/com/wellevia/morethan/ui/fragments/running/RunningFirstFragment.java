/*
 * Runs the start screen for running: it shows the number of stored runs and their summed distance,
 * an air-quality level and a GPS signal icon. It also routes clicks to back, settings, history and
 * the running screen. Records load through RunningManager.getAllRunningData on each resume and on
 * EVENT_NOTIFICATION_UPDATE_RUNNING_DATA. The callback stores the list locally and in
 * runningManager.mRunningDataCache, which RunningDetailFragment indexes, then posts message 0 to a
 * main-looper handler that refreshes the totals. setGPSAccuracy is called from outside with a
 * signal count, and that count later decides whether Start opens the run screen directly or shows
 * the GPS dialog first.
 */
package com.wellevia.morethan.ui.fragments.running;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.data.models.MTWeatherCache;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.running.RunningHistoryActivity;
import com.wellevia.morethan.ui.activities.running.RunningMainActivity;
import com.wellevia.morethan.ui.activities.running.RunningSettingActivity;
import com.wellevia.morethan.ui.dialogs.PopupDialog;
import com.wellevia.morethan.ui.fragments.BaseFragment;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RunningFirstFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = "RunningFirstFragment";
    private Button startRunButton;
    private ImageView gpsSignalImage;

    private PopupDialog gpsDialog;
    /**
     * The back button delegates to this listener; when it is null, the click does nothing.
     */
    public IBackListener iBackListener;
    private List<DBRunning.Data> runningList = new ArrayList<>();

    private TextView totalDistanceText;
    private TextView totalCountText;
    private RunningManager runningManager;
    /**
     * The last count passed to setGPSAccuracy; it stays 0 until that call, so Start shows the
     * dialog.
     */
    private int gpsAccuracy;
    private TextView gpsText;
    private TextView gpsSignalText;
    private ImageView backButton;
    private TextView settingView;
    private TextView weatherLevelText;

    public void setBackListener(IBackListener listener) {
        iBackListener = listener;
    }



    public interface IBackListener {
        void onBackPressed();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.include_run_first;
    }

    @Override
    protected void initData() {
        runningManager = RunningManager.get();

    }

    @Override
    protected void initUI() {
        backButton = (ImageView) mView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        startRunButton = (Button) mView.findViewById(R.id.btn_start_run);
        startRunButton.setOnClickListener(this);
        settingView = (TextView) mView.findViewById(R.id.tv_setting);
        settingView.setOnClickListener(this);
        // Built once with the UI; its right button continues into the run screen despite a weak
        // signal.
        gpsDialog = new PopupDialog(getContext());
        gpsDialog.init(R.layout.dialog_reminder_gps, R.id.btn_left, R.id.btn_right);
        gpsDialog.setBtnOnClickListerner(new PopupDialog.BtnOnClickListerner() {

            @Override
            public void leftOnclick() {
                gpsDialog.dismiss();
            }

            @Override
            public void rightOnclick() {
                gpsDialog.dismiss();
                startActivity(new Intent(getActivity(), RunningMainActivity.class));
                getActivity().overridePendingTransition(0, 0);
            }
        });
        // This text view belongs to the dialog's layout, so setGPSAccuracy updates the dialog's
        // icon as well.
        gpsSignalText = (TextView) gpsDialog.findViewById(R.id.tv_gps_signal);
        totalCountText = (TextView) mView.findViewById(R.id.tv_run_totalcount);
        totalDistanceText = (TextView) mView.findViewById(R.id.tv_total_run_distance);
        totalCountText.setOnClickListener(this);
        gpsText = (TextView) mView.findViewById(R.id.tv_gps);
        gpsSignalImage = (ImageView) mView.findViewById(R.id.iv_gps_signal);
        weatherLevelText = (TextView) mView.findViewById(R.id.tv_weather_level);

    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.LogD(tag, "--->onResume");
        // Reloads on every resume so the totals include runs added while away; the UI update is
        // posted to updateHandler on the main looper instead of being done inside the callback.
        runningManager.getAllRunningData(new RunningManager.SQLGetDataCallback() {
            @Override
            public void getRunningRecordList(List<DBRunning.Data> list) {
                runningList = list;
                // Shares the list with RunningDetailFragment, which reads one record by its
                // POSITION argument.
                runningManager.mRunningDataCache = runningList;
                updateHandler.sendEmptyMessage(0);
            }

            @Override
            public void getRunningDetailArrayMap(ArrayMap<Integer, List<DBRunningDetail.Data>> mArryMaps) {

            }
        });
        showWeather();
    }

    @Override
    protected void afterInitView() {

    }

    @Override
    public void setGlobalCallback(FragmentActionListener mFragActionCallback) {

    }

    @Override
    public void refreshFragment(Message msg) {

    }

    @Override
    public void onEventStatus(MTStatusEvent event) {

    }

    @Override
    public void onPause() {
        super.onPause();
        LogTool.LogD(tag, "--->onPause");

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(tag,"onDestroyView");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (iBackListener != null) {
                    iBackListener.onBackPressed();
                }
                break;
            case R.id.btn_start_run:

                // Continues only when ViewUtil.getGpsStatusAndDialog returns true; then a count
                // above 0 opens the run screen at once, and 0 shows the reminder dialog.
                if (ViewUtil.getGpsStatusAndDialog(getContext())) {
                    if (gpsAccuracy > 0) {
                        startActivity(new Intent(getActivity(), RunningMainActivity.class));
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        gpsDialog.show();
                    }
                }

                break;
            case R.id.tv_setting:
                //进入跑步设置界面
                startActivityWithoutAnimation(RunningSettingActivity.class);
                break;
            case R.id.tv_run_totalcount:
                //进入跑步历史界面
                startActivityWithoutAnimation(RunningHistoryActivity.class);
                break;
        }
    }

    @Override
    public void onEventNotification(MTNotificationEvent event) {

        LogTool.LogSave(tag, "onEventStatus---> " + event.getNotificationEvent().name() + " isSucceed=" + event.isSucceed());

        switch (event.getNotificationEvent()) {
            case EVENT_NOTIFICATION_UPDATE_RUNNING_DATA:
                // Same reload as in onResume, triggered when running data changes.
                runningManager.getAllRunningData(new RunningManager.SQLGetDataCallback() {
                    @Override
                    public void getRunningRecordList(List<DBRunning.Data> list) {
                        runningList = list;
                        runningManager.mRunningDataCache = runningList;
                        updateHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void getRunningDetailArrayMap(ArrayMap<Integer, List<DBRunningDetail.Data>> mArryMaps) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventCmd(MTCmdEvent event) {

    }

    /**
     * Bound to the main looper so the view updates run on the UI thread whichever thread posted
     * message 0.
     */
    Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    totalCountText.setText("累计跑步" + runningList.size() + "次 >");
                    int distance = 0;
                    for (int i = 0; i < runningList.size(); i++) {
                        // Each record's meters are added into an int total.
                        distance += runningList.get(i).distanceMeter;
                    }

                    String str_distance = WelleviaUtil.format2Float(distance, 1000);
                    // setTextSize(float) takes scaled pixels, so text longer than four characters
                    // is drawn at 80 sp.
                    if(str_distance.length()>4)
                        totalDistanceText.setTextSize(80);
                    totalDistanceText.setText(str_distance);
                    break;

            }
        }
    };

    /**
     * Opens the given activity with both transition animations turned off.
     */
    private void startActivityWithoutAnimation(Class mclass) {
        startActivity(new Intent(getActivity(), mclass));
        getActivity().overridePendingTransition(0, 0);
    }

    private int[] gpsSignalIcons = {R.drawable.gps_signal_0, R.drawable.gps_signal_1, R.drawable.gps_signal_2, R.drawable.gps_signal_3};

    /**
     * A count of 0 maps to gps_signal_0, 1–2 to gps_signal_1, 3–4 to gps_signal_2 and 5 or more to
     * gps_signal_3; a negative count falls into the gps_signal_1 branch. Both views must already
     * exist, so this runs only after initUI.
     */
    public void setGPSAccuracy(int count) {
        gpsAccuracy = count;
        if (gpsAccuracy == 0) {
            gpsSignalImage.setImageResource(R.drawable.gps_signal_0);
            Drawable drawable = getResources().getDrawable(R.drawable.gps_signal_0);
            // setCompoundDrawables draws nothing without bounds, so the drawable is given its
            // minimum size here, while the other branches use the intrinsic-bounds variant.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            gpsSignalText.setCompoundDrawables(null, null, drawable, null);
        } else if (gpsAccuracy < 3) {
            gpsSignalImage.setImageResource(R.drawable.gps_signal_1);
            gpsSignalText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gps_signal_1), null);

        } else if (gpsAccuracy < 5) {
            gpsSignalImage.setImageResource(R.drawable.gps_signal_2);
            gpsSignalText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gps_signal_2), null);
        } else {
            gpsSignalImage.setImageResource(R.drawable.gps_signal_3);
            gpsSignalText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gps_signal_3), null);
        }
    }

    public void showWeather() {
        final MTWeatherCache weatherCache = BandDataManager.getManager().getmCacheHandler().getWeatherCache();
        if (weatherCache==null){
            weatherLevelText.setText("--");
        }else {
            int pm25 = weatherCache.weatherAQI;
            // An AQI of -1 shows "--", the same as a missing weather cache.
            if (pm25 == -1) {
                weatherLevelText.setText("--");
            } else {
                String s = null;
                // For example, 120 maps to R.string.轻度 and 300 or more to R.string.严重; any
                // negative value other than -1 falls below 50 and maps to R.string.优.
                if (pm25 < 50) {
                    s = getString( R.string.优);
                } else if (pm25 >= 50 && pm25 < 100) {
                    s = getString( R.string.良);
                } else if (pm25 >= 100 && pm25 < 150) {
                    s = getString( R.string.轻度);
                } else if (pm25 >= 150 && pm25 < 200) {
                    s = getString( R.string.中度);
                } else if (pm25 >= 200 && pm25 < 300) {
                    s = getString( R.string.重度);
                } else {
                    s = getString( R.string.严重);
                }
                weatherLevelText.setText(s);
            }
        }

    }




}
