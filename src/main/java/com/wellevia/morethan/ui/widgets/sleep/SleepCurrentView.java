/*
 * setViewData turns raw sleep details into SleepViewData entries, each holding a status and a
 * fraction of the night, stores them and invalidates. onDraw then walks that list once per frame
 * and turns each fraction into a pixel width across the padded width. The three colours and the
 * one fill paint are made once in the constructor and reused by every draw, with only the paint's
 * colour changed per bar.
 */
package com.wellevia.morethan.ui.widgets.sleep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;

import java.util.ArrayList;
import java.util.List;

/**
 * Last night on the today card: one full-height bar per sleep segment, left to right, each as
 * wide as its share of the time from going to sleep to getting up. Light sleep, deep sleep and
 * waking have their colours; entries of any other status (1 go to sleep, 5 get up) take their
 * share of the width but get no bar. Touches are left to View, so a click listener works.
 */
public class SleepCurrentView extends View {

    private List<SleepViewData> viewData = new ArrayList<>();

    private Paint paint;

    private int deepColor;
    private int lightColor;
    private int wakeupColor;

    public SleepCurrentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepCurrentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Colours are read once here, so a later change to the colour resources needs a new view.
        deepColor = getResources().getColor(R.color.sleep_deep);
        lightColor = getResources().getColor(R.color.sleep_light);
        wakeupColor = getResources().getColor(R.color.sleep_wakeup);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A null or empty list clears the view. Shares are taken of getUpTime - gotoSleepTime, in ms.
     */
    public void setViewData(ArrayList<MT_BSSleepData.MTSleepDetailData> data, long gotoSleepTime, long getUpTime) {
        // The list is replaced as a whole; makeSleepViewData decides how each fraction is
        // computed.
        viewData = SleepViewData.makeSleepViewData(data, gotoSleepTime, getUpTime);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewData.isEmpty()) {
            return;
        }

        // Left and right padding are taken out so the bars stay inside the padded box; top and
        // bottom padding bound each bar's height below.
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // x is kept as a float so truncation does not leave a gap at the right end. Every entry
        // moves x by its share, so a bar sits at its time of night even after an unmarked entry.
        float x = getPaddingLeft();
        for (int i = 0; i < viewData.size(); i++) {
            SleepViewData data = viewData.get(i);
            // Example: a 600 px content width and a share of 0.25 give a 150 px bar; shares that
            // sum to 1 fill exactly the padded width.
            float width = data.getPercent() * totalWidth;

            // 2 = light sleep, 3 = deep sleep, 4 = awake
            int status = data.getStatus();
            if (status == 2 || status == 3 || status == 4) {
                paint.setColor(status == 2 ? lightColor : status == 3 ? deepColor : wakeupColor);
                canvas.drawRect(x, getPaddingTop(), x + width, getHeight() - getPaddingBottom(), paint);
            }
            x += width;
        }
    }
}
