/*
 * setViewData hands in segments, each with a start time in seconds of the day and a step count.
 * onDraw draws the base line and then the bars, and while drawing records each bar's horizontal
 * range in segments. onTouchEvent hit-tests those ranges, stores the chosen bar's left x in
 * selectedX, reports its steps to the listener and invalidates, so the next draw shades that bar.
 * Up or cancel clears the shading and notifies the listener.
 */
package com.wellevia.morethan.ui.widgets.sport.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a day's activity segments as bars over a 24-hour axis inside the horizontal padding. A
 * bar starts at its segment's time of day, is SEGMENT_SECONDS wide (the span the segments are
 * merged over) and as high as its share of the day's largest segment. Touched bars are reported by
 * their steps.
 */
public class SportDetailView extends View {

    /**
     * onTouchSelected receives the steps of the bar under the finger on down and move; onTouchUp
     * fires on up or cancel, but only once bars have been drawn.
     */
    public static interface TouchSelectedListener {
        public void onTouchSelected(int step);
        public void onTouchUp();
    }

    /**
     * Pixel range of one drawn bar, start inclusive and end exclusive, as handleTouch tests it.
     */
    static class Segment {
        public int startX;
        public int endX;

        public Segment(int startX, int endX) {
            this.startX = startX;
            this.endX = endX;
        }
    }

    private static final int SECONDS_OF_DAY = 24 * 60 * 60;
    private static final int SEGMENT_SECONDS = 20 * 60;

    private int barColor;
    private int axisColor;

    private Paint paint;

    private List<SportDetailViewData> viewData = new ArrayList<>();
    private List<Segment> segments = new ArrayList<>();

    private TouchSelectedListener touchListener;

    /**
     * Left x of the highlighted bar, or -1 for none. Touch up resets it.
     */
    private int selectedX = -1;

    public SportDetailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SportDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        barColor = getResources().getColor(R.color.sport_walk);
        axisColor = getResources().getColor(R.color.gray_light);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The stroke width only sets the base line's thickness; the rectangles are filled whatever
        // it is.
        paint.setStrokeWidth(ViewUtil.dp2px(1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // base line
        paint.setColor(axisColor);
        paint.setAlpha(255);
        // Drawn at getHeight() - 1 so the line stays inside the view's bottom edge.
        canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);

        drawSegments(canvas);
    }

    /**
     * Segments are rebuilt on every draw, so touch hit-testing always uses the last drawn layout
     * and finds nothing before the first draw.
     */
    private void drawSegments(Canvas canvas){
        segments.clear();

        if(viewData != null && !viewData.isEmpty()){
            int totalX = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight();

            int maxSteps = 0;
            for(int i=0; i<viewData.size(); i++){
                // The tallest bar fills the full height and every other bar is scaled against it.
                maxSteps = Math.max(maxSteps, viewData.get(i).getSteps());
            }

            // Example: width 1080 gives 15 px per 20 minutes, and a segment at 12:00 starts at 540.
            int barWidth = Math.max(1, totalX * SEGMENT_SECONDS / SECONDS_OF_DAY);

            for(int i=0; i<viewData.size(); i++){
                SportDetailViewData data = viewData.get(i);

                // The product is taken in long so start_time times the width cannot overflow int
                // before the division.
                int startX = getPaddingLeft() + (int) ((long) data.getStart_time() * totalX / SECONDS_OF_DAY);
                // Bars grow up from the bottom: with a 200 px height and 300 of a 600-step
                // maximum, startY is 100. If every segment has 0 steps, startY equals the height
                // and nothing shows.
                int startY = maxSteps == 0 ? viewHeight : (int) (viewHeight - (long) viewHeight * data.getSteps() / maxSteps);

                paint.setColor(barColor);
                paint.setAlpha(255);
                canvas.drawRect(startX, startY, startX + barWidth, viewHeight, paint);

                // Segments are added in data order, so a segment's list index equals its data
                // index.
                segments.add(new Segment(startX, startX + barWidth));

                // The match is on left x rather than index, so bars that start at the same pixel
                // are all shaded.
                if(startX == selectedX) {
                    paint.setColor(getResources().getColor(R.color.black));
                    // 50 of 255 gives a light translucent black over the bar's full height.
                    paint.setAlpha(50);
                    canvas.drawRect(startX, 0, startX + barWidth, viewHeight, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandler = true;
        // Down and move return true so the view keeps receiving the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleTouch(event.getX(), false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouch(event.getX(), true);

                // falls through so the default handling also sees the up event
            default:
                // Up and cancel return View's own result, and View's default handling is where
                // click handling runs.
                isHandler = super.onTouchEvent(event);
                break;
        }

        return isHandler;
    }

    private void handleTouch(float x, boolean isTouchUp){
        // Before the first draw, or with no data, touches change nothing and the listener is not
        // called, not even on up.
        if(segments.isEmpty()){
            return;
        }

        if(isTouchUp){
            selectedX = -1;
            invalidate();
            if(touchListener != null)
                touchListener.onTouchUp();
        }else {
            // The loop does not stop at a hit, so where bars overlap the last one under x takes
            // the highlight and the listener can be called more than once.
            for(int i=0; i<segments.size(); i++){
                Segment segment = segments.get(i);

                // A touch outside every bar keeps the previous highlight.
                if(x >= segment.startX && x < segment.endX){
                    selectedX = segment.startX;

                    if(touchListener != null)
                        touchListener.onTouchSelected(viewData.get(i).getSteps());
                }
            }

            invalidate();
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and a null list (a day without records)
     * draws only the base line.
     */
    public void setViewData(List<SportDetailViewData> data){
        this.viewData = data;

        invalidate();
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setSelectedListener(TouchSelectedListener selectedListener){
        touchListener = selectedListener;
    }
}
