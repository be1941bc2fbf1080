/*
 * Draws seven vertical bars with rounded tops on a grey background, with a dashed line marking the
 * target height. Each bar's part value is masked inside its total shape. setViewData stores the
 * data and scale, reports the last index as selected and triggers a redraw. drawBars then records
 * each bar's centre x in positions, which touchSelectedState matches against to choose a bar,
 * notify the listener and redraw with that bar shaded. No touch can select a bar until the first
 * drawBars has filled positions.
 */
package com.wellevia.morethan.ui.widgets.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：sleep和sport共用的柱状图
 */

public class SportAndSleepHistoryView extends View {
    /**
     * Used as the default height, 200dp, whenever the height is not given exactly.
     */
    private static final int DEFAULT_PADDING_DP=200;
    private static final int DEFAULT_VIEW_WIDTH_DP=250;

    private Paint paint;

    //自定义属性
    private int partColor;
    private int totalColor;

    private List<MTHistoryViewData> viewDatas;

    private TouchSelectedListener selectedListener;
    /**
     * Centre x of each bar by index, rebuilt on every drawBars and empty until the first draw.
     */
    private List<Integer> positions = new ArrayList<>();

    private int viewWidth,viewHeight;

    /**
     * Value drawn at full height, set to 1.5 × target, so a value equal to target reaches two
     * thirds of the height.
     */
    private int maxValue;

    /**
     * Set by setViewData so the next draw highlights the last bar, then cleared by the draw that
     * does it.
     */
    private boolean highlightPending=true;

    private int barWidth;


    /**
     * 0 means no bar selected, since no bar sits at x = 0.
     */
    private int selectedX;//记录当前点击的坐标

