/*
 * Shows a scrollable day-by-day history chart for either step activity or sleep, picked by the
 * "data_type" intent extra, and fills a detail panel for the day the user selects. Each chart asks
 * its callback for one day's record. The callback reads it from the local store through
 * BandDataManager, and when nothing is stored it fetches that day from the server and writes the
 * reply back into the store. Scrolling past the loaded range fetches a batch of days, and the
 * batch's last request re-initialises the chart from the earliest stored date up to now. The
 * activity registers on EventBus for status events between onCreate and onDestroy.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevia.beacoolwidgetlib.chart.listeners.SleepHistoryChartCallback;
import com.wellevia.beacoolwidgetlib.chart.listeners.SportHistoryChartCallback;
import com.wellevia.beacoolwidgetlib.chart.models.SleepHistoryData;
import com.wellevia.beacoolwidgetlib.chart.models.SportHistoryData;
import com.wellevia.beacoolwidgetlib.chart.widgets.ChartHorScrollView;
import com.wellevia.beacoolwidgetlib.chart.widgets.SleepChartHorContainer;
import com.wellevia.beacoolwidgetlib.chart.widgets.SportChartHorContainer;
import com.wellevia.morethan.R;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.models.MTSleepData;
import com.wellevia.morethan.models.MTSportData;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.networks.model.sport.MTDataSportLog;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.MessageUtil;
import com.wellevia.morethan.utils.ViewUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Request;

public class HistoryActivity extends BaseActivity {
    /**
     * Values of the "data_type" extra; any value other than VIEW_TYPE_SPORT falls through to the
     * sleep layout in initUI.
     */
    public static final int VIEW_TYPE_SPORT = 1;
    public static final int VIEW_TYPE_SLEEP = 2;

    private int dataType = VIEW_TYPE_SPORT;
    /**
     * Total time passed in by the caller; the sport panel shows it only when today's date is
     * selected and uses "--" for other days.
     */
    private int totalTime;

    /**
     * Created together with the activity, so it posts onto the main thread's looper;
     * refreshChartData uses it to move chart work off background threads.
     */
    private Handler handler = new Handler();
    private Context context;

    private BandDataManager bandDataManager;
    private BraceletManager braceletManager;

    private ViewGroup.LayoutParams matchParentParams;

    private LinearLayout dataContainer;
    private View sportDataView, sleepDataView;

    private LinearLayout sportSelectedLayout;
    private TextView sportTotalStepText, sportTotalCalorieText, sportTotalDistanceText,
            sportTotalTimeText, sportSelectedTimeText, sportSelectedStepText, sportSelectedCalorieText;

    private LinearLayout sleepSelectedLayout;
    private TextView sleepSelectedTimeText, sleepSelectedStartText, sleepSelectedEndText, sleepGotoText, sleepGetUpText,
            sleepWakeUpText,  sleepDeepText, sleepLightText, sleepTotalText;

    private ChartHorScrollView sportChartScrollView, sleepChartScrollView;
    private SportChartHorContainer sportChartContainer;
    private SleepChartHorContainer sleepChartContainer;
    /**
     * Horizontal spacing handed to both chart containers, so sport and sleep charts place their
     * days the same distance apart.
     */
    private final int chartXInterval = 140;
    private ProgressBar sportProgressBar, sleepProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Paired with the unregister in onDestroy so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_history;
    }

    @Override
    protected void initData() {
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        Intent intent = getIntent();
        // Without an intent the defaults stay: sport view and a total time of 0.
        if(getIntent() != null) {
            dataType = intent.getIntExtra("data_type", VIEW_TYPE_SPORT);
            totalTime = intent.getIntExtra("total_time", 0);
        }
    }

    @Override
    protected void initUI() {
        matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        dataContainer = (LinearLayout) findViewById(R.id.layout_History_Data_Container);
        // Both detail views are inflated and wired even though only one is attached to
        // dataContainer, so the callbacks of either chart can always reach their text views.
        sportDataView = LayoutInflater.from(this).inflate(R.layout.view_sport_history_data, null);
        sleepDataView = LayoutInflater.from(this).inflate(R.layout.view_sleep_history_data, null);

        sportSelectedLayout = (LinearLayout) sportDataView.findViewById(R.id.layout_History_Sport_Selected);
        sleepSelectedLayout = (LinearLayout) sleepDataView.findViewById(R.id.layout_History_Sleep_Selected);

        sportProgressBar = (ProgressBar) sportDataView.findViewById(R.id.progress_Tab_History_Sport_Chart);
        sleepProgressBar = (ProgressBar) sleepDataView.findViewById(R.id.progress_Tab_History_Sleep_Chart);

        sportTotalStepText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Total_Step);
        sportTotalCalorieText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Total_Calorie);
        sportTotalDistanceText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Total_Distance);
        sportTotalTimeText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Total_Time);
        sportSelectedTimeText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Selected_Time);
        sportSelectedStepText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Selected_Step);
        sportSelectedCalorieText = (TextView) sportDataView.findViewById(R.id.txt_History_Sport_Selected_Calorie);

        sleepSelectedTimeText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Selected_Time);
        sleepSelectedStartText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Selected_Start);
        sleepSelectedEndText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Selected_End);
        sleepGotoText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Goto);
        sleepGetUpText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_GetUp);
        sleepWakeUpText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_WakeUp);
        sleepDeepText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Deep);
        sleepLightText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Light);
        sleepTotalText = (TextView) sleepDataView.findViewById(R.id.txt_History_Sleep_Total);

        sportChartScrollView = (ChartHorScrollView) sportDataView.findViewById(R.id.scroll_Tab_History_Sport_Chart);
        sleepChartScrollView = (ChartHorScrollView) sleepDataView.findViewById(R.id.scroll_Tab_History_Sleep_Chart);

        // Each chart container is built in code around its callback and given a fresh view id
        // before it goes into its scroll view, so it has an id without any declared in the layout.
        sportChartContainer = new SportChartHorContainer(this, sportChartCallback);
        sportChartContainer.setId(View.generateViewId());
        sportChartScrollView.addView(sportChartContainer);
        sleepChartContainer = new SleepChartHorContainer(this, sleepChartCallback);
        sleepChartContainer.setId(View.generateViewId());
        sleepChartScrollView.addView(sleepChartContainer);

        // Puts placeholder values in every field before the first chart load, so nothing shows
        // stale or blank text while data is read.
        resetViews();
        if(dataType == VIEW_TYPE_SPORT) {
            initTitle(getString(R.string.历史活动记录));
            dataContainer.addView(sportDataView, matchParentParams);
        } else {
            initTitle(getString(R.string.历史睡眠记录));
            dataContainer.addView(sleepDataView, matchParentParams);
        }
        // Goes through the same message path as outside refresh requests; MSG_VIEW_REFRESH_HISTORY
        // ends in refreshChartData, which initialises both charts.
        refreshUI(MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_HISTORY.ordinal(), null));
    }

    /**
     * Selected-day texts are emptied, sport totals show zero steps, calories and distance, and
     * every sleep figure shows the "无" string until a day is chosen.
     */
    private void resetViews() {
        sportSelectedTimeText.setText("");
        sportSelectedStepText.setText("");
        sportSelectedCalorieText.setText("");
        sportTotalStepText.setText(Html.fromHtml(DataUtil.getBigText("0", 3) + " " + ViewUtil.getString(R.string.步)));
        sportTotalCalorieText.setText(DataUtil.formatCalorieDataValue(0.0F, 1));
        sportTotalDistanceText.setText(DataUtil.formatDistanceDataValue(0.0F, 1));
        sportTotalTimeText.setText(DataUtil.formatTotalTimeDataValue(totalTime));

        sleepSelectedTimeText.setText("");
        sleepSelectedStartText.setText("");
        sleepSelectedEndText.setText("");

        sleepGotoText.setText(getString(R.string.无));
        sleepGetUpText.setText(getString(R.string.无));
        sleepWakeUpText.setText(getString(R.string.无));
        sleepDeepText.setText(getString(R.string.无));
        sleepLightText.setText(getString(R.string.无));
        sleepTotalText.setText(getString(R.string.无));
    }

    /**
     * Fetches one day of sport detail from the server and stores it; month is 1-based here and
     * turned into GregorianCalendar's 0-based month below, so month 3 becomes index 2. isLast
     * marks the request in a batch that should hide the progress bar and rebuild the chart.
     */
    private void loadSportData(int year, int month, int day, final boolean isLast) {
        LogTool.LogE(TAG, "doOverScrollToCheckMoreSportData--->year=" + year + " month=" + month + " day=" + day + " isLast=" + isLast);
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.dataGetSportDetail(MTDataGetTime.createGetSportDataTimeListByTime(new GregorianCalendar(year, month - 1, day).getTimeInMillis()), new CommonCallback<MTDataSportLog>() {
            @Override
            public void onBefore(Request request) {
                // Shows the spinner for every request in a batch; the overscroll callback checks
                // this visibility to skip new batches while one is running.
                sportProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter() {
                // Only the batch's last request re-initialises the chart, passing false as the
                // final flag where refreshChartData passes true, so a batch of several days does
                // not rebuild the chart once per day.
                if(isLast) {
                    sportProgressBar.setVisibility(View.INVISIBLE);
                    MTSportData data = bandDataManager.sqlGetFirstSportData();
                    // The chart spans from the earliest stored sport record up to now; with an
                    // empty store the start date is an empty string.
                    sportChartScrollView.initData(data == null ? "" : data.getmStrDate(), System.currentTimeMillis(), false);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(MTDataSportLog result) {
                handleSportResponse(result);
            }

            public void handleSportResponse(MTDataSportLog response) {
                // A result of 0 is the only case that writes the reply into the local store; any
                // other result leaves the store as it was.
                if(response.getResult() == 0) {
                    bandDataManager.sqlUpdateSportDetailData(MT_BSSportDataDetail.makeMT_BSSportDatasFormServer(response), 1);
                }
            }
        });
    }

    /**
     * Sleep counterpart of loadSportData: it asks for a count of 1 starting at that day's local
     * midnight and stores the reply the same way.
     */
    private void loadSleepData(int year, int month, int day, final boolean isLast) {
        LogTool.LogE(TAG, "doOverScrollToCheckMoreSleepData--->year=" + year + " month=" + month + " day=" + day + " isLast=" + isLast);
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.dataGetSleepData(MTDataGetTime.createGetDataTimeListByCount(1, new GregorianCalendar(year, month - 1, day).getTimeInMillis()), new CommonCallback<com.wellevia.morethan.networks.model.sleep.MTSleepData>() {
            @Override
            public void onBefore(Request request) {
                sleepProgressBar.setVisibility(View.VISIBLE);            }

            @Override
            public void onAfter() {
                if(isLast) {
                    sleepProgressBar.setVisibility(View.INVISIBLE);
                    MTSleepData data = bandDataManager.sqlGetFirstSleepData();
                    // Re-initialises the sleep chart from the earliest stored sleep record to now
                    // once the last request of the batch finishes.
                    sleepChartScrollView.initData(data == null ? "" : data.getmStrDate(), System.currentTimeMillis(), false);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(com.wellevia.morethan.networks.model.sleep.MTSleepData result) {
                handleSleepResponse(result);
            }

            public void handleSleepResponse(com.wellevia.morethan.networks.model.sleep.MTSleepData response) {
                if(response.getResult() == 0) {
                    bandDataManager.sqlUpdateSleepData(MT_BSSleepData.makeMT_BSSleepDatasFormServer(response), 1);
                }
            }
        });
    }

    /**
     * Accepts only messages whose what is an ordinal of MTViewMsgType; both the data and history
     * refresh types reload the charts, and every other type is only logged.
     */
    public void refreshUI(Message msg) {
        if(msg != null) {
            // Recovers the manager if refreshUI is called before initData has set it, since the
            // log line below reads its band status.
            if(braceletManager == null) {
                braceletManager = BraceletManager.getManager();
            }
            LogTool.LogE(TAG, "refreshFragment--->" + MTViewMsgType.values()[msg.what].toString() + " STATUS=" + braceletManager.CUR_BAND_STATUS);
            msg.getData();
            switch (MTViewMsgType.values()[msg.what]) {
                case MSG_VIEW_REFRESH_DATA:
                case MSG_VIEW_REFRESH_HISTORY:
                    refreshChartData();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE(TAG, "onEventStatus---> " + event.getmEventStatusType().name());
        event.getmEventStatusType().ordinal();
    }

    /**
     * Chart views must be touched on the main thread, so a call from another thread is posted
     * through handler and runs the same two initialisations there.
     */
    private void refreshChartData() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            MTSportData sportData = bandDataManager.sqlGetFirstSportData();
            MTSleepData sleepData = bandDataManager.sqlGetFirstSleepData();

            // Each chart spans from its earliest stored record to the present; a null record gives
            // an empty start string.
            sportChartScrollView.initData(sportData == null ? "" : sportData.getmStrDate(), System.currentTimeMillis(), true);
            sleepChartScrollView.initData(sleepData == null ? "" : sleepData.getmStrDate(), System.currentTimeMillis(), true);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MTSportData sportData = bandDataManager.sqlGetFirstSportData();
                    MTSleepData sleepData = bandDataManager.sqlGetFirstSleepData();

                    sportChartScrollView.initData(sportData == null ? "" : sportData.getmStrDate(), System.currentTimeMillis(), true);
                    sleepChartScrollView.initData(sleepData == null ? "" : sleepData.getmStrDate(), System.currentTimeMillis(), true);
                }
            });
        }
    }

    /**
     * Feeds the sport chart its layout sizes, colours, daily goal and per-day data, and receives
     * the user's selection and overscroll requests.
     */
    private SportHistoryChartCallback sportChartCallback = new SportHistoryChartCallback() {
        @Override
        public int getVisibleWidth() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return dm.widthPixels;
        }

        @Override
        public int getChartXInterval() {
            return chartXInterval;
        }

        @Override
        public int getLeftPadding() {
            return 30;
        }

        @Override
        public int getTopPadding() {
            return 30;
        }

        // Leaves half the screen width minus 70 pixels on the right, for example 1080 / 2 - 70 =
        // 470 on a 1080-pixel-wide screen.
        @Override
        public int getRightPadding() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return dm.widthPixels / 2 - 70;
        }

        @Override
        public int getBottomPadding() {
            return 8;
        }

        @Override
        public int getThemeColor() {
            return ContextCompat.getColor(context, R.color.sport_walk);
        }

        @Override
        public int getDataMainColor() {
            return ContextCompat.getColor(context, R.color.sport_walk);
        }

        @Override
        public int getDataSubColor() {
            return ContextCompat.getColor(context, R.color.sport_run);
        }

        @Override
        public int getSportTarget() {
            // The daily goal the chart draws against comes from the cached user profile.
            return bandDataManager.getmCacheHandler().getUserCache().target;
        }

        // Builds the day's entry from stored records; when none are stored it starts a server
        // fetch and still returns the entry at once, holding only the date, while the reply lands
        // in the store.
        @Override
        public SportHistoryData getSportDataByDate(String date) {
            List<MTSportData> res = bandDataManager.sqlGetSportDataByDate(date);
            SportHistoryData his = new SportHistoryData();
            his.setmStrDate(date);
            if(res != null && !res.isEmpty()) {
                for (MTSportData item : res) {
                    // Only records of sport type 0 count as walking; when several type-0 records
                    // exist for the day, the last one in the list wins.
                    if(item.getmSportType() == 0) {
                        his.setmWalkStep(item.getmStep());
                        his.setmWalkCalorie(item.getmCalorie());
                        his.setmWalkDistance(item.getmDistance());
                    }
                }
            } else {
                // Splits a "yyyy-MM-dd" string at its first and last dash to get numeric year,
                // month and day.
                int index = date.indexOf("-");
                int lastIndex = date.lastIndexOf("-");
                final int year = Integer.parseInt(date.substring(0, index));
                final int month = Integer.parseInt(date.substring(index + 1, lastIndex));
                // The day substring starts at the dash itself, so "-05" parses to -5; Math.abs in
                // the calendar call below turns it back into 5.
                final int day = Integer.parseInt(date.substring(lastIndex, date.length()));

                NetworkManager networkManager = NetworkManager.getInstance();
                networkManager.dataGetSportDetail(MTDataGetTime.createGetSportDataTimeListByTime(new GregorianCalendar(Math.abs(year), Math.abs(month) - 1, Math.abs(day)).getTimeInMillis()), new CommonCallback<MTDataSportLog>() {
                    @Override
                    public void onBefore(Request request) {
                        sportProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter() {
                        // Unlike the batch loader, a single-day fetch only hides the spinner and
                        // does not re-initialise the chart.
                        sportProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(MTDataSportLog result) {
                        handleSportResponse(result);
                    }

                    public void handleSportResponse(MTDataSportLog response) {
                        if(response.getResult() == 0) {
                            bandDataManager.sqlUpdateSportDetailData(MT_BSSportDataDetail.makeMT_BSSportDatasFormServer(response), 1);
                        }
                    }
                });
            }
            return his;
        }

        // A null selection hides the detail row; otherwise both the selected-day row and the
        // totals area show that day's walk figures.
        @Override
        public void onSelectedSportData(SportHistoryData data) {
            if(data == null) {
                sportSelectedLayout.setVisibility(View.INVISIBLE);
            } else {
                LogTool.LogD(TAG, "onSelectedSportData--->" + data.toString());
                sportSelectedLayout.setVisibility(View.VISIBLE);
                String date = data.getmStrOriDate();
                int index = date.indexOf("-");
                int lastIndex = date.lastIndexOf("-");
                String month = date.substring(index + 1, lastIndex);
                // Cuts month and day out of the original date string, so a value ending in -03-05
                // shows as 03/05.
                String day = date.substring(lastIndex + 1, date.length());
                sportSelectedTimeText.setText(month + "/" + day);
                sportSelectedStepText.setText(data.getmWalkStep() + " " + getString(R.string.步));
                DataUtil.MTDataDisplay cal = DataUtil.formatDisplayData(data.getmWalkCalorie(), 1, DataUtil.MTDataDisplay.DATA_TYPE_CALORIE);
                sportSelectedCalorieText.setText(cal.value + " " + cal.unit);

                sportTotalStepText.setText(Html.fromHtml(DataUtil.getBigText("" + data.getmWalkStep(), 3) + " " + getString(R.string.步)));
                sportTotalDistanceText.setText(DataUtil.formatDistanceDataValue(data.getmWalkDistance(), 1));
                sportTotalCalorieText.setText(DataUtil.formatCalorieDataValue(data.getmWalkCalorie(), 1));
                // totalTime belongs to the day the activity was opened with, so it is shown only
                // when the selection equals today's date in yyyy-MM-dd form.
                String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                if(todayDate.equals(data.getmStrOriDate())) {
                    sportTotalTimeText.setText(DataUtil.formatTotalTimeDataValue(totalTime));
                } else {
                    sportTotalTimeText.setText("--");
                }
            }
        }

        @Override
        public void onOverScrollToCheckMoreData(int count, String date, boolean isBefore) {
            LogTool.LogE(TAG, "onOverScrollToCheckMoreData--->count=" + count + " date=" + date + " isBefore=" + isBefore);
            // A visible spinner means a fetch is still running, so a new overscroll is ignored
            // until it finishes.
            if(sportProgressBar.getVisibility() != View.VISIBLE) {
                String[] dates = new String[count];
                dates[0] = date;
                Date tmpDate = null;
                try {
                    // An unparsable date leaves tmpDate null and nothing is loaded; any other
                    // throwable ends the call at once.
                    tmpDate = DataUtil.mDateFormat.parse(date);
                    if(tmpDate == null)
                        return;
                } catch (ParseException ex) {
                    tmpDate = null;
                } catch (Throwable e) {
                    return;
                }

                if(tmpDate != null) {
                    long time = tmpDate.getTime();
                    // A start date in the future loads nothing.
                    if(time <= System.currentTimeMillis()) {
                        for(int i=1;i<count+1;i++) {
                            // The offset is always taken from the original date, never from the
                            // previous step, so day i is exactly i days from the start.
                            time = tmpDate.getTime();
                            if(isBefore) {
                                time -= i * Constant.DAY_MS;
                            } else {
                                time += i * Constant.DAY_MS;
                            }
                            // Going forward, the first day that lies in the future ends the loop,
                            // because every later day would be further ahead.
                            if(time < System.currentTimeMillis()) {
                                String tmp = DataUtil.mDateFormat.format(new Date(time));
                                int index = tmp.indexOf("-");
                                int lastIndex = tmp.lastIndexOf("-");
                                final int year = Integer.parseInt(tmp.substring(0, index));
                                final int month = Integer.parseInt(tmp.substring(index + 1, lastIndex));
                                final int day = Integer.parseInt(tmp.substring(lastIndex + 1, tmp.length()));
                                // isLast is true for the final step, or going forward for the
                                // first day whose next day is already in the future. For example,
                                // three days back with count 7 loads two days back, one day back
                                // and today, and only today's request is marked last.
                                loadSportData(Math.abs(year), Math.abs(month), Math.abs(day), (i == count || (!isBefore && time + Constant.DAY_MS >= System.currentTimeMillis())));
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sleep counterpart of sportChartCallback with the same paddings and spacing; its colours are
     * light sleep, deep sleep and wake-up.
     */
    private SleepHistoryChartCallback sleepChartCallback = new SleepHistoryChartCallback() {
        @Override
        public int getVisibleWidth() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return dm.widthPixels;
        }

        @Override
        public int getChartXInterval() {
            return chartXInterval;
        }

        @Override
        public int getLeftPadding() {
            return 30;
        }

        @Override
        public int getTopPadding() {
            return 30;
        }

        @Override
        public int getRightPadding() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Half the screen width minus 70, matching the sport chart so both charts line up.
            return dm.widthPixels / 2 - 70;
        }

        @Override
        public int getBottomPadding() {
            return 8;
        }

        @Override
        public int getThemeColor() {
            return ContextCompat.getColor(context, R.color.sleep_light);
        }

        @Override
        public int getDataMainColor() {
            return ContextCompat.getColor(context, R.color.sleep_light);
        }

        @Override
        public int getDataSubColor() {
            return ContextCompat.getColor(context, R.color.sleep_deep);
        }

        @Override
        public int getDataSubSubColor() {
            // Third data colour, used for wake-up periods beside the light and deep colours above.
            return ContextCompat.getColor(context, R.color.sleep_wakeup);
        }

        // Looks the night up by the millisecond value of the parsed date; an unparsable date only
        // prints the stack trace and leaves res null.
        @Override
        public SleepHistoryData getSleepDataByDate(String date) {
            MT_BSSleepData res = null;
            try {
                res = bandDataManager.sqlGetSleepDataByTime(DataUtil.mDateFormat.parse(date).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SleepHistoryData his = new SleepHistoryData();
            his.setmStrDate(date);
            // A stored record fills go-to-sleep and get-up points plus deep, light and wake-up
            // durations; without one the entry holds only the date while a fetch runs.
            if(res != null) {
                his.setmGotoSleepPoint(res.getmGotoSleepPoint());
                his.setmGetUpPoint(res.getmGetUpPoint());
                his.setmDeepSleepTime(res.getmDeepSleepTime());
                his.setmLightSleepTime(res.getmLightSleepTime());
                his.setmWakeupTime(res.getmWakeupTime());
            } else {
                int index = date.indexOf("-");
                int lastIndex = date.lastIndexOf("-");
                final int year = Integer.parseInt(date.substring(0, index));
                final int month = Integer.parseInt(date.substring(index + 1, lastIndex));
                // As on the sport side, the day substring includes its dash and parses negative,
                // for example -5, and Math.abs restores it in the calendar call.
                final int day = Integer.parseInt(date.substring(lastIndex, date.length()));

                NetworkManager networkManager = NetworkManager.getInstance();
                networkManager.dataGetSleepData(MTDataGetTime.createGetDataTimeListByCount(1, new GregorianCalendar(Math.abs(year), Math.abs(month) - 1, Math.abs(day)).getTimeInMillis()), new CommonCallback<com.wellevia.morethan.networks.model.sleep.MTSleepData>() {
                    @Override
                    public void onBefore(Request request) {
                        sleepProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter() {
                        sleepProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(com.wellevia.morethan.networks.model.sleep.MTSleepData result) {
                        handleSleepResponse(result);
                    }

                    public void handleSleepResponse(com.wellevia.morethan.networks.model.sleep.MTSleepData response) {
                        if(response.getResult() == 0) {
                            bandDataManager.sqlUpdateSleepData(MT_BSSleepData.makeMT_BSSleepDatasFormServer(response), 1);
                        }
                    }
                });
            }
            return his;
        }

        @Override
        public void onSelectedSleepData(SleepHistoryData data) {
            if(data == null) {
                sleepSelectedLayout.setVisibility(View.INVISIBLE);
            } else {
                LogTool.LogE(TAG, "onSelectedSleepData--->" + data.toString());
                sleepSelectedLayout.setVisibility(View.VISIBLE);
                String date = data.getmStrOriDate();
                int index = date.indexOf("-");
                int lastIndex = date.lastIndexOf("-");
                String month = date.substring(index + 1, lastIndex);
                String day = date.substring(lastIndex + 1, date.length());
                sleepSelectedTimeText.setText(month + "/" + day);

                // A get-up point at or before the go-to-sleep point, such as both being 0 on an
                // empty night, is treated as no data, and every field shows the "无" string.
                if(data.getmGetUpPoint()- data.getmGotoSleepPoint() <= 0) {
                    sleepSelectedStartText.setText(getString(R.string.无));
                    sleepSelectedEndText.setText(getString(R.string.无));

                    sleepDeepText.setText(getString(R.string.无));
                    sleepLightText.setText(getString(R.string.无));
                    sleepWakeUpText.setText(getString(R.string.无));

                    sleepGotoText.setText(getString(R.string.无));
                    sleepGetUpText.setText(getString(R.string.无));

                    sleepTotalText.setText(getString(R.string.无));
                } else {
                    // Both points are millisecond timestamps formatted as 24-hour times with a
                    // start or end label.
                    sleepSelectedStartText.setText(DataUtil.mTimeLiteFormat_24.format(new Date(data.getmGotoSleepPoint())) + " " + getString(R.string.开始));
                    sleepSelectedEndText.setText(DataUtil.mTimeLiteFormat_24.format(new Date(data.getmGetUpPoint())) + " " + getString(R.string.结束));

                    sleepDeepText.setText(DataUtil.formatTimeLenValue(data.getmDeepSleepTime()));
                    sleepLightText.setText(DataUtil.formatTimeLenValue(data.getmLightSleepTime()));
                    sleepWakeUpText.setText(DataUtil.formatTimeLenValue(data.getmWakeupTime()));

                    sleepGotoText.setText(Html.fromHtml(DataUtil.getBigText(DataUtil.mTimeLiteFormat_24.format(new Date(data.getmGotoSleepPoint())), 3)));
                    sleepGetUpText.setText(Html.fromHtml(DataUtil.getBigText(DataUtil.mTimeLiteFormat_24.format(new Date(data.getmGetUpPoint())), 3)));

                    // Total sleep is the span from going to sleep until getting up, so it includes
                    // the wake-up time listed above it.
                    sleepTotalText.setText(DataUtil.formatTimeLenValue(data.getmGetUpPoint() - data.getmGotoSleepPoint()));
                }
            }
        }

        @Override
        public void onOverScrollToCheckMoreData(int count, String date, boolean isBefore) {
            LogTool.LogE(TAG, "onOverScrollToCheckMoreData--->count=" + count + " date=" + date + " isBefore=" + isBefore);
            String[] dates = new String[count];
            dates[0] = date;
            Date tmpDate = null;
            try {
                tmpDate = DataUtil.mDateFormat.parse(date);
                if(tmpDate == null)
                    return;
            } catch (ParseException ex) {
                tmpDate = null;
            } catch (Throwable e) {
                return;
            }

            if(tmpDate != null) {
                long time = tmpDate.getTime();
                if(time <= System.currentTimeMillis()) {
                    for(int i=1;i<count+1;i++) {
                        // Each day's offset is measured again from the parsed start date, so steps
                        // do not build on one another.
                        time = tmpDate.getTime();
                        if(isBefore) {
                            time -= i * Constant.DAY_MS;
                        } else {
                            time += i * Constant.DAY_MS;
                        }
                        if(time < System.currentTimeMillis()) {
                            String tmp = DataUtil.mDateFormat.format(new Date(time));
                            int index = tmp.indexOf("-");
                            int lastIndex = tmp.lastIndexOf("-");
                            final int year = Integer.parseInt(tmp.substring(0, index));
                            final int month = Integer.parseInt(tmp.substring(index + 1, lastIndex));
                            final int day = Integer.parseInt(tmp.substring(lastIndex + 1, tmp.length()));
                            // Marks the last step or the first forward day whose following day has
                            // already begun as the request that hides the spinner and
                            // re-initialises the sleep chart.
                            loadSleepData(Math.abs(year), Math.abs(month), Math.abs(day), (i == count || (!isBefore && time + Constant.DAY_MS >= System.currentTimeMillis())));
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    };
}
