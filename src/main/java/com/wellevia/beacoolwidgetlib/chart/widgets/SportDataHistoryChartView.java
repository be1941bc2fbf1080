/*
 * Draws a stacked area chart of daily step counts onto a translucent SurfaceView that sits above
 * its window. Nothing is drawn in onDraw: surfaceCreated, updateRange and setSelectedIndex each
 * lock the holder's canvas, call drawChart and post the result. drawChart takes the per-index
 * rectangles, records, colours, top padding and step target from the SportChartDrawCallback, so
 * setOnDataDrawCallback has to come before any draw that has a range. The state field gates
 * drawing: 0 only clears, 1 (surface created) draws once a range has been stored, and 2 (after
 * updateRange) draws the range it is given.
 */
package com.wellevia.beacoolwidgetlib.chart.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wellevia.beacoolwidgetlib.chart.listeners.SportChartDrawCallback;
import com.wellevia.beacoolwidgetlib.chart.models.ChartDisplayRange;
import com.wellevia.beacoolwidgetlib.chart.models.SportHistoryData;
import com.wellevia.beacoolwidgetlib.utils.DisplayUtil;

import java.text.SimpleDateFormat;

/**
 * Position and range are pushed in from outside through updateRange; the view keeps its width at
 * viewWidth and only moves horizontally.
 */
public class SportDataHistoryChartView extends SurfaceView implements SurfaceHolder.Callback
{
    //region ----------view size
    // 视图宽度
    int viewWidth = 300;
    // 图表高度
    int chartHeight = 250;
    // 基准线高度，为图表高度的一半
    int baselineY = chartHeight / 2;
    // 底部日期标识的空间
    int bottomMargin = 50;
    //endregion

    private SurfaceHolder holder;
    private SportChartDrawCallback drawCallback;
    private Paint paint;
    // 柱状点上方的空间
    int pointOffset = 80;
    /**
     * 0 until the surface exists, 1 after surfaceCreated, 2 after updateRange; drawChart reads it
     * to decide whether to draw past clearing.
     */
    private int state = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long timestamp = 0L;
    private int unusedCounter = 0;
    private int containerWidth = 0;
    /**
     * Last range passed to updateRange; surfaceCreated and setSelectedIndex redraw with it.
     */
    private ChartDisplayRange displayRange = null;
    /**
     * Horizontal position from the last updateRange, re-applied in surfaceCreated.
     */
    private int offsetLeft = 0;

    /**
     * Absolute data index, not an offset within the range; -1 matches no point, so every marker is
     * drawn white.
     */
    int selectedIndex = -1;

    public SportDataHistoryChartView(Context context)
    {
        super(context);
        initView();
    }

