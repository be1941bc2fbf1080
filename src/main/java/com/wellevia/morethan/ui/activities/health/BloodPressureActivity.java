/*
 * Shows the latest blood-pressure reading as text with a type label, with a paged history list
 * underneath. initData reads the newest stored reading, and initUI shows it directly without
 * waiting on any widget. The list fills from the local database pageSize rows at a time. A short
 * page triggers a server fetch for pageIndex; the reply is written to the database and the same
 * offset is reread, so rows come from the database. onLoadMore moves offset and pageIndex forward
 * together before each further load.
 */
package com.wellevia.morethan.ui.activities.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.health.MT_BSBloodPressureData;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.health.MTBloodPressureData;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.xlistview.XListView;
import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 血压
 */

public class BloodPressureActivity extends BaseActivity implements XListView.IXListViewListener{

    private ImageView iconView;
    private TextView valueText;
    private TextView typeText;

    private List<MT_BSBloodPressureData> dataList = new ArrayList<>();
    private BloodPressureAdapter adapter;
    private XListView listView;
    /**
     * onLoadMore adds to offset and pageIndex in step, so offset stays (pageIndex - 1) * pageSize,
     * e.g. page 2 reads from offset 20.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int offset = 0;

    private BandDataManager dataManager;
    /**
     * Newest stored reading, or null; null leaves "--" and an empty type label.
     */
    private MT_BSBloodPressureData lastData;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_blood_pressure;
    }

    @Override
    protected void initData() {
        dataManager = BandDataManager.getManager();
        // Must be set before initUI, which reads lastData at once.
        lastData = dataManager.sqlGetlastBloodPressureData();
    }

    @Override
    protected void initUI() {
        initWindow(getResources().getColor(R.color.blood_pressure_color));
        initTitle(getString(R.string.血压));

        iconView = (ImageView)findViewById(R.id.iv_main);
        // Chooses the Chinese artwork or the other-language artwork based on the current language.
        if(DataUtil.isLanguageZH()){
            iconView.setImageResource(R.drawable.img_blood_pressure_main);
        }
        else {
            iconView.setImageResource(R.drawable.img_blood_pressure_main_en);
        }
        valueText = (TextView)findViewById(R.id.tv_blood_pressure_value);
        typeText = (TextView)findViewById(R.id.tv_blood_pressure_type);

        if(lastData != null){
            // Shows the diastolic value first, then the systolic; e.g. 80 and 120 give "80/120",
            // the same order as the history rows.
            valueText.setText(lastData.getDiastolicPressure() + "/"
                    + lastData.getSystolicPressure());
            valueText.setTextColor(getResources().getColor(R.color.gray_deep_dark));

            // The type is worked out from both values, with systolic passed first.
            typeText.setText(MT_BSBloodPressureData.getBloodPressureType(lastData.getSystolicPressure(),
                    lastData.getDiastolicPressure()));
        }
        else {
            valueText.setText("--");
            valueText.setTextColor(getResources().getColor(R.color.gray_dark));
            typeText.setText("");
        }

        listView = (XListView)findViewById(R.id.xListView);
        adapter = new BloodPressureAdapter();
        listView.setAdapter(adapter);
        // Only load-more is used; onRefresh does nothing.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setFootTextColor(getResources().getColor(R.color.gray_dark));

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
        List<MT_BSBloodPressureData> tempList;
        // Reads up to pageSize local rows starting at offset.
        tempList = MT_BSBloodPressureData.getMT_BSBloodPressureDatas4DB(pageSize, offset);

        //如果本地数据不够，向服务器取数据
        if(tempList == null || tempList.size() < pageSize){
            // Kept so that the reply reads the page it asked for, even if offset moves in the
            // meantime.
            final int requestOffset = offset;

            NetworkManager.getInstance().dataGetBloodPressureData(pageIndex, pageSize, new CommonCallback<MTBloodPressureData>() {
                @Override
                public void onResponse(MTBloodPressureData response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);

                    List<MT_BSBloodPressureData> localList;
                    // On failure, shows any local rows at that offset, even a short page.
                    localList = MT_BSBloodPressureData.getMT_BSBloodPressureDatas4DB(pageSize, requestOffset);
                    if(localList != null && !localList.isEmpty()){
                        dataList.addAll(localList);
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                }

                public void handleResponse(MTBloodPressureData data){

                    // The reply is saved to the database first; the list is then refilled from the
                    // database reread below.
                    dataManager.sqlUpdateBloodPressureData(MT_BSBloodPressureData.makeMT_BSBloodPressureDataFromServer(data), 1);

                    List<MT_BSBloodPressureData> tempList;
                    tempList = MT_BSBloodPressureData.getMT_BSBloodPressureDatas4DB(pageSize, requestOffset);

                    if(tempList != null && !tempList.isEmpty()){
                        dataList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // Reached when neither the database nor the server had rows at this
                        // offset.
                        Toast.makeText(getApplicationContext(), getString(R.string.无更多数据), Toast.LENGTH_SHORT).show();
                    }

                    listView.stopLoadMore();
                }
            });
        }
        else {
            dataList.addAll(tempList);
        }

        // Also runs right after the request is sent, before any reply arrives; the callback
        // notifies the adapter and stops the footer again when the reply lands.
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();
    }

    /**
     * Binds dataList rows into recycled history rows, showing a date header only where the date
     * stamp changes.
     */
    class BloodPressureAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataList != null && !dataList.isEmpty() ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read directly from dataList, so no item or id is offered.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BloodPressureViewHolder holder;

            // Child views are looked up once per new row and cached in its tag for reuse.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_rv_blood_pressure_history, parent, false);
                holder = new BloodPressureViewHolder();
                holder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
                holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
                holder.valueView = (TextView)convertView.findViewById(R.id.tv_value);
                holder.headLayout = (LinearLayout)convertView.findViewById(R.id.layout_head);
                convertView.setTag(holder);
            }
            else {
                holder = (BloodPressureViewHolder) convertView.getTag();
            }

            bindView(holder, position);
            return convertView;
        }

        private void bindView(BloodPressureViewHolder holder, int position) {

            MT_BSBloodPressureData data = dataList.get(position);

            long curDateTimeStamp = data.getDate_time_stamp();
            long tempDateStamp = 0;
            // Row 0 compares against 0, so its header shows unless its own stamp is 0.
            if(position > 0){
                tempDateStamp = dataList.get(position + -1).getDate_time_stamp();
            }

            // For example, stamps D1, D1, D2 give headers on rows 0 and 2; only adjacent rows with
            // equal stamps share one header.
            if(curDateTimeStamp == tempDateStamp){

                holder.headLayout.setVisibility(View.GONE);
            }
            else {
                holder.headLayout.setVisibility(View.VISIBLE);
                // The header text is the reading's time stamp, formatted as month and day.
                holder.dateView.setText(DataUtil.getmDateFormatMMdd(data.getTime_stamp()));
            }

            holder.timeView.setText(DataUtil.getmTimeLiteFormat_24(data.getTime_stamp()));
            // Uses the same diastolic/systolic order as the top value.
            holder.valueView.setText(String.valueOf(data.getDiastolicPressure() + "/"
                    + data.getSystolicPressure()));
        }

        class BloodPressureViewHolder{
            TextView dateView;
            TextView timeView;
            TextView valueView;
            LinearLayout headLayout;
        }
    }


}
