/*
 * Draws a sleep-history area chart onto a transparent SurfaceView that is kept above other
 * windows. The host sets a SleepChartDrawCallback. moveToRange then shifts the view to a pixel
 * offset, stores the range of day indexes and draws it, and surfaceCreated and selectIndex redraw
 * with the stored offset, range and selection. Each frame locks the holder's canvas and clears it.
 * For each day it asks the callback for the column rectangle and the day's data, and builds three
 * filled areas (sleep, deep, awake), a line above them and selection dots. drawState gates
 * drawing: 0 before the surface exists, 1 once created, 2 after any moveToRange.
 */
package com.wellevia.beacoolwidgetlib.chart.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wellevia.beacoolwidgetlib.chart.listeners.SleepChartDrawCallback;
import com.wellevia.beacoolwidgetlib.chart.models.ChartDisplayRange;
import com.wellevia.beacoolwidgetlib.chart.models.SleepHistoryData;
import com.wellevia.beacoolwidgetlib.utils.DisplayUtil;

import java.text.SimpleDateFormat;

public class SleepDataHistoryChartView extends SurfaceView implements SurfaceHolder.Callback {
    //图表宽度
    int chartWidth = 300;

    //图表高度
    int chartHeight = 250;

    //无数据提示文字的基准线，位于图表中间
    int baselineY = chartHeight / 2;
    /**
     * Space below the chart for the date labels; onLayout replaces it with the measured height
     * minus chartHeight.
     */
    int bottomOffset = 50;
    /**
     * Gap in pixels between each sleep point and its dot above it; drawChart resets it to 60
     * before every data draw, so this initial 80 is never used for drawing.
     */
    int pointOffsetY = 80;

    /**
     * Registers this view for surface callbacks and makes the surface translucent and on top, so
     * the cleared canvas shows whatever lies behind it.
     */
    private void initView(){
        offsetLeft = 0;
        this.holder = getHolder();
        holder.addCallback(this);
        this.setZOrderOnTop(true);//使surfaceview放到最顶层
        holder.setFormat(PixelFormat.TRANSLUCENT);//使窗口支持透明度
    }

    private SurfaceHolder holder;
    private Paint paint;

    /**
     * 0 means no surface yet, 1 means the surface was created, and 2 means a range was set through
     * moveToRange; drawChart draws nothing in state 0.
     */
    private int drawState = 0;
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.paint = new Paint();
        paint.setAntiAlias(true);

        // If moveToRange ran before the surface existed, its offset is applied again so the view
        // spans chartWidth from that left edge.
        if(offsetLeft != 0) {
            this.setLeft(offsetLeft);
            this.setRight(offsetLeft + chartWidth);
        }
        // The first draw uses whatever range moveToRange stored; with none stored yet, drawChart
        // only clears.
        this.drawState = 1;
        Canvas canvas = this.holder.lockCanvas();
        drawChart(canvas, this.displayRange);
        this.holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long timeRef = 0;
    private int pendingCount = 0;
    private int containerWidth = 0;

    private ChartDisplayRange displayRange = null;

    private int offsetLeft = 0;

    public SleepDataHistoryChartView(Context context) {
        super(context);
        initView();
    }

