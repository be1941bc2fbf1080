/*
 * Draws a grid, axis labels and a line of heart-rate points entirely in onDraw from the list given
 * to setData. Each draw first scans the list for the highest rate to size the y scale, then sizes
 * the plot area from the label text, draws the rate grid and hour labels, and last maps each
 * entry's time and rate into that area, joining them with one path. The list is kept by reference,
 * so later changes by the caller show on the next redraw.
 */
package com.wellevia.morethan.ui.widgets.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.ui.widgets.heartrate.model.HistoryHeartRateData;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of heart rate as a line: time of day (0 to 86400 s) across, beats per minute up. The y
 * scale runs from 0 to the highest rate rounded up to the next RATE_STEP, with a grid line and
 * label every RATE_STEP; the x axis is labelled every 6 hours.
 */
public class HistoryHeartRateChart extends View {

    /**
     * Width of the x axis in seconds; an entry's time divided by it gives its fraction of the
     * chart width.
     */
    private static final int SECONDS_OF_DAY = 24 * 60 * 60;
    private static final int RATE_STEP = 50;

    private List<HistoryHeartRateData> dataList = new ArrayList<>();

    private Paint linePaint;
    private Paint pointPaint;
    private Paint gridPaint;
    private Paint textPaint;

    public HistoryHeartRateChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryHeartRateChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        int rateColor = getResources().getColor(R.color.heart_rate_deep_red);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtil.dp2px(2f));
        linePaint.setColor(rateColor);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(rateColor);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(getResources().getColor(R.color.gray_light));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.gray_dark));
        textPaint.setTextSize(ViewUtil.sp2px(10f));
    }

    /**
     * Each entry is (second of day, rate). The list is drawn in its own order; a null list draws
     * the empty grid.
     */
    public void setData(List<HistoryHeartRateData> data) {
        dataList = data == null ? new ArrayList<HistoryHeartRateData>() : data;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int maxRate = 0;
        for (HistoryHeartRateData data : dataList) {
            maxRate = Math.max(maxRate, data.getRate());
        }
        // Example: a highest rate of 220 gives a scale of 0..250.
        int topRate = (maxRate / RATE_STEP + 1) * RATE_STEP;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        // Room on the left for the widest rate label and at the bottom for the hour labels.
        float chartLeft = getPaddingLeft() + textPaint.measureText(String.valueOf(topRate)) + ViewUtil.dp2px(6f);
        // Half the width of the last hour label is kept free so that the centred 24:00 label fits.
        float chartRight = getWidth() - getPaddingRight() - textPaint.measureText("24:00") / 2;
        // Half a text height keeps the top rate label, which is centred on its line, inside the
        // view.
        float chartTop = getPaddingTop() + textHeight / 2;
        float chartBottom = getHeight() - getPaddingBottom() - textHeight - ViewUtil.dp2px(4f);

        // grid lines with rate labels
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int rate = 0; rate <= topRate; rate += RATE_STEP) {
            float y = chartBottom - (chartBottom - chartTop) * rate / topRate;
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
            // Each label is centred vertically on its grid line.
            canvas.drawText(String.valueOf(rate), chartLeft - ViewUtil.dp2px(6f), y - (fm.ascent + fm.descent) / 2, textPaint);
        }

        // hour labels 0:00, 6:00 .. 24:00
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int hour = 0; hour <= 24; hour += 6) {
            float x = chartLeft + (chartRight - chartLeft) * hour / 24f;
            // Baseline at the bottom edge less the descent, so descenders end at the padding.
            canvas.drawText(hour + ":00", x, getHeight() - getPaddingBottom() - fm.descent, textPaint);
        }

        if (dataList.isEmpty()) {
            return;
        }

        Path path = new Path();
        float pointRadius = ViewUtil.dp2px(3f);
        for (int i = 0; i < dataList.size(); i++) {
            HistoryHeartRateData data = dataList.get(i);
            // Example: with chartLeft 40 and chartRight 640, a time of 21600 s maps to x 190,
            // under the 6:00 label.
            float x = chartLeft + (chartRight - chartLeft) * data.getTime() / SECONDS_OF_DAY;
            float y = chartBottom - (chartBottom - chartTop) * data.getRate() / topRate;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // Each point is drawn as its entry is visited; the line is drawn after all of them, so
            // it lies over the points.
            canvas.drawCircle(x, y, pointRadius, pointPaint);
        }
        canvas.drawPath(path, linePaint);
    }
}