    public SportAndSleepHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs,defStyleAttr);
        initPaint();
    }

    public SportAndSleepHistoryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context,AttributeSet attrs,int defStyle){
        // As in Historylayout, the case numbers are positions in
        // R.styleable.SportAndSleepHistoryView; the setters can later override these colours.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SportAndSleepHistoryView, defStyle, 0);
        int n =  a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    partColor = a.getColor(attr, getResources().getColor(R.color.sleep_light));
                    break;
                case 1:
                    totalColor= a.getColor(attr, getResources().getColor(R.color.sleep_deep));
                    break;
            }
        }
        a.recycle();
    }

    public void setmPartColor(int mPartColor) {
        this.partColor = mPartColor;
    }

    public void setmTotalColor(int mTotalColor) {
        this.totalColor = mTotalColor;
    }

    private void initPaint() {
        // 15dp serves as both the stroke width of each bar line and the diameter of its rounded
        // cap.
        barWidth = ViewUtil.dp2px(15);

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.sleep_light));
        paint.setStrokeWidth(barWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureModeW = MeasureSpec.getMode(widthMeasureSpec);
        int measureSizeW = MeasureSpec.getSize(widthMeasureSpec);

        int measureModeH = MeasureSpec.getMode(heightMeasureSpec);
        int measureSizeH = MeasureSpec.getSize(heightMeasureSpec);

        // Non-exact width is capped at 250dp, and never exceeds the size the parent offers.
        if(measureModeW==MeasureSpec.EXACTLY){
            viewWidth=measureSizeW;
        }else {
            viewWidth=Math.min(ViewUtil.dp2px(DEFAULT_VIEW_WIDTH_DP),measureSizeW);
        }

        if(measureModeH==MeasureSpec.EXACTLY){
            viewHeight=measureSizeH;
        }else if(measureModeH==MeasureSpec.AT_MOST){
            viewHeight=Math.min(ViewUtil.dp2px(DEFAULT_PADDING_DP),measureSizeH);
        }else {
            viewHeight=ViewUtil.dp2px(DEFAULT_PADDING_DP);
        }
        setMeasuredDimension(viewWidth,viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制出背景
        paint.setColor(getResources().getColor(R.color.gray_light));
        // Background is drawn outside the layer created in drawBars, so the SRC_IN masking there
        // cannot see it.
        canvas.drawRect(new RectF(0,0,viewWidth,viewHeight),paint);

        if(viewDatas!=null&&(!viewDatas.isEmpty())){
            drawBaseline(canvas);
            drawBars(canvas);
        }
    }



    private void drawBars(Canvas canvas) {
        // Bars sit at delta through 7 × delta, leaving one delta of space at each side. For
        // example, a width of 800 gives centres at 100, 200 … 700.
        int delta = viewWidth / 8;

        //saveLayer创建一个图层
        int save = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        positions.clear();


        // Reads entries 0 to 6, so viewDatas must hold at least seven entries.
        for (int i = 0; i < 7; i++) {
            int x = delta * i + delta;

            MTHistoryViewData viewData = viewDatas.get(i);

            // For example, with target 8000 (maxValue 12000), a value of 6000 and a height of 600,
            // the total is 300 px.
            float total = (viewData.getTotalValue() * 1.0f / maxValue) * viewHeight;

            // Position is recorded before the zero check, so an empty bar can still be touched and
            // selected.
            positions.add(x);
            if(total==0){
                continue;
            }


            // Non-zero totals are raised to at least the cap radius so the rounded top is fully
            // drawn, and clamped so they never exceed the view height.
            if(total<barWidth/2.0f){
                total = barWidth/2.0f;
            }
            else if(total>viewHeight){
                total=viewHeight;
            }

            paint.setAlpha(255);

            paint.setStrokeCap(Paint.Cap.BUTT);
            // The cap circle is centred half a bar width below the bar's top, so the circle's
            // upper edge lands exactly at height minus total.
            float startYTotal = viewHeight - total + barWidth/2.0f;
            paint.setColor(totalColor);
            canvas.drawLine(x,viewHeight,x,startYTotal,paint);
            canvas.drawCircle(x,startYTotal,barWidth/2.0f,paint);


            //绘制一个sport_part
            paint.setColor(partColor);

            // Measured as a height from the bottom, on the same scale as the total.
            float startYpart = (viewData.getPartValue() * 1.0f / maxValue) * viewHeight;

            // A small non-zero part is raised to the cap radius, while 0 stays 0 and draws
            // nothing.
            if(startYpart<barWidth/2.0f&&startYpart>0){
                startYpart=((int)(barWidth/2.0f));
            }else if(startYpart>viewHeight){
                startYpart=viewHeight;
            }

            float sY = viewHeight-startYpart;

            // SRC_IN：part只绘制在已画出的total区域之内
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawLine(x,viewHeight,x,sY,paint);
            // Cleared at once so that the highlight and later bars draw normally instead of being
            // masked.
            paint.setXfermode(null);


            //高亮选中的柱子，首次绘制时高亮最后一根
            if (x == selectedX || (highlightPending && i == 6)) {
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(getResources().getColor(R.color.black));
                paint.setAlpha(50);

                // Black at alpha 50 darkens the selected bar, and the half-circle arc darkens the
                // upper half of its cap. A bar with zero total never reaches this point, so it is
                // never shaded.
                canvas.drawLine(x,viewHeight,x,startYTotal,paint);
                RectF rect = new RectF(x-barWidth/2,startYTotal-barWidth/2,x+barWidth/2,startYTotal+barWidth/2);
                canvas.drawArc(rect,180,180,false,paint);

                // The pending first-draw highlight is stored as the selected x, so later redraws
                // keep shading the same bar.
                selectedX = x;
                highlightPending = false;
            }
        }
        // Composites the layer, with its masked parts, onto the canvas above the background.
        canvas.restoreToCount(save);
    }

    /**
     * 绘制出那个虚线点的基线
     * @param canvas
     */
    private void drawBaseline(Canvas canvas) {

        Path mPath = new Path();
        // At one third from the top, the line sits where a value equal to target ends: target /
        // (1.5 × target) = 2/3 of the height, measured up from the bottom.
        mPath.moveTo(getPaddingLeft(), viewHeight / 3);
        mPath.lineTo(viewWidth - getPaddingRight(), viewHeight / 3);

        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.gray_dark));
        mPaint.setStyle(Paint.Style.STROKE);

        // Dashes 10 px long with 10 px gaps.
        DashPathEffect effect = new DashPathEffect(new float[]{10,10}, 0);

        mPaint.setPathEffect(effect);
        canvas.drawPath(mPath,mPaint);

    }





    public void touchSelectedState(float x) {
        // Touches before the first draw are ignored, because positions is still empty then.
        if (positions == null || positions.isEmpty()) {
            return;
        }

        for (int i = 0; i < positions.size(); i++) {
            int positionX = positions.get(i);
            // A touch counts if it falls within one bar width of a centre. Every bar that matches
            // updates the selection and notifies the listener.
            if (Math.abs(x - positionX) <= barWidth) {
                selectedX = positionX;

                if (selectedListener != null) {
                    selectedListener.onTouchSelected(i);
                }
                invalidate();
            }
        }
    }

    public void setViewData(List<MTHistoryViewData> viewData, int target){
        viewDatas=viewData;
        // The int cast truncates, so for example a target of 8001 gives 12001.
        maxValue = (int) (target * 1.5f);
        // Resetting selectedX and setting highlightPending makes the next draw highlight the last
        // bar instead of a previous selection.
        selectedX=0;
        highlightPending=true;
        if (viewDatas != null && !viewDatas.isEmpty()) {
            /**
             * 要是是最后一个柱子被选中：指的是current_date；
             */
            if (selectedListener != null) {
                // For seven entries this reports index 6, matching the bar that the next draw
                // highlights.
                selectedListener.onTouchSelected(viewData.size() - 1);
            }
        }else{
            if(selectedListener!=null){
                // With no data, index 6 is still reported, so the rightmost date label stays
                // selected.
                selectedListener.onTouchSelected(6);
            }
        }


        invalidate();
    }

    /**
     * 选中x坐标与展现日期对应触发函数的回调接口
     */
    public interface TouchSelectedListener {
        void onTouchSelected(int x);
    }

    public void setSelectedListener(TouchSelectedListener listener) {
        selectedListener = listener;
    }
}
