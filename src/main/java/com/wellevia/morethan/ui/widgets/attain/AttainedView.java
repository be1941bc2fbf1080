/*
 * Draws a seven-bar step chart from an AttainedData, with the oldest day on the left and today on
 * the right. Each bar is scaled so that a day at exactly the step target reaches the dashed line
 * at mid-height, and a day at twice the target fills the full height. onMeasure stores the view
 * size in fields that onDraw and every draw helper read. onDraw paints the dashed target line and
 * the gradient baseline even without data, then the bars and the date labels only when data is
 * set.
 */
package com.wellevia.morethan.ui.widgets.attain;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

public class AttainedView extends View {
    //attributes
    private int barColorStart = Color.parseColor("#ffffff");
    /**
     * Each bar's gradient runs from barColorStart at its top to barColorEnd at the bottom edge;
     * both colors, and barWidth in pixels, can be overridden from XML.
     */
    private int barColorEnd = Color.parseColor("#49BCCE");
    private int barWidth = 50;
    /**
     * drawBars and drawLabels read this many entries backwards from this index, so the data list
     * must hold at least barCount records.
     */
    private int barCount = 7;

    private AttainedData attainData;

    //size parameters
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Thickness in pixels of the bottom baseline, 3dp, set in initPaints.
     */
    private int strokeWidth;
    private int chartWidth;

    private Paint fillPaint;
    private Paint textPaint;
    /**
     * Equal gap before each bar and after the last one, recomputed on every onDraw from the padded
     * width.
     */
    private int barSpacing;

