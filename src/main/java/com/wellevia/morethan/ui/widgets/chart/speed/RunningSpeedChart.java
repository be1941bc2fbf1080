/*
 * Draws a run's pace over time as a line chart. The x axis covers the run's duration in xPartCount
 * time bands, and the y axis covers the pace range in yPartCount bands labeled with minutes and
 * seconds. onLayout fixes the axis positions. The first onDraw draws nothing and calls
 * OnRunningSpeedChartLoadedListener, and setRunningData yields usable coordinates only after
 * layout. applyRunningData marks every twelfth node as a key node, appends evenly spaced pace
 * labels to the data and stores pixel coordinates on each key node; later draws only read these
 * stored values.
 */
package com.wellevia.morethan.ui.widgets.chart.speed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.chart.speed.model.RunningData;
import com.wellevia.morethan.utils.WelleviaUtil;

import java.util.List;

/**
 * <b> 运动详情-配速折线图</b>
 */


public class RunningSpeedChart extends View{
    private static final String TAG = RunningSpeedChart.class.getSimpleName();
    private Paint labelPaint;
    private Paint axisPaint;
    private Paint linePaint;
    /**
     * These sizes are raw pixel values passed straight to setTextSize, and they also set how much
     * room onLayout leaves for the axes.
     */
    private int xLabelTextSize = 30;
    private int yLabelTextSize = 16;
    private int xPartCount = 5;
    private int yPartCount = 5;
    private int axisColor = 0xFFFFFFFF;
    /**
     * These field defaults hold only for the one-argument constructor; when attributes are
     * supplied, a missing color falls back to opaque white instead.
     */
    private int xLabelColor = 0x0FFFFFFF;
    private int yLabelColor = 0x0FFFFFFF;
    private int lineColor = Color.GREEN;
    private int legendTextSize = 20;

    private RunningData runningData;
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Y position of the x axis and x position of the y axis, computed in onLayout and read by
     * applyRunningData and drawAxes.
     */
    private float xAxisY = 0;
    private float yAxisX = 0;
    private float xPartWidth = 0;
    private float yPartHeight = 0;
    //关键节点间隔
    private final int keyNodeStep = 12;

    /**
     * The first onDraw only notifies loadedListener; every later draw paints the axes and the
     * line.
     */
    private boolean firstDraw = true;
    private OnRunningSpeedChartLoadedListener loadedListener;
    /**
     * Runs shorter than 600 s are laid out on a 600 s time axis, so they do not stretch across the
     * full width.
     */
    private final int minTotalTime = 10 * 60;//总时间小于10分钟，按照10分钟来计算
    /**
     * Seconds covered by the x axis, set in computeNodePositions and read for the time labels; 0
     * until data is applied.
     */
    private int totalTimeSpan = 0;


    public RunningSpeedChart(Context context) {
        super(context);
        // No attributes are passed here, so the field defaults stay in effect.
        initAttributes(null, 0, 0);
    }

