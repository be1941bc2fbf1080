/*
 * Draws a round pause button with a progress ring and turns a held touch into a single callback. A
 * down in onTouchEvent starts a linear animator whose updates write progress and redraw, and
 * onDraw turns progress into the ring's sweep. An up or a cancel goes through stopFill, which
 * drops the animator and empties the ring. progress and fillAnimator are the state shared by the
 * touch path, the animator callbacks and drawing, and fillAnimator is non-null only while a fill
 * runs. The listener is called once per completed hold, after the ring has already been reset.
 */
package com.wellevia.morethan.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

/**
 * Round pause button. Holding a finger on it fills a ring around it in FILL_DURATION ms; when the
 * ring is full the listener is called. Lifting the finger earlier empties the ring and nothing
 * happens.
 */
public class LongPressPauseView extends View {

    public interface LongClickListener {
        void onLongClick();
    }

    /**
     * Milliseconds for the ring to go from empty to full; with the linear interpolator, progress
     * after 250 ms is 0.25.
     */
    private static final int FILL_DURATION = 1000;

    private LongClickListener longClickListener;

    private Paint circlePaint;
    private Paint ringPaint;
    private Paint barPaint;

    private int ringWidth;
    /**
     * Fraction of the ring filled, 0 to 1; written by the animator and set back to 0 by stopFill
     * or at the end of a full fill.
     */
    private float progress;
    private ValueAnimator fillAnimator;

    public LongPressPauseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPressPauseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        ringWidth = ViewUtil.dp2px(4f);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getResources().getColor(R.color.color_running_low_speed));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getResources().getColor(R.color.white));
    }

    public void setLongClickListener(LongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half a ring width is taken off because the stroke is centred on the circle's path, so
        // this puts its outer edge on the view's edge. Example: a 100 px square with ringWidth 8
        // gives radius 46, a stroke from 42 to 50 px, and a button of radius 30.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;

        // The button sits inside the ring with a gap of one ring width.
        canvas.drawCircle(cx, cy, radius - ringWidth * 2, circlePaint);

        // Pause sign: two white bars, each a tenth of the diameter wide and a third of it high.
        float barWidth = radius / 5f;
        float barHeight = radius * 2 / 3f;
        // With barWidth w the bars span -1.5w to -0.5w and 0.5w to 1.5w from the centre, so the
        // gap between them is also w.
        canvas.drawRect(cx - barWidth * 1.5f, cy - barHeight / 2, cx - barWidth / 2, cy + barHeight / 2, barPaint);
        canvas.drawRect(cx + barWidth / 2, cy - barHeight / 2, cx + barWidth * 1.5f, cy + barHeight / 2, barPaint);

        // The track is a faint white circle and the filled part runs clockwise from 12 o'clock.
        RectF ringRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // setColor also resets the alpha, so the colour is set again on every draw before the
        // track's alpha is applied; the filled arc then raises the same paint to full alpha.
        ringPaint.setColor(getResources().getColor(R.color.white));
        ringPaint.setAlpha(70);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        if (progress > 0) {
            ringPaint.setAlpha(255);
            // Example: progress 0.25 sweeps 90 degrees, from 12 to 3 o'clock.
            canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves are ignored, so sliding the finger, even off the view, keeps the ring filling;
        // only an up or a cancel stops it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startFill();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopFill();
                break;
        }
        // The whole gesture is kept, so the up always arrives here.
        return true;
    }

    private void startFill() {
        // Any running fill is cancelled first so that two animators never write progress at once.
        stopFill();

        fillAnimator = ValueAnimator.ofFloat(0f, 1f);
        fillAnimator.setDuration(FILL_DURATION);
        fillAnimator.setInterpolator(new LinearInterpolator());
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator, so cancelling an old fill never affects a newer one.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled fill also ends here, so only a full ring calls the listener.
                if (cancelled) {
                    return;
                }
                // The ring is emptied before the listener is called, so it already shows empty
                // when the callback runs.
                fillAnimator = null;
                progress = 0f;
                invalidate();
                if (longClickListener != null) {
                    longClickListener.onLongClick();
                }
            }
        });
        fillAnimator.start();
    }

    private void stopFill() {
        if (fillAnimator != null) {
            // cancel() runs the animator's cancel and end callbacks in turn; the flag set by the
            // first makes the second return early.
            fillAnimator.cancel();
            fillAnimator = null;
        }
        progress = 0f;
        invalidate();
    }
}
