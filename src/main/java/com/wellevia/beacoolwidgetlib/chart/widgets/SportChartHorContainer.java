/*
 * Hosts a SportDataHistoryChartView in a horizontally scrolling ChartHorContainer and feeds it
 * sport history by day. setData turns a first date and an end time into dayCount, which sets the
 * content width; index 0 is the end day in the rightmost column, and older days lie further left.
 * On each scroll, computeDisplayRange finds the day indexes that overlap the window, pruneCache
 * drops cached days outside them, and the chart view gets the new range. The chart then calls the
 * SportChartDrawCallback methods here, which fetch days from the outer callback and cache them by
 * index.
 */
package com.wellevia.beacoolwidgetlib.chart.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellevia.beacoolwidgetlib.chart.listeners.SportChartDrawCallback;
import com.wellevia.beacoolwidgetlib.chart.listeners.SportHistoryChartCallback;
import com.wellevia.beacoolwidgetlib.chart.models.ChartDisplayRange;
import com.wellevia.beacoolwidgetlib.chart.models.SportHistoryData;
import com.wellevia.beacoolwidgetlib.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class SportChartHorContainer extends ChartHorContainer implements SportChartDrawCallback {
    private SportDataHistoryChartView chartView;
    private SportHistoryChartCallback callback;
    /**
     * Day data keyed by day index. getSportHistoryData fills it lazily and pruneCache trims it to
     * the displayed range, so it also decides which days can be tapped and where edge loading
     * starts.
     */
    private ArrayMap<Integer, SportHistoryData> dataCache;

    private int dayCount = 0;
    private long endTime = 0;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A fixed 24-hour step, used both to count days and to step back from endTime.
     */
    private final long dayIntervalMillis = 1000 * 60 * 60 * 24;

    private boolean isDragging = false;
    private float touchDownX = 0;
    private float touchDownY = 0;

    private int scrollX = 0;
    private int scrollDelta = 0;

    public SportChartHorContainer(Context context, SportHistoryChartCallback callback){
        super(context);
        this.callback = callback;
        initChildren();
    }

    /**
     * Visible width, column spacing and padding are read from the callback once here, so later
     * changes on the callback's side don't reach the chart.
     */
    private void initChildren(){
        dataCache = new ArrayMap<>();
        chartView = new SportDataHistoryChartView(getContext());
        chartView.setId(View.generateViewId());

        chartView.setOnDataDrawCallback(this);

        VISIBLE_WIDTH = callback.getVisibleWidth();
        chartView.viewWidth = VISIBLE_WIDTH;

        INTERVAL_X_DATA = callback.getChartXInterval();
        PADDING_LEFT = callback.getLeftPadding();
        PADDING_TOP = callback.getTopPadding();
        PADDING_RIGHT = callback.getRightPadding();
        PADDING_BOTTOM = callback.getBottomPadding();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(chartView, params);
    }

    /**
     * addView throws if the chart is still attached, and initChildren already attached it, so
     * passing true only makes sense after a false.
     */
    public void showChart(boolean show){
        if(show){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(chartView, params);
        }
        else{
            removeView(chartView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(chartView, widthMeasureSpec, heightMeasureSpec);
        // Content width is the day columns plus both paddings, but never less than the visible
        // width; 10 days of 50 px with 20 px on each side gives 540, while 3 days gives 190, which
        // is raised to the visible width.
        int tmpW = (dayCount * INTERVAL_X_DATA + PADDING_LEFT + PADDING_RIGHT) <= VISIBLE_WIDTH ? VISIBLE_WIDTH : (dayCount * INTERVAL_X_DATA + PADDING_LEFT + PADDING_RIGHT);
        int width = measureDimension(tmpW, widthMeasureSpec);
        int height = measureDimension(DisplayUtil.dip2px(getContext(), 180), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    protected int measureDimension(int defaultSize, int measureSpec) {
        int result;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        // The geometry depends on the laid-out width, so it is refreshed on every layout before
        // the chart view is placed.
        CONTAINER_WIDTH = getWidth();
        VISIBLE_DATA_WIDTH = CONTAINER_WIDTH - PADDING_LEFT - PADDING_RIGHT;
        // The chart takes the top 85% of the height, and onDraw paints a white band below it.
        chartView.chartHeight = (int) (getHeight() * 0.85F);
        chartView.baselineY = chartView.chartHeight / 2;
        if(chartView != null){
            chartView.layout(0, 0, l + chartView.getMeasuredWidth(), chartView.getMeasuredHeight());
        }
    }

    @Override
    int getEndIndex() {
        // The width in pixels by which this container's measured width exceeds the chart view's.
        return this.getMeasuredWidth() - chartView.getMeasuredWidth();
    }

    private int selectedIndex = -1;
    @Override
    protected void onDraw(Canvas canvas) {
        if(canvas != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2);

            //页面背景
            canvas.drawColor(0xFFF4F1EF);

            //图表背景，白色底框
            paint.setColor(0xFFFFFFFF);
            Rect bgRect = new Rect(getLeft(), getTop() + chartView.chartHeight, getRight(), getBottom());
            canvas.drawRect(bgRect, paint);

            //数据切换时选中
            if(selectedIndex > -1){
                // Applies the last tapped index to the chart again on every draw, so the selection
                // survives data switches.
                chartView.setSelectedIndex(selectedIndex);
            }

            //初始化第一次触发
            if(dayCount == 0){
                // With no days, the empty range (index 0, count 0) is pushed to the chart.
                ChartDisplayRange displayRange = computeDisplayRange();

                pruneCache(displayRange);
                chartView.updateRange(getLeft(), getLeft(), getWidth(), displayRange);
            }
        }
    }

    @Override
    void setData(String firstDataTime, long endTime){
        // New data makes every cached day stale, because indexes count back from endTime.
        dataCache.clear();
        if(firstDataTime == null || firstDataTime.length() == 0){
            this.dayCount = 0;
            requestLayout();
        }
        else {
            //清空选中，赋值给新的时间，然后因为数据长度改变了所以刷新布局
            this.endTime = endTime;

            // firstDataTime is split at its first and last dash into year, month and day. The same
            // positions are then reused on the yyyy-MM-dd end date, so firstDataTime must use that
            // same zero-padded form.
            int yearIdx = firstDataTime.indexOf("-");
            int dayIdx = firstDataTime.lastIndexOf("-");

            int year = Integer.parseInt(firstDataTime.substring(0, yearIdx));
            int month = Integer.parseInt(firstDataTime.substring(yearIdx + 1, dayIdx));
            int day = Integer.parseInt(firstDataTime.substring(dayIdx + 1, firstDataTime.length()));

            //GregorianCalendar的月份从0开始
            GregorianCalendar first = new GregorianCalendar(year, month - 1, day);

            String endDataTime = dateFormat.format(new Date(endTime));
            year = Integer.parseInt(endDataTime.substring(0, yearIdx));
            month = Integer.parseInt(endDataTime.substring(yearIdx + 1, dayIdx));
            day = Integer.parseInt(endDataTime.substring(dayIdx + 1, endDataTime.length()));

            GregorianCalendar last = new GregorianCalendar(year, month - 1, day);

            // The count includes both ends. The same day gives 0 ms and dayCount 1, and six days
            // later gives 7; a daylight-saving hour is rounded away.
            dayCount = (int)Math.round(((double)(last.getTimeInMillis() - first.getTimeInMillis()) / (double)dayIntervalMillis));
            dayCount++;
            // Selects index 0, the end day.
            chartView.selectedIndex = 0;

            // Setting the same params requests a new layout, so onMeasure picks up the new
            // dayCount.
            setLayoutParams(getLayoutParams());
        }
    }

    @Override
    void onScrolled(int newPos, int curPos) {
        // Stores the scroll position that computeDisplayRange reads, then recomputes the visible
        // range, trims the cache and moves the chart.
        scrollX = newPos;
        scrollDelta = newPos - curPos;
        if(chartView != null) {
            ChartDisplayRange displayRange = computeDisplayRange();

            pruneCache(displayRange);

            chartView.updateRange(newPos, curPos, getWidth(), displayRange);
        }
    }

    @Override
    void onEdgeReached(boolean isLeft, boolean isTop) {
        if(callback == null){
            return;
        }

        Iterator<Integer> iterator = dataCache.keySet().iterator();

        // The left edge reaches older days, which have higher indexes, so the loop looks for the
        // largest cached index, and the right edge looks for the smallest. With an empty cache the
        // start value 0 or Integer.MAX_VALUE finds no entry, and no request is made.
        int index = isLeft ? 0 : Integer.MAX_VALUE;

        while (iterator.hasNext()){
            int tmpIdx = iterator.next();
            if(isLeft){
                if(index < tmpIdx){
                    index = tmpIdx;
                }
            }
            else {
                if(index > tmpIdx){
                    index = tmpIdx;
                }
            }
        }

        SportHistoryData data = dataCache.get(index);
        if(data != null){
            // Asks for 7 more days counted from that day's date, in the direction of the edge.
            callback.onOverScrollToCheckMoreData(7, data.getmStrOriDate(), isLeft);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                ret = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 10 px horizontally from the down point counts as a drag; a
                // drag's up event goes to the superclass, and any other up event is a tap.
                if(Math.abs(touchDownX - event.getX()) > 10){
                    isDragging = true;
                }
                ret = true;
                break;
            case MotionEvent.ACTION_UP:
                if(isDragging){
                    isDragging = false;
                    ret = super.onTouchEvent(event);
                }
                else {
                    float x = event.getX();

                    // Only cached days are hit-tested, so a tap selects a day only after the chart
                    // has loaded it; the first column whose x span contains the tap wins.
                    Iterator<Integer> iterator = dataCache.keySet().iterator();
                    while (iterator.hasNext()){
                        int index = iterator.next();
                        Rect rect = rectForIndex(index);
                        if(x >= rect.left && x <= rect.right){
                            selectedIndex = index;
                            chartView.setSelectedIndex(index);
                            callback.onSelectedSportData(dataCache.get(index));
                            break;
                        }
                    }

                    isDragging = false;
                    ret = true;
                }
                break;
            default:
                ret = super.onTouchEvent(event);
                break;
        }

        return ret;
    }

    /**
     * Returns the first day index and the count that overlap the visible window, widened by one
     * day on each side where possible.
     */
    private ChartDisplayRange computeDisplayRange(){
        if(dayCount == 0){
            return new ChartDisplayRange(0, 0);
        }

        int beginIdx = 0;

        float screenWidth = VISIBLE_WIDTH;
        float contentWidth = CONTAINER_WIDTH;
        float beginWidth = scrollX + screenWidth;

        float displayBeginWidth = 0;
        // Walks from index 0 (the rightmost day) until the columns so far reach past the window's
        // right edge. With content 540, visible 300, scrollX 0, right padding 20 and spacing 50,
        // the limit is 220, crossed at i 4, so beginIdx is 4 and then 3 after the step back.
        for(int i = 0; i < dayCount; i++){
            displayBeginWidth += INTERVAL_X_DATA;
            if(displayBeginWidth > (contentWidth - beginWidth - PADDING_RIGHT)){
                beginIdx = i;
                break;
            }
        }

        if(beginIdx > 0){
            beginIdx--;
        }

        int endIdx = beginIdx;

        float displayEndWidth = scrollX;
        // Then walks left to the first column that starts before scrollX, or to the last day. With
        // 10 days and scrollX 0, no column starts before 0, so endIdx is 9 and the range is index
        // 3 with count 7.
        for(int i = beginIdx; i < dayCount; i++){
            if(rectForIndex(i).left < displayEndWidth){
                endIdx = i;
                break;
            }
            else if(i == dayCount - 1){
                endIdx = i;
                break;
            }
        }

        if(endIdx < dayCount - 1){
            endIdx++;
        }
        return new ChartDisplayRange(beginIdx, endIdx - beginIdx + 1);
    }

    //第index天数据所在列的区域(单位：像素)
    private Rect rectForIndex(int index){
        // Index 0 sits in the rightmost column; with 10 days, spacing 50 and left padding 20,
        // index 0 starts at 470 and index 9 at 20.
        int left = INTERVAL_X_DATA * (dayCount - index - 1) + PADDING_LEFT;
        return new Rect(left, getTop(), left + INTERVAL_X_DATA, getBottom());
    }

    private void pruneCache(ChartDisplayRange displayRange){
        int rangeIndex = displayRange.getIndex();
        int rangeCount = displayRange.getRangeCount();
        //有效范围外的缓存清理掉
        Iterator<Integer> iterator = dataCache.keySet().iterator();
        List<Integer> removeIndexList = new ArrayList<>();
        while (iterator.hasNext()){
            int index = iterator.next();
            // Keeps indexes from rangeIndex through rangeIndex + rangeCount inclusive, which is
            // one past the range's last index.
            if(index < rangeIndex || index > (rangeIndex + rangeCount)){
                removeIndexList.add(index);
            }
        }
        dataCache.removeAll(removeIndexList);
    }

    //SportChartDrawCallback
    @Override
    public int getThemeColor() {
        // Colors and the target pass straight through to the outer callback, while spacing and
        // padding come from the values copied in initChildren.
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
    public int getSportTarget() {
        return callback.getSportTarget();
    }

    @Override
    public SportHistoryData getSportHistoryData(int index) {
        SportHistoryData data;
        if(dataCache.containsKey(index)){
            data = dataCache.get(index);
        }
        else {
            // Builds a missing day from endTime minus index days, formatted as yyyy-MM-dd;
            // multiplying by the long interval makes the product a long.
            String tarDate = dateFormat.format(new Date(endTime - index * dayIntervalMillis));
            int dayDdx = tarDate.lastIndexOf("-");

            data = callback.getSportDataByDate(tarDate);
            data.setmStrOriDate(tarDate);

            int day = Integer.parseInt(tarDate.substring(dayDdx + 1, tarDate.length()));
            // Labels show the day of the month alone, except days 1, 10 and 20, which get
            // month/day; day 20 of month 3 becomes "3/20".
            data.setmStrDate("" + day);
            if(day == 1 || ( (day % 10 == 0) && (day / 10) < 3)){
                int yearIdx = tarDate.indexOf("-");

                int month = Integer.parseInt(tarDate.substring(yearIdx + 1, dayDdx));
                data.setmStrDate(month + "/" + day);
            }

            dataCache.put(index, data);
        }

        // Every request for the chart's selected index, including cache hits, also reports that
        // day to the callback.
        if(index == chartView.selectedIndex){
            callback.onSelectedSportData(data);
        }

        return data;
    }

    @Override
    public Rect getSportDataRect(int index) {
        return rectForIndex(index);
    }
}