    public RunningSpeedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunningSpeedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RunningSpeedChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr, defStyleRes);
    }

    public void setOnRunningSpeedChartLoadedListener(OnRunningSpeedChartLoadedListener callback) {
        this.loadedListener = callback;
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray attr = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RunningSpeedChart, defStyleAttr, defStyleRes);
            // styleable indices of RunningSpeedChart
            xLabelTextSize = attr.getInteger(0, 30);
            yLabelTextSize = attr.getInteger(1, 16);
            xPartCount = attr.getInteger(2, 5);
            yPartCount = attr.getInteger(3, 5);
            legendTextSize = attr.getInteger(4, 20);
            axisColor = attr.getColor(5, 0xFFFFFFFF);
            xLabelColor = attr.getColor(6, 0xFFFFFFFF);
            yLabelColor = attr.getColor(7, 0xFFFFFFFF);
            lineColor = attr.getColor(8, Color.GREEN);

        }
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogTool.LogE(TAG, "onLayout--->[width]:" + getWidth() + " [height]:" + getHeight() + " [l]:" + left + " [getLeft]:" + getLeft() + " [t]:" + top + " [getTop]:" + getTop() + " [getX]:" + getX() + " [getY]:" + getY() + " [paddingLeft]:" + getPaddingLeft() + " [paddingTop]:" + getPaddingTop());

        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Leaves a band 1.2 x-label sizes tall under the x axis for the time labels. Example:
        // height 600, no bottom padding and text size 30 gives xAxisY = 564.
        xAxisY = getHeight() - getPaddingBottom() - xLabelTextSize * 1.2f;
        // Leaves a column three y-label sizes wide left of the y axis for the pace labels.
        yAxisX = getPaddingLeft() + yLabelTextSize * 3f;

        LogTool.LogE(TAG, "onLayout--->XaxleY=" + xAxisY + " YaxleX=" + yAxisX);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogTool.LogE(TAG, "onDraw--->");
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT);

            // The listener call on the first draw marks a point after layout, when setRunningData
            // can compute positions.
            if(!firstDraw){
                drawAxes(canvas);
                drawSpeedPath(canvas);
            }
            if (firstDraw) {
                firstDraw = false;
                if (loadedListener != null) {
                    loadedListener.onLoad();
                }
            }
        }
    }
    /**
     * 绘制折线
     */
    private void drawSpeedPath(Canvas canvas) {
        if(runningData != null&& !runningData.getListDetail().isEmpty()){
            List<RunningData.RunningNode> nodes = runningData.getListDetail();
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(3f);
            Path path = new Path();
            // The path starts at index 0 (the first key node).
            RunningData.RunningNode firstNode = nodes.get(0);
            path.moveTo(firstNode.getX(), firstNode.getY());

            int len = nodes.size();

            // Only key nodes get coordinates from computeNodePositions, so only they are joined.
            // Each lineTo is followed by a moveTo to the same point, starting a new contour, so
            // close() acts on a one-point contour and adds no segment back to the first node. With
            // 12 or fewer nodes only index 0 is a key node, and nothing visible is drawn.
            for (int i = 1; i < len; i++) {
                RunningData.RunningNode node2 = nodes.get(i);
                if(node2.isKeyNode()){
                    path.lineTo(node2.getX(), node2.getY());
                    path.moveTo(node2.getX(), node2.getY());
                }
            }
            path.close();
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * 绘制坐标轴及文字
     */
    private void drawAxes(Canvas canvas) {
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(3f);
        // Draws a full-width x axis and a short 9 px tick at the y axis position.
        canvas.drawLine(getPaddingLeft(), xAxisY, getWidth() - getPaddingRight(), xAxisY, axisPaint);
        canvas.drawLine(yAxisX, xAxisY - 10f, yAxisX, xAxisY - 1f, axisPaint);
        if (runningData != null&& !runningData.getListDetail().isEmpty()) {
            List<Integer> listSpeed = runningData.getListSpeedPart();
            labelPaint.setColor(xLabelColor);
            labelPaint.setTextSize(xLabelTextSize);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            // Each x band is an equal share of the width right of the y axis. Ticks sit at the
            // bands' right edges, and each label, centered in its band, shows the time at that
            // band's right edge.
            xPartWidth = ((getWidth() - yAxisX - getPaddingRight()) * 1f / xPartCount);
            for (int i = 0; i < xPartCount; i++) {
                canvas.drawLine(yAxisX + (i + 1) * xPartWidth, xAxisY - 10f, yAxisX + (i + 1) * xPartWidth, xAxisY - 1, axisPaint);
                // The label baseline sits half a text size below the middle of the strip under the
                // axis, which roughly centers the text vertically.
                canvas.drawText(formatTimeLabel(i+1), yAxisX + (i+1)*xPartWidth  - xPartWidth * 0.5f, getHeight() - getPaddingBottom() - (getHeight() - getPaddingBottom() - xAxisY) / 2 + xLabelTextSize / 2f, labelPaint);
            }
            labelPaint.setColor(yLabelColor);
            labelPaint.setTextSize(yLabelTextSize);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            // Bands run from the axis up to the top padding; label i is drawn mid-band in band i
            // counting from the bottom, so listSpeed entry 0 sits lowest.
            yPartHeight = ((xAxisY - getPaddingTop()) * 1f / yPartCount);
            LogTool.LogE(TAG, "XaxleY=" + xAxisY + " YaxleX=" + yAxisX + " YPartHeight=" + yPartHeight);
            for (int i = 0; i < yPartCount; i++) {
                canvas.drawText(formatPace(listSpeed.get(i)), getPaddingLeft(), xAxisY - (i+1)*yPartHeight + yPartHeight * 0.5f + yLabelTextSize * 0.5f, labelPaint);
            }

        } else {
            // Without usable data, the axis bands get placeholder text in place of times and
            // paces.
            labelPaint.setColor(xLabelColor);
            labelPaint.setTextSize(xLabelTextSize);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            xPartWidth = ((getWidth() - yAxisX - getPaddingRight()) * 1f / 1f);
            for (int i = 0; i < xPartCount; i++) {
                canvas.drawLine(yAxisX + (i + 1) * xPartWidth, xAxisY - 10f, yAxisX + (i + 1) * xPartWidth, xAxisY - 1, axisPaint);
                canvas.drawText("0 km", yAxisX + (i+1)*xPartWidth  - xPartWidth * 0.5f, getHeight() - getPaddingBottom() - (getHeight() - getPaddingBottom() - xAxisY) / 2 + xLabelTextSize / 2f, labelPaint);
            }
            labelPaint.setColor(yLabelColor);
            labelPaint.setTextSize(yLabelTextSize);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            yPartHeight = ((xAxisY - getPaddingTop()) * 1f / yPartCount);
            for (int i = 0; i < yPartCount; i++) {
                canvas.drawText("-'-\"", getPaddingLeft(), xAxisY - (i+1)*yPartHeight + yPartHeight * 0.5f + yLabelTextSize * 0.5f, labelPaint);
            }
        }
    }

    /**
     * If applyRunningData rejects the data, the field is cleared and no redraw is requested.
     * Positions come from onLayout values, so call this after layout, for example from the loaded
     * listener.
     */
    public void setRunningData(RunningData runningData) {
        this.runningData = runningData;
        if(applyRunningData(this.runningData))
        {
            invalidate();
        }else{
            this.runningData = null;
        }
    }
    private boolean applyRunningData(RunningData data) {
        boolean result = false;
        // Rejects null data, an empty node list and a zero max or min speed; splitSpeedRange also
        // returns null when max equals min.
        if(data!= null&& !data.getListDetail().isEmpty())
        {
            if(data.getMaxSpeed() != 0 && data.getMinSpeed() != 0){
                //标记关键节点
                markKeyNodes(data.getListDetail());
                //算出y轴均分之后的速度值
                int[] res = splitSpeedRange(data.getMaxSpeed(),data.getMinSpeed(),yPartCount);
                if(res!= null){
                    // yPartCount keeps its value, since splitSpeedRange returns exactly partCount
                    // entries.
                    yPartCount = res.length;
                    for (int i:
                         res) {
                        // The split values are appended to the data's own speed list, which
                        // drawAxes reads from index 0.
                        data.getListSpeedPart().add(i);
                    }

                    //算出y轴均分后的每一段的距离--->px
                    yPartHeight = ((xAxisY - getPaddingTop()) * 1f / yPartCount);
                    //计算各个关键节点的位置 --> x y
                    computeNodePositions(data.getListDetail(),data.getTotalTime(),getPaddingTop(),xAxisY - yPartHeight,runningData.getMaxSpeed(),runningData.getMinSpeed(),yAxisX,xAxisY,(int)(getWidth() - getPaddingRight() - yAxisX));

                    result = true;
                }

            }
        }
        return result;
    }
    private void markKeyNodes(List<RunningData.RunningNode> list) {
        for (int i = 0; i < list.size(); i++) {
            // Every twelfth node, starting at index 0, is a key node; the others are set to false
            // explicitly, so a reused list keeps no old flags.
            if(i%keyNodeStep == 0){
                list.get(i).setKeyNode(true);
            }else{
                list.get(i).setKeyNode(false);
            }
            LogTool.LogE_DEBUG(TAG, "divideXNode--->i=" + i + " node=" + list.get(i).toString());
        }
    }
    private int[] splitSpeedRange(int max, int min, int partCount) {
        int[] res = null;
        // Returns null when max equals min or either is 0, and applyRunningData then rejects the
        // data.
        if (max != min && max != 0 && min != 0) {
            int dlt = min - max;
            // The step is rounded up so that partCount - 1 steps cover the whole range, and any
            // overshoot is clamped to max. Example: max 300, min 410, 5 parts gives a step of
            // ceil(110 / 4) = 28 and the values 410, 382, 354, 326, and 298 clamped to 300.
            int prePart =(int) Math.ceil(dlt * 1f / (partCount - 1));
           res = new int[partCount];
            for (int i = 0; i < partCount; i++) {
                int tmp = min - i * prePart;
                if (tmp < max) {
                    tmp = max;
                }
                res[i] = tmp;
            }
        }
        return res;
    }
    /**
     * x轴时间刻度文字
     */
    private String formatTimeLabel(int timePart){
        // Returns the seconds at the right edge of band timePart; the division truncates first.
        // Example: span 1003 s, 5 parts, part 3 gives 1003 / 5 = 200, then 200 * 3 = 600 s.
        return WelleviaUtil.formatTime2HMS(totalTimeSpan/xPartCount * timePart);
    }

    /**
     * 格式化配速数据
     * @param speedSec_km 每公里秒数
     */
    private String formatPace(int speedSec_km){
        // Negative values show as an empty label.
        if (speedSec_km < 0) {
            return "";
        }
        // Whole minutes, then seconds padded to two digits: 345 gives 5'45".
        return String.format("%d'%02d\"", speedSec_km / 60, speedSec_km % 60);
    }
    /**
     * 计算各个关键节点的坐标
     */
    private void computeNodePositions(List<RunningData.RunningNode> nodeList, int totalTime, float maxSpeedY, float minSpeedY, int maxSpeedVal, int minSpeedVal, float horX, float horY, int width) {
        // The caller passes top padding as maxSpeedY, the top of the lowest y band as minSpeedY,
        // the y axis x as horX, the x axis y as horY, and the plot width right of the y axis.
        if (nodeList != null && !nodeList.isEmpty()) {
            for (RunningData.RunningNode node : nodeList) {
                if (node.isKeyNode()) {
                    float disPercent = 0f , speedPercent = 0f;
                    // The span depends only on totalTime; node 0 is always a key node, so the span
                    // is set whenever the list is non-empty.
                    if (totalTime < minTotalTime) {
                        totalTimeSpan = minTotalTime;
                    } else {
                        totalTimeSpan = totalTime;
                    }
                    disPercent = (node.getCurTime() * 1.0f) / totalTimeSpan;
                    // x is the node's share of the time span across the plot width, capped at the
                    // right edge. Example: a 300 s run uses a 600 s span, so a node at 150 s lands
                    // a quarter of the width right of the y axis.
                    node.setX(horX + Math.min(width * disPercent, width * 1.0f));

                    // A node at maxSpeedVal maps to maxSpeedY and one at minSpeedVal maps to
                    // minSpeedY, with linear steps between. Example: top padding 0, xAxisY 500 and
                    // 5 bands give a minSpeedY of 400, so a pace halfway between lands at y 200.
                    speedPercent = (node.getSpeedSec_km() - maxSpeedVal) * 1f / (minSpeedVal - maxSpeedVal);
                    // Nodes at time 0 are pinned to the x axis rather than placed by pace.
                    node.setY(node.getCurTime() == 0 ? horY : maxSpeedY + (minSpeedY - maxSpeedY) * speedPercent);

                }
            }
        }
    }

    /**
     * Called once, on the first onDraw, which comes after layout has run.
     */
    public interface OnRunningSpeedChartLoadedListener {
        void onLoad();
    }
}
