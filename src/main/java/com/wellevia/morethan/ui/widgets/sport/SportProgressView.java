/*
 * Draws a step-progress gauge: a grey upper half-circle track, a gradient progress arc over it,
 * and a label under each end of the arc. Size comes from readAttributes, then initPaints, then
 * onMeasure derives the width from the height, and onDraw fixes the arc bounds on its first pass.
 * setProgress clamps the target and posts startAnimation 500 ms later; the animator writes
 * animatedProgress and invalidates on each frame, so onDraw only has to sweep 180 degrees times
 * that value.
 */
package com.wellevia.morethan.ui.widgets.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

public class SportProgressView extends View {
    private Context context;
    private int strokeWidth;

    private int viewWidth;
    private int viewHeight;
    /**
     * Height of the label band under the arc: text height plus an 8dp gap, taken off the bottom of
     * the view in both onMeasure and onDraw.
     */
    private int textHeight;
    private int arcRadius;

    private int textSize;
    private int drawRadius;
    private int arcLeft, arcTop, arcRight, arcBottom;

    private int progressColor = Color.parseColor("#49BDCC");
    private int alertColor = Color.parseColor("#FF6766");
    private int trackColor = Color.parseColor("#EAEAEA");

    private float targetProgress;

    /**
     * Start value of the next animation; it is updated only when an animation ends, while
     * animatedProgress is what onDraw draws.
     */
    private float currentProgress;
    private float animatedProgress;

    private String leftLabel = "";
    private String rightLabel = "";

    private int animDuration;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private Handler handler = new Handler();

    /**
     * Arc bounds are computed only on the first onDraw, so a later remeasure that changes
     * arcRadius does not move the arc.
     */
    private boolean layoutPending = true;

