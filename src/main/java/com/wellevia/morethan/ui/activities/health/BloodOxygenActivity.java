/*
 * Shows the latest blood-oxygen reading on a semicircle gauge, with a paged history list below it.
 * initData loads the newest stored reading into lastData, and initUI pushes it into the gauge once
 * the bar reports that it has loaded. The list pages through local database rows pageSize at a
 * time. When a page comes back short, loadData asks the server for that page, saves the reply to
 * the database and rereads the same offset, so the list is filled from the database. onLoadMore
 * advances offset and pageIndex together before each further load.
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
import com.wellevia.morethan.models.health.MT_BSBloodOxygenData;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.health.MTBloodOxygenData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.health.SemiCircleProgressBar;
import com.wellevia.morethan.ui.widgets.xlistview.XListView;
import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 血氧
 */

public class BloodOxygenActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Gauge from the activity layout; its centre shows centerView once onLoaded fires.
     */
    private SemiCircleProgressBar progressBar;
    private View centerView;
    private TextView valueText;
    private TextView unitText;
    private TextView typeText;

    /**
     * Rows shown by the adapter, appended page by page and never cleared, in the order the
     * database query returns them.
     */
    private List<MT_BSBloodOxygenData> dataList = new ArrayList<>();
    private BloodOxygenAdapter adapter;
    private XListView listView;
    /**
     * Created with the activity, so delayed runnables run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    /**
     * pageIndex is the server page number and offset the database row offset; onLoadMore moves
     * them in step, so offset stays (pageIndex - 1) * pageSize, e.g. page 3 reads rows from offset
     * 40.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int offset = 0;

    private BandDataManager dataManager;
    /**
     * Newest stored reading, or null when there is none; null makes the gauge show "--" and zero.
     */
    private MT_BSBloodOxygenData lastData;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_blood_oxygen;
    }

    @Override
    protected void initData() {

        dataManager = BandDataManager.getManager();
        // Must be set before initUI's gauge callback reads lastData.
        lastData = dataManager.sqlGetLastBloodOxygenData();
    }

    @Override
    protected void initUI() {
        initWindow(getResources().getColor(R.color.blood_oxygen_color));
        initTitle(getString(R.string.血氧));

        // Inflated without a parent; it joins the view tree only when setCenterCustomView attaches
        // it in onLoaded.
        centerView = LayoutInflater.from(this).inflate(R.layout.layout_semicircleprogress_center,null);
        valueText = (TextView)centerView.findViewById(R.id.tv_Value);
        unitText = (TextView)centerView.findViewById(R.id.tv_unit);
        unitText.setText("Sp02");
        typeText = (TextView)centerView.findViewById(R.id.tv_type);

        progressBar = (SemiCircleProgressBar)findViewById(R.id.semiCircleProgressBar);
        progressBar.setOnSemiCircleProgressBarOperateListener(new SemiCircleProgressBar.OnSemiCircleProgressBarOperateListener() {
            @Override
            public void onLoaded() {

                LogTool.LogE_DEBUG(TAG,"onLoaded--->");
                // The centre view is attached only after the bar has loaded, and the value itself
                // is applied 500 ms later.
                progressBar.setCenterCustomView(centerView);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lastData != null){
                            valueText.setText(lastData.getBlood_oxygen() + "%");
                            valueText.setTextColor(getResources().getColor(R.color.gray_deep_dark));
                            // One reading drives both the text, e.g. "97%", and the gauge
                            // position.
                            progressBar.setProgressValue(lastData.getBlood_oxygen(), false);

                            // The type label comes from the same reading, so text, gauge and label
                            // agree.
                            typeText.setText(MT_BSBloodOxygenData.getBloodOxygenType(lastData.getBlood_oxygen()));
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
        adapter = new BloodOxygenAdapter();
        listView.setAdapter(adapter);
        // Only the footer's load-more gesture is used; onRefresh is empty, so pull-to-refresh
        // stays off.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setFootTextColor(getResources().getColor(R.color.gray_dark));

        loadData();
    }

    private void loadData() {

        //读取本地数据
        List<MT_BSBloodOxygenData> tempList;
        // Reads up to pageSize rows starting at offset from the local database.
        tempList = MT_BSBloodOxygenData.getMT_BSBloodOxygenDatas4DB(pageSize, offset);

        //如果本地数据不够，向服务器取数据
        if(tempList == null || tempList.size() < pageSize){
            // Captured because offset moves if onLoadMore fires again before the reply; the
            // callback must reread the page it asked for.
            final int requestOffset = offset;

            NetworkManager.getInstance().dataGetBloodOxygenData(pageIndex, pageSize, new CommonCallback<MTBloodOxygenData>() {
                @Override
                public void onResponse(MTBloodOxygenData response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);

                    List<MT_BSBloodOxygenData> localList;
                    // On a failed request, whatever local rows exist at this offset are still
                    // shown, e.g. those 7 rows.
                    localList = MT_BSBloodOxygenData.getMT_BSBloodOxygenDatas4DB(pageSize, requestOffset);
                    if(localList != null && !localList.isEmpty()){
                        dataList.addAll(localList);
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                }

                public void handleResponse(MTBloodOxygenData data){

                    // Saves the server page into the database first; the list is then filled from
                    // the database, not from the reply.
                    dataManager.sqlUpdateBloodOxygenData(MT_BSBloodOxygenData.makeMT_BSBloodOxygenDataFromServer(data), 1);

                    List<MT_BSBloodOxygenData> tempList;
                    // Rereads the same offset, now including the rows just saved.
                    tempList = MT_BSBloodOxygenData.getMT_BSBloodOxygenDatas4DB(pageSize, requestOffset);

                    if(tempList != null && !tempList.isEmpty()){
                        dataList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // An empty reread means neither the database nor the server had rows at
                        // this offset.
                        Toast.makeText(getApplicationContext(), getString(R.string.无更多数据), Toast.LENGTH_SHORT).show();
                    }

                    listView.stopLoadMore();
                }
            });
        }
        else {
            dataList.addAll(tempList);
        }

        // Runs on both branches; on the server branch it runs before the reply arrives, so the
        // footer stops at once and the callback stops it again when the reply lands.
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();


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

    /**
     * Binds dataList rows into recycled history row views, showing a date header only where the
     * date stamp changes.
     */
    class BloodOxygenAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataList != null && !dataList.isEmpty() ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are offered; rows are read straight from dataList by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BloodOxygenViewHolder holder;

            // Child views are looked up once per new row and cached in its tag; reused rows get
            // their holder back from the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_rv_blood_pressure_history, parent, false);
                holder = new BloodOxygenViewHolder();
                holder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
                holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
                holder.valueView = (TextView)convertView.findViewById(R.id.tv_value);
                holder.headLayout = (LinearLayout)convertView.findViewById(R.id.layout_head);
                convertView.setTag(holder);
            }
            else {
                holder = (BloodOxygenViewHolder) convertView.getTag();
            }

            bindView(holder, position);

            return convertView;
        }

        private void bindView(BloodOxygenViewHolder holder, int position) {

            MT_BSBloodOxygenData data = dataList.get(position);

            long curDateTimeStamp = data.getDate_time_stamp();
            long tempDateStamp = 0;
            // Row 0 compares against 0, so its header shows unless its own date stamp is 0.
            if(position > 0){
                tempDateStamp = dataList.get(position + -1).getDate_time_stamp();
            }

            // A date stamp equal to the row above hides the header; e.g. stamps D1, D1, D2 show
            // headers on rows 0 and 2 only, and equal stamps share a header only when they are
            // adjacent in dataList.
            if(curDateTimeStamp == tempDateStamp){

                holder.headLayout.setVisibility(View.GONE);
            }
            else {
                holder.headLayout.setVisibility(View.VISIBLE);
                // The header text is the month and day of the reading's own time stamp, not the
                // date stamp compared above.
                holder.dateView.setText(DataUtil.getmDateFormatMMdd(data.getTime_stamp()));
            }

            holder.timeView.setText(DataUtil.getmTimeLiteFormat_24(data.getTime_stamp()));
            // The value is the reading followed by a percent sign, e.g. "98%".
            holder.valueView.setText(String.valueOf(data.getBlood_oxygen() + "%"));
        }

        class BloodOxygenViewHolder{
            TextView dateView;
            TextView timeView;
            TextView valueView;
            LinearLayout headLayout;
        }
    }


}
