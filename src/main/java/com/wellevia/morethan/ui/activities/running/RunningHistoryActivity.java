/*
 * Lists the user's running records and pages more in from the server when the list is pulled up.
 * initData reuses RunningManager's cached list. Only when that list is null or empty does
 * loadRunningRecords fetch page 1. Each successful page is written to the local database through
 * BandDataManager, the full stored list is re-read, and that list replaces both this screen's list
 * and the manager's cache. Tapping a row opens RunningDetailActivity with the row index, which
 * works because the detail screen indexes the same cache.
 */
package com.wellevia.morethan.ui.activities.running;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.running.MTRunningRecord;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.xlistview.XListView;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

public class RunningHistoryActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView listView;

    private BandDataManager dataManager;
    private RunningManager runningManager;

    private List<DBRunning.Data> runningRecords;
    private RunningHistoryAdapter historyAdapter;
    /**
     * Next server page to request. It starts at 1 and advances only after a successful, non-empty
     * page.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Page count reported by the server; 0 until the first page arrives, and onLoadMore treats 0
     * as not yet known.
     */
    private int totalPages;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_running_history;
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this,R.color.brown_running);
    }

    @Override
    protected void initData() {
        dataManager = BandDataManager.getManager();
        runningManager = RunningManager.get();

        runningRecords = runningManager.mRunningDataCache;
    }

    @Override
    protected void initUI() {
        StatusBarUtil.statusBarDarkMode(this, getStatusBarTintColor());
        initTitle(getString(R.string.历史记录));
        mToolbar.setNavigationIcon(R.drawable.icon_back_white);

        listView = (XListView)findViewById(R.id.xListView);
        listView.setFootContentBackground(getResources().getColor(R.color.vifrification));
        historyAdapter = new RunningHistoryAdapter();
        listView.setAdapter(historyAdapter);
        // Pull-down refresh is off; only the pull-up footer triggers loading.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        loadRunningRecords();
    }

    private void loadRunningRecords() {
        // With a non-empty cache, no request is made, so currentPage stays 1 and totalPages 0; the
        // first load-more then asks for page 1.
        if(runningRecords == null || runningRecords.isEmpty()) {
            //from server
            showProgressDialog(getString(R.string.请稍候),false,false);
            NetworkManager.getInstance().dataGetRunning(currentPage, pageSize, new CommonCallback<MTRunningRecord>() {
                @Override
                public void onResponse(MTRunningRecord object) {
                    handleFirstPage(object);
                }

                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                }

                public void handleFirstPage(MTRunningRecord running_record){
                    // A page counts only when result is 0 and it holds at least one record;
                    // otherwise the counters stay as they are.
                    if (running_record != null && running_record.getResult() == 0 &&
                            running_record.getData() != null &&
                            running_record.getData().getRunning_record() != null &&
                            !running_record.getData().getRunning_record().isEmpty()) {
                        currentPage++;
                        totalPages = running_record.getData().getTotal_page();

                        // The whole page list is saved in one call here, while load-more saves
                        // records one at a time.
                        dataManager.sqlUpdateRunningDataFromServer(running_record.getData().getRunning_record());
                        // Re-reading from the database makes the list hold every stored record,
                        // not just this page.
                        runningRecords = dataManager.sqlGetAllRunningRecord();
                        runningManager.mRunningDataCache = runningRecords;
                        historyAdapter.notifyDataSetChanged();

                        dismissProgressDialog();
                    }else{
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPages 3, after pages 1–3 currentPage is 4, and 4 > 3 stops with a
        // toast. While totalPages is 0, a request is always made.
        if (currentPage > totalPages && totalPages != 0) {
            listView.stopLoadMore();
            Toast.makeText(getApplicationContext(), getString(R.string.无更多跑步数据),Toast.LENGTH_SHORT).show();
        } else {
            NetworkManager.getInstance().dataGetRunning(currentPage, pageSize, new CommonCallback<MTRunningRecord>() {
                @Override
                public void onResponse(MTRunningRecord object) {
                    handleLoadedPage(object);
                }

                @Override
                public void onError(Request request, Exception e) {
                    listView.stopLoadMore();
                }

                public void handleLoadedPage(MTRunningRecord running_record) {
                    if (running_record != null && running_record.getResult() == 0 &&
                            running_record.getData() != null &&
                            running_record.getData().getRunning_record() != null &&
                            !running_record.getData().getRunning_record().isEmpty()) {
                        currentPage++;
                        totalPages = running_record.getData().getTotal_page();

                        for(MTRunningRecord.Data.Running_Record record : running_record.getData().getRunning_record()) {
                            dataManager.sqlUpdateRunningDataFromServer(record);
                        }

                        runningRecords = dataManager.sqlGetAllRunningRecord();
                        runningManager.mRunningDataCache = runningRecords;

                        // The footer is reset before the list redraws, on success and on failure
                        // alike.
                        listView.stopLoadMore();
                        historyAdapter.notifyDataSetChanged();
                    } else {
                        listView.stopLoadMore();
                    }
                }
            });
        }
    }

    class RunningHistoryAdapter extends BaseAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_listview_run_history, parent, false);
                RunningRecordViewHolder viewHolder = new RunningRecordViewHolder();
                viewHolder.totalTimeView = (TextView)convertView.findViewById(R.id.tv_running_totaltime);
                viewHolder.paceSpeedView = (TextView)convertView.findViewById(R.id.tv_pace_speed);
                viewHolder.startTimeView = (TextView)convertView.findViewById(R.id.tv_running_start_time);
                viewHolder.distanceView = (TextView)convertView.findViewById(R.id.tv_distance);
                convertView.setTag(viewHolder);
            }
            RunningRecordViewHolder viewHolder = (RunningRecordViewHolder)convertView.getTag();
            bindView(viewHolder, convertView, position);

            return convertView;
        }

        private void bindView(RunningRecordViewHolder viewHolder, View view, int position) {
            // position indexes runningRecords, the same list now held in the manager's cache.
            DBRunning.Data runningData = runningRecords.get(position);
            viewHolder.totalTimeView.setText(WelleviaUtil.formatTime2HMS((int)runningData.totalTime));

            // avgSpeed is split by 60 into two zero-padded fields; for example 330 gives 330 / 60
            // = 5 and 330 % 60 = 30, shown as 05'30".
            String pace_speed = String.format("%02d", runningData.avgSpeed / 60) + "'" + String.format("%02d", runningData.avgSpeed % 60) + "\"";
            viewHolder.paceSpeedView.setText(pace_speed);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // startTime is in seconds; multiplying by 1000L gives milliseconds as a long, so large
            // values do not overflow int.
            viewHolder.startTimeView.setText(formatter.format(new Date(runningData.startTime * 1000L)));
            viewHolder.distanceView.setText(WelleviaUtil.format2Float(runningData.distanceMeter, 1000.0F) + "KM");

            // The listener is reattached on each bind, so a recycled row opens the record now at
            // its position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RunningHistoryActivity.this, RunningDetailActivity.class);
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the list view shows nothing before the first page
            // loads.
            return runningRecords != null && !runningRecords.isEmpty() ? runningRecords.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up only by position in runningRecords, so getItem and getItemId
            // carry no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds a row's text views, stored as the view tag on first inflation so recycled rows
         * skip findViewById.
         */
        class RunningRecordViewHolder {
            TextView totalTimeView;
            TextView paceSpeedView;
            TextView startTimeView;
            TextView distanceView;
        }
    }
}
