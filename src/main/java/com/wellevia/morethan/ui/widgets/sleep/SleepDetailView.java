/*
 * Draws a horizontal bar chart of sleep stages and reports which bar is under the user's finger.
 * setViewData stores a list of stage/fraction pairs and invalidates the view. Each draw walks that
 * list left to right, fills one rectangle per entry with a width proportional to its fraction, and
 * caches that rectangle's x range in segments. Touch events hit-test against those cached ranges,
 * store the matched bar's left x so the next draw overlays it with translucent black, and pass the
 * entry's index to the listener. Lifting or cancelling the touch clears the highlight.
 */
package com.wellevia.morethan.ui.widgets.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellevia.morethan.R;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailView extends View {

    /**
     * Receives the list index of the bar under the finger while touching, and a separate call when
     * the touch ends or is cancelled.
     */
    public static interface TouchSelectedListener {
        public void onTouchSelected(int dataIndex);
        public void onTouchUp();
    }

    /**
     * Horizontal pixel range [startX, endX) of one drawn bar, recorded during drawing so a touch
     * can be mapped back to a data index.
     */
    static class Segment {
        public int startX;
        public int endX;

        public Segment(int startX, int endX) {
            this.startX = startX;
            this.endX = endX;
        }
    }

    private int deepColor;
    private int lightColor;
    private int wakeupColor;

    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    /**
     * Entries in drawing order; index i here is the index reported to the listener, because
     * segments is filled in the same order.
     */
    private List<SleepViewData> viewData = new ArrayList<>();
    /**
     * Rebuilt on every draw, so it is empty until the first draw, and touches before then are
     * ignored.
     */
    private List<Segment> segments = new ArrayList<>();

    private TouchSelectedListener touchListener;

    /**
     * Left x of the highlighted bar. A bar is highlighted when its drawn start equals this value,
     * and touch up resets it to -1.
     */
    private int selectedX = -1;

    public SleepDetailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Colors must be read before initPaint, which uses deepColor as the paint's starting
        // color.
        readColorAttributes(context, attrs, defStyleAttr);
        initPaint();
    }

    private void readColorAttributes(Context mContext, AttributeSet attrs, int defStyleAttr) {
        // Resource colors are set first, so any attribute absent from the layout keeps its
        // default.
        deepColor = getResources().getColor(R.color.sleep_deep);
        lightColor = getResources().getColor(R.color.sleep_light);
        wakeupColor = getResources().getColor(R.color.sleep_wakeup);

        int n;
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.SleepDetailView, defStyleAttr, 0);
        n = typedArray.getIndexCount();

        int attr;
        for(int i=0; i<n; i++) {
            attr = typedArray.getIndex(i);

            // styleable indices: 0 = deep, 1 = light, 2 = wakeup color
            switch (attr) {
                case 0:
                    deepColor = typedArray.getColor(attr, deepColor);
                    break;
                case 1:
                    lightColor = typedArray.getColor(attr, lightColor);
                    break;
                case 2:
                    wakeupColor = typedArray.getColor(attr, wakeupColor);
                    break;
            }
        }

        // The TypedArray goes back to the framework pool and must not be used after this.
        typedArray.recycle();
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5f);
        paint.setColor(deepColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY specs are honoured; for AT_MOST or UNSPECIFIED the field keeps its previous
        // value, which is 0 before any exact measure.
        if(widthSpecMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSpecSize;
        }

        if(heightSpecMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpecSize;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSegments(canvas);
    }

    private void drawSegments(Canvas canvas){
        segments.clear();
        if(viewData != null && !viewData.isEmpty()){
            int startY = 0;
            int endY = viewHeight;
            // Bars share the width inside the horizontal padding; for example, width 440 with 20
            // padding on each side gives totalX 400, and the first bar starts at x 20.
            int totalX = viewWidth - getPaddingLeft() - getPaddingRight();
            int tempX = getPaddingLeft();

            segments.clear();

            for(int i=0; i<viewData.size(); i++){
                SleepViewData sleepViewData = viewData.get(i);

                // Status 2 bars start one third of the way down, so they are shorter: a height of
                // 90 gives startY 30. Statuses 3 and 4 fill the full height. Any other status
                // keeps the color, alpha and top left from earlier drawing.
                if(sleepViewData.getStatus() == 2){
                    paint.setColor(lightColor);
                    paint.setAlpha(255);
                    startY = (int) (viewHeight / 3f);
                } else if(sleepViewData.getStatus() == 3){
                    paint.setColor(deepColor);
                    startY = 0;
                    paint.setAlpha(255);
                } else if(sleepViewData.getStatus() == 4){
                    paint.setColor(wakeupColor);
                    startY = 0;
                    paint.setAlpha(255);
                }

                // Width is truncated to whole pixels: percent 0.25 of 400 gives 100, and
                // truncation can leave a few pixels unfilled at the right end.
                int valueX = (int) (sleepViewData.getPercent() * totalX);

                canvas.drawRect(tempX, startY, tempX + valueX, endY, paint);

                segments.add(new Segment(tempX, tempX + valueX));

                // Matching by left x works because each bar starts where the previous one ended; a
                // zero-width bar shares its start with the next bar but draws nothing.
                if(tempX == selectedX) {
                    // This overlay changes the paint's color and alpha, which is why each status
                    // branch above sets both again.
                    paint.setColor(getResources().getColor(R.color.black));
                    paint.setAlpha(50);
                    canvas.drawRect(tempX, startY, tempX + valueX, endY, paint);
                }

                tempX += valueX;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandler = true;
        float x;
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();

                handleTouch(x, y, false);

                break;
            case MotionEvent.ACTION_MOVE:

                x = event.getX();
                y = event.getY();

                handleTouch(x, y, false);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                x = event.getX();
                y = event.getY();

                handleTouch(x, y, true);

                // falls through so the default handling also sees the up event
            default:
                isHandler = super.onTouchEvent(event);
                break;
        }

        return isHandler;
    }

    /**
     * y is not used; only the horizontal position selects a bar.
     */
    private void handleTouch(float x, float y, boolean isTouchUp){
        if(segments != null && !segments.isEmpty()){

            if(isTouchUp){
                selectedX = -1;
                invalidate();
                if(touchListener != null)
                touchListener.onTouchUp();
            }else {
                // The listener is called again on every down and move inside a bar, even for the
                // same bar. A touch in the padding or past the last bar leaves selectedX
                // unchanged, so the old highlight stays until touch up.
                for(int i=0; i<segments.size(); i++){
                    Segment cacheCoord = segments.get(i);

                    if(x >= cacheCoord.startX && x < cacheCoord.endX){
                        selectedX = cacheCoord.startX;

                        if(touchListener != null)
                            touchListener.onTouchSelected(i);
                    }
                }

                invalidate();
            }
        }
    }

    /**
     * The list is stored by reference, not copied. A null list draws nothing, and segments are
     * rebuilt only at the next draw.
     */
    public void setViewData(List<SleepViewData> data){
        this.viewData = data;

        invalidate();
    }

    public void setSelectedListener(TouchSelectedListener selectedListener){
        touchListener = selectedListener;
    }
}