    public SleepDataHistoryChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SleepDataHistoryChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default width is the fixed 300 px chartWidth and the default height is 180 dp, both
        // capped or replaced by the parent's spec in measureDimension.
        int width = measureDimension(chartWidth, widthMeasureSpec);
        int height = measureDimension(DisplayUtil.dip2px(getContext(), 180), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Returns the spec size for EXACTLY, the smaller of default and spec for AT_MOST (a default of
     * 300 under a 200 limit gives 200), and the default otherwise.
     */
    protected int measureDimension(int defaultSize, int measureSpec) {
        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size.
            result = Math.min(defaultSize, specSize);
        } else {
            // The parent has not imposed any constraint on the child.
            result = defaultSize;
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After layout, the room under chartHeight becomes bottomOffset, and date labels are
        // placed two-thirds of the way down it.
        super.onLayout(changed, left, top, right, bottom);

        //图表绘制底部位置
        bottomOffset = getMeasuredHeight() - chartHeight;
    }

    /**
     * Supplies colors, padding, column rectangles and day data; drawChart dereferences it, so it
     * must be set through setOnDataDrawCallback before any draw that has a range.
     */
    private SleepChartDrawCallback drawCallback;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Renders one frame onto a locked surface canvas; a null canvas, as lockCanvas gives when the
     * surface is not ready, is ignored.
     */
    void drawChart(Canvas canvas, ChartDisplayRange displayRange){
        if(canvas == null) return;
        super.draw(canvas);

        // Clears the whole surface to transparent so earlier frames and earlier positions don't
        // linger.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // State 1 falls through to 2 once a range exists, and both go on to draw; state 0 and
        // unknown states stop after the clear.
        switch (this.drawState){
            case 1:
                if(displayRange == null) return;
            case 2:
                break;
            case 0:
            default:
                return;
        }

        int startIdx = displayRange.getIndex();
        int dataCount = displayRange.getRangeCount();

        paint.setTextAlign(Paint.Align.CENTER);

        //图表文字颜色
        paint.setColor(drawCallback.getThemeColor());
        paint.setTextSize(DisplayUtil.dip2px(getContext(), 24));
        // A range with index 0 and count 0 means there is no data, so a centered message is shown
        // instead of the chart.
        if(startIdx == 0 && dataCount == 0){
            //无数据
            canvas.drawText("无历史睡眠数据", (float)(getRight() - getLeft()) / 2 , baselineY, paint);
        }
        else{
            //目标值12小时
            final double TOTAL_LINE = 43200;

            Path sleepPath = new Path();
            Path deepPath = new Path();
            Path lightPath = new Path();
            Path circlePath = new Path();

            Point zeroSleepPt = new Point();
            Point zeroDeepPt = new Point();
            Point zeroLightPt = new Point();

            // One dot position per day in the range, indexed relative to startIdx.
            Point[] circlePt = new Point[dataCount];

            int drawHeight = chartHeight;

            pointOffsetY = 60;

            for (int i = startIdx; i < (startIdx + dataCount); i++) {
                paint.setColor(0xFF666666);
                paint.setTextSize(DisplayUtil.dip2px(getContext(), 12));
                Rect dataRect = drawCallback.getSleepDataRect(i);
                SleepHistoryData data = drawCallback.getSleepHistoryData(i);

                // Column rectangles come in container coordinates, so subtracting getLeft()
                // converts them to this view's own coordinates after moveToRange has shifted it.
                canvas.drawText(data.getmStrDate(), dataRect.centerX() - getLeft(), getTop() + chartHeight + bottomOffset * 2 / 3, paint);

                //绘制下方日期提示箭头
                Path tipsPath = new Path();
                // An 8 px downward-pointing triangle just under the chart base marks each day's
                // column.
                tipsPath.moveTo(dataRect.centerX() - getLeft(), getTop() + chartHeight + 8);
                tipsPath.lineTo(dataRect.centerX() - getLeft() + 8, getTop() + chartHeight);
                tipsPath.lineTo(dataRect.centerX() - getLeft() - 8, getTop() + chartHeight);
                tipsPath.lineTo(dataRect.centerX() - getLeft() , getTop() + chartHeight + 8);

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(drawCallback.getThemeColor());
                canvas.drawPath(tipsPath, paint);

                int x = dataRect.centerX() - getLeft();
                // y is the chart base, and every height below is measured upward from it.
                int y = getTop()+ chartHeight;

                Point sleepPt = new Point();
                Point deepPt = new Point();
                Point lightPt = new Point();

                //睡眠时间(距离0点的时间) 先按比例算的高度
                int pTmp =(int)(((float)data.getmGetUpPoint() / 1000 - (float)data.getmGotoSleepPoint() / 1000)/TOTAL_LINE * drawHeight);
                // The sleep point is clamped so it never rises above the top padding plus
                // pointOffsetY, which leaves room for the dot line drawn pointOffsetY higher.
                sleepPt.set(x, Math.max(y - pTmp, getTop() + drawCallback.getChartPaddingTop() + pointOffsetY));

                //深睡线按(清醒时间 + 深睡时间)占目标时长的比例计算
                pTmp =(int)(((float)data.getmWakeupTime() / 1000 + (float)data.getmDeepSleepTime() / 1000)/TOTAL_LINE * drawHeight);
                deepPt.set(x, y - pTmp);

                //清醒线按清醒时长占目标时长的比例计算
                pTmp =(int)(((float)data.getmWakeupTime() / 1000)/TOTAL_LINE * drawHeight);
                lightPt.set(x, y - pTmp);

                //每处坐标都要保存以备最后绘制
                if(i == startIdx) {
                    zeroSleepPt = sleepPt;
                    zeroDeepPt = deepPt;
                    zeroLightPt = lightPt;

                    sleepPath.moveTo(sleepPt.x, sleepPt.y);
                    deepPath.moveTo(deepPt.x, deepPt.y);
                    lightPath.moveTo(lightPt.x, lightPt.y);

                    circlePath.moveTo(sleepPt.x, sleepPt.y - pointOffsetY);
                }
                else{
                    sleepPath.lineTo(sleepPt.x, sleepPt.y);
                    deepPath.lineTo(deepPt.x, deepPt.y);
                    lightPath.lineTo(lightPt.x, lightPt.y);

                    //末尾的都闭合到基线，头要回到原点
                    circlePath.lineTo(sleepPt.x, sleepPt.y - pointOffsetY);

                    // At the last day, each area drops straight down to the base.
                    if(i == (startIdx + dataCount - 1)){
                        sleepPath.lineTo(sleepPt.x, y);
                        deepPath.lineTo(deepPt.x, y);
                        lightPath.lineTo(lightPt.x, y);
                    }
                }

                // Dots sit pointOffsetY above the clamped sleep points, matching the vertices of
                // circlePath.
                circlePt[i - startIdx] = new Point(sleepPt.x, sleepPt.y - pointOffsetY);
            }
            //回到初始位置
            sleepPath.lineTo(zeroSleepPt.x, getTop() + chartHeight);
            deepPath.lineTo(zeroDeepPt.x, getTop() + chartHeight);
            lightPath.lineTo(zeroLightPt.x, getTop() + chartHeight);

            sleepPath.lineTo(zeroSleepPt.x, zeroSleepPt.y);
            deepPath.lineTo(zeroDeepPt.x, zeroDeepPt.y);
            lightPath.lineTo(zeroLightPt.x, zeroLightPt.y);

            sleepPath.close();
            deepPath.close();
            lightPath.close();

            Paint dataPaint = new Paint();
            dataPaint.setAntiAlias(true);

            // The areas are drawn largest first (sleep, then deep, then awake), each painting over
            // the previous one.
            dataPaint.setColor(drawCallback.getDataMainColor());
            dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(sleepPath, dataPaint);

            dataPaint.setColor(drawCallback.getDataSubColor());
            dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(deepPath, dataPaint);

            dataPaint.setColor(drawCallback.getDataSubSubColor());
            dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(lightPath, dataPaint);

            dataPaint.setColor(drawCallback.getThemeColor());
            dataPaint.setStyle(Paint.Style.STROKE);

            // The dot line is only stroked, and its path is never closed.
            canvas.drawPath(circlePath, dataPaint);

            //绘制点击选中圆点
            float dotRadius = (float)DisplayUtil.dip2px(getContext(), 5);
            dataPaint.setStrokeWidth(2);
            for(int i = 0; i < dataCount; i++) {
                Point pt = circlePt[i];

                dataPaint.setStyle(Paint.Style.FILL);
                // selectedIndex holds an absolute day index, so it is compared with i + startIdx;
                // the selected dot is filled with the theme color and the others with white, and
                // all are outlined in the theme color.
                if(selectedIndex == (i + startIdx)){
                    dataPaint.setColor(drawCallback.getThemeColor());
                }
                else{
                    //White
                    dataPaint.setColor(0xFFFFFFFF);
                }
                canvas.drawCircle(pt.x, pt.y, dotRadius, dataPaint);

                dataPaint.setStyle(Paint.Style.STROKE);
                dataPaint.setColor(drawCallback.getThemeColor());
                canvas.drawCircle(pt.x, pt.y, dotRadius, dataPaint);
            }
        }
    }

    /**
     * Records the container width before the normal layout pass.
     */
    public void layout(int l, int t, int r, int b, int containerWidth) {
        this.containerWidth = containerWidth;
        super.layout(l, t, r, b);
    }

    /**
     * Moves the view to start at newPos, stores the range for later redraws and draws it at once;
     * curPos is not used here. If lockCanvas returns null the frame is skipped, and surfaceCreated
     * later draws the stored range.
     */
    void moveToRange(int newPos, int curPos, int width, ChartDisplayRange range){
        this.offsetLeft = newPos;
        this.displayRange = range;
        this.drawState = 2;
        this.containerWidth = width;
        ChartDisplayRange drawRange = range;
        setLeft(newPos);
        setRight(newPos + chartWidth);
        Canvas canvas = this.holder.lockCanvas();
        drawChart(canvas, drawRange);
        if(canvas != null) holder.unlockCanvasAndPost(canvas);
    }

    int selectedIndex = -1;
    /**
     * Stores the absolute day index to highlight and redraws with the stored range.
     */
    void selectIndex(int index){
        selectedIndex = index;
        Canvas canvas = holder.lockCanvas();
        drawChart(canvas, displayRange);
        if(canvas != null) holder.unlockCanvasAndPost(canvas);
    }

    void setOnDataDrawCallback(SleepChartDrawCallback mCallback){
        this.drawCallback = mCallback;
    }
}
