/*
 * Renders one night of sleep as a chart with three bands: hour labels on top, colored stage bars
 * in the middle, and bed and get-up icons with times at the bottom. When no data is set, it shows
 * a filled panel with noDataText instead. onSizeChanged derives the text size, band height and
 * touchable bar rectangle from the view size, and setData stores the night and its total span;
 * drawing and touch handling need both. A touch inside the bar maps its x position to a time,
 * highlights the stage containing it and reports that stage through OnTouchCallback. Lifting the
 * finger clears the highlight.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.models.MTSleepData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TodaySleepChart extends View {

    private static final String logTag = TodaySleepChart.class.getSimpleName();

    private static final String noDataText = ViewUtil.getString(R.string.昨夜无睡眠数据);

    private MTSleepData sleepData;
    /**
     * Stage entries in drawing order. Bars are laid end to end, so gaps between entries' times are
     * not shown.
     */
    private ArrayList<MTSleepData.MTSleepDetailData> detailList;

    private int viewWidth;
    private int viewHeight;
    private float textSize;
    private int barHeight;

    private RectF barRect;

    /**
     * Milliseconds from going to sleep to getting up; every x-to-time and time-to-x conversion
     * divides by it.
     */
    private long totalTime;
    /**
     * Time range of the highlighted stage; a touch landing inside it skips the search and the
     * redraw. Both ends are 0 when nothing is selected.
     */
    private long selectedStartMillis;
    private long selectedEndMillis;

    /**
     * Index into detailList of the highlighted stage, or -1 when none; drawSleepBars dims every
     * other stage while it is set.
     */
    private int selectedIndex = -1;

    /**
     * Shared by drawSleepBars, drawIconsAndTimes and measureText, so text is both measured and
     * drawn with its size and color.
     */
    private Paint paint;

    public TodaySleepChart(Context context) {
        this(context, null);
    }

    public TodaySleepChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodaySleepChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        LogTool.LogE(logTag, "=============== onSizeChanged ==============");

        viewWidth = w;
        viewHeight = h;
        // For example, a 400-pixel-high view gives 28-pixel text, 50-pixel top and bottom bands,
        // and a touch rectangle from y = 50 to y = 350.
        textSize = 0.07f * h;
        barHeight = h / 8;
        barRect = new RectF(0, barHeight, viewWidth, viewHeight - barHeight);
        initPaint();

        LogTool.LogE(logTag, "onSizeChanged(), width = " + viewWidth + ", height = " + viewHeight);
        LogTool.LogE(logTag, "mTextSize = " + textSize + ", mBarHeight = " + barHeight);
    }

    private void initPaint() {

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF666666);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    public void setData(MTSleepData data) {
        sleepData = data;
        if (data != null) {
            detailList = data.getmListDetail();
            // Refreshed only for non-null data; onDraw and onTouchEvent check sleepData first, so
            // stale values are not used after null.
            totalTime = data.getmGetUpPoint() - data.getmGotoSleepPoint();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        LogTool.LogE(logTag, "=============== onDraw ==============" + canvas.toString());

        if (sleepData != null) {
            drawTimeAxis(canvas);

            drawSleepBars(canvas);

            drawIconsAndTimes(canvas);
        } else {
            drawNoData(canvas);
        }

    }

    private void drawNoData(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.sleep_light));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setTextSize(ViewUtil.sp2px(24f));
        paint.setTextAlign(Paint.Align.CENTER);
        final Rect rectNoData = measureText(noDataText);
        // Baseline that centers the measured text vertically in the whole view; measureText
        // measures with the shared paint, whose size is textSize.
        int y = viewHeight - (viewHeight - rectNoData.height()) / 2 + rectNoData.bottom;
        canvas.drawText(noDataText, viewWidth / 2, y, paint);
    }

    private void drawTimeAxis(Canvas canvas) {
        List<Integer> listHour = new ArrayList<>();
        final long gotoSleepTime = sleepData.getmGotoSleepPoint();
        final long getUpTime = sleepData.getmGetUpPoint();
        Calendar calendar = Calendar.getInstance();
        // Start of the clock hour in which sleep began, built by copying its date and hour and
        // setting the minute to 0.
        calendar.set(getCalendarField(gotoSleepTime, Calendar.YEAR),
                getCalendarField(gotoSleepTime, Calendar.MONTH),
                getCalendarField(gotoSleepTime, Calendar.DATE),
                getCalendarField(gotoSleepTime, Calendar.HOUR_OF_DAY),
                0);
        final long startStopTime = calendar.getTimeInMillis();
        final long firstHourTime = startStopTime + DateUtils.HOUR_IN_MILLIS;
        int hour = getCalendarField(firstHourTime, Calendar.HOUR_OF_DAY);

        calendar.set(getCalendarField(getUpTime, Calendar.YEAR),
                getCalendarField(getUpTime, Calendar.MONTH),
                getCalendarField(getUpTime, Calendar.DATE),
                getCalendarField(getUpTime, Calendar.HOUR_OF_DAY),
                0);

        final long stopTime = calendar.getTimeInMillis();
        long currentTime = firstHourTime - DateUtils.HOUR_IN_MILLIS;
        // Adds one label per full hour, from the first hour after the sleep hour up to the get-up
        // hour, wrapping 23 to 0. For example, sleeping at 23:20 and getting up at 07:10 gives
        // labels 0 through 7.
        while (currentTime + DateUtils.HOUR_IN_MILLIS <= stopTime) {
            listHour.add(hour);
            hour = hour + 1 == 24 ? 0 : hour + 1;
            currentTime += DateUtils.HOUR_IN_MILLIS;
        }

        // Happens when getting up falls in the same clock hour as going to sleep.
        if (listHour.size() == 0) {
            LogTool.LogE(logTag, "drawTop(), hours.size() is 0.");
            return;
        }
        LogTool.LogE(logTag, Arrays.toString(listHour.toArray()));

        Rect rectZero = measureText("0");
        int y = barHeight - (barHeight - rectZero.height()) / 2 - rectZero.bottom;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);

        // The first label sits at its true time position but is pushed right so that its text
        // stays inside the view. For example, 40 minutes to the first hour on a 1000-pixel view
        // over a 470-minute night gives x = 85, unless the text needs more room.
        int firstTextX = Math.max(rectZero.width() + measureText("" + listHour.get(0)).width() / 2,
                (int) (viewWidth * (firstHourTime - gotoSleepTime) / totalTime));
        // Mirrors the left end, measured back from the get-up time to the start of its hour.
        int lastTextX = viewWidth
                - Math.max(rectZero.width() + measureText("" + listHour.get(listHour.size() - 1)).width() / 2,
                (int) (viewWidth * (getUpTime - stopTime) / totalTime));

        LogTool.LogE(logTag, "startX = " + firstTextX + ", endX = " + lastTextX);

        // The labels between the two ends are evenly spaced, and the gap is computed with integer
        // division before it becomes a float.
        float dx = listHour.size() > 1 ? (lastTextX - firstTextX) / (listHour.size() - 1) : 0;
        String hourText;
        for (int i = 0; i < listHour.size(); i++) {
            hourText = "" + listHour.get(i);
            canvas.drawText(hourText, firstTextX + i * dx, y, paint);
        }
    }

    private int getCalendarField(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    private void drawSleepBars(Canvas canvas) {

        float currentX = 0;

        final int prevColor = paint.getColor();

        MTSleepData.MTSleepDetailData detailData;
        float right;

        // Kept across iterations, so a status other than 2, 3 or 4 reuses the previous bar's
        // color, or 0 for the first bar.
        int color = 0;

        for (int i = 0, size = detailList.size(); i < size; i++) {
            detailData = detailList.get(i);

            // With no selection, every stage uses its normal color; with a selection, all other
            // stages switch to their shadow colors.
            switch (detailData.getmStatus()) {
                case 2: // light
                    color = getResources().getColor(selectedIndex == -1 || i == selectedIndex ?
                            R.color.sleep_light : R.color.sleep_light_shadow);
                    break;
                case 3: // deep
                    color = getResources().getColor(selectedIndex == -1 || i == selectedIndex ?
                            R.color.sleep_deep : R.color.sleep_deep_shadow);
                    break;
                case 4: // wakeup
                    color = getResources().getColor(selectedIndex == -1 || i == selectedIndex ?
                            R.color.sleep_wakeup : R.color.sleep_wakeup_shadow);
                    break;
            }

            paint.setColor(color);

            // Width is the stage's share of the night; for example, 60 minutes of an 8-hour night
            // on a 960-pixel view gives 120 pixels. The long product is divided before the float
            // addition.
            right = currentX + viewWidth * (detailData.getmStatusEndTime() - detailData.getmStatusStartTime()) / totalTime;
            canvas.drawRect(currentX, barHeight, right, viewHeight - barHeight, paint);
            currentX = right;
        }

        // Restored because drawIconsAndTimes draws its text with this same paint.
        paint.setColor(prevColor);
    }

    private void drawIconsAndTimes(Canvas canvas) {
        String gotoSleepTimeStr = formatTime(sleepData.getmGotoSleepPoint());
        String getUpTimeStr = formatTime(sleepData.getmGetUpPoint());

        // On a 400-pixel-high view this gives margin 8, icon size 27, icon top 361 and bottom 388,
        // centered in the 50-pixel bottom band.
        int margin = (int) (viewHeight * 0.02);
        int iconSize = (int) (barHeight * 0.55);
        int narrowBarHeight = barHeight;
        int top = viewHeight - narrowBarHeight + (narrowBarHeight - iconSize) / 2;
        int bottom = top + iconSize;

        Rect getUpTimeRect = measureText(getUpTimeStr);
        // Baseline that centers the get-up text height in the bottom band; both times share it.
        int y = viewHeight  - (narrowBarHeight - getUpTimeRect.height()) / 2 + getUpTimeRect.bottom;

        drawIcon(canvas, R.drawable.icon_sleep_goto_sleep, new Rect(margin, top, margin + iconSize, bottom), paint);
        canvas.drawText(gotoSleepTimeStr, margin + iconSize + margin, y, paint);

        // Right-aligns the get-up time so that exactly one margin separates it from the right
        // icon.
        canvas.drawText(getUpTimeStr, viewWidth - iconSize - 2 * margin - getUpTimeRect.width(), y, paint);
        drawIcon(canvas, R.drawable.icon_sleep_getup, new Rect(viewWidth - iconSize - margin, top, viewWidth - margin, bottom), paint);
    }

    private void drawIcon(Canvas canvas, int resId, Rect dst, Paint paint) {
        // Decodes the bitmap again on every draw and scales it from its full size into dst.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    private Rect measureText(String text) {
        Rect rect = new Rect();
        if (!TextUtils.isEmpty(text)) {
            paint.getTextBounds(text, 0, text.length(), rect);
        }
        return rect;
    }

    private String formatTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Formats as 24-hour "HH:mm" in the default time zone; for example, 7:05 in the morning
        // gives "07:05".
        return padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(calendar.get(Calendar.MINUTE));
    }

    private String padTwoDigits(int n) {
        return new StringBuilder().append(n > 9 ? "" : "0").append(n).toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without data, the view returns false and does not take the gesture.
        if (sleepData == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogTool.LogE(logTag, "ACTION_DOWN");
                // fall through
            case MotionEvent.ACTION_MOVE:
                LogTool.LogE(logTag, "ACTION_MOVE");
                if (barRect.contains(event.getX(), event.getY())) {
                    // Inverse of the bar layout; for example, x = 250 on a 1000-pixel view over an
                    // 8-hour night maps to two hours after going to sleep.
                    final long targetMillis = (long)(sleepData.getmGotoSleepPoint() + totalTime * event.getX() / viewWidth);
                    if (selectedStartMillis <= targetMillis && targetMillis <= selectedEndMillis) {
                        LogTool.LogD(logTag, "onTouchEvent(), same range, don't need search and invalidate.");
                        return false;
                    }
                    MTSleepData.MTSleepDetailData detailData;
                    for (int i = 0, size = detailList.size(); i < size; i++) {
                        detailData = detailList.get(i);
                        // Both ends are inclusive and the loop stops at the first match, so a
                        // shared boundary belongs to the earlier stage.
                        if (targetMillis >= detailData.getmStatusStartTime() && targetMillis <= detailData.getmStatusEndTime()) {
                            // The highlight and the selected range change only while a callback is
                            // registered.
                            if (touchCallback != null) {
                                selectedIndex = i;

                                selectedStartMillis = detailList.get(i).getmStatusStartTime();
                                selectedEndMillis = detailList.get(i).getmStatusEndTime();
                                invalidate();

                                if (touchCallback != null) {
                                    touchCallback.onTouch(detailList.get(i));
                                }
                            }
                            break;
                        }
                    }
                    // Touches inside the bar are consumed even when no stage matched; touches
                    // outside fall through to the superclass.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogTool.LogE(logTag, "ACTION_UP");
                // Lifting or cancelling removes the highlight and resets the range so that the
                // next touch searches again, then redraws every stage in its normal color.
                selectedIndex = -1;
                selectedStartMillis = 0;
                selectedEndMillis = 0;
                if (touchCallback != null) {
                    touchCallback.onUntouch();
                }
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Receives the touched stage on each new selection, and onUntouch when the gesture ends or is
     * cancelled.
     */
    public interface OnTouchCallback {
        void onUntouch();
        void onTouch(MTSleepData.MTSleepDetailData data);
    }

    public void setOnTouchCallback(OnTouchCallback l) {
        touchCallback = l;
    }

    private OnTouchCallback touchCallback;

}
