/*
 * Shows a week of history as a bar chart above a row of seven date labels, with arrows that page
 * back or forward one week. currentTime anchors the rightmost label, and each arrow click shifts
 * it by seven days, relabels the row and reports the new anchor to an OnSelectDatePageListener.
 * Touches anywhere on the layout are passed to the chart as x positions. The chart answers through
 * onTouchSelected, which highlights the matching label and relays the index to this layout's own
 * TouchSelectedListener. Bar data reaches the chart only through setViewData.
 */
package com.wellevia.morethan.ui.widgets.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.utils.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for both arrow images and as the chart's selection listener, so both
 * kinds of input end up changing which date label is highlighted.
 */
public class Historylayout extends FrameLayout implements View.OnClickListener,SportAndSleepHistoryView.TouchSelectedListener {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Optional; each use checks for null, so paging works without a listener and only the
     * notification is skipped.
     */
    private OnSelectDatePageListener pageListener;
    private TouchSelectedListener selectedListener;

    /**
     * Background colour of the highlighted date label, read from the third attribute of
     * R.styleable.Historylayout.
     */
    private int selectedColor;


    public Historylayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater=LayoutInflater.from(context);

        // Attributes must be read before initViews because initViews copies partColor and
        // totalColor into the chart. currentTime must be set before initViews because setTextDate
        // reads it.
        initAttributes(context,attrs,0);
        initCurrentTime();
        initViews();
    }

    public Historylayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context,AttributeSet attrs,int defStyle) {
        // getIndex yields positions within R.styleable.Historylayout, so the case numbers are
        // those positions. Only attributes actually set in XML or a style are visited, so an unset
        // one leaves its field at 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Historylayout, defStyle, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    partColor = a.getColor(attr, getResources().getColor(R.color.sleep_light));
                    break;
                case 1:
                    totalColor = a.getColor(attr, getResources().getColor(R.color.sleep_deep));
                    break;
                case 2:
                    selectedColor = a.getColor(attr, getResources().getColor(R.color.sleep_deep));
                    break;
            }
        }
        a.recycle();

    }

    private SportAndSleepHistoryView historyView;
    private LinearLayout dateLayout;
    /**
     * Index 0 is the oldest day and index 6 is the day of currentTime; the chart's bar index maps
     * to the same slot.
     */
    private TextView[] dateTextViews = new TextView[7];

    private ImageView lastDateImage, nextDateImage;

    /**
     * Anchor timestamp for the rightmost label. It starts at construction time and then moves only
     * in whole-week steps, so the time of day is kept.
     */
    private long currentTime;

    private void initCurrentTime() {
        currentTime = System.currentTimeMillis();
    }

    private void initViews() {
        View view = inflater.inflate(R.layout.include_history_layout, null);
        addView(view);
        historyView = (SportAndSleepHistoryView) findViewById(R.id.historyView);
        dateLayout = (LinearLayout) findViewById(R.id.id_historylayout_date);
        // Without this registration, chart selections would never reach onTouchSelected and the
        // labels would not follow touches.
        historyView.setSelectedListener(this);

        //设置自定义属性
        historyView.setmPartColor(partColor);
        // Colours are pushed in here, before any draw, so that the chart's own attribute values
        // are replaced by this layout's.
        historyView.setmTotalColor(totalColor);

        TextView tv_date0 = (TextView) dateLayout.findViewById(R.id.tv_date0);
        TextView tv_date1 = (TextView) dateLayout.findViewById(R.id.tv_date1);
        TextView tv_date2 = (TextView) dateLayout.findViewById(R.id.tv_date2);
        TextView tv_date3 = (TextView) dateLayout.findViewById(R.id.tv_date3);
        TextView tv_date4 = (TextView) dateLayout.findViewById(R.id.tv_date4);
        TextView tv_date5 = (TextView) dateLayout.findViewById(R.id.tv_date5);
        TextView tv_date6 = (TextView) dateLayout.findViewById(R.id.tv_date6);

        dateTextViews[0] = tv_date0;
        dateTextViews[1] = tv_date1;
        dateTextViews[2] = tv_date2;
        dateTextViews[3] = tv_date3;
        dateTextViews[4] = tv_date4;
        dateTextViews[5] = tv_date5;
        dateTextViews[6] = tv_date6;

        lastDateImage = (ImageView) findViewById(R.id.img_last_date);
        nextDateImage = (ImageView) findViewById(R.id.img_next_date);
        lastDateImage.setOnClickListener(this);
        nextDateImage.setOnClickListener(this);
        // Hidden at start because the anchor is today and the code offers no paging past today.
        nextDateImage.setVisibility(View.INVISIBLE);
        //设置日期显示在view上
        setTextDate(currentTime);


    }


    //设置日期时间为textView
    private void setTextDate(long millis) {
        for (int i = 0; i < dateTextViews.length; i++) {
            // Label 6 is millis itself and label 0 is six days earlier (6 × DAY_MS = 518400000,
            // still within int range).
            long tempTime = millis - Constant.DAY_MS * (dateTextViews.length - 1 - i);
            // Day on the first line, and month plus the localized month suffix on the second;
            // rebuilt on each pass, using the default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("dd\n" + "MM"+ context.getString(R.string.月));

            Date date = new Date(tempTime);
            String dateString = format.format(date);

            // The rightmost label starts highlighted, matching the chart, which highlights its
            // last bar after new data arrives.
            if (i == dateTextViews.length - 1) {
                dateTextViews[i].setBackgroundColor(selectedColor);
                dateTextViews[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                dateTextViews[i].setBackgroundColor(getResources().getColor(R.color.colorAlpha));
                dateTextViews[i].setTextColor(getResources().getColor(R.color.gray_dark));
            }
            dateTextViews[i].setText(dateString);
        }
    }



    /**
     * Clears every label to the unselected look so that setSelectedTextDate leaves exactly one
     * label highlighted.
     */
    private void resetDateColors() {

        for (TextView tv : dateTextViews) {
            tv.setBackgroundColor(getResources().getColor(R.color.colorAlpha));
            tv.setTextColor(getResources().getColor(R.color.gray_dark));
        }
    }

    private int partColor;
    private int totalColor;

    /**
     * index must be 0–6, since it indexes the seven date labels directly.
     */
    private void setSelectedTextDate(int index) {
        dateTextViews[index].setBackgroundColor(selectedColor);
        dateTextViews[index].setTextColor(getResources().getColor(R.color.white));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts true so that DOWN and MOVE are consumed, which keeps the rest of the gesture
        // coming to this view.
        boolean result = true;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN://手指触摸这个View
                historyView.touchSelectedState(x);
                break;
            case MotionEvent.ACTION_MOVE://手指移动
                historyView.touchSelectedState(x);
                break;
            // With no break, UP also falls into default: it updates the selection, then
            // FrameLayout's handling decides the returned value.
            case MotionEvent.ACTION_UP://手指离开屏幕，继续交给父类处理
                historyView.touchSelectedState(x);
            default:
                result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_last_date) {
            // 604800000 ms is seven days (7 × 86,400,000), so all seven labels shift back by
            // exactly one week.
            currentTime -= 604800000;
            setTextDate(currentTime);

            if (pageListener != null) {
                pageListener.onSelectLastPageDate(currentTime);
            }
            // The next arrow stays visible whenever the anchor is not today. For example, after
            // one back click followed by one forward click, currentTime is back at its starting
            // value and the arrow hides again.
            if (DataUtil.isToday(currentTime)) {
                nextDateImage.setVisibility(View.INVISIBLE);
            } else {
                nextDateImage.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.img_next_date) {
            currentTime += 604800000;
            setTextDate(currentTime);
            if (pageListener != null) {
                pageListener.onSelectNextPageDate(currentTime);
            }
            if (DataUtil.isToday(currentTime)) {
                nextDateImage.setVisibility(View.INVISIBLE);
            } else {
                nextDateImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * target sets the chart's scale; the chart maps 1.5 × target to full height and then reports
     * the last bar as selected.
     */
    public void setViewData(List<MTHistoryViewData> viewData, int target) {

        historyView.setViewData(viewData, target);
    }





    @Override
    public void onTouchSelected(int index) {
        // Triggered by the chart both on touch and when new data is set, so the labels stay in
        // step with the highlighted bar.
        resetDateColors();
        setSelectedTextDate(index);
        if(selectedListener!=null){
            selectedListener.onTouchSelected(index);
        }
    }

    /**
     * 供用户选择 前移或者后移1周的监听
     */

    public interface OnSelectDatePageListener {
        /**
         * timestamp is the new anchor, meaning the time of the rightmost label after the shift.
         */
        void onSelectNextPageDate(long timestamp);
        void onSelectLastPageDate(long timestamp);
    }

    /**
     * 选中x坐标与展现日期对应触发函数的回调接口
     */
    public interface TouchSelectedListener {
        void onTouchSelected(int x);
    }
    /**
     * Replaces any earlier listener; passing null stops the page notifications.
     */
    public void setSelectDateListener(OnSelectDatePageListener listener){
        this.pageListener=listener;
    }

    public void setSelectedListener(TouchSelectedListener selectedListener){
        this.selectedListener=selectedListener;
    }
}
