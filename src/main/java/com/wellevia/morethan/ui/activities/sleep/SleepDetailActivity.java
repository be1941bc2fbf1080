/*
 * Shows one day's sleep record: a chart, the total, light and deep sleep times, the bed and wake
 * times, and a list of sleep stages. Arrows step a day back or forward, and a menu opens the share
 * screen. loadSleepData first reads the local database for currentTime. If nothing is stored, it
 * fetches the day from the network, saves it on a worker thread, re-reads it, and posts message 0
 * to the main-thread handler, which hides the progress dialog and calls refreshViews. Touching the
 * chart changes the hour and minute header to the touched stage's duration until the finger lifts.
 */
package com.wellevia.morethan.ui.activities.sleep;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.base.BaseRecycleAdapter;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.sleep.MTSleepData;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.ShareSleepActivity;
import com.wellevia.morethan.ui.widgets.sleep.SleepDetailView;
import com.wellevia.morethan.ui.widgets.sleep.SleepViewData;
import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

public class SleepDetailActivity extends BaseActivity implements View.OnClickListener, SleepDetailView.TouchSelectedListener {

    /**
     * Millisecond timestamp; starts at the current time and moves by Constant.DAY_MS for each
     * arrow tap.
     */
    private long currentTime;//current select time

    private TextView tvDate;
    private ImageView ivLastDay;
    private ImageView ivNextDay;

    private SleepDetailView sleepDetailView;
    private TextView tvSleepHour;
    private TextView tvSleepMin;
    private TextView tvTotalSleepTime;
    private TextView tvTotalLightSleepTime;
    private TextView tvTotalDeepSleepTime;
    private TextView tvSleepStartTime;
    private TextView tvSleepEndTime;
    //statistics
    private TextView tvStatistics;
    //no data ui
    private TextView tvNoSportData;
    //list
    private LinearLayout layoutHeadStep;
    private RecyclerView recyclerView;

    private SleepDetailAdapter adapter;
    private BandDataManager dataManager;

    /**
     * Record for currentTime, or null. It is written both by loadSleepData and by
     * SleepDataUpdateTask on a worker thread.
     */
    private MT_BSSleepData sleepData;

