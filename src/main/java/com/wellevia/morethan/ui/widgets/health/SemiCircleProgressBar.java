/*
 * Draws a half-circle gauge split into colored pieces, labels the boundary values, and turns a
 * needle to show a value. The outer layout reads colors and boundary values from attributes and
 * builds a list of ScalePoint pairs, one pair per piece; each point holds a value and an angle
 * from 0 (left end) to 180 (right end). An inner arc view draws the pieces and labels from those
 * pairs, stores the shared center and radius, and then signals readiness so the layout adds a
 * fresh needle view on top. setProgressValue works only once that needle exists; it maps a value
 * to an angle and animates the needle's rotation from the angle it last came to rest on.
 */
package com.wellevia.morethan.ui.widgets.health;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleProgressBar extends RelativeLayout {
    private final String logTag = getClass().getSimpleName();
    /**
     * Holds two points per piece, start then end, in ascending value order; the arc drawing and
     * setProgressValue both read it as pairs at indices 2i and 2i+1.
     */
    private List<ScalePoint> scales;
    private OnSemiCircleProgressBarOperateListener operateListener;

    /**
     * Notified each time a needle view has been created after the arc view draws.
     */
    public interface OnSemiCircleProgressBarOperateListener{
        void onLoaded();
    }

    public SemiCircleProgressBar(Context context) {
        super(context);
        initFromAttributes(null,0,0);
    }

    public SemiCircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SemiCircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs,defStyleAttr,0);
    }

    private String[] progressBackgroundColors;
    private int[] progressValues;
    private int scaleCount;
    private int pieceCount;
    private int scaleAngleCount;
    /**
     * Total sweep of the gauge in degrees; it is also the angle given to the last boundary value.
     */
    private float startAngle = 180;
    /**
     * Offset added to a scale angle to get a Canvas arc angle, so scale angle 0 lands at the left
     * (Canvas -180) and the arc sweeps clockwise over the top.
     */
    private float endAngle = -180;
    /**
     * Degrees left blank between neighbouring pieces.
     */
    private float pieceGap = 2;
    /**
     * Sweep left for the pieces once the gaps are removed; prePieceAngle is its even share per
     * piece.
     */
    private float totalProgressAngle;
    private float prePieceAngle;
    private float progressWidth;
    private float valueTextSize;
    private float scaleSpacing = 8;
    private int needleColor;
    private int valueTextColor;
    /**
     * Longest label in characters; used to reserve horizontal room for labels when the radius is
     * sized.
     */
    private int maxValueTextLength;
    private float centerX;
    private float centerY;
    private View centerView;
    private float radius;
    private ProgressArcView progressView;
    private NeedleView needleView;
    private boolean isFirstLoad = true;
    /**
     * Runs from the arc view's onDraw, after centerX, centerY and radius are set. The needle view
     * takes its rotation pivot from these when it is constructed, so it is rebuilt on each call
     * rather than reused.
     */
    private NeedleLoadListener loadListener = new NeedleLoadListener() {
        @Override
        public void onReady() {
            if(needleView != null){
                removeView(needleView);
            }
            needleView = new NeedleView(getContext());
            needleView.setId(View.generateViewId());
            addView(needleView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            if(!isFirstLoad){
            }
            isFirstLoad = false;
            if(operateListener != null){
                operateListener.onLoaded();
            }
        }
    };

    /**
     * Fills defaults, optionally overrides them from XML, precomputes piece angles and scale
     * points, then adds the arc view, which must have drawn before any needle appears.
     */
    private void initFromAttributes(AttributeSet attrs, int defStyleAttr,int defStyleRes){
        scales = new ArrayList<>();
        progressBackgroundColors = new String[]{"#cccccc","#aaaaaa"};
        progressValues = new int[]{0,50,100};
        valueTextColor = 0xffffcccc;
        progressWidth = 20;
        valueTextSize = 10;
        needleColor = 0xffffffff;
        if(null != attrs){
            // Attribute indices 0 to 6 are stroke width, color array, value array, label color,
            // needle color, label size and label spacing. When attributes are present the stroke
            // defaults to 30 instead of 20.
            TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.SemiCircleProgressBar,defStyleAttr,defStyleRes);
            progressWidth = attr.getDimension(0,30);
            valueTextSize = attr.getDimension(5,15);
            scaleSpacing = attr.getDimension(6,8);
            needleColor = attr.getColor(4,0xffffffff);
            String[] tmpProgressBackgroundColors = getResources().getStringArray(attr.getResourceId(1,R.array.heart_rate_progress_background));
            int[] tmpProgressValues = getResources().getIntArray(attr.getResourceId(2,R.array.heart_rate_progress_values));
            valueTextColor = attr.getColor(3,0xffcccccc);
            // Colors and values are taken only as a matched set, where n pieces need n+1 boundary
            // values; otherwise both defaults stay.
            if(null != tmpProgressBackgroundColors && null != tmpProgressValues && tmpProgressBackgroundColors.length == tmpProgressValues.length - 1){
                progressBackgroundColors = tmpProgressBackgroundColors;
                progressValues = tmpProgressValues;
            }
            LogTool.LogE_DEBUG(logTag,"TEST");
        }

        scaleCount = progressValues.length;
        pieceCount = progressBackgroundColors.length;
        scaleAngleCount = pieceCount - 1;
        // Example with defaults: 2 pieces and 1 gap of 2 degrees give totalProgressAngle 178 and
        // prePieceAngle 89.
        totalProgressAngle = startAngle - scaleAngleCount * pieceGap;
        prePieceAngle = totalProgressAngle / pieceCount;
        maxValueTextLength = 0;
        // Each piece is described by a start and an end scale; inner boundaries get two points separated by the gap
        for(int i = 0; i < scaleCount; i++){
            if(0 == i){
                scales.add(new ScalePoint(progressValues[i]).setAngle(0).setLabeled(true));
            }else if(i == scaleCount - 1){
                scales.add(new ScalePoint(progressValues[i]).setAngle(startAngle).setLabeled(true));
            }else{
                // Inner boundary i closes the previous piece one value below progressValues[i],
                // then opens the next piece after the gap. With defaults, i=1 gives (49, 89°) and
                // (50, 91°, labeled), so the pairs are (0,0°)-(49,89°) and (50,91°)-(100,180°).
                scales.add(new ScalePoint(progressValues[i] - 1).setAngle(prePieceAngle * i + pieceGap * (i - 1)));
                scales.add(new ScalePoint(progressValues[i]).setAngle(prePieceAngle * i + pieceGap * i).setLabeled(true));
            }
            maxValueTextLength = Math.max(maxValueTextLength, String.valueOf(progressValues[i]).length());
        }
        // The needle animation starts from the lowest scale until the first animation finishes.
        if(!scales.isEmpty()){
            startScale = ScalePoint.copyOf(scales.get(0));
        }
        LogTool.LogE_DEBUG(logTag,"[scaleCount]:" + scaleCount + " [pieces]:" + pieceCount + " [scaleAngleCount]:" + scaleAngleCount + " [totalProgressAngle]:" + totalProgressAngle + " [prePieceAngle]:" + prePieceAngle
                     + " [mValueTextColor]:" + String.format("%08X",valueTextColor) + " [mProgressWidthPx]:" + progressWidth + " [mValueTextSizePx]:" + valueTextSize
                     + " [mMaxValueTextLength]:" + maxValueTextLength);
        progressView = new ProgressArcView(getContext(),attrs,defStyleAttr);
        progressView.setLoadListener(loadListener);
        progressView.setId(View.generateViewId());
        addView(progressView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnSemiCircleProgressBarOperateListener(OnSemiCircleProgressBarOperateListener callback){
        this.operateListener = callback;
    }

    /**
     * The size comes from radius, which the arc view sets while drawing, so the result depends on
     * the last draw. Example: radius 132 and stroke 30 give height (132 - 15)/sqrt(1.5) ≈ 95 and
     * width 191, pinned bottom center. A custom view set earlier is replaced.
     */
    public void setCenterCustomView(View customView){
        if(null != customView){
            if(centerView != null){
                removeView(centerView);
            }
            centerView = customView;
            centerView.setId(View.generateViewId());
            float customHeight = (float)((radius - progressWidth / 2) / Math.sqrt(1.5));
            float customWidth = customHeight * 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)customWidth,(int)customHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(centerView,params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogTool.LogE_DEBUG(logTag,"onLayout--->" + l + " " + t + " " + r + " " + b);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    /**
     * Does nothing until the needle view exists, that is, until the arc view has drawn once. With
     * ignoreState true the rotation restarts from 0 instead of from the last resting angle.
     */
    public void setProgressValue(int value, boolean ignoreState){
        if(null == needleView || null == scales || scales.isEmpty()){
            return;
        }
        ScalePoint start = null;
        ScalePoint end = null;
        int scaleLen = scales.size();
        // Steps through the pairs; a later matching pair overrides an earlier one.
        for(int i = 0; i < scaleLen; i+=2){
            ScalePoint tmpStart = scales.get(i);
            ScalePoint tmpEnd = scales.get(i + 1);
            if(null != tmpStart && null != tmpEnd && value >= tmpStart.value && value <= tmpEnd.value){
                start = tmpStart;
                end = tmpEnd;
            }
        }
        if(null != start && null != end){
            // Linear interpolation inside the piece: with defaults, value 25 in (0,0°)-(49,89°)
            // gives percent 25/49 ≈ 0.51 and angle ≈ 45.4°.
            float percent = (value - start.value) * 1.0f / (end.value - start.value);
            targetScale = new ScalePoint(value).setAngle(start.angle + (end.angle - start.angle)*percent);
        }else if(value < scales.get(0).value){
            targetScale = ScalePoint.copyOf(scales.get(0));
        }else if(value > scales.get(scaleLen-1).value){
            targetScale = ScalePoint.copyOf(scales.get(scaleLen-1));
        }

        LogTool.LogE_DEBUG(logTag,"setProgressValue--->target = " + targetScale.toString() + " start = " + (null == start ? "null":start.toString()) + " end = " + (null == end ? "null" :end.toString()) + " [mNeedleView.getRotation()]:" + needleView.getRotation());


        AnimatorSet animSet = new AnimatorSet();

        float dltAngle = targetScale.angle - startScale.angle;
        // Animates the needle's rotation property over one second with deceleration. A rotation
        // equal to a scale angle is correct because the needle is drawn at the left end (angle 0),
        // and positive rotation turns it clockwise over the top about the gauge center.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(needleView,"rotation",new float[]{ignoreState?0:startScale.angle, startScale.angle + dltAngle});
        animSet.play(translateAnim);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(1000);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a finished animation records the new resting angle; a cancelled one leaves
                // startScale at the old angle.
                startScale = ScalePoint.copyOf(targetScale);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();
    }

    /**
     * startScale is the angle the needle last came to rest on; targetScale is the one most
     * recently requested.
     */
    private ScalePoint startScale = null;
    private ScalePoint targetScale = null;
    /**
     * Triangle marker drawn at the left end of the arc and turned to the value by view rotation.
     */
    private class NeedleView extends View {
        private final String logTag = getClass().getSimpleName();
        private Paint needlePaint;

        public NeedleView(Context context) {
            super(context);
            initPaint(null,0,0);
        }

        private void initPaint(AttributeSet attrs, int defStyleAttr,int defStyleRes){
            needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            needlePaint.setColor(needleColor);
            needlePaint.setStrokeWidth(1);
            // The pivot is the gauge center as it was when this view was created, which is why the
            // needle view is recreated after each arc draw.
            setPivotX(centerX);
            setPivotY(centerY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            LogTool.LogE_DEBUG(logTag,"onDraw--->");
            if(null == canvas){
                return;
            }
            Path path = new Path();
            // The triangle base is half the stroke width divided by cos 45°. The tip sits on the
            // arc's centerline at the left, and the base lies progressWidth/1.5 to the right.
            // Example: stroke 30 gives a base of ≈ 21.2 and a depth of 20.
            float sideLen = (float) (progressWidth / 2f / Math.cos(Math.toRadians(45)));
            path.moveTo(centerX - radius,centerY);
            path.lineTo(centerX - radius + progressWidth / 1.5f,centerY + sideLen / 2);
            path.lineTo(centerX - radius + progressWidth / 1.5f,centerY - sideLen / 2);
            path.close();
            canvas.drawPath(path,needlePaint);


            if(null == targetScale || null == startScale){
                return;
            }


            // Once a target exists, every redraw snaps the rotation to it.
            float dlt = targetScale.angle;
            setRotation(dlt);
        }
    }

    /**
     * Draws the colored pieces and value labels, computes the shared geometry, then reports
     * readiness.
     */
    private class ProgressArcView extends View {
        private final String logTag = getClass().getSimpleName();
        private Paint arcPaint;
        private Paint textPaint;
        private NeedleLoadListener loadListener;

        public ProgressArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaints(attrs,defStyleAttr,0);
        }

        private void setLoadListener(NeedleLoadListener mInnerListener) {
            this.loadListener = mInnerListener;
        }

        private void initPaints(AttributeSet attrs, int defStyleAttr,int defStyleRes){
            arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            LogTool.LogE_DEBUG(logTag,"onDraw--->");
            if(null == canvas){
                return;
            }

            canvas.drawColor(0x00000000);

            int width = getWidth();
            int height = getHeight();
            float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight())/2f;
            float centerY = height/2f;

            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(progressWidth);

            SemiCircleProgressBar.this.centerX = centerX;
            // The stored center sits on the bottom edge, above the padding and half the stroke, so
            // only the upper half-circle is visible; the local centerY is only logged.
            SemiCircleProgressBar.this.centerY = height - getPaddingBottom() - progressWidth / 2f;
            // The horizontal fit leaves room for the stroke and, on each side, the widest label
            // plus spacing. The vertical fit leaves half the stroke below and one text height plus
            // spacing above. Example: 400x200, no padding, stroke 30, 3-digit labels at size 15,
            // spacing 8 give X radius 132 and Y radius 162, so radius is 132.
            float semiCircleXRadius = (width - getPaddingLeft() - getPaddingRight() - progressWidth - 2 * (maxValueTextLength * valueTextSize + scaleSpacing))/2f;
            float semiCircleYRadius = (height - getPaddingTop() - getPaddingBottom() - progressWidth/2f - (valueTextSize + scaleSpacing));

            radius = Math.min(semiCircleXRadius,semiCircleYRadius);
            RectF progressRect = new RectF(SemiCircleProgressBar.this.centerX - radius,SemiCircleProgressBar.this.centerY - radius,SemiCircleProgressBar.this.centerX + radius,SemiCircleProgressBar.this.centerY + radius);
            LogTool.LogE_DEBUG(logTag,"[width]:" + width
                                      + " [height]:" + height
                                      + " [centerX]:" + centerX
                                      + " [centerY]:" + centerY
                                      + " [semiCircleXRadius]:" + semiCircleXRadius
                                      + " [semiCircleYRadius]:" + semiCircleYRadius
                                      + " [mRadius]:" + radius
                                      + " [paddingLeft]:" + getPaddingLeft()
                                      + " [top]:" + getTop()
                                      + " [y]:" + getY()
                                      + " [bottom]:" + getBottom()
                                      + " [progressRect]:" + progressRect.toString());
            // Piece i uses scales 2i and 2i+1; an empty color string falls back to light grey.
            for(int i = 0; i < pieceCount; i++){
                String colorStr = progressBackgroundColors[i];
                if(TextUtils.isEmpty(colorStr)){
                    colorStr = "#ffcccccc";
                }
                arcPaint.setColor(Color.parseColor(colorStr));
                ScalePoint start = scales.get(i * 2);
                ScalePoint end = scales.get(i*2+1);
                // Scale angle a becomes Canvas angle a - 180; for example (50,91°)-(100,180°)
                // draws from -89, sweeping 89 degrees.
                float startAngle = start.angle + endAngle;
                float sweepAngle = end.angle - start.angle;
                canvas.drawArc(progressRect,startAngle,sweepAngle,false,arcPaint);
            }

            textPaint.setStrokeWidth(1);
            textPaint.setColor(valueTextColor);
            textPaint.setTextSize(valueTextSize);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            int scaleCount = scales.size();
            // Labels sit just outside the outer edge of the stroke.
            float textRadius = radius + progressWidth / 2 + scaleSpacing;
            for(int i = 0; i < scaleCount; i++){
                ScalePoint scale = scales.get(i);
                if(null == scale || !scale.labeled){
                    continue;
                }
                // Labels near the top are centred. Left-half labels are right-aligned and
                // right-half labels left-aligned, so the text extends away from the arc.
                float dlt90 = scale.angle - 90;
                if(Math.abs(dlt90) < 5){
                    textPaint.setTextAlign(Paint.Align.CENTER);
                }else if(dlt90 < 0){
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                }else{
                    textPaint.setTextAlign(Paint.Align.LEFT);
                }

                // Angle 0 maps to the left of center and 90 to straight above, matching the
                // needle's rotation.
                float x = SemiCircleProgressBar.this.centerX - (float) (textRadius * Math.cos(Math.toRadians(scale.angle)));
                float y = SemiCircleProgressBar.this.centerY - (float) (textRadius * Math.sin(Math.toRadians(scale.angle)));
                canvas.drawText(String.valueOf(scale.value),x,y,textPaint);
            }
            // Reached on every draw with a canvas, so the needle is rebuilt and onLoaded fires
            // after each redraw.
            loadListener.onReady();
        }
    }

    private interface NeedleLoadListener{
        void onReady();
    }

    /**
     * Value and gauge angle of one piece boundary; labeled marks the points that get a text label.
     */
    private static class ScalePoint{
        private int value = 0;
        private float angle = 0f;
        private boolean labeled = false;

        private ScalePoint(){
        }

        private ScalePoint(int value){
            this.value = value;
        }

        private ScalePoint setAngle(float angle){
            this.angle = angle;
            return this;
        }

        private ScalePoint setLabeled(boolean key){
            labeled = key;
            return this;
        }

        /**
         * Copies all three fields into a new point, so later changes to the source do not move
         * saved positions; null stays null.
         */
        private static ScalePoint copyOf(ScalePoint src){
            return null == src ? null : new ScalePoint(src.value).setAngle(src.angle).setLabeled(src.labeled);
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[value]:" + value);
            sb.append(" [angle]:" + angle);
            return sb.toString();
        }
    }
}
