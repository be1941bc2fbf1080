/*
 * Shows either the bracelet's sport details or its sleep record on one screen, chosen by the
 * "data_type" intent extra. initData queries BandDataManager for the current time and converts the
 * results into the MTSportDetailData and MTSleepData models. computeStatistics then turns those
 * models into totals and formatted sleep texts held in fields. initUI reads those fields, so it
 * relies on initData having run first. Chart callbacks fill the selected-item panels, and the
 * share menu and history link pass the totals on to other activities.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.models.MTSleepData;
import com.wellevia.morethan.models.MTSportDetailData;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.TodaySleepChart;
import com.wellevia.morethan.ui.widgets.TodaySportChart;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailDataActivity extends BaseActivity {

    /**
     * Shared by both addView calls in initUI; the detail views are inflated with a null parent, so
     * these match-parent params are what size them inside the container.
     */
    private ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Guards onResume so the permission request is issued once per activity instance instead of on
     * every resume.
     */
    private boolean permissionsRequested = false;
    /**
     * Passed through PermissionUtil.makePermission before being requested in onResume.
     */
    private final String[] requiredPermissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Handler handler = new Handler();

    private BraceletManager mManager;
    private BandDataManager mDataManager;

    private Toolbar toolbar;
    private TextView titleText;
    private LinearLayout contentContainer;
    private View sportDataView;
    private View sleepDataView;
    private LinearLayout sportSelectedLayout;
    private LinearLayout sleepSelectedLayout;
    private TodaySportChart sportChart;
    private TodaySleepChart sleepChart;
    private TextView selectedTimeText;
    private TextView selectedStepText;
    private TextView selectedCalorieText;
    private TextView sleepStatusText;
    private TextView sleepStatusStartText;
    private TextView sleepStatusEndText;
    private TextView lastDataText;
    private TextView totalStepText;
    private TextView totalCalorieText;
    private TextView totalDistanceText;
    private TextView totalTimeText;
    private TextView sleepGotoText;
    private TextView sleepGetUpText;
    private TextView sleepWakeUpText;
    private TextView sleepDeepText;
    private TextView sleepLightText;
    private TextView sleepTotalText;
    private TextView staticDataText;

    /**
     * Set from the "data_type" extra in initData. It decides which inflated view is attached, the
     * title, which share screen opens and what the history screen receives.
     */
    private int dataType = DATA_TYPE_SPORT;

    private ArrayList<MTSportDetailData> sportDetailList;
    private MTSleepData sleepData;

    public static final int DATA_TYPE_SPORT = 1;
    public static final int DATA_TYPE_SLEEP = 2;

    /**
     * Filled by computeStatistics and read by initUI, the share menu and the history link; the
     * *Sum fields are running accumulators that get copied into the total* fields.
     */
    private int totalSteps;
    private int stepSum;
    private float totalDistance;
    private float distanceSum;
    private float totalCalorie;
    private float calorieSum;
    /**
     * Active minutes, counted in steps of 10 per qualifying sport entry. computeStatistics does
     * not reset it, so it starts from whatever it held, which is 0 on the first call.
     */
    private int totalActiveTime;
    /**
     * Formatted sleep texts; null means there is no sleep record, and initUI then shows the
     * fallback string.
     */
    private Spanned totalSleepText;
    private Spanned lightSleepSpanned;
    private Spanned deepSleepSpanned;
    private Spanned wakeUpSpanned;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_detail_data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 请求必要的权限
        if(!permissionsRequested) {
            // Request code 24 identifies this request in any permission-result callback.
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, requiredPermissions), 24);
            permissionsRequested = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        mManager = BraceletManager.getManager();
        mDataManager = BandDataManager.getManager();
        // 记录intent传递进来的数据类型
        dataType = getIntent().getIntExtra("data_type", DATA_TYPE_SPORT);
        // One timestamp is used for both queries, so the sport and sleep lookups refer to the same
        // moment.
        long curTimeMillis = System.currentTimeMillis();
        // The log line and computeStatistics use this list without a null check, so it is a list,
        // even if empty. The query gives null for a day with no details.
        sportDetailList = new ArrayList<>();
        List<MT_BSSportDataDetail> details = mDataManager.sqlGetDetailSportDatasByTime(curTimeMillis);
        if(details != null) {
            for(MT_BSSportDataDetail detail : details) {
                // Each queried detail is copied into the view model; the sport type is set
                // separately because the constructor does not take it.
                MTSportDetailData detailData = new MTSportDetailData(detail.getTime_stamp(), detail.getCalorie(), detail.getDistance(), detail.getQuantity());
                detailData.setmSportType(detail.getType());
                sportDetailList.add(detailData);
            }
        }
        LogTool.LogD("DetailDataActivity", "mListSport.size():" + sportDetailList.size());
        // The stored night comes as MT_BSSleepData; the charts here take the MTSleepData model.
        MT_BSSleepData bsSleepData = mDataManager.sqlGetSleepDataByTime(curTimeMillis);
        if(bsSleepData != null) {
            sleepData = new MTSleepData(bsSleepData.getmDeepSleepTime(), bsSleepData.getmGetUpPoint(), bsSleepData.getmGotoSleepPoint(),
                    bsSleepData.getmLightSleepTime(), bsSleepData.getmWakeupTime());
            // The sleep segments are copied entry by entry, keeping status, start time and end
            // time.
            for(MT_BSSleepData.MTSleepDetailData detail : bsSleepData.getmListDetail()) {
                sleepData.addSleepDetail(new MTSleepData.MTSleepDetailData(detail.getmStatus(), detail.getmStatusStartTime(), detail.getmStatusEndTime()));
            }
        }
        // 计算本页的统计项数据
        computeStatistics();
    }

    /**
     * 计算统计值：总计的步数、卡路里、距离、活动时间、总睡眠时间、深度睡眠时间、浅度睡眠时间、夜起时间
     */
    private void computeStatistics() {
        // All sums restart at zero so a repeated call does not add onto a previous result.
        totalSteps = 0;
        totalDistance = 0;
        totalCalorie = 0;
        stepSum = 0;
        distanceSum = 0;
        calorieSum = 0;

        // Only entries with sport type 0 add to the sums. Example: two type-0 entries of 30 and 80
        // steps give stepSum 110, and they add 10 active minutes because only the 80-step entry
        // reaches the 50-step threshold.
        for(MTSportDetailData detailData : sportDetailList) {
            if(detailData != null) {
                if(detailData.getmSportType() == 0) {
                    stepSum += detailData.getmStep();
                    calorieSum += detailData.getmCalorie();
                    distanceSum += detailData.getmDistance();
                    if(detailData.getmStep() >= 50) {
                        totalActiveTime += 10;
                    }
                }
                // The copy happens inside the loop, so the totals equal the sums after the last
                // non-null entry; an empty list leaves them at the zeroes set above.
                totalSteps = stepSum;
                totalCalorie = calorieSum;
                totalDistance = distanceSum;
            }
        }

        // Cleared first so that, when there is no sleep data, initUI sees null and shows the
        // fallback string.
        totalSleepText = null;
        lightSleepSpanned = null;
        deepSleepSpanned = null;
        wakeUpSpanned = null;

        if(sleepData != null) {
            // Time in bed is the span from going to sleep to getting up in milliseconds, rounded
            // to whole minutes. Example: 27,000,000 ms gives 450 minutes, shown as 7 before the
            // hour unit and 30 before the minute unit.
            int totalSleep = (int) (sleepData.getmGetUpPoint() - sleepData.getmGotoSleepPoint());
            totalSleep = Math.round(totalSleep / 60000.0f);
            totalSleepText = Html.fromHtml(DataUtil.getBigText("" + totalSleep / 60, 3) + getString(R.string.小时) +
                    DataUtil.getBigText(totalSleep % 60 == 0 ? "0" : (totalSleep % 60 + ""), 3) + getString(R.string.分钟));
            // Segment durations are summed in milliseconds: status 2 into light, 3 into deep and 4
            // into wake-up; any other status is not counted.
            int deepSleep = 0, lightSleep = 0, wakeup = 0;
            List<MTSleepData.MTSleepDetailData> sleepDetailList = sleepData.getmListDetail();
            for (MTSleepData.MTSleepDetailData sleepDetailData : sleepDetailList) {
                if(sleepDetailData != null) {
                    switch (sleepDetailData.getmStatus()) {
                        case 2:
                            lightSleep += (sleepDetailData.getmStatusEndTime() - sleepDetailData.getmStatusStartTime());
                            break;
                        case 3:
                            deepSleep += (sleepDetailData.getmStatusEndTime() - sleepDetailData.getmStatusStartTime());
                            break;
                        case 4:
                            wakeup += (sleepDetailData.getmStatusEndTime() - sleepDetailData.getmStatusStartTime());
                            break;
                    }
                }
            }
            // Each sum is rounded to whole minutes, so segments totalling under 30 seconds become
            // 0.
            deepSleep = Math.round(deepSleep / 60000.0f);
            lightSleep = Math.round(lightSleep / 60000.0f);
            wakeup = Math.round(wakeup / 60000.0f);
            // A zero duration shows "0" with the minute unit only. Any other value shows hours and
            // minutes, e.g. 95 minutes gives 1 and 35.
            if(deepSleep == 0) {
                deepSleepSpanned = Html.fromHtml(DataUtil.getBigText("0", 3) + getString(R.string.分钟));
            } else {
                deepSleepSpanned = Html.fromHtml(DataUtil.getBigText("" + deepSleep / 60, 3) + getString(R.string.小时) +
                        DataUtil.getBigText(deepSleep % 60 == 0 ? "0" : (deepSleep % 60 + ""), 3) + getString(R.string.分钟));
            }
            if(lightSleep == 0) {
                lightSleepSpanned = Html.fromHtml(DataUtil.getBigText("0", 3) + getString(R.string.分钟));
            } else {
                lightSleepSpanned = Html.fromHtml(DataUtil.getBigText("" + lightSleep / 60, 3) + getString(R.string.小时) +
                        DataUtil.getBigText(lightSleep % 60 == 0 ? "0" : (lightSleep % 60 + ""), 3) + getString(R.string.分钟));
            }
            if(wakeup == 0) {
                wakeUpSpanned = Html.fromHtml(DataUtil.getBigText("0", 3) + getString(R.string.分钟));
            } else {
                wakeUpSpanned = Html.fromHtml(DataUtil.getBigText("" + wakeup / 60, 3) + getString(R.string.小时) +
                        DataUtil.getBigText(wakeup % 60 == 0 ? "0" : (wakeup % 60 + ""), 3) + getString(R.string.分钟));
            }
        }
    }

    @Override
    protected void initUI() {
        // The toolbar becomes the support action bar, so onCreateOptionsMenu fills it and the
        // toolbar's own listener handles the share item.
        toolbar = (Toolbar) findViewById(R.id.toolBar_Detail_Data);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Sport sharing passes the computed totals as extras, while sleep sharing opens its screen
        // with no extras. Every item click is reported as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_Current_Share) {
                    if(dataType == DATA_TYPE_SPORT) {
                        Intent intent = new Intent(DetailDataActivity.this, ShareActivity.class);
                        intent.putExtra("distance", totalDistance);
                        intent.putExtra("calorie", totalCalorie);
                        intent.putExtra("step", totalSteps);
                        startActivity(intent);
                    } else if(dataType == DATA_TYPE_SLEEP) {
                        startActivity(new Intent(DetailDataActivity.this, ShareSleepActivity.class));
                    }
                }
                return true;
            }
        });
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.txt_Detail_Data_Toolbar_Title);
        contentContainer = (LinearLayout) findViewById(R.id.layout_Detail_Data_Container);
        // Both detail views are inflated and filled whatever the data type; only one is attached
        // at the end.
        sportDataView = LayoutInflater.from(this).inflate(R.layout.view_sport_detail_data, null);
        sleepDataView = LayoutInflater.from(this).inflate(R.layout.view_sleep_detail_data, null);
        sportSelectedLayout = (LinearLayout) sportDataView.findViewById(R.id.layout_Detail_Sport_Selected);
        sleepSelectedLayout = (LinearLayout) sleepDataView.findViewById(R.id.layout_Detail_Sleep_Selected);
        sportChart = (TodaySportChart) sportDataView.findViewById(R.id.view_Detail_Sport_Chart);
        sleepChart = (TodaySleepChart) sleepDataView.findViewById(R.id.view_Detail_Sleep_Chart);

        selectedTimeText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Selected_Time);
        selectedStepText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Selected_Step);
        selectedCalorieText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Selected_Calorie);
        sleepStatusText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Selected_Status);
        sleepStatusStartText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Selected_Status_Start);
        sleepStatusEndText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Selected_Status_End);
        lastDataText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Last_Data);
        totalStepText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Total_Step);
        totalCalorieText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Total_Calorie);
        totalDistanceText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Total_Distance);
        totalTimeText = (TextView) sportDataView.findViewById(R.id.txt_Detail_Sport_Total_Time);
        sleepGotoText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Goto);
        sleepGetUpText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_GetUp);
        sleepWakeUpText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_WakeUp);
        sleepDeepText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Deep);
        sleepLightText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Light);
        sleepTotalText = (TextView) sleepDataView.findViewById(R.id.txt_Detail_Sleep_Total);

        // The last-data label appears only when there is at least one sport entry. It appends the
        // date and the time of the last list entry, with the time adjusted by
        // TimeUtil.formatTimeAfter10Minute.
        String lastDataTimeStr = "";
        if(sportDetailList != null && !sportDetailList.isEmpty()) {
            lastDataTimeStr = getString(R.string.数据截至);
        }
        if(lastDataTimeStr.length() > 0) {
            MTSportDetailData lastDetailData = sportDetailList.get(sportDetailList.size() - 1);
            String lastTimeStr = TimeUtil.formatTimeAfter10Minute(lastDetailData.getmStrTime());
            lastDataTimeStr += lastDetailData.getmStrDate() + " " + lastTimeStr;
            lastDataText.setText(lastDataTimeStr);
            lastDataText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout.
            lastDataText.setVisibility(View.INVISIBLE);
        }
        // The step total is wrapped by DataUtil.getBigText, rendered with Html.fromHtml and
        // followed by the step unit string.
        totalStepText.setText(Html.fromHtml(DataUtil.getBigText("" + totalSteps, 3) + " " + getString(R.string.步)));
        totalCalorieText.setText(DataUtil.formatCalorieDataValue(totalCalorie, 1));
        totalDistanceText.setText(DataUtil.formatDistanceDataValue(totalDistance, 1));
        totalTimeText.setText(DataUtil.formatTotalTimeDataValue(totalActiveTime));

        // With no sleep record, every sleep field shows the same fallback string; bed and get-up
        // times use DataUtil's 24-hour format.
        sleepGotoText.setText(sleepData == null ? getString(R.string.无) : Html.fromHtml(DataUtil.getBigText(DataUtil.mTimeLiteFormat_24.format(new Date(sleepData.getmGotoSleepPoint())), 3)));
        sleepGetUpText.setText(sleepData == null ? getString(R.string.无) : Html.fromHtml(DataUtil.getBigText(DataUtil.mTimeLiteFormat_24.format(new Date(sleepData.getmGetUpPoint())), 3)));
        sleepWakeUpText.setText(wakeUpSpanned == null ? getString(R.string.无) : wakeUpSpanned);
        sleepDeepText.setText(deepSleepSpanned == null ? getString(R.string.无) : deepSleepSpanned);
        sleepLightText.setText(lightSleepSpanned == null ? getString(R.string.无) : lightSleepSpanned);
        sleepTotalText.setText(totalSleepText == null ? getString(R.string.无) : totalSleepText);
        staticDataText = (TextView) findViewById(R.id.tv_static_data);
        staticDataText.setOnClickListener(staticDataClickListener);
        // The sport list goes through DataUtil.fillSportDetailData before charting, while the
        // sleep chart receives sleepData directly, which may be null.
        sportChart.setData(DataUtil.fillSportDetailData(sportDetailList));

        sleepChart.setData(sleepData);
        sportChart.setOnItemClickListener(sportChartItemClickListener);
        sleepChart.setOnTouchCallback(sleepChartTouchCallback);
        // A data type other than the two constants attaches neither view and leaves the title
        // unset.
        if(dataType == DATA_TYPE_SPORT) {
            titleText.setText(getString(R.string.今日活动记录));
            contentContainer.addView(sportDataView, childLayoutParams);
        } else if(dataType == DATA_TYPE_SLEEP) {
            titleText.setText(getString(R.string.昨夜睡眠记录));
            contentContainer.addView(sleepDataView, childLayoutParams);
        }
    }

    /**
     * Shows the selected panel on the first tap and fills it with the tapped entry's time, steps
     * and calories.
     */
    private TodaySportChart.OnItemClickListener sportChartItemClickListener = new TodaySportChart.OnItemClickListener() {
        @Override
        public void onItemClick(MTSportDetailData detailData) {
            if(sportSelectedLayout.getVisibility() != View.VISIBLE) {
                sportSelectedLayout.setVisibility(View.VISIBLE);
            }
            // Drops everything from the last colon, e.g. "08:30:00" becomes "08:30". A time with
            // no colon gives index -1, which substring rejects with an exception.
            String timeStr = detailData.getmStrTime().substring(0, detailData.getmStrTime().lastIndexOf(":"));
            selectedTimeText.setText(timeStr);
            selectedStepText.setText(detailData.getmStep() + " " + getString(R.string.步));
            selectedCalorieText.setText(DataUtil.formatFloatDataValue(detailData.getmCalorie(), 1, true) + " " + getString(R.string.千卡));
        }
    };

    /**
     * Shows the sleep panel while the chart is touched and hides it on release.
     */
    private TodaySleepChart.OnTouchCallback sleepChartTouchCallback = new TodaySleepChart.OnTouchCallback() {
        @Override
        public void onTouch(MTSleepData.MTSleepDetailData detailData) {
            if(sleepSelectedLayout.getVisibility() != View.VISIBLE) {
                sleepSelectedLayout.setVisibility(View.VISIBLE);
            }
            // A status other than 2, 3 or 4 leaves the previous label text in place, while the
            // start and end times still update.
            switch (detailData.getmStatus()) {
                case 2:
                    sleepStatusText.setText(getString(R.string.浅度睡眠));
                    break;
                case 3:
                    sleepStatusText.setText(getString(R.string.深度睡眠));
                    break;
                case 4:
                    sleepStatusText.setText(getString(R.string.夜起));
                    break;
            }
            sleepStatusStartText.setText(DataUtil.mTimeLiteFormat_24.format(new Date(detailData.getmStatusStartTime())) + " " + getString(R.string.开始));
            sleepStatusEndText.setText(DataUtil.mTimeLiteFormat_24.format(new Date(detailData.getmStatusEndTime())) + " " + getString(R.string.结束));
        }

        @Override
        public void onUntouch() {
            // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift.
            if(sleepSelectedLayout.getVisibility() != View.INVISIBLE) {
                sleepSelectedLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    // 查看历史数据点击事件监听
    private View.OnClickListener staticDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The history screen gets the same data type plus the accumulated active minutes.
            Intent intent = new Intent(DetailDataActivity.this, HistoryActivity.class);
            intent.putExtra("data_type", dataType);
            intent.putExtra("total_time", totalActiveTime);
            startActivity(intent);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated share menu display.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }
}
