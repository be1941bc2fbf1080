/*
 * Shows a horizontally scrolling bar chart of step counts, one bar per sport entry, with hour
 * labels and an empty-state text. The constructor inflates the layout, then waits for the first
 * global layout to learn the chart height before sizing the bottom strip and rebinding, since bar
 * heights are fractions of that height. setData pads the list with an empty entry at each end,
 * finds the largest step count and scrolls to the last item. SportChartAdapter then scales each
 * bar to that maximum. A click on a real entry marks it selected and passes its data to
 * OnItemClickListener.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.models.MTSportDetailData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TodaySportChart extends LinearLayout {

    private static final String logTag = TodaySportChart.class.getSimpleName();

    private List<MTSportDetailData> dataList = new ArrayList<>();

    /**
     * Largest step count in dataList; bars are scaled against it, and a value of 0 keeps every bar
     * flat.
     */
    private int maxStep;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private SportChartAdapter adapter;
    private TextView emptyView;

    /**
     * Stays 0 until the first global layout, so items bound earlier get zero height; this is why
     * the layout listener rebinds.
     */
    private int chartHeight;
    private int itemWidth;

    /**
     * Position in the padded list, so positions 0 and the last never hold a real entry; -1 means
     * nothing is selected.
     */
    private int selectedPosition = -1;

    private Calendar calendar = Calendar.getInstance();

    private int backgroundColor = 0xFFF4F1EF;

    private int bottomColor = 0xFFFFFFFF;

    private int walkIconRes = R.drawable.selector_today_sport_chart_walk;

    private int runIconRes = R.drawable.selector_today_sport_chart_run;

    private int hourTextSize = 18;

    private int hourTextColor = 0xFF666666;

    private Context context;

    public TodaySportChart(Context context) {
        this(context, null);
    }

    public TodaySportChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodaySportChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initFields();
        setupViews();
    }

    private void initFields() {
        inflater = LayoutInflater.from(context);
        itemWidth = ViewUtil.dp2px(24);
        adapter = new SportChartAdapter();
    }

    private void setupViews() {
        final View parent = inflater.inflate(R.layout.widget_today_sport_chart, null);
        addView(parent);

        recyclerView = (RecyclerView) parent.findViewById(R.id.rv_sport);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) parent.findViewById(R.id.tv_empty);

        parent.setBackgroundColor(backgroundColor);

        final View viewBottom = parent.findViewById(R.id.view_bottom);
        viewBottom.setBackgroundColor(bottomColor);

        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed at once so that the sizing below runs only after the first layout.
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                chartHeight = parent.getHeight();

                LogTool.LogE(logTag, "mHeight = " + chartHeight);

                // The bottom strip takes 16% of the height, for example 80 pixels of a 500-pixel
                // chart.
                viewBottom.getLayoutParams().height = chartHeight * 16 / 100;
                viewBottom.requestLayout();

                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setData(List<MTSportDetailData> data) {
        // A non-null list is kept and padded in place, so the caller's own list gains the two
        // padding entries.
        dataList = data == null ? new ArrayList<MTSportDetailData>() : data;

        if (dataList.size() == 0) {
            emptyView.setVisibility(VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(GONE);

            selectedPosition = -1;
            padData();
            computeMaxStep();

            adapter.notifyDataSetChanged();

            // Scrolls to the trailing padding item so the end of the list is in view.
            recyclerView.scrollToPosition(dataList.size() - 1);
        }
    }

    // empty entries at both ends act as half-width padding items
    private void padData() {
        dataList.add(0, new MTSportDetailData(-1L, -1f, -1f, -1));
        dataList.add(new MTSportDetailData(-1L, -1f, -1f, -1));
    }

    private void computeMaxStep() {
        maxStep = 0;
        for (int i = 0, size = dataList.size(); i < size; i++) {
            maxStep = Math.max(maxStep, dataList.get(i).getmStep());
        }
    }

    /**
     * Needs recyclerView, which the constructor creates; each call registers one more touch
     * listener.
     */
    public void setOnItemClickListener(final OnItemClickListener l) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(View view, int position) {
                // Ignores clicks on the item already selected and on the first and last positions,
                // which hold the padding entries.
                if (position == selectedPosition || position - 1 < 0 || position + 1 >= dataList.size()) return;
                selectItem(view, position);

                l.onItemClick(dataList.get(position));
            }
        }));
    }

    private void selectItem(View view, int position) {
        LogTool.LogE(logTag, "onItemClick, position = " + position);

        selectedPosition = position;

        adapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(MTSportDetailData data);
    }

    public class SportChartAdapter extends RecyclerView.Adapter<SportChartAdapter.SportItemHolder> {

        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_PADDING = 2;

        @Override
        public SportItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogTool.LogE(logTag, "onCreateViewHolder");

            final View parent1 = inflater.inflate(R.layout.widget_today_sport_chart_item, parent, false);
            final SportItemHolder holder = new SportItemHolder(parent1);
            holder.stepView = (TextView) parent1.findViewById(R.id.tv_step);

            holder.hourView = (TextView) parent1.findViewById(R.id.tv_hour);
            holder.hourView.setTextSize(hourTextSize);
            holder.hourView.setTextColor(hourTextColor);

            // Item width depends on the view type, so padding items and real items are created as
            // separate types.
            parent1.getLayoutParams().width = viewType == TYPE_NORMAL ? itemWidth : itemWidth / 2;
            parent1.requestLayout();

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Relies on padData: whenever there is data, the first and last positions are the
            // padding entries.
            return position == 0 || position == dataList.size() - 1 ?
                    TYPE_PADDING : TYPE_NORMAL;
        }

        @Override
        public void onBindViewHolder(SportItemHolder holder, int position) {

            if (getItemViewType(position) == TYPE_NORMAL) {
                MTSportDetailData data = dataList.get(position);

                holder.itemView.getLayoutParams().height = chartHeight;
                holder.itemView.requestLayout();

                // The tallest bar fills 76% of the chart height. For example, a 500-pixel chart
                // with a maximum of 1000 steps gives 380 * 250 / 1000 = 95 pixels for 250 steps,
                // and the integer math truncates.
                int height = maxStep == 0 ? 0 : (chartHeight * 76 / 100) * data.getmStep() / maxStep;

                LogTool.LogD(logTag, "onBindViewHolder() : height = " + height);

                holder.stepView.getLayoutParams().height = height;
                holder.stepView.requestLayout();

                // Sport type 0 uses the walk selector and any other type uses the run selector;
                // setSelected switches the selector's drawn state.
                holder.stepView.setBackgroundResource(data.getmSportType() == 0 ? walkIconRes : runIconRes);
                holder.stepView.setSelected(position == selectedPosition);

                calendar.setTimeInMillis(data.getmTime());
                holder.hourView.setText(toHourLabel(data.getmStrTime()));
            } else {
                // Padding items show neither a bar nor a label.
                holder.stepView.getLayoutParams().height = 0;
                holder.stepView.requestLayout();
                holder.hourView.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class SportItemHolder extends RecyclerView.ViewHolder {

            TextView stepView;
            TextView hourView;

            public SportItemHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Turns an "H:mm:ss" time into an "H:00" label for the first ten minutes of an hour and an
     * empty label otherwise; for example, "8:05:30" gives "8:00" and "8:15:00" gives "". It
     * expects two colons separating numeric fields.
     */
    private String toHourLabel(String strTime) {
        String hourLabel = null;

        int index = strTime.indexOf(":");
        int lastIndex = strTime.lastIndexOf(":");
        int hour = Integer.parseInt(strTime.substring(0, index));
        int minutes = Integer.parseInt(strTime.substring(index + 1, lastIndex));
        int second =Integer.parseInt(strTime.substring(lastIndex + 1, strTime.length()));

        // Rounds the minutes down to a multiple of ten, so only minutes 0 to 9 produce a label.
        minutes = minutes / 10 * 10;
        if (minutes == 0) {
            hourLabel = String.format("%d:00", hour);
        } else {
            hourLabel = "";
        }

        return hourLabel;
    }
}