    public SportDataHistoryChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public SportDataHistoryChartView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Z-ordering on top together with the TRANSLUCENT format lets the CLEAR in drawChart show
     * whatever lies behind the surface.
     */
    private void initView()
    {
        offsetLeft = 0;
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // 创建画笔Paint
        paint = new Paint();
        paint.setAntiAlias(true);

        // A non-zero offset means updateRange ran before the surface existed, so that placement is
        // applied again here.
        if(offsetLeft != 0)
        {
            setLeft(offsetLeft);
            setRight(offsetLeft + viewWidth);
        }

        // With state 1, drawChart draws the chart only if displayRange is already set; otherwise
        // it just clears.
        state = 1;
        Canvas canvas = this.holder.lockCanvas();
        drawChart(canvas, displayRange);
        this.holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Defaults are viewWidth (300 px) wide and 180 dp high when the parent does not fix the
        // size.
        int width = measureDimension(viewWidth, widthMeasureSpec);

        int defHeight = DisplayUtil.dip2px(getContext(), 180f);
        int height = measureDimension(defHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Example with def 300: EXACTLY 400 gives 400, AT_MOST 250 gives 250, AT_MOST 500 gives 300,
     * UNSPECIFIED gives 300.
     */
    protected int measureDimension(int def, int measureSpec)
    {
        int result;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        }
        else if (specMode == MeasureSpec.AT_MOST)
        {
            // The child can be as large as it wants up to the specified size.
            result = Math.min(def, specSize);
        }
        else
        {
            // The parent has not imposed any constraint on the child.
            result = def;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Everything below the 250 px chart becomes date space; at a measured height of 360 px
        // this is 110, and labels sit at 250 + 110*2/3 = 323.
        bottomMargin = getMeasuredHeight() - chartHeight;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * Uses the displayRange argument rather than the field, so callers choose which range is
     * drawn.
     */
    void drawChart(Canvas canvas, ChartDisplayRange displayRange)
    {
        if(canvas == null)
        {
            return;
        }

        // Whatever View.draw paints here is wiped by the full-canvas CLEAR that follows.
        super.draw(canvas);
        // 清除画布canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Only state 1 with a range, or state 2, gets past this switch; any other state leaves the
        // canvas cleared.
        switch (state)
        {
            case 1:
                if(displayRange == null)
                {
                    return;
                }
                break;
            case 2:
                break;
            default:
                return;
        }

        int index = displayRange.getIndex();
        int count = displayRange.getRangeCount();

        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(drawCallback.getThemeColor());
        paint.setTextSize(DisplayUtil.dip2px(getContext(),24f));

        // A range of index 0 and count 0 is treated as empty, and only the placeholder text is
        // drawn at the baseline.
        if(index == 0 && count == 0)
        {
            // 如果没有指定显示记录项，则显示无运动数据指示信息
            canvas.drawText("无历史运动数据", (getRight() - getLeft())/2.0f, baselineY, paint);
        }
        else
        {
            // 虚线基准线
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(false);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1.0f);

            // The line spans 0 to viewWidth at baselineY (125 px, half of chartHeight), and close
            // adds a return segment along the same line.
            Path pLine = new Path();
            pLine.moveTo(0, baselineY);
            pLine.lineTo(viewWidth, baselineY);
            pLine.close();

            Path pNail = new Path();
            pNail.addRect(0, 0, 8, 4, Path.Direction.CCW);
            // Stamps the 8x4 rectangle every 20 px along the path, starting at phase 30, which
            // draws a dashed line.
            PathEffect pathEffect = new PathDashPathEffect(pNail, 20, 30, PathDashPathEffect.Style.TRANSLATE);
            mPaint.setPathEffect(pathEffect);
            pNail.close();

            mPaint.setColor(Color.LTGRAY);
            canvas.drawPath(pLine, mPaint);

            // Step goal; a day that reaches it fills the whole heightTarget.
            float target = drawCallback.getSportTarget();

            // 柱状数据路径
            Path totalPath = new Path();    // 累计轨迹
            Path runPath = new Path();      // 运动轨迹
            Path pointPath = new Path();    // 数据点轨迹

            // 柱状数据起始点
            Point pointTotalStart = new Point();
            Point pointRunStart = new Point();

            // Marker centres, indexed from 0 relative to the range start.
            Point[] pointsCircle = new Point[count];

            // 可用高度，用于计算柱状图数据高度
            int heightTarget = chartHeight - baselineY;

            // Markers sit 60 px above the top of the total area.
            pointOffset = 60;
            // Rectangles from the callback are shifted by getLeft() to convert them into this
            // surface's x coordinates.
            for(int idx = index; idx < index + count; idx++)
            {
                // 日期文字及其下方的三角形箭头
                paint.setColor(0xff666666);
                paint.setTextSize(DisplayUtil.dip2px(getContext(),12f));
                Rect rect = drawCallback.getSportDataRect(idx);
                SportHistoryData data = drawCallback.getSportHistoryData(idx);
                String dateString = data.getmStrDate();
                canvas.drawText(dateString, rect.centerX() - getLeft(), getTop() + chartHeight + bottomMargin*2/3, paint);

                Path p = new Path();
                // Downward triangle 16 px wide whose tip is 8 px below the chart bottom.
                p.moveTo(rect.centerX() - getLeft(), getTop() + chartHeight + 8);
                p.lineTo(rect.centerX() - getLeft() + 8, getTop() + chartHeight);
                p.lineTo(rect.centerX() - getLeft() - 8, getTop() + chartHeight);
                p.lineTo(rect.centerX() - getLeft(), getTop() + chartHeight + 8);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(drawCallback.getThemeColor());
                canvas.drawPath(p, paint);

                int x = rect.centerX() - getLeft();
                int y = getTop() + chartHeight;

                Point mPtTotal = new Point();
                Point mPtRun = new Point();

                // 累计运动数据点坐标及路径
                int height = (int) (((data.getmRunStep() + data.getmWalkStep()) / target) * heightTarget);
                mPtTotal.set(x, Math.max(y - height, getTop() + drawCallback.getChartPaddingTop() + pointOffset));

                // 运动部分数据点坐标
                height = (int) ((data.getmRunStep() / target) * heightTarget);
                mPtRun.set(x, y - height);

                // 如果是第一个数据点，记录下基点
                if(idx == index)
                {
                    pointTotalStart = mPtTotal;
                    pointRunStart = mPtRun;

                    totalPath.moveTo(mPtTotal.x, mPtTotal.y);
                    runPath.moveTo(mPtRun.x, mPtRun.y);
                    pointPath.moveTo(mPtTotal.x, mPtTotal.y - pointOffset);
                }
                else
                {
                    // 把坐标添加到数据路径
                    totalPath.lineTo(mPtTotal.x, mPtTotal.y);
                    runPath.lineTo(mPtRun.x, mPtRun.y);
                    pointPath.lineTo(mPtTotal.x, mPtTotal.y - pointOffset);
                    // 如果是最后一个，则把最后一个的底边设置为直线
                    if(idx == index + count - 1)
                    {
                        totalPath.lineTo(mPtTotal.x, y);
                        runPath.lineTo(mPtRun.x, y);
                    }
                }

                // Recorded for every index, including the first.
                pointsCircle[idx - index] = (new Point(mPtTotal.x, mPtTotal.y - pointOffset));
            }

            // 画柱状数据底边
            totalPath.lineTo(pointTotalStart.x, getTop() + chartHeight);
            runPath.lineTo(pointRunStart.x, getTop() + chartHeight);

            totalPath.lineTo(pointTotalStart.x, pointTotalStart.y);
            runPath.lineTo(pointRunStart.x, pointRunStart.y);

            totalPath.close();
            runPath.close();

            Paint paintData = new Paint();
            paintData.setAntiAlias(true);
            paintData.setColor(drawCallback.getDataMainColor());
            paintData.setStyle(Paint.Style.FILL_AND_STROKE);
            // The total area is painted first and the run area over it, so running shows as the
            // lower band.
            canvas.drawPath(totalPath, paintData);

            paintData.setColor(drawCallback.getDataSubColor());
            paintData.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(runPath, paintData);

            paintData.setColor(drawCallback.getThemeColor());
            paintData.setStyle(Paint.Style.STROKE);
            // The stroke width is still the default 0 (hairline) here; the 2 px width set below
            // affects only the circles.
            canvas.drawPath(pointPath, paintData);

            // Marker radius of 5 dp, converted to pixels.
            float cr = DisplayUtil.dip2px(getContext(),5f);
            paintData.setStrokeWidth(2f);
            // 画数据点
            for(int i = 0; i < count; i++)
            {
                Point point = pointsCircle[i];
                paintData.setStyle(Paint.Style.FILL);
                // Compared as an absolute index, matching selectedIndex.
                if(selectedIndex == i + index)
                {
                    paintData.setColor(drawCallback.getThemeColor());
                }
                else
                {
                    paintData.setColor(Color.WHITE);
                }

                // Each marker is a fill (theme colour when selected, white otherwise) then a
                // theme-colour outline.
                canvas.drawCircle(point.x, point.y, cr, paintData);
                paintData.setStyle(Paint.Style.STROKE);
                paintData.setColor(drawCallback.getThemeColor());
                canvas.drawCircle(point.x, point.y, cr, paintData);
            }
        }
    }

    /**
     * Stores the container width, then lays out normally.
     */
    public void layout(int l, int t, int r, int b, int containerW)
    {
        containerWidth = containerW;
        super.layout(l, t, r, b);
    }

    /**
     * Sets state 2, moves the view to l while keeping its width, and redraws at once. Before the
     * surface exists lockCanvas gives null, drawChart returns, and surfaceCreated later uses the
     * stored offset and range.
     */
    void updateRange(int l, int t, int containerW, ChartDisplayRange r)
    {
        this.offsetLeft = l;
        this.displayRange = r;
        this.state = 2;
        this.containerWidth = containerW;

        setLeft(l);
        setRight(l + viewWidth);

        Canvas canvas = holder.lockCanvas();
        drawChart(canvas, r);
        if(canvas != null)
        {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Redraws with the stored range so the new selection shows at once.
     */
    void setSelectedIndex(int idx)
    {
        this.selectedIndex = idx;
        Canvas canvas = holder.lockCanvas();
        drawChart(canvas, displayRange);
        if(canvas != null)
        {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Must be set before a range is drawn, because drawChart calls it with no null check.
     */
    void setOnDataDrawCallback(SportChartDrawCallback callback)
    {
        this.drawCallback = callback;
    }
}
