/*
 * Shows one day of step data: totals, a touchable chart and a list of activity segments, with
 * toolbar arrows to step one day back or forward. The activity acts as the view for
 * SportDetailPresenter. It calls presenter.updateUI(selectedTime) after showing a progress dialog,
 * and onUpdateUI receives the day's summary, segment list and chart data, then fills the views on
 * the handler's thread and dismisses the dialog. Chart touches show the touched step value, and
 * releasing asks the presenter for sport data again. selectedTime is the one piece of state for
 * the shown day; it also goes to the share screen.
 */
package com.wellevia.morethan.ui.activities.sport;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.base.BaseRecycleAdapter;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.presenter.SportDetailPresenter;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.ShareActivity;
import com.wellevia.morethan.ui.view.ISportDetailView;
import com.wellevia.morethan.ui.widgets.sport.detail.SportDetailView;
import com.wellevia.morethan.ui.widgets.sport.detail.SportDetailViewData;
import com.wellevia.morethan.utils.DataUtil;

import java.util.List;

public class SportDetailActivity extends BaseActivity implements View.OnClickListener, ISportDetailView,
        SportDetailView.TouchSelectedListener{

    private ImageView lastDayButton;
    private ImageView nextDayButton;
    private TextView toolbarTitleText;
    private LinearLayout headStepLayout;
    private TextView selectedStepText;
    private TextView noDataText;
    private SportDetailView detailView;
    private TextView totalStepText;
    private TextView totalDistanceText;
    private TextView calorieText;
    private TextView statisticsText;
    private RecyclerView recyclerView;
    /**
     * Created with a null list; bindData tolerates that until the first onUpdateUI supplies real
     * data.
     */
    private SportDetailActivity.SportDetailAdapter detailAdapter;
    /**
     * A Handler built without a looper uses the looper of the thread creating the activity, the
     * main thread, so posted work can touch views.
     */
    private Handler handler = new Handler();
    private SportDetailPresenter presenter;
    /**
     * Epoch milliseconds inside the shown day; it keeps the time of day as it moves by
     * Constant.DAY_MS.
     */
    private long selectedTime;


    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_sport_detail;
    }

    @Override
    protected void initData() {
        selectedTime = System.currentTimeMillis();
        presenter = new SportDetailPresenter(this);
    }

    @Override
    protected void initUI() {

        // Must run before setting the title, because initToolbar assigns toolbarTitleText.
        initToolbar();
        String current_date = DataUtil.getmDateFormatMM_dd_detail(selectedTime);
        toolbarTitleText.setText(current_date);
        headStepLayout = (LinearLayout) findViewById(R.id.layout_head_step);
        selectedStepText = (TextView) findViewById(R.id.tv_selected_step);
        noDataText = (TextView) findViewById(R.id.tv_no_sport_data);
        detailView = (SportDetailView) findViewById(R.id.sportDetailView);
        detailView.setSelectedListener(this);
        totalStepText = (TextView) findViewById(R.id.tv_total_step);
        totalDistanceText = (TextView) findViewById(R.id.tv_total_distance);
        calorieText = (TextView) findViewById(R.id.tv_calorie);
        statisticsText = (TextView) findViewById(R.id.tv_statistics);
        statisticsText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        detailAdapter = new SportDetailActivity.SportDetailAdapter(null);
        recyclerView.setAdapter(detailAdapter);

        // Dismissed at the end of the runnable posted by onUpdateUI.
        showProgressDialog(getString(R.string.请稍候),false,false);
        presenter.updateUI(selectedTime);
    }

    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.include_toolbar);
        if(mToolbar!=null){
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbarTitleText = (TextView) mToolbar.findViewById(R.id.include_toolbar_title);
            lastDayButton = (ImageView) mToolbar.findViewById(R.id.iv_select_last_day);
            nextDayButton = (ImageView) mToolbar.findViewById(R.id.iv_select_next_day);
            lastDayButton.setOnClickListener(this);
            nextDayButton.setOnClickListener(this);
            // The screen opens on today, so the next-day arrow starts greyed. setClickable(false)
            // must come after setOnClickListener, because setting a listener makes a view
            // clickable again.
            nextDayButton.setImageResource(R.drawable.icon_arr_right_gray);
            nextDayButton.setClickable(false);
            mToolbar.setOnMenuItemClickListener(this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onTouchSelected(int step) {
        // Shows the step value reported for the touched point while the finger is on the chart.
        selectedStepText.setText(String.valueOf(step));
    }

    @Override
    public void onTouchUp() {
        // On release the presenter is asked for the sport record; onGetSportData writes a record's
        // total quantity, or 0 for null, into the same header text.
        presenter.getMTSportData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_last_day:
            case R.id.iv_select_next_day:
                // Because selectedTime keeps its time of day, moving back from now lands at the
                // same clock time on the previous day. That is why "is it today" is decided by
                // comparing formatted date strings.
                selectedTime = v.getId() == R.id.iv_select_last_day ? selectedTime - Constant.DAY_MS : selectedTime + Constant.DAY_MS;
                String selectDate = DataUtil.getDateFormat(selectedTime);
                String today = DataUtil.getDateFormat(System.currentTimeMillis());
                // no stepping into the future
                if (TextUtils.equals(selectDate, today)) {
                    nextDayButton.setImageResource(R.drawable.icon_arr_right_gray);
                    nextDayButton.setClickable(false);
                } else {
                    // Any day before today lets the user move forward again.
                    nextDayButton.setImageResource(R.drawable.selector_right_arr);
                    nextDayButton.setClickable(true);
                }
                showProgressDialog(getString(R.string.请稍候),false,false);
                presenter.updateUI(selectedTime);
                break;
            case R.id.tv_statistics:
                startActivity(new Intent(this, SportHistoryActivity.class));
                break;
        }
    }


    @Override
    public void onUpdateUI(final MT_BSSportData mtBsSportData,
                           final List<MT_BSSportDataDetail> mtBsSportDataDetails,
                           final List<SportDetailViewData> viewDatas) {
        // Posted so that all view changes run on the handler's thread, whatever thread the
        // presenter calls from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A record with zero total duration counts as no data, the same as a missing
                // record: totals show 0, the header is hidden and the no-data text appears.
                if(mtBsSportData == null || mtBsSportData.getTotal_duration() == 0){
                    totalStepText.setText(String.valueOf(0));
                    totalDistanceText.setText(String.valueOf(0));
                    calorieText.setText(String.valueOf(0));
                    headStepLayout.setVisibility(View.INVISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                }else{
                    totalStepText.setText(String.valueOf(mtBsSportData.getTotal_quantity()));
                    // Divided by 1000 and shown with one decimal in the default locale, so 2345
                    // becomes "2.3".
                    totalDistanceText.setText(String.format("%.1f", mtBsSportData.getTotal_distance() / 1000F));
                    // A fraction between 0 and 1 is shown as 1 so a little activity does not read
                    // as none; other values are truncated, so 12.9 shows 12.
                    if (mtBsSportData.getTotal_calorie() < 1 && mtBsSportData.getTotal_calorie() > 0) {
                        calorieText.setText(String.valueOf(1));
                    } else {
                        int calorie = (int) mtBsSportData.getTotal_calorie();
                        calorieText.setText(String.valueOf(calorie));
                    }
                    headStepLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.INVISIBLE);
                }

                // Resets the header to the day's total after a date change or a chart touch.
                selectedStepText.setText(String.valueOf(mtBsSportData == null ? 0 : mtBsSportData.getTotal_quantity()));
                toolbarTitleText.setText(DataUtil.getmDateFormatMM_dd_detail(selectedTime));

                // Replaces the adapter's list reference, then refreshes and scrolls back to the
                // first segment.
                detailAdapter.setDataList(mtBsSportDataDetails);
                detailAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                detailView.setViewData(viewDatas);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onGetSportData(final MT_BSSportData mtBsSportData) {
        selectedStepText.setText(String.valueOf(mtBsSportData == null ? 0 : mtBsSportData.getTotal_quantity()));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean ret = true;
        // Share opens ShareActivity with the shown day's time under "cur_time"; any other item
        // falls through to the base handling.
        if (item.getItemId() == R.id.id_menu_share) {
            Intent intent = new Intent(SportDetailActivity.this, ShareActivity.class);
            intent.putExtra("cur_time", selectedTime);
            startActivity(intent);
        } else {
            ret = super.onMenuItemClick(item);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_white, menu);

        // The menu item's view may not exist yet right after inflation, hence the null check.
        // Returning false from the long-click listener leaves the long press unconsumed.
        View lastItemView = findViewById(R.id.id_menu_share);
        if(lastItemView != null){
            lastItemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        return true;
    }


    /**
     * An inner class, so bindData can use the activity's getString for localized labels.
     */
    class SportDetailAdapter extends BaseRecycleAdapter<MT_BSSportDataDetail> {

        public SportDetailAdapter(List<MT_BSSportDataDetail> dataList) {
            super(dataList);
        }

        /**
         * Only swaps the reference; the caller must notify the adapter, as onUpdateUI does.
         */
        public void setDataList(List<MT_BSSportDataDetail> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_rv_sport_detail;
        }

        @Override
        public void bindData(BaseViewHolder holder, int position) {
            // Covers the null list set in initUI and an empty day.
            if (dataList == null || dataList.isEmpty())
                return;

            MT_BSSportDataDetail mtBsSportDataDetail = dataList.get(position);

            TextView tv_sport_time = (TextView) holder.getView(R.id.tv_sport_time);
            StringBuffer sport_time = new StringBuffer();
            // Segment start and end clock times; the end is the start stamp plus the duration,
            // both in milliseconds, given the division by 1000 below.
            sport_time.append(DataUtil.getmTimeLiteFormat_24(mtBsSportDataDetail.getTime_stamp())).append("-")
                    .append(DataUtil.getmTimeLiteFormat_24(mtBsSportDataDetail.getTime_stamp() + mtBsSportDataDetail.getDuration()));
            tv_sport_time.setText(sport_time);

            TextView tv_sport_type = (TextView) holder.getView(R.id.tv_sport_type);
            // Type 0 is labelled walking and every other value running.
            tv_sport_type.setText(mtBsSportDataDetail.getType() == 0 ? getString(R.string.走路) : getString(R.string.跑步));

            TextView tv_sport_duration = (TextView) holder.getView(R.id.tv_sport_duration);
            tv_sport_duration.setText(DataUtil.formatTimeToHMSFromSec(mtBsSportDataDetail.getDuration() / 1000,true));

            TextView tv_step = (TextView) holder.getView(R.id.tv_step);
            tv_step.setText(String.valueOf(mtBsSportDataDetail.getQuantity()));

            TextView tv_distance = (TextView) holder.getView(R.id.tv_distance);
            TextView tv_dis_unit = (TextView) holder.getView(R.id.tv_dis_unit);
            int distance = mtBsSportDataDetail.getDistance();
            // Distances under 100 are shown whole in metres, and larger ones in kilometres with
            // one decimal: 99 shows "99" metres, and 1500 shows "1.5" km.
            if (distance < 100) {
                tv_dis_unit.setText(getString(R.string.米));
                tv_distance.setText(String.valueOf(distance));
            } else {
                tv_dis_unit.setText(getString(R.string.公里));
                tv_distance.setText(String.format("%.1f", distance / 1000F));
            }

            TextView tv_calorie = (TextView) holder.getView(R.id.tv_calorie);
            tv_calorie.setText(String.valueOf(mtBsSportDataDetail.getCalorie()));
        }
    }

}
