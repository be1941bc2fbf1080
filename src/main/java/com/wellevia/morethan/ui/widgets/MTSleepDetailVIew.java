/*
 * Draws a sleep timeline as a row of colored rectangles, one per sleep-detail entry, each sized by
 * its share of the whole sleep span. setViewData wraps each entry and gives every entry whose
 * status is neither 1 nor 5 a duration fraction and a rectangle holding -1 sentinels. It then
 * requests a redraw. On its first pass, onDraw turns each sentinel rectangle into pixel bounds,
 * chaining each left edge to the previous entry's right edge, and paints every rectangle with the
 * entry's own paint.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.wellevia.morethan.models.MTSleepData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.models.MTSleepDetailDataForView;

import java.util.ArrayList;

public class MTSleepDetailVIew extends AppCompatImageView {

    /**
     * Null until setViewData runs; onDraw draws nothing while it is null or empty.
     */
    private ArrayList<MTSleepDetailDataForView> dataList = null;

    private Paint paint;
    private int selectedIndex = -1;

    public MTSleepDetailVIew(Context context) {
        super(context);

        initPaint();
    }

    public MTSleepDetailVIew(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public MTSleepDetailVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if(canvas != null){
            // fully transparent red
            canvas.drawColor(0x00FF0000);

            if(dataList == null || dataList.isEmpty()){
                return;
            }

            final int len = dataList.size();
            boolean isJustGotoSleep = false;
            for(int i=0;i<len;i++){
                MTSleepDetailDataForView data = dataList.get(i);
                // Entries with status 1 or 5 are never drawn. Status 1 only flags that the next
                // drawn entry restarts at x = 0, and status 5 clears that flag.
                if(data.getmData().getmStatus() == 1 || data.getmData().getmStatus() == 5){
                    if (data.getmData().getmStatus() == 1) {
                        isJustGotoSleep = true;
                    }else{
                        isJustGotoSleep = false;
                    }
                    continue;
                }
                int l = data.rect.left, t = data.rect.top, r = data.rect.right, b = data.rect.bottom;
                // Bounds are laid out only while the rectangle still holds the -1 sentinels from
                // setViewData. Later draws reuse the stored bounds, so a size change after the
                // first draw does not move segments until setViewData is called again.
                if(l == -1 && r == -1){
                    // The first entry, or one right after status 1, starts at the view's left
                    // edge. Any other entry starts at the previous entry's right edge.
                    l = isJustGotoSleep == true || i==0 ? 0 : dataList.get(i-1).rect.right;
                    isJustGotoSleep = false;
                    t = 0;
                    // For example, width 1000, percent 0.25 and a previous right edge of 300 give
                    // l = 300 and r = 550; the cast truncates any fractional pixel.
                    r =  l + (int) (width * data.percent);
                    // The last segment stretches to at least the view's right edge. Earlier
                    // segments are clamped to it.
                    if(i == len-1){
                        r = Math.max(getWidth(), r);
                    }else{
                        r = Math.min(getWidth(), r);
                    }
                    b = getHeight();
                    data.rect.set(l, t, r, b);
                }

                LogTool.LogE("MTSleepDetailVIew", "onDraw--->state=" + data.getmData().getmStatus() + " l=" + data.rect.left + " t=" + data.rect.top + " r=" + data.rect.right + " b=" + data.rect.bottom);
                canvas.drawRect(data.rect, data.paint);
            }
        }
    }

    /**
     * Replaces the list on every call, so null or empty input clears the chart once the redraw
     * runs.
     */
    public void setViewData(ArrayList<MTSleepData.MTSleepDetailData> data, long gotoSleepTime, long getUpTime) {
        dataList = new ArrayList<>();

        if(data == null || data.isEmpty()){
            invalidate();
            return;
        }

        final long total = getUpTime - gotoSleepTime;
        final int len = data.size();
        for(int i=0;i<len;i++){
            MTSleepDetailDataForView dataView = new MTSleepDetailDataForView(getContext(), i, data.get(i));
            if(dataView.getmData().getmStatus() != 1 && dataView.getmData().getmStatus() != 5){
                // Fraction of the whole sleep span; for example, 30 minutes of an 8-hour night
                // gives 0.0625. Because this is float division, a zero total yields an infinite or
                // NaN fraction rather than an exception.
                dataView.percent = (float)(dataView.getmData().getmStatusEndTime()-dataView.getmData().getmStatusStartTime())/total;
                dataView.rect = new Rect(-1, -1, -1 , -1);
            }
            dataList.add(dataView);
        }

        invalidate();
    }

}
