/*
 * Shows the latest heart rate on a semicircle gauge that sits in a list header, above a paged
 * history of readings. initData loads the newest stored reading. Once the gauge reports that it
 * has loaded, initUI's callback attaches the centre view and writes the value 500 ms later. The
 * list reads pageSize rows at a time from the local database; a short page asks the server for
 * pageIndex, saves a successful reply and rereads the same offset. Load-more is turned off once
 * pageIndex reaches the server's total page count, and onLoadMore advances offset and pageIndex
 * together.
 */
package com.wellevia.morethan.ui.activities.health;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.health.MT_BSHeartRateData;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.health.MTHeartRateData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.health.SemiCircleProgressBar;
import com.wellevia.morethan.ui.widgets.xlistview.XListView;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 心率
 */

public class HeartRateActivity extends BaseActivity implements XListView.IXListViewListener {

    private SemiCircleProgressBar progressBar;
    /**
     * Holds the gauge; it is added as a list header, so it scrolls with the rows.
     */
    private View headerView;
    private View centerView;
    private TextView valueText;
    private TextView typeText;

    private List<MT_BSHeartRateData> dataList = new ArrayList<>();
    private HeartRateAdapter adapter;
    private XListView listView;
    /**
     * onLoadMore moves both in step, so offset is always (pageIndex - 1) * pageSize, e.g. page 3
     * at offset 40.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int offset = 0;
    /**
     * Created with the activity, so the delayed gauge update runs on the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler();

    private BandDataManager dataManager;
    private MT_BSHeartRateData lastData;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_heart_rate;
    }

    /**
     * Replaces the base window setup with a transparent status bar.
     */
    @Override
    protected void initWindow() {

        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initData() {

        dataManager = BandDataManager.getManager();
        // Must be set before the gauge callback reads lastData.
        lastData = dataManager.sqlGetlastHeartRateData();
    }

    @Override
    protected void initUI() {
        initToolBar(getString(R.string.心率));

        headerView =  LayoutInflater.from(this).inflate(R.layout.header_heart_rate, null);
        centerView = LayoutInflater.from(this).inflate(R.layout.layout_semicircleprogress_center,null);
        valueText = (TextView) centerView.findViewById(R.id.tv_Value);
        typeText = (TextView) centerView.findViewById(R.id.tv_type);

        // Looked up in headerView rather than the activity layout, because the gauge lives in the
        // inflated header.
        progressBar = (SemiCircleProgressBar) headerView.findViewById(R.id.semiCircleProgressBar);
        progressBar.setOnSemiCircleProgressBarOperateListener(new SemiCircleProgressBar.OnSemiCircleProgressBarOperateListener() {
            @Override
            public void onLoaded() {
                LogTool.LogE_DEBUG(TAG,"onLoaded--->");
                progressBar.setCenterCustomView(centerView);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lastData != null){
                            int heartRate = lastData.getHeart_rate();

                            // The one number drives the text, the type label and the gauge
                            // together.
                            valueText.setText(String.valueOf(heartRate));
                            valueText.setTextColor(getResources().getColor(R.color.gray_deep_dark));
                            typeText.setText(MT_BSHeartRateData.getHeartRateType(heartRate));
                            // The gauge is never set below 50: a rate of 42 is drawn as 50 while
                            // 72 stays 72, and the text and label keep the real 42.
                            progressBar.setProgressValue(heartRate < 50 ? 50 : heartRate, false);
                        }
                        else {
                            valueText.setText("--");
                            valueText.setTextColor(getResources().getColor(R.color.gray_dark));
                            progressBar.setProgressValue(0, false);
                            typeText.setText("");
                        }

                    }
                }, 500);
            }
        });

        listView = (XListView)findViewById(R.id.xListView);
        adapter = new HeartRateAdapter();
        listView.setAdapter(adapter);
        // Only load-more is used; onRefresh is empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setFootTextColor(getResources().getColor(R.color.gray_dark));
        // The gauge header becomes the list's first row, ahead of the history rows.
        listView.addHeaderView(headerView);
        loadData();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // For example, the first load-more moves offset from 0 to 20 and pageIndex from 1 to 2.
        offset += pageSize;
        pageIndex += 1;

        loadData();
    }

    private void loadData() {

        //读取本地数据
        List<MT_BSHeartRateData> tempList;
        // Reads up to pageSize local rows starting at offset.
        tempList = MT_BSHeartRateData.getMT_BSHeartRateDatas4DB(pageSize, offset);

        //如果本地数据不够，向服务器取数据
        if(tempList == null || tempList.size() < pageSize){
            // Captured so that the reply rereads the page it asked for, even if offset moves
            // first.
            final int requestOffset = offset;

            NetworkManager.getInstance().dataGetHeartRateData(pageIndex, pageSize, new CommonCallback<MTHeartRateData>() {
                @Override
                public void onResponse(MTHeartRateData response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);

                    List<MT_BSHeartRateData> localList;
                    // On failure, shows whatever local rows exist at that offset.
                    localList = MT_BSHeartRateData.getMT_BSHeartRateDatas4DB(pageSize, requestOffset);
                    if(localList != null && !localList.isEmpty()){
                        dataList.addAll(localList);
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                }

                public void handleResponse(MTHeartRateData data){

                    //请求失败或没有数据
                    if(data.getResult() != 0 || data.getData() == null){
                        listView.stopLoadMore();
                        return;
                    }

                    // Saves the reply first; the list is then filled from the database reread.
                    dataManager.sqlUpdateHeartRateData(MT_BSHeartRateData.makeMT_BSHeartRateDataFromServer(data), 1);
                    List<MT_BSHeartRateData> tempList;
                    tempList = MT_BSHeartRateData.getMT_BSHeartRateDatas4DB(pageSize, requestOffset);

                    if(tempList != null && !tempList.isEmpty()){
                        dataList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // Reached when neither the database nor the server had rows at this
                        // offset.
                        Toast.makeText(getApplicationContext(), getString(R.string.无更多数据), Toast.LENGTH_SHORT).show();
                    }

                    // Uses the current pageIndex field, not a value captured with the request;
                    // e.g. with 3 total pages, load-more turns off once the page 3 reply returns.
                    if(pageIndex >= data.getData().getTotalPage()){
                        listView.setPullLoadEnable(false);
                    }

                    listView.stopLoadMore();
                }
            });
        }
        else {
            // The local page was full, so no request is made and the footer stops here; on the
            // server branch, only the callback stops it.
            dataList.addAll(tempList);
            listView.stopLoadMore();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds dataList rows into recycled heart-rate rows, showing a date header only where the date
     * stamp changes.
     */
    class HeartRateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataList != null && !dataList.isEmpty() ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from dataList, so no item or id is offered.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HeartRateViewHolder holder;

            // Child views are looked up once per new row and cached in its tag.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_rv_heart_rate_history, parent, false);
                holder = new HeartRateViewHolder();
                holder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
                holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
                holder.valueView = (TextView)convertView.findViewById(R.id.tv_value);
                holder.headLayout = (LinearLayout)convertView.findViewById(R.id.layout_head);
                convertView.setTag(holder);
            }
            else {
                holder = (HeartRateViewHolder)convertView.getTag();
            }

            bindView(holder, position);

            return convertView;
        }

        private void bindView(HeartRateViewHolder holder, int position) {

            MT_BSHeartRateData mtBsHeartRateData = dataList.get(position);

            long curDateTimeStamp = mtBsHeartRateData.getDate_time_stamp();
            long tempDateStamp = 0;
            // Row 0 compares against 0, so its header shows unless its own stamp is 0.
            if(position > 0){
                tempDateStamp = dataList.get(position + -1).getDate_time_stamp();
            }

            // For example, stamps D1, D1, D2 give headers on rows 0 and 2; equal stamps share a
            // header only when they are adjacent.
            if(curDateTimeStamp == tempDateStamp){

                holder.headLayout.setVisibility(View.GONE);
            }
            else {
                holder.headLayout.setVisibility(View.VISIBLE);
                // The header shows the month and day of the reading's time stamp.
                holder.dateView.setText(DataUtil.getmDateFormatMMdd(mtBsHeartRateData.getTime_stamp()));
            }

            holder.timeView.setText(DataUtil.getmTimeLiteFormat_24(mtBsHeartRateData.getTime_stamp()));
            // A plain number with no unit, e.g. "72".
            holder.valueView.setText(String.valueOf(mtBsHeartRateData.getHeart_rate()));
        }

        class HeartRateViewHolder{
            TextView dateView;
            TextView timeView;
            TextView valueView;
            LinearLayout headLayout;
        }
    }


}