    public AttainedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttainedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);

        initPaints();
    }

    /**
     * 从XML获取参数
     */
    private void initAttributes(Context mContext, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AttainedView, defStyleAttr, 0);

        int N = a.getIndexCount();
        // getIndex yields only attributes actually set in XML or a style, so unset ones keep the
        // field defaults; the case numbers are positions in the AttainedView styleable array.
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0: // bar start color
                    barColorStart = a.getColor(attr, barColorStart);
                    break;
                case 1: // bar end color
                    barColorEnd = a.getColor(attr, barColorEnd);
                    break;
                case 2: // bar width
                    barWidth = a.getDimensionPixelSize(attr, barWidth);
                    break;
                default:
                    break;
            }
        }

        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
    }

    /**
     * 初始化各种画笔
     */
    private void initPaints() {
        strokeWidth = ViewUtil.dp2px(3f);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(ViewUtil.sp2px(10f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // wrap_content default 250 * 200
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpecSize;
        } else {
            // For AT_MOST or UNSPECIFIED specs the width is 250dp capped at the offered size;
            // unlike the height below, the cap applies under UNSPECIFIED too.
            int width = ViewUtil.dp2px(250);
            measuredWidth = Math.min(width, widthSpecSize);
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else {
            int height = ViewUtil.dp2px(200);
            // With UNSPECIFIED, height is 200dp.
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(height, heightSpecSize);
            } else {
                measuredHeight = height;
            }
        }

        // The size is kept in fields because the draw code uses measuredWidth and measuredHeight
        // rather than getWidth and getHeight.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chartWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        // Integer division spreads the leftover width into barCount + 1 equal gaps. Example: 720
        // px wide, no padding, seven 50 px bars gives (720 - 350) / 8 = 46 px, and any remainder
        // is left at the right edge.
        barSpacing = (chartWidth - barCount * barWidth) / (barCount + 1);

        //draw dash line
        drawDashedLine(canvas);

        //draw baseline
        drawBaseline(canvas);
        // Without data, only the dashed line and the baseline are drawn.
        if (attainData == null || attainData.getDatas() == null) {
            return;
        }

        //draw bar
        drawBars(canvas);

        //draw label
        drawLabels(canvas);
    }

    /**
     * 绘制底线
     */
    private void drawBaseline(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        int color0 = getResources().getColor(R.color.gray_light);
        int color1 = getResources().getColor(R.color.gray_mid);
        int[] colors = new int[]{color0, color1};
        // The gradient spans only the bottom strokeWidth pixels, shading from light to mid gray
        // down through the stroke's thickness.
        final LinearGradient linearGradient = new LinearGradient(0,measuredHeight-strokeWidth,0,measuredHeight,colors,null,Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);

        // Centering the stroke strokeWidth/2 above the bottom keeps its full thickness inside the
        // view.
        canvas.drawLine(getPaddingLeft(), measuredHeight - (strokeWidth / 2), measuredWidth - getPaddingRight(), measuredHeight - (strokeWidth / 2), paint);
    }

    /**
     * 绘制控件中间的虚线
     */
    private void drawDashedLine(Canvas canvas) {
        Path mPath = new Path();//直线
        // At half height, this line marks where a bar that exactly meets the target ends, because
        // drawBars scales bars against twice the target.
        mPath.moveTo(getPaddingLeft(),measuredHeight/2);
        mPath.lineTo(measuredWidth-getPaddingRight(),measuredHeight/2);

        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.gray_dark));
        mPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 10 px alternate with gaps of 10 px.
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 绘制柱状图
     */
    private void drawBars(Canvas canvas) {
        int[] colors = new int[]{barColorStart, barColorEnd};
        int tempEndX = getPaddingLeft();
        for (int i = 0; i < barCount; i++) {
            // Reading from index barCount - 1 down to 0 puts the oldest day at the left and today,
            // index 0, at the right.
            AttainedData.DayRecord data = attainData.getDatas().get(barCount - 1 - i);
            int startX = barSpacing + tempEndX;
            int endX = startX + barWidth;
            // The bar top is measuredHeight minus steps / (2 * target) of the height. Example:
            // height 400, target 10000 and 5000 steps gives 400 - 0.25 * 400 = 300.
            int endY = (int) (measuredHeight - (Float.parseFloat(String.valueOf(data.getStep())) / (attainData.getnTargetStep()*2f)) * measuredHeight);
            // Non-zero bars shorter than 15dp are raised to 15dp; a zero-step day keeps endY equal
            // to the height and draws no bar; days above twice the target are capped at the top.
            if (endY >= measuredHeight - ViewUtil.dp2px(15) && endY != measuredHeight) {
                endY = measuredHeight - ViewUtil.dp2px(15);
            } else if (endY < 0) {
                endY = 0;
            }
            // The gradient is rebuilt for each bar so its colors span that bar's own height;
            // fillPaint is shared, so its shader is replaced on every iteration.
            final LinearGradient linearGradient = new LinearGradient(0,endY,0,measuredHeight,colors,null,Shader.TileMode.CLAMP);
            fillPaint.setShader(linearGradient);
            RectF rect = new RectF(startX, endY, endX, measuredHeight);
            canvas.drawRoundRect(rect, 10f, 10f, fillPaint);
            tempEndX = endX;
        }
    }

    /**
     * 绘制柱状图下方的日期文字
     */
    private void drawLabels(Canvas canvas) {
        int tempEndX = getPaddingLeft();
        for (int i = 0; i < barCount; i++) {
            AttainedData.DayRecord data = attainData.getDatas().get(barCount - 1 - i);
            String text = data.getDate();

            // textPaint is shared, so its color is set for every label: mid gray for days with
            // zero steps, white otherwise.
            if (data.getStep() == 0) {
                textPaint.setColor(getResources().getColor(R.color.gray_mid));
            } else {
                textPaint.setColor(getResources().getColor(R.color.white));
            }

            float textWidth = textPaint.measureText(text);
            // startX is the right edge of the current bar, so startX - barWidth/2 is the bar's
            // center and the text is centered under it.
            int startX = barSpacing + barWidth + tempEndX;
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Setting the baseline fm.bottom above the view's bottom keeps descenders inside the
            // view, so the labels overlap the lower ends of the bars.
            float baseline = measuredHeight - fm.bottom;

            canvas.drawText(text, startX - barWidth / 2 - textWidth / 2, baseline, textPaint);
            tempEndX = startX;
        }
    }

    /**
     * Null data is allowed; onDraw then draws only the guide lines.
     */
    public void setAttainData(AttainedData data) {
        this.attainData = data;
        invalidate();
    }
}
