/*
 * Horizontal progress bar that paints its progress as a whole-number percentage in white text
 * centred over the bar. setProgress recomputes the label, and onDraw paints it after the bar
 * itself.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.wellevia.morethan.utils.ViewUtil;

public class HorNumberProgessbar extends ProgressBar {

    private String progressText;
    private Paint paint;

    public HorNumberProgessbar(Context context) {
        super(context);
        initPaint();
    }

    public HorNumberProgessbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HorNumberProgessbar(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        paint.getTextBounds(progressText, 0, progressText.length(), rect);
        // Subtracting the text bounds' centre rather than half their size makes up for drawText
        // placing y at the baseline, so the glyphs sit centred.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(progressText, x, y, paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ViewUtil.sp2px(14));
    }

    private void setTextProgress(int progress) {
        // The value is a percent of getMax(), truncated: 30 of 200 shows 15%, and 199 of 200 shows
        // 99%.
        int _progress = (int) ((progress * 1.0f / getMax()) * 100);
        progressText = String.valueOf(_progress) + "%";
    }
}