    //thread
    private ReentrantLock dataLock = new ReentrantLock();
    /**
     * Bound to the main looper so worker threads can hand results back to the views; only what ==
     * 0 is handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissProgressDialog();
                refreshViews();
            }
        }
    };

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_sleep_detail;
    }

    @Override
    protected void initData() {
        currentTime = System.currentTimeMillis();
        dataManager = BandDataManager.getManager();
    }

    @Override
    protected void initUI() {
        initWindow(getResources().getColor(R.color.sleep_deep));
        initToolbar();
        String current_date = DataUtil.getmDateFormatMM_dd_detail(currentTime);
        tvDate.setText(current_date);

        sleepDetailView = (SleepDetailView) findViewById(R.id.sleepDetailView);
        sleepDetailView.setSelectedListener(this);
        tvSleepHour = (TextView) findViewById(R.id.tv_sleep_hour);
        tvSleepMin = (TextView) findViewById(R.id.tv_sleep_min);
        tvTotalSleepTime = (TextView) findViewById(R.id.tv_total_sleep_time);
        tvTotalLightSleepTime = (TextView) findViewById(R.id.tv_total_light_sleep_time);
        tvTotalDeepSleepTime = (TextView) findViewById(R.id.tv_total_deep_sleep_time);
        tvSleepStartTime = (TextView) findViewById(R.id.tv_sleep_start_time);
        tvSleepEndTime = (TextView) findViewById(R.id.tv_sleep_end_time);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Unless sleepData was set earlier, this takes the null branch, because loadSleepData runs
        // only at the end of this method.
        if (sleepData != null && sleepData.getmListDetail() != null) {
            adapter = new SleepDetailAdapter(sleepData.getmListDetail());
        } else {
            adapter = new SleepDetailAdapter(null);
        }
        recyclerView.setAdapter(adapter);

        tvStatistics = (TextView) findViewById(R.id.tv_statistics);
        tvStatistics.setOnClickListener(this);

        layoutHeadStep = (LinearLayout) findViewById(R.id.layout_head_step);
        tvNoSportData = (TextView) findViewById(R.id.tv_no_sport_data);
        // Runs last because refreshViews, reached at once on a database hit, uses every view found
        // above.
        loadSleepData();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.include_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            tvDate = (TextView) mToolbar.findViewById(R.id.include_toolbar_title);
            ivLastDay = (ImageView) mToolbar.findViewById(R.id.iv_select_last_day);
            ivNextDay = (ImageView) mToolbar.findViewById(R.id.iv_select_next_day);
            ivLastDay.setOnClickListener(this);
            ivNextDay.setOnClickListener(this);
            ivNextDay.setImageResource(R.drawable.icon_arr_right_gray);
            // The screen opens on today, so the forward arrow stays disabled until the user steps
            // back a day.
            ivNextDay.setClickable(false);
            mToolbar.setOnMenuItemClickListener(this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SleepDetailActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_last_day:
            case R.id.iv_select_next_day: {
                // one day in milliseconds
                if (v.getId() == R.id.iv_select_last_day) {
                    // Both arrows share this branch. It shifts by one day, then re-checks whether
                    // the new date is today to disable or enable the forward arrow.
                    currentTime -= Constant.DAY_MS;
                } else
                    currentTime += Constant.DAY_MS;
                tvDate.setText(DataUtil.getmDateFormatMM_dd_detail(currentTime));
                if (DataUtil.isToday(currentTime)) {
                    ivNextDay.setImageResource(R.drawable.icon_arr_right_gray);
                    ivNextDay.setClickable(false);
                } else {
                    ivNextDay.setImageResource(R.drawable.selector_right_arr);
                    ivNextDay.setClickable(true);
                }
                loadSleepData();
            }
            break;
            case R.id.tv_statistics: {
                startActivity(new Intent(this, SleepHistoryActivity.class));
            }
            break;
        }

    }

    private void refreshViews() {
        // A null record, a null list and an empty list all show the zero state.
        if (sleepData == null || sleepData.getmListDetail() == null || sleepData.getmListDetail().isEmpty()) {
            //no data
            sleepDetailView.setViewData(null);
            tvSleepHour.setText(String.valueOf(0));
            tvSleepMin.setText(String.valueOf(0));
            tvTotalSleepTime.setText(DataUtil.makeSpannedStringTotalTime(0));
            tvTotalLightSleepTime.setText(DataUtil.makeSpannedStringTotalTime(0));
            tvTotalDeepSleepTime.setText(DataUtil.makeSpannedStringTotalTime(0));
            tvSleepStartTime.setText("");
            tvSleepEndTime.setText("");
            adapter.notifyDataSetChanged();
            adapter.setDataList(null);
            recyclerView.scrollToPosition(0);
            layoutHeadStep.setVisibility(View.INVISIBLE);
            tvNoSportData.setVisibility(View.VISIBLE);
        } else {
            sleepDetailView.setViewData(SleepViewData.makeSleepViewData(sleepData.getmListDetail(), sleepData.getmGotoSleepPoint(), sleepData.getmGetUpPoint()));
            //totalTime
            int totalTime = (int) ((sleepData.getmGetUpPoint() - sleepData.getmGotoSleepPoint()) / 1000);
            tvSleepHour.setText(String.valueOf(totalTime / 3600));
            tvSleepMin.setText(String.valueOf((totalTime % 3600) / 60));

            tvTotalSleepTime.setText(DataUtil.makeSpannedStringTotalTime(totalTime));
            tvTotalLightSleepTime.setText(DataUtil.makeSpannedStringTotalTime((int) (sleepData.getmLightSleepTime() / 1000)));
            tvTotalDeepSleepTime.setText(DataUtil.makeSpannedStringTotalTime((int) (sleepData.getmDeepSleepTime() / 1000)));
            tvSleepStartTime.setText(DataUtil.formatTime(sleepData.getmGotoSleepPoint()));
            tvSleepEndTime.setText(DataUtil.formatTime(sleepData.getmGetUpPoint()));

            adapter.notifyDataSetChanged();

            // Sorts a copy, so sleepData's own list keeps its stored order. onTouchSelected
            // indexes that unsorted list.
            List<MT_BSSleepData.MTSleepDetailData> detailList = new ArrayList<>();
            detailList.addAll(sleepData.getmListDetail());
            Collections.sort(detailList, new StartTimeComparator());
            adapter.setDataList(detailList);
            recyclerView.scrollToPosition(0);
            layoutHeadStep.setVisibility(View.VISIBLE);
            tvNoSportData.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTouchSelected(int index) {
        if (sleepData == null || sleepData.getmListDetail() == null || sleepData.getmListDetail().isEmpty()) {
            return;
        }
        // index is applied directly to the unsorted detail list, not to the adapter's sorted copy.
        MT_BSSleepData.MTSleepDetailData detailData = sleepData.getmListDetail().get(index);
        // Shows only the touched stage's length. Example: a stage from 1:00 to 2:15 gives 4500 s,
        // shown as 1 hour 15 minutes.
        int totalTime = (int) ((detailData.getmStatusEndTime() - detailData.getmStatusStartTime()) / 1000);
        tvSleepHour.setText(String.valueOf(totalTime / 3600));
        tvSleepMin.setText(String.valueOf((totalTime % 3600) / 60));
    }

    @Override
    public void onTouchUp() {
        // Restores the whole-night total once the touch ends; a null record shows 0 and 0.
        if (sleepData != null) {
            int totalTime = (int) ((sleepData.getmGetUpPoint() - sleepData.getmGotoSleepPoint()) / 1000);
            tvSleepHour.setText(String.valueOf(totalTime / 3600));
            tvSleepMin.setText(String.valueOf((totalTime % 3600) / 60));

        } else {
            tvSleepHour.setText(String.valueOf(0));
            tvSleepMin.setText(String.valueOf(0));
        }
    }

    private void loadSleepData() {
        // The network is used only when nothing is stored locally for this day.
        sleepData = dataManager.sqlGetSleepDataByTime(currentTime);
        if (sleepData != null) {
            refreshViews();
        } else {
            showProgressDialog(getString(R.string.请稍候), false, false);
            // Requests data with a count of 1 for currentTime; the progress dialog is hidden later
            // by the handler.
            NetworkManager.getInstance().dataGetSleepData(MTDataGetTime.createGetDataTimeListByCount(1, currentTime), new CommonCallback<MTSleepData>() {
                @Override
                public void onResponse(MTSleepData response) {
                    // Saving runs on a new thread, and the task posts the refresh when it is done.
                    saveSleepData(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    // Clearing sleepData and posting message 0 still hides the dialog and shows
                    // the zero state.
                    sleepData = null;
                    handler.sendEmptyMessage(0);
                }

                public void saveSleepData(MTSleepData response) {
                    new Thread(new SleepDataUpdateTask(response)).start();
                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.id_menu_share) {
            Intent intent = new Intent(this, ShareSleepActivity.class);
            // Passes the selected day to the share screen under the cur_time extra.
            intent.putExtra("cur_time", currentTime);
            startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_white, menu);
        return true;
    }

    /**
     * Converts the server response, stores it through sqlUpdateSleepData and re-reads the record
     * so the screen shows the stored version.
     */
    class SleepDataUpdateTask implements Runnable {
        private MTSleepData serverData;