    public SportProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SportProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Only attributes actually set in XML or style are visited, so a missing stroke width or text
     * size leaves the field at 0, and the 14 and 10 defaults are not used. Each styleable index
     * sets one field, and unknown indexes are skipped.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SportProgressView, defStyle, 0);
        int count = typedArray.getIndexCount();
        for (int index = 0; index < count; index++) {
            int attr = typedArray.getIndex(index);
            switch (attr) {
                case 0:
                    strokeWidth = typedArray.getDimensionPixelSize(attr, 14);
                    break;
                case 1:
                    progressColor = typedArray.getColor(attr, progressColor);
                    break;
                case 2:
                    alertColor = typedArray.getColor(attr, alertColor);
                    break;
                case 3:
                    trackColor = typedArray.getColor(attr, trackColor);
                    break;
                case 4:
                    textSize = typedArray.getDimensionPixelSize(attr, 10);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray must be recycled once read; no value is read from it after this.
        typedArray.recycle();
    }

    /**
     * Must run after readAttributes, since the stroke widths and text size are copied into the
     * paints here.
     */
    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.gray_mid));
        textPaint.setTextSize(textSize);

        textHeight = measureTextHeight(textPaint) + ViewUtil.dp2px(8.0F);

        // The left label starts as "0" plus the 步 string and does not change.
        leftLabel = "0" + getResources().getString(R.string.步);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        }
        // If the height isn't EXACTLY, viewHeight keeps its previous value, which is 0 before any
        // exact pass.
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        }

        // Radius fills the height above the label band, less half the stroke. Example: height 200,
        // textHeight 40, stroke 14 gives 200 - 40 - 7 = 153 and, with no padding, width 306 + 14 =
        // 320. The width spec is ignored.
        arcRadius = viewHeight - textHeight - strokeWidth/2;
        viewWidth = arcRadius * 2 + strokeWidth + getPaddingLeft() + getPaddingRight();


        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layoutPending) {
            drawRadius = arcRadius;
            arcLeft = strokeWidth / 2 + getPaddingLeft();
            arcRight = arcLeft + drawRadius * 2;
            // The centre sits on the top of the label band. With the numbers above: left 7, right
            // 313, top 200 - 40 - 153 = 7, bottom 313.
            arcTop = viewHeight - textHeight - drawRadius;
            arcBottom = viewHeight - textHeight + drawRadius;

            layoutPending = false;
        }

        RectF rect = new RectF(arcLeft, arcTop, arcRight, arcBottom);

        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setColor(trackColor);
        // Start angle 180 is the left end, and a clockwise sweep of 180 runs over the top to the
        // right end.
        canvas.drawArc(rect, 180, 180, false, backgroundPaint);

        int centerX = arcLeft + drawRadius;
        int centerY = arcTop + drawRadius;
        // With no positions the seven colours are spread evenly clockwise from the 3 o'clock
        // direction, one every 60 degrees. On the upper half (180 to 360) the arc keeps the
        // progress colour up to 240 degrees, blends into the alert colour by 300, then stays in
        // the alert colour.
        int[] colors = new int[]{alertColor, progressColor, progressColor, progressColor, progressColor, alertColor, alertColor};
        SweepGradient gradient = new SweepGradient(centerX, centerY, colors, null);
        progressPaint.setShader(gradient);

        canvas.drawArc(rect, 180, 180 * animatedProgress, false, progressPaint);

        drawLabels(canvas);
    }

    private void drawLabels(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Baseline sits one descent above the bottom, so descenders end at the view's bottom edge.
        float textBaseY = viewHeight - fontMetrics.descent;

        float labelWidth = textPaint.measureText(leftLabel);
        // drawText takes the left edge, so shifting back half the width centres the label on the
        // arc's left end, paddingLeft + strokeWidth/2.
        float leftLabelBaseX = getPaddingLeft() - labelWidth / 2 + strokeWidth / 2;
        canvas.drawText(leftLabel, leftLabelBaseX, textBaseY, textPaint);

        labelWidth = textPaint.measureText(rightLabel);
        // Simplifies to viewWidth - paddingRight - strokeWidth/2 - width/2, which centres the
        // label on arcRight, the arc's right end.
        float rightLabelBaseX = viewWidth - getPaddingRight() - labelWidth + labelWidth / 2 - strokeWidth / 2;
        canvas.drawText(rightLabel, rightLabelBaseX, textBaseY, textPaint);
    }

    private int measureTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height. Example: ascent -9.3,
        // descent 2.4 gives ceil(11.7) + 2 = 14.
        int result = (int) (Math.ceil(metrics.descent - metrics.ascent) + 2);
        return result;
    }

    public void setProgress(float progress, boolean isRestart) {
        this.targetProgress = progress;
        // Only values above 1 are clamped; nothing checks the lower end.
        if (this.targetProgress > 1) {
            this.targetProgress = 1f;
        }
        if (isRestart) {
            currentProgress = 0.00f;
        }
        // A repeat of the same non-zero target does nothing, but a target of 0 still goes on to
        // animate.
        if (targetProgress == currentProgress && targetProgress != 0) {
            return;
        }
        // A lower target is not animated downward; the arc restarts from 0 and grows up to it.
        if (targetProgress < currentProgress) {
            currentProgress = 0.00f;
        }

        // The Handler was made on the constructing thread, so startAnimation runs there after 500
        // ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 500);

    }

    /**
     * Sets the right label to the target count plus the 步 string and redraws after 500 ms.
     */
    public void setTargetStep(int mTargetStep) {
        this.rightLabel = mTargetStep + getResources().getString(R.string.步);
        postInvalidateDelayed(500);
    }

    private void startAnimation() {
        // Duration scales with the distance to animate, clamped to 500..1000 ms
        animDuration = (int) ((targetProgress - currentProgress) * 1500);
        // Examples: 0 to 0.5 gives 750 ms, 0 to 1 gives 1500 cut to 1000, and 0.2 to 0.3 gives 150
        // raised to 500.
        if (animDuration < 500) animDuration = 500;
        if (animDuration > 1000) animDuration = 1000;
        ValueAnimator animator = ValueAnimator.ofFloat(currentProgress, targetProgress);
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saves the target as the next start point only once the run completes.
                currentProgress = targetProgress;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

}
