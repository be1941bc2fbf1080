/*
 * Shows a horizontally scrollable sleep history with one INTERVAL_X_DATA-wide slot per day, where
 * index 0 is the day of endTime at the right and higher indices go back in time toward the left.
 * setData derives the day count and requests a relayout, and onMeasure sizes the content to fit
 * every slot. On each scroll offset from the parent, the range of indices near the viewport is
 * computed, cache entries outside it are dropped, and the chart view is moved to that range. The
 * chart view then pulls each day through getSleepHistoryData, which loads from the callback and
 * caches by index. Taps select a cached day and report it.
 */
package com.wellevia.beacoolwidgetlib.chart.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellevia.beacoolwidgetlib.chart.listeners.SleepChartDrawCallback;
import com.wellevia.beacoolwidgetlib.chart.listeners.SleepHistoryChartCallback;
import com.wellevia.beacoolwidgetlib.chart.models.ChartDisplayRange;
import com.wellevia.beacoolwidgetlib.chart.models.SleepHistoryData;
import com.wellevia.beacoolwidgetlib.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class SleepChartHorContainer extends ChartHorContainer implements SleepChartDrawCallback {

    /**
     * Days from the first data date through the day of endTime, inclusive; 0 means no data and
     * yields an empty display range.
     */
    private int dayCount = 0;
    private long endTime = 0;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SleepHistoryChartCallback callback;
    /**
     * Day data keyed by slot index, filled lazily by getSleepHistoryData and pruned on each scroll
     * to the indices near the viewport.
     */
    private ArrayMap<Integer, SleepHistoryData> dataCache;
    private SleepDataHistoryChartView chartView;

    /**
     * 86,400,000 ms; days are stepped back from endTime as fixed 24-hour spans.
     */
    private final long dayMillis = 1000 * 24 * 3600;


    /**
     * Last horizontal scroll position in content pixels; computeDisplayRange measures the viewport
     * from it.
     */
    private int scrollOffset = 0;
    private int  scrollDelta = 0;
    private boolean isDragging = false;

    private float touchDownX = 0;
    private float touchStartOffset = 0;
    /**
     * Index chosen by a tap, or -1 before any tap; onDraw reapplies it to the chart view.
     */
    private int selectedIndex = -1;

    public SleepChartHorContainer(Context context, SleepHistoryChartCallback callback) {
        super(context);

        this.callback = callback;

        initViews();
    }

    private void initViews() {
        dataCache = new ArrayMap<>();

        chartView = new SleepDataHistoryChartView(getContext());
        chartView.setId(View.generateViewId());
        chartView.setOnDataDrawCallback(this);

        // Sizes are copied from the callback once here, so the callback must be non-null when the
        // constructor runs.
        VISIBLE_WIDTH = callback.getVisibleWidth();
        chartView.chartWidth = VISIBLE_WIDTH;

        INTERVAL_X_DATA = callback.getChartXInterval();

        PADDING_LEFT = callback.getLeftPadding();
        PADDING_TOP = callback.getTopPadding();
        PADDING_RIGHT = callback.getRightPadding();
        PADDING_BOTTOM = callback.getBottomPadding();


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(chartView, params);
    }

    public void showChart(boolean isShow) {
        if (isShow) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(chartView, params);
        } else {
            removeView(chartView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(chartView, widthMeasureSpec, heightMeasureSpec);
        //set content size
        int tmpW, width, height;
        // Content is at least the visible width and otherwise grows by INTERVAL_X_DATA per day: 16
        // days at 60 px with 10 px paddings gives 980 px.
        if (dayCount * INTERVAL_X_DATA + PADDING_LEFT + PADDING_RIGHT <= VISIBLE_WIDTH) {
            tmpW = VISIBLE_WIDTH;
        } else {
            tmpW = dayCount * INTERVAL_X_DATA + PADDING_LEFT + PADDING_RIGHT;
        }

        width = measureDimension(tmpW, widthMeasureSpec);
        height = measureDimension(DisplayUtil.dip2px(getContext(), 200), heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * Applies the parent's constraint to a preferred size: an exact spec wins, an upper bound caps
     * the size, and an unspecified spec keeps the preference.
     */
    protected int measureDimension(int defSize, int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defSize, specSize);
        } else {
            result = defSize;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The laid-out width is what computeDisplayRange treats as the full content width.
        CONTAINER_WIDTH = getWidth();
        VISIBLE_DATA_WIDTH = CONTAINER_WIDTH - PADDING_LEFT - PADDING_RIGHT;

        // The chart view draws in the top 85% of the height, with its baseline halfway down that
        // area; onDraw paints the strip below it white.
        chartView.chartHeight = (int)(getHeight() * 0.85f);
        chartView.baselineY = chartView.chartHeight / 2;


        if (chartView != null) {
            chartView.layout(0, 0, l + chartView.getMeasuredWidth(), chartView.getMeasuredHeight());
        }
    }

    @Override
    int getEndIndex() {
        // ChartHorScrollView scrolls to this offset after new data, and calls onScrolled directly
        // when it is zero.
        return getMeasuredWidth() - chartView.getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);                      //设置画笔的锯齿效果
            paint.setStyle(Paint.Style.FILL_AND_STROKE);   //设置画笔的样式
            paint.setStrokeWidth(2);
            //color
            canvas.drawColor(-724497);
            paint.setColor(Color.WHITE);
            Rect rect = new Rect(getLeft(), getTop() + chartView.chartHeight, getRight(), getBottom());
            canvas.drawRect(rect, paint);


            //draw selected item
            if (selectedIndex > -1) {
                chartView.selectIndex(selectedIndex);
            }

            // With no data no scroll event follows, so the empty range is applied here to clear
            // the cache and reset the chart view.
            if (dayCount == 0) {
                ChartDisplayRange range = computeDisplayRange();
                removeUnusedCache(range);
                chartView.moveToRange(getLeft(), getLeft(), getWidth(), range);
            }

        }
    }

    @Override
    void setData(String firstDataDate, long endTime) {
        // Cached entries are keyed by index relative to the previous endTime, so they are dropped
        // before any new range is set up.
        dataCache.clear();

        if (firstDataDate == null || firstDataDate.length() == 0) {
            dayCount = 0;
            // Re-setting the same layout params requests a new layout, so onMeasure resizes the
            // content for the new day count.
            setLayoutParams(getLayoutParams());
            return;
        }

        this.endTime = endTime;

        int yearIndex = firstDataDate.indexOf("-");
        int dayIndex = firstDataDate.lastIndexOf("-");

        int year = Integer.parseInt(firstDataDate.substring(0, yearIndex ));
        int month = Integer.parseInt(firstDataDate.substring(yearIndex+1, dayIndex));
        int day = Integer.parseInt(firstDataDate.substring(dayIndex+1, firstDataDate.length()));

        GregorianCalendar cal1 = new GregorianCalendar(year, month - 1, day);

        // The end date is cut at the dash positions found in firstDataDate, so firstDataDate must
        // use the same field widths as the yyyy-MM-dd pattern.
        String end = dateFormat.format(new Date(endTime));

        year = Integer.parseInt(end.substring(0, yearIndex ));
        month = Integer.parseInt(end.substring(yearIndex+1, dayIndex));
        day = Integer.parseInt(end.substring(dayIndex+1, end.length()));

        // Both calendars are at local midnight, so their difference is whole days apart from a
        // daylight-saving hour, which the rounding below absorbs.
        GregorianCalendar cal2 = new GregorianCalendar(year, month - 1, day);

        // Inclusive day count: the rounded span in days plus one. Equal dates give 1, and
        // dates three days apart give 4.
        dayCount = (int)Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000.0));
        dayCount ++;

        chartView.selectedIndex = 0;    //默认选中最后一个（最新数据）

        setLayoutParams(getLayoutParams());
    }

    @Override
    void onScrolled(int left, int old) {
        // scrollOffset must be stored before computeDisplayRange, which reads it.
        scrollOffset = left;
        scrollDelta = left - old;

        if (chartView != null) {

            ChartDisplayRange range = computeDisplayRange();
            removeUnusedCache(range);
            chartView.moveToRange(left, old, getWidth(), range);

        }
    }

    @Override
    void onEdgeReached(boolean isLeft, boolean isTop) {
        if (callback != null) {
            Iterator<Integer> keys = dataCache.keySet().iterator();
            // The left edge wants the oldest cached day, the largest index, and the right edge the
            // newest, the smallest. Starting at 0 or Integer.MAX_VALUE means an empty cache finds
            // no entry, and no request is made.
            int index = isLeft ? 0 : Integer.MAX_VALUE;
            while (keys.hasNext()) {
                int i = keys.next();
                if (isLeft) {
                    if (index < i) {
                        index = i;
                    }
                } else {
                    if (index > i) {
                        index = i;
                    }
                }
            }

            SleepHistoryData data =  dataCache.get(index);
            if (data != null) {
                callback.onOverScrollToCheckMoreData(7, data.getmStrOriDate(), isLeft);
            }
        }
    }

    /**
     * Returns the first index and the count of slots that touch the viewport, plus one extra slot
     * on each side where one exists.
     */
    private ChartDisplayRange computeDisplayRange() {
        if (dayCount == 0) {
            return new ChartDisplayRange(0, 0);
        }


        int beginIndex = 0;
        float screenWidth = VISIBLE_WIDTH;
        float contentWidth = CONTAINER_WIDTH;

        float beginWidth = screenWidth + scrollOffset;
        float displayBeginWidth = -0.0f;
        for (int i = 0; i < dayCount; i++) {
            displayBeginWidth += INTERVAL_X_DATA;
            // beginIndex becomes the first slot whose cumulative width from the right passes the
            // viewport's right edge. With 980 px of content, 300 visible, offset 400 and right
            // padding 10, the limit is 980 - 700 - 10 = 270, first passed at i = 4 (300 px).
            if (displayBeginWidth > contentWidth - beginWidth - PADDING_RIGHT) {
                beginIndex = i;
                break;
            }
        }

        //should draw one more item before left
        if (beginIndex > 0) {
            // In the example, 4 becomes 3, the slot just right of the viewport.
            beginIndex--;
        }

        int endIndex = beginIndex;
        float displayEndWidth = scrollOffset;
        for (int i = beginIndex; i < dayCount; i++) {
            // The scan stops at the first slot whose left edge is left of the viewport's left
            // edge, or at the last slot. With 16 days, slot i starts at 60*(15-i)+10, so i = 9
            // (370 < 400) stops it.
            if (getRectForIndex(i).left < displayEndWidth) {
                endIndex = i;
                break;
            } else {
                if (i == dayCount - 1) {
                    endIndex = i;
                    break;
                }
            }
        }

        if (endIndex < dayCount-1) {
            // One more slot past the left edge: the example ends at 10 and returns (3, 8).
            endIndex++;
        }

        return new ChartDisplayRange(beginIndex, endIndex - beginIndex + 1);
    }


    private Rect getRectForIndex(int index) {
        // Slots run right to left; with 16 days, 60 px and 10 px left padding, index 0 spans 910
        // to 970 and index 15 spans 10 to 70.
        int left = INTERVAL_X_DATA * (dayCount - index - 1) + PADDING_LEFT;
        return new Rect(left, getTop(), left+INTERVAL_X_DATA, getBottom());
    }

    private void removeUnusedCache(ChartDisplayRange range) {
        int index = range.getIndex();
        int count = range.getRangeCount();

        Iterator<Integer> keys = dataCache.keySet().iterator();
        // Keys are collected first and removed after the loop so the map is not changed while its
        // key set is iterated; keys up to index + count, one past the range, are kept.
        List<Integer> needRemove = new ArrayList<>();
        while (keys.hasNext()) {
            int i = keys.next();
            if (i < index || i > index + count) {
                needRemove.add(i);
            }
        }
        dataCache.removeAll(needRemove);
    }

    // ---------------- 绘图回调 ----------------
    @Override
    public int getThemeColor() {
        // Colors come from the host callback, while the layout getters below return the sizes
        // copied from it in initViews.
        return callback.getThemeColor();
    }

    @Override
    public int getDataMainColor() {
        return callback.getDataMainColor();
    }

    @Override
    public int getDataSubColor() {
        return callback.getDataSubColor();
    }

    @Override
    public int getDataSubSubColor() {
        return callback.getDataSubSubColor();
    }

    @Override
    public int getChartXInterval() {
        return INTERVAL_X_DATA;
    }

    @Override
    public int getChartPaddingLeft() {
        return PADDING_LEFT;
    }

    @Override
    public int getChartPaddingRight() {
        return PADDING_RIGHT;
    }

    @Override
    public int getChartPaddingTop() {
        return PADDING_TOP;
    }

    @Override
    public int getChartPaddingBottom() {
        return PADDING_BOTTOM;
    }

    @Override
    public SleepHistoryData getSleepHistoryData(int index) {
        SleepHistoryData data;
        String tarDate;
        if (dataCache.containsKey(index)) {
            data = dataCache.get(index);
        } else {
            // Index n maps to the date n whole days before endTime.
            tarDate = dateFormat.format(new Date(this.endTime - index * dayMillis));
            data = callback.getSleepDataByDate(tarDate);
            data.setmStrOriDate(tarDate);
            int dayIndex = tarDate.lastIndexOf("-");
            int day = Integer.parseInt(tarDate.substring(dayIndex + 1, tarDate.length()));
            data.setmStrDate("" + day);
            // Labels are the bare day of month except on the 1st, 10th and 20th, which get
            // month/day; the 30th stays bare because 30 / 10 is 3.
            if (day == 1 || (day % 10 == 0 && (day / 10)<3)) {
                int monthIndex = tarDate.indexOf("-");
                int month = Integer.parseInt(tarDate.substring(monthIndex+1, dayIndex));
                data.setmStrDate(month + "/" + day);
            }
            dataCache.put(index, data);
        }

        // Every fetch of the selected index, cached or not, reports that day to the callback
        // again.
        if (index == chartView.selectedIndex) {
            callback.onSelectedSleepData(data);
        }
        return data;
    }

    @Override
    public Rect getSleepDataRect(int index) {
        return getRectForIndex(index);
    }

    //---------------- TouchEvent handle ----------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();                      // 按下时的坐标
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 10 px from the down point counts as a drag, which hands the
                // release to super instead of selecting.
                if (Math.abs(touchDownX - event.getX()) > 10) {
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    isDragging = false;
                    return super.onTouchEvent(event);
                }    // 松手时的坐标

                float x = event.getX();
                int index;
                Rect rect;
                //check which day to select
                Iterator<Integer> keys = dataCache.keySet().iterator();
                while (keys.hasNext()) {
                    index = keys.next();
                    rect = getRectForIndex(index);
                    if (x >= rect.left && x <= rect.right) {
                        selectedIndex = index;
                        chartView.selectIndex(selectedIndex);
                        callback.onSelectedSleepData(dataCache.get(index));
                        break;
                    }
                }

                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return super.onTouchEvent(event);
        }
        // Returning true for down, move and tap releases keeps this view receiving the rest of the
        // gesture.
        return true;
    }
}