        public SleepDataUpdateTask(MTSleepData data) {
            serverData = data;
        }

        @Override
        public void run() {
            // The lock keeps two tasks from interleaving if days change during a save. currentTime
            // is read when the task runs, so the re-read uses whichever day is selected at that
            // moment.
            dataLock.lock();
            dataManager.sqlUpdateSleepData(MT_BSSleepData.makeMT_BSSleepDatasFormServer(serverData), 1);
            sleepData = dataManager.sqlGetSleepDataByTime(currentTime);
            handler.sendEmptyMessage(0);
            dataLock.unlock();
        }
    }

    class SleepDetailAdapter extends BaseRecycleAdapter<MT_BSSleepData.MTSleepDetailData> {

        public SleepDetailAdapter(List<MT_BSSleepData.MTSleepDetailData> dataList) {
            super(dataList);
        }

        /**
         * Only swaps the list reference; it does not notify the RecyclerView.
         */
        public void setDataList(List<MT_BSSleepData.MTSleepDetailData> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_rv_sleep_detail;
        }

        @Override
        public void bindData(BaseViewHolder holder, int position) {
            // Covers an empty non-null list, where getItemCount is still 2 but there is no stage
            // to read.
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            TextView tv_sleep_detail_time = (TextView) holder.getView(R.id.tv_sleep_detail_time);
            TextView tv_sleep_detail_type = (TextView) holder.getView(R.id.tv_sleep_detail_type);

            // Two extra rows frame the stages. Row 0 is the wake-up time, taken from the end of
            // dataList[0], which is the latest stage after the descending sort.
            if (position == 0) {
                MT_BSSleepData.MTSleepDetailData data = dataList.get(0);
                tv_sleep_detail_time.setText(DataUtil.formatTime(data.getmStatusEndTime()));
                tv_sleep_detail_type.setText(getString(R.string.起床));
            } else if (position == getItemCount() - 1) {
                // The last row is size + 1, so position - 2 is size - 1, the earliest stage, whose
                // start is the fall-asleep time. Example: 3 stages give 5 rows, and row 4 reads
                // dataList[2].
                MT_BSSleepData.MTSleepDetailData data = dataList.get(position - 2);
                tv_sleep_detail_time.setText(DataUtil.formatTime(data.getmStatusStartTime()));
                tv_sleep_detail_type.setText(getString(R.string.入睡));
            } else {
                // Middle rows are shifted by one for the wake-up row, so row 1 shows dataList[0].
                MT_BSSleepData.MTSleepDetailData data = dataList.get(position - 1);
                int duration = (int) ((data.getmStatusEndTime() - data.getmStatusStartTime()) / 1000);
                String time = DataUtil.formatTime(data.getmStatusStartTime()) + " - " + DataUtil.formatTime(data.getmStatusEndTime());
                // Statuses 2, 3 and 4 get the light-sleep, deep-sleep and night-waking labels with
                // their durations. Any other status leaves the type text as it was on the reused
                // holder.
                if (data.getmStatus() == 2) {
                    tv_sleep_detail_type.setText(getString(R.string.浅睡) + " " + DataUtil.formatTimeToHMSFromSec(duration, false));
                } else if (data.getmStatus() == 3) {
                    tv_sleep_detail_type.setText(getString(R.string.深睡) + " " + DataUtil.formatTimeToHMSFromSec(duration, false));
                } else if (data.getmStatus() == 4) {
                    tv_sleep_detail_type.setText(getString(R.string.起夜) + " " + DataUtil.formatTimeToHMSFromSec(duration, false));
                }
                tv_sleep_detail_time.setText(time);
            }

        }

        @Override
        public int getItemCount() {
            // Adds two rows for the wake-up and fall-asleep lines; a null list gives no rows at
            // all.
            return dataList == null ? 0 : dataList.size() + 2;
        }

    }

    class StartTimeComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            return compareStartTime((MT_BSSleepData.MTSleepDetailData) first, (MT_BSSleepData.MTSleepDetailData) second);
        }

        /**
         * The comparison is reversed, so the larger start time sorts first and the list runs
         * newest to oldest. Example: stages starting at 1:00 and 3:00 are ordered 3:00, then 1:00.
         */
        public int compareStartTime(MT_BSSleepData.MTSleepDetailData data1, MT_BSSleepData.MTSleepDetailData data2) {
            if (data1.getmStatusStartTime() < data2.getmStatusStartTime()) {
                return 1;
            } else if (data1.getmStatusStartTime() > data2.getmStatusStartTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
