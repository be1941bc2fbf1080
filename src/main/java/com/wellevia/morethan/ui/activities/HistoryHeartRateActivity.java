/*
 * Displays a heart-rate history chart under a toolbar whose back button closes the screen.
 * initData does nothing. initUI sets up the toolbar, then feeds the chart five fixed points that
 * are built in code rather than queried.
 */
package com.wellevia.morethan.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.ui.widgets.heartrate.HistoryHeartRateChart;
import com.wellevia.morethan.ui.widgets.heartrate.model.HistoryHeartRateData;

import java.util.ArrayList;
import java.util.List;

public class HistoryHeartRateActivity extends BaseActivity {

    private TextView dateText;
    private HistoryHeartRateChart heartRateChart;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_history_heart_rate;
    }

    @Override
    protected void initData() {
        // TODO: 初始化页面数据操作写这里
    }

    @Override
    protected void initUI() {
        initToolbar();
        heartRateChart = (HistoryHeartRateChart) findViewById(R.id.history_heart_rate_chat);
        // todo 测试的假数据
        List<HistoryHeartRateData> data = new ArrayList<>();
        // The five points are handed to the chart in increasing order of their first value.
        HistoryHeartRateData historyHeartRateData = new HistoryHeartRateData(0, 60);
        HistoryHeartRateData historyHeartRateData1 = new HistoryHeartRateData(21600, 120);
        HistoryHeartRateData historyHeartRateData2 = new HistoryHeartRateData(43200, 80);
        HistoryHeartRateData historyHeartRateData3 = new HistoryHeartRateData(64800, 220);
        HistoryHeartRateData historyHeartRateData4 = new HistoryHeartRateData(86400, 100);
        data.add(historyHeartRateData);
        data.add(historyHeartRateData1);
        data.add(historyHeartRateData2);
        data.add(historyHeartRateData3);
        data.add(historyHeartRateData4);

        heartRateChart.setData(data);
    }

    private void initToolbar() {
        // mToolbar is inherited from BaseActivity. If the layout has no view with this id, the
        // date view and back navigation are left unset.
        mToolbar = (Toolbar) findViewById(R.id.include_toolbar);
        if (mToolbar != null) {
            // The date view is looked up, but no text is set on it here.
            dateText = (TextView) mToolbar.findViewById(R.id.tv_heart_rate_date);
            mToolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
