/*
 * Draws one pace row from four values given by setParams, all placed in onDraw from the view's
 * current size: the kilometre label at the left edge, the time right-aligned at the right edge, a
 * rounded bar between them and the pace text inside the bar. onMeasure is not overridden, so the
 * height comes from the layout.
 */
package com.wellevia.morethan.ui.widgets.chart.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

/**
 * <b> 运动详情-每公里配速条</b>
 * <p>
 * One row of the pace list: the kilometre label on the left, a bar whose length is the given
 * percent of the space between the label and the time, the pace written inside the bar, and the
 * kilometre's time at the right end.
 */
public class RunningSpeedProgress extends View {

    /**
     * Percent of the bar space, used as given without clamping.
     */
    private int percent;
    private String kmLabel = "";
    private String paceText = "";
    private String timeText = "";

    private Paint textPaint;
    private Paint barPaint;

    /**
     * Fixed width for the kilometre label, so the bars in every row start at the same x whatever
     * the label's text.
     */
    private int labelWidth;
    /**
     * Space between the bar space and the time text, and also the inset of the pace text from the
     * bar's left end.
     */
    private int gap;

    public RunningSpeedProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunningSpeedProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        labelWidth = ViewUtil.dp2px(36f);
        gap = ViewUtil.dp2px(8f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(ViewUtil.sp2px(12f));

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getResources().getColor(R.color.color_running_above_speed));
    }

    /**
     * @param percent   bar length in percent of the bar space (the list passes 50 to 100)
     * @param kmLabel   the kilometre, e.g. "3" or "<4" for the last, partial one
     * @param pace      the kilometre's pace text, drawn inside the bar
     * @param totalTime the kilometre's time text, drawn at the right end
     */
    public void setParams(int percent, String kmLabel, String pace, String totalTime) {
        this.percent = percent;
        this.kmLabel = kmLabel;
        this.paceText = pace;
        this.timeText = totalTime;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int height = getHeight();

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Baseline that centres a line of text vertically.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;

        // One paint serves all three texts, so its alignment is set before each drawText.
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(kmLabel, left, baseline, textPaint);

        float timeWidth = textPaint.measureText(timeText);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(timeText, right, baseline, textPaint);

        // Example: width 600, label 72, time 80, gap 16 gives 432 px of bar space, and 75 percent
        // a 324 px bar.
        float barLeft = left + labelWidth;
        // The time's measured width is taken off, so a row with wider time text gets a little less
        // bar space.
        float barSpace = right - timeWidth - gap - barLeft;
        float barRight = barLeft + barSpace * percent / 100f;
        float barTop = height * 0.2f;
        float barBottom = height * 0.8f;
        // A corner radius of half the bar's height rounds each end into a semicircle.
        float corner = (barBottom - barTop) / 2f;
        canvas.drawRoundRect(new RectF(barLeft, barTop, barRight, barBottom), corner, corner, barPaint);

        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(paceText, barLeft + gap, baseline, textPaint);
    }
}
