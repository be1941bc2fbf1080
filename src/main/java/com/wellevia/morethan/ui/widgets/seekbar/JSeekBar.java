/*
 * Implements a stepped seek bar: a FrameLayout that stacks a drawn track view under a movable
 * thumb container, which holds an image and an optional value label. On its first layout it
 * precomputes one DividePoint per step from minValue to maxValue, maps each value to an x
 * coordinate, and then tells the listener it is ready. Touch events clamp the finger x to the
 * track and binary-search the nearest DividePoint into selectedDivide. They then move the thumb
 * and ask the listener for the label text; on release the thumb animates onto the chosen point.
 * The inner TrackView draws the full track plus a highlighted sub-range with rounded ends, and
 * assigns progressRect, which touch handling reads.
 */
package com.wellevia.morethan.ui.widgets.seekbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class JSeekBar extends FrameLayout{

    private final String logTag = this.getClass().getSimpleName();

    /**
     * When false, MOVE snaps the thumb to the nearest step instead of following the finger; the
     * selected value updates either way.
     */
    private boolean dragEnabled = true;     //是否允许拖动
    private boolean showValueText = false;  //是否显示当前值
    /**
     * Used as pixels: for the label's text size, the thumb container height and the label width.
     */
    private int textSize = 10;                //数值text尺寸
    private int textColor = 0xff777777;     //数值text颜色
    private Paint textPaint;

    private int trackColor = 0xff000000;    //进度条颜色
    private int partColor = 0xff444444;     //部分进度条颜色
    private Paint fillPaint;

    private int minValue = 0;               //最小值
    private int maxValue = 100;             //最大值
    /**
     * With both part bounds left at -1, the highlighted range has zero width, so TrackView draws
     * no extra segment.
     */
    private int partMinValue = -1;          //局部最小值
    private int partMaxValue = -1;          //局部最大值
    /**
     * Holds only the default range here; initView recomputes it after XML values are read.
     */
    private int valueRange = maxValue - minValue;
    /**
     * May be reduced in initView until it divides valueRange evenly; it must be nonzero, because
     * it is used as a modulo divisor.
     */
    private int valueStep   = 10;           //最小值单位

    private int progressHeight = 16;        //进度条高度
    /**
     * In dp; every use converts it with dp2px.
     */
    private int thumbSize   = 20;           //滑块大小
    private Drawable thumbDrawable = null;  //滑块图片

    /**
     * Assigned only in TrackView.onDraw, in the track's own coordinates; onTouchEvent reads it, so
     * the track must have drawn once before a touch is handled.
     */
    private Rect progressRect;              //进度条区域
    private Rect partRect;                  //部分进度条区域
    private int partLeft = 0;               //部分进度条区域left
    private int partRight = 0;              //部分进度条区域right
    private int contentWidth = 0;

    /**
     * Built once in onLayout in ascending value and x order; both binarySearch and the early exit
     * in selectCurValue depend on that order.
     */
    private List<DividePoint> dividers;     //分割点列表
    /**
     * Starts at minValue at half a thumb width, so listener callbacks have a value before the
     * dividers exist.
     */
    private DividePoint selectedDivide = null;    //当前选中的分割点

    private ImageView thumbImage;
    private TextView valueText;
    private RelativeLayout thumbContainer;
    private TrackView progressView;         //进度条

    private OnJSeekBarOperateListener listener;   //选择数值监听

    /**
     * With no attributes, every field keeps its declared default, and the thumb uses the built-in
     * drawable.
     */
    public JSeekBar(Context context) {
        super(context);
        initView(null, 0, 0);
    }

    public JSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr, 0);
    }

    public JSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads attributes, normalizes the step, then builds the children; the step and the view sizes
     * depend on the values read first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView(AttributeSet attrs, int defStyleAttr, int defStyleRes){

        //进度条画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Default thumb, replaced below only when the XML supplies a drawable.
        thumbDrawable   = getContext().getResources().getDrawable(R.drawable.shape_seekbar_thumb);

        //读取xml属性
        if(attrs != null){
            final TypedArray attr = getContext().obtainStyledAttributes(
                    attrs, R.styleable.JSeekBar, defStyleAttr, defStyleRes);

            // Attributes are read by position in the R.styleable.JSeekBar array, so each index
            // must match that attribute's position there.
            dragEnabled = attr.getBoolean(1, true);
            showValueText = attr.getBoolean(2, false);
            textSize = attr.getColor(4, 20);
            textColor = attr.getColor(3, 0xff777777);
            trackColor = attr.getColor(9, 0xff24ff57);
            partColor = attr.getColor(10, 0xff0e8b2b);
            progressHeight = attr.getInteger(11, 16);
            thumbSize = attr.getInteger(12, 20);
            Drawable drawable = attr.getDrawable(0);
            if(drawable != null){
                thumbDrawable = drawable;
            }

            minValue = attr.getInteger(5, 0);
            maxValue = attr.getInteger(6, 100);
            partMinValue = attr.getInteger(7, -1);
            partMaxValue = attr.getInteger(8, -1);
            valueStep = attr.getInteger(13, 10);
        }

        // Default selection before layout: minValue, centred half a thumb from the left edge.
        selectedDivide = new DividePoint(minValue, ViewUtil.dp2px(getContext(), thumbSize) / 2.0f);

        // Example: a range of 95 with step 10 leaves 95 % 10 = 5, so the step drops to 1; a range
        // of 150 with step 20 leaves 10, so the step becomes 2, which divides evenly.
        valueRange = maxValue - minValue;
        //检测最小步进，是否能被整除
        while(valueRange % valueStep != 0){
            // A step below 10 cannot be divided by 10 again, so it falls back to 1, which divides
            // any range.
            if((valueStep / 10) == 0){
                valueStep = 1;
                break;
            }
            valueStep = valueStep / 10;
        }

        //初始化进度条视图
        progressView = new TrackView(getContext(), attrs, defStyleAttr);
        progressView.setId(generateViewId());
        // progressHeight is used directly as a pixel height; CENTER gravity puts the track on the
        // bar's vertical middle.
        LayoutParams progressViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, progressHeight);
        progressViewParams.gravity = Gravity.CENTER;

        //初始化thumb容器
        thumbContainer = new RelativeLayout(getContext());
        // The container is one thumb wide; with a label it is (textSize + 16) * 2 plus the thumb
        // tall. For example, textSize 10 gives 52 extra pixels, half above and half below, so a
        // centred thumb still sits on the track line.
        LayoutParams thumbContainerParams = new LayoutParams(
                ViewUtil.dp2px(getContext(), thumbSize),
                showValueText
                        ?(textSize + 16) * 2 + ViewUtil.dp2px(getContext(), thumbSize)
                        : ViewUtil.dp2px(getContext(), thumbSize));
        LogTool.LogE(logTag, "thumbLayoutParams--->" + thumbContainerParams.width + " " + thumbContainerParams.height + " " + ViewUtil.dp2px(getContext(), thumbSize));
        thumbContainerParams.gravity = Gravity.CENTER;
        // Children are not clipped, so the thumb scaled to 1.3x and the wide label can draw past
        // the container's bounds.
        thumbContainer.setClipChildren(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            thumbContainer.setClipToOutline(false);
        }
        thumbContainer.setClipToPadding(false);

        //初始化thumb图片
        thumbImage = new ImageView(getContext());
        thumbImage.setId(generateViewId());
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        thumbImage.setImageDrawable(thumbDrawable);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
                ViewUtil.dp2px(getContext(), thumbSize),
                ViewUtil.dp2px(getContext(), thumbSize));
        // Centred in the container, so the thumb's centre matches the container's centre that setX
        // positions.
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        thumbContainer.addView(thumbImage, thumbParams);

        //显示当前值
        if(showValueText){

            LogTool.LogE(logTag, "textSizePX=" + textSize);

            valueText = new TextView(getContext());
            valueText.setId(generateViewId());
            // The size is in pixels, matching the pixel arithmetic used for the container height.
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            valueText.setGravity(Gravity.TOP);
            valueText.setSingleLine(true);
            valueText.setPadding(0, 0, 0, 0);
            valueText.setTextColor(textColor);
            // For example, textSize 10 gives a label 70 px wide, centred over a narrower thumb;
            // unclipped drawing keeps it visible.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    textSize * 7, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParams.addRule(RelativeLayout.ABOVE, thumbImage.getId());
            textParams.bottomMargin = ViewUtil.dp2px(getContext(), 3);
            thumbContainer.addView(valueText, textParams);
        }

        // Lets the thumb container and its scaled thumb draw beyond their own bounds inside the
        // bar.
        this.setClipChildren(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.setClipToOutline(false);
        }
        this.setClipToPadding(false);

        // The track is added first, so the thumb container draws on top of it.
        this.addView(progressView, progressViewParams);
        this.addView(thumbContainer, thumbContainerParams);

        LogTool.LogE(logTag, "init---> finish");
    }

    public void setOnJSeekBarOperateListener(OnJSeekBarOperateListener listener){
        this.listener = listener;
    }

    /**
     * The children are measured first because the height uses their measured heights. Width
     * defaults to the screen width; height is padding plus 1.3x the taller child. For example, a
     * 92 px container with no padding gives 119 px when the spec is not EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogTool.LogE(logTag, "onMeasure--->" + widthMeasureSpec + " " + heightMeasureSpec);

        measureChild(progressView, widthMeasureSpec, heightMeasureSpec);
        measureChild(thumbContainer, widthMeasureSpec, heightMeasureSpec);

        int measureWidth = measureDimension(ViewUtil.getScreenWidth(getContext()), widthMeasureSpec);
        int measureHeight = measureDimension((int) (                //计算高度大于子View高度的30%
                getPaddingTop() + getPaddingBottom() + Math.max(progressView.getMeasuredHeight(), thumbContainer.getMeasuredHeight()) * 1.3),
                heightMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at it, and UNSPECIFIED returns the
     * default unchanged.
     */
    protected int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else if(specMode == MeasureSpec.AT_MOST){
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    /**
     * super.onLayout places the children by gravity first; later setX calls only shift the thumb
     * container horizontally.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogTool.LogE(logTag, "onLayout--->" + left + " " + top + " " + right + " " + bottom);
        super.onLayout(changed, left, top, right, bottom);

        contentWidth = this.getRight()
                - this.getLeft()
                - this.getPaddingLeft()
                - this.getPaddingRight();

        //计算分割点坐标
        if(null == dividers || dividers.isEmpty()){
            dividers = new ArrayList<>();
            DividePoint divide;
            int i = minValue;
            int value;
            int x;
            // The first and last dividers are inset by half a thumb, so the thumb centre can reach
            // both ends without leaving the bar.
            int halfSizeThumb = ViewUtil.dp2px(getContext(), thumbSize) / 2;
            while (i <= maxValue){
                value = i;
                int mValueRange = value - minValue;
                float scale = mValueRange * 1.0f / valueRange;

                // Example: width 400, no padding, half thumb 20, range 0..100 and step 10. Value
                // 30 gives scale 0.3, so x = 20 + 360 * 0.3 = 128.
                x = (int) (getPaddingLeft() + halfSizeThumb +
                        (getWidth() - getPaddingLeft() - getPaddingRight() - halfSizeThumb * 2) * scale);

                divide = new DividePoint(value, x);
                dividers.add(divide);
                i += valueStep;

                LogTool.LogD(logTag, "onLayout--->halfSizeThumb=" + halfSizeThumb + " " + divide.toString());
            }

            // After this, selectCurValue can find points; before it, selectCurValue returns
            // without changes.
            if(null != listener){
                listener.onReady();
            }
        }
    }

    /**
     * The bar itself only clears to transparent; all visible parts come from the track and thumb
     * children.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        LogTool.LogE(logTag, "onDraw--->");
        if(null == canvas){
            return;
        }

        int mHeight = getHeight();
        int mWidth = getWidth();

        LogTool.LogE(logTag, "onDraw--->" +
                "[height]:" + mHeight + " " +
                "[width]:" + mWidth + " " +
                "[x]:" + getX() + " " +
                "[y]:" + getY() + " " +
                "[left]:" + getLeft() + " " +
                "[top]:" + getTop() + " " +
                "[right]:" + getRight() + " " +
                "[bottom]:" + getBottom() + " " +
                "[paddingS]:" + getPaddingStart() + " " +
                "[paddingE]:" + getPaddingEnd() + " " +
                "[paddingT]:" + getPaddingTop() + " " +
                "[paddingB]:" + getPaddingBottom() + " " +
                "[paddingL]:" + getPaddingLeft() + " " +
                "[paddingR]:" + getPaddingRight());

        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * Each of DOWN, MOVE and UP clamps x, updates selectedDivide through findDivide, moves the
     * thumb and refreshes the label.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float myX;
        boolean result = true;
        String valueStr = "";

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //超出进度条左右范围时，固定到进度条边界
                if(event.getX() <= progressRect.left + getPaddingLeft()) {
                    myX = progressRect.left + getPaddingLeft();
                }else if(event.getX() >= progressRect.right + getPaddingLeft() + getPaddingRight()){
                    myX = progressRect.right + getPaddingLeft() + getPaddingRight();
                }else{
                    myX = event.getX();
                }

                LogTool.LogE(logTag, "ACTION_DOWN--->" +
                        "[x]:" + event.getX() + " " +
                        "[myX]:" + myX + " " +
                        "[mRectProgress.left]:" + progressRect.left + " " +
                        "[mRectProgress.right]:" + progressRect.right);

                //检测所属分割点
                findDivide(myX);

                if(null != thumbContainer){
                    // Centres the thumb container on the finger, then enlarges the thumb to 1.3x
                    // over 100 ms as press feedback.
                    thumbContainer.setX(myX - ViewUtil.dp2px(getContext(), thumbSize) / 2.0f);
                    ObjectAnimator animatorV1 = ObjectAnimator.ofFloat(thumbImage, "scaleX", thumbImage.getScaleX(), 1.3f);
                    ObjectAnimator animatorV2 = ObjectAnimator.ofFloat(thumbImage, "scaleY", thumbImage.getScaleY(), 1.3f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animatorV1,animatorV2);
                    animatorSet.setDuration(100);
                    animatorSet.start();
                }

                // The listener's text replaces the label only when it is non-empty; an empty or
                // null return leaves the previous text. Without a listener, the raw value is
                // shown.
                if(null != listener){
                    valueStr = listener.onSelected(this.selectedDivide.value);
                    if(showValueText && !TextUtils.isEmpty(valueStr)){
                        valueText.setText(valueStr);
                    }
                }else if(showValueText){
                    valueText.setText("" + selectedDivide.value);
                }

                // Returning true for DOWN makes this view receive the following MOVE and UP
                // events.
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                //超出进度条左右范围时，固定到进度条边界
                if(event.getX() <= progressRect.left + getPaddingLeft()) {
                    myX = progressRect.left + getPaddingLeft();
                }else if(event.getX() >= progressRect.right + getPaddingLeft() + getPaddingRight()){
                    myX = progressRect.right + getPaddingLeft() + getPaddingRight();
                }else{
                    myX = event.getX();
                }

                LogTool.LogE(logTag, "ACTION_MOVE--->" +
                        "[x]:" + event.getX() + " " +
                        "[myX]:" + myX + " " +
                        "[mRectProgress.left]:" + progressRect.left + " " +
                        "[mRectProgress.right]:" + progressRect.right);

                //检测所属分割点
                findDivide(myX);

                if(null != thumbContainer){
                    // When dragging is off, the thumb jumps between step positions instead of
                    // tracking the finger.
                    thumbContainer.setX(dragEnabled ? myX - ViewUtil.dp2px(getContext(), thumbSize) / 2.0f : selectedDivide.positionX - ViewUtil.dp2px(getContext(), thumbSize) / 2.0f);
                }

                if(null != listener){
                    valueStr = listener.onSelected(this.selectedDivide.value);
                    if(showValueText && !TextUtils.isEmpty(valueStr)){
                        valueText.setText(valueStr);
                    }
                }else if(showValueText){
                    valueText.setText("" + selectedDivide.value);
                }

                result = true;
                break;
            case MotionEvent.ACTION_UP:
                //超出进度条左右范围时，固定到进度条边界
                if(event.getX() <= progressRect.left + getPaddingLeft()) {
                    myX = progressRect.left + getPaddingLeft();
                }else if(event.getX() >= progressRect.right + getPaddingLeft() + getPaddingRight()){
                    myX = progressRect.right + getPaddingLeft() + getPaddingRight();
                }else{
                    myX = event.getX();
                }

                LogTool.LogE(logTag, "ACTION_UP--->" +
                        "[x]:" + event.getX() + " " +
                        "[myX]:" + myX + " " +
                        "[mRectProgress.left]:" + progressRect.left + " " +
                        "[mRectProgress.right]:" + progressRect.right);
                //检测所属分割点
                findDivide(myX);

                // Animates the container from wherever the finger left it onto the selected
                // point's x, and shrinks the thumb back to 1.0x in the same 100 ms set.
                if(null != thumbContainer){
                    ObjectAnimator animatorV = ObjectAnimator.ofFloat(thumbContainer, "x",
                            thumbContainer.getX(),
                            selectedDivide.positionX - ViewUtil.dp2px(getContext(), thumbSize) / 2.0f);

                    ObjectAnimator animatorV1 = ObjectAnimator.ofFloat(thumbImage, "scaleX", thumbImage.getScaleX(), 1.0f);
                    ObjectAnimator animatorV2 = ObjectAnimator.ofFloat(thumbImage, "scaleY", thumbImage.getScaleY(), 1.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animatorV, animatorV1,animatorV2);
                    animatorSet.setDuration(100);
                    animatorSet.start();
                }
                if(null != listener){
                    valueStr = listener.onSelected(this.selectedDivide.value);
                    if(showValueText && !TextUtils.isEmpty(valueStr)){
                        valueText.setText(valueStr);
                    }
                }else if(showValueText){
                    valueText.setText("" + selectedDivide.value);
                }
                result = true;
                break;
            // Any other action, including cancel, is passed to FrameLayout without moving or
            // rescaling the thumb.
            default:
                result = super.onTouchEvent(event);
                break;
        }

        return result;
    }

    /**
     * Out-of-range values are ignored, and so are calls made before onLayout has built the
     * dividers. The thumb is placed without animation, and the listener is called as with a touch.
     */
    public void selectCurValue(int value){
        LogTool.LogE(logTag, "setCurValue--->" + value);
        if(value > maxValue || value < minValue){
            return;
        }

        int len;
        int tmpDlt;
        DividePoint temp;
        DividePoint dividePoint = null;
        int dlt = Integer.MAX_VALUE;

        len = dividers == null ? 0 : dividers.size();

        // Example: dividers 0, 10, 20…; target 25 gives distances 25, 15, 5 and 5. The tie keeps
        // the later point (30); distance 15 at 40 then ends the loop, so 30 is selected.
        for(int i = 0; i < len; i++){
            temp = dividers.get(i);
            tmpDlt = temp.value - value;
            tmpDlt = Math.abs(tmpDlt);
            // Values ascend, so once the distance grows, later points can only be farther away.
            if(tmpDlt > dlt){       //默认 value 越高，分割点x坐标越大
                break;
            }else{
                dlt = tmpDlt;
                dividePoint = temp;
            }
        }

        if(null == dividePoint){
            return;
        }

        selectedDivide = dividePoint;
        if(null == thumbContainer && null == progressView){
            return;
        }

        thumbContainer.setX(selectedDivide.positionX - ViewUtil.dp2px(getContext(), thumbSize) / 2.0f);

        String valueStr;
        if(null != listener){
            valueStr = listener.onSelected(this.selectedDivide.value);
            if(showValueText && !TextUtils.isEmpty(valueStr)){
                valueText.setText(valueStr);
            }
        }else if(showValueText){
            valueText.setText("" + selectedDivide.value);
        }
    }

    /**
     * One selectable step: its value and the x position of the thumb centre in bar coordinates;
     * positionY stays -1 and is only printed by toString.
     */
    private class DividePoint{
        private int value;      //数值
        private float positionX = -1;    //在View内的x位置
        private float positionY = -1;    //在View内的y位置

        public DividePoint(int value, float x){
            this.value = value;
            this.positionX = x;
        }
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[value]:" + value);
            sb.append("\t[x]:" + positionX);
            sb.append("\t[y]:" + positionY);
            return sb.toString();
        }
    }

    /*----------------------查找所属分割点-------------------------*/

    private DividePoint findDivide(float x){
        // When no point is found, the current selection is kept and returned.
        DividePoint divide = selectedDivide;
        if(null != dividers && !dividers.isEmpty()){
            int index = binarySearch(x, 0, dividers.size());
            LogTool.LogE(logTag, "checkDivideValue--->index=" + index);
            if(index == -1){
                divide = selectedDivide;
            }else{
                divide = dividers.get(index);
                selectedDivide = divide;
            }
        }

        return divide;
    }

    /**
     * Searches the index range [from, to], where to starts at size. It halves until two adjacent
     * indices remain, then returns the closer one. Example: points at 20, 56, 92, 128, … 380 and x
     * = 100. The search narrows from mid 5 (x 200) to mid 2 (92), then to mid 3 (128), then
     * compares 92 and 128 and returns 2.
     */
    private int binarySearch(float myX, int from, int to){
        int index = -1;

        if(from > to){
            index = -1;
        }else if(from == to){
            index = to;
        }else{

            LogTool.LogE(logTag, "halfPartSearch--->from=" + from + " to=" + to);

            index = (from + to) / 2;

            //跨索引为1，取距离更近的分割点
            if(Math.abs(from - to) == 1){
                from = Math.max(0, from);
                to = Math.min(to, dividers.size() - 1);
                float dltA = Math.abs(dividers.get(from).positionX - myX);
                float dltB = Math.abs(dividers.get(to).positionX - myX);
                float min = Math.min(dltA, dltB);
                if(min == dltA){
                    index = from;
                }else{
                    index = to;
                }
            }else if(myX > dividers.get(index).positionX){
                index = binarySearch(myX, index, to);
            }else if(myX < dividers.get(index).positionX){
                index = binarySearch(myX, from, index);
            }
        }

        return index;
    }

    /*---------------------视图初始化回调-----------------*/

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if(null != child && (progressView != null || thumbImage != null)
                && progressView.getId() != child.getId() && thumbImage.getId() == child.getId()){
        }
    }

    /*----------------------视图绘制类---------------------*/

    private class TrackView extends View {
        private final String logTag = this.getClass().getSimpleName();

        /**
         * As an inner class, the track reads the bar's colours, range, sizes and shared fillPaint,
         * and writes progressRect, partLeft and partRight back.
         */
        public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * The parent's layout params give an exact height, so the dp default height applies only
         * under a non-exact spec.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LogTool.LogE(logTag, "onMeasure--->" + widthMeasureSpec + " " + heightMeasureSpec);

            int measureWidth = measureDimension2(ViewUtil.getScreenWidth(getContext()), widthMeasureSpec);
            int measureHeight = measureDimension2(ViewUtil.dp2px(getContext(), progressHeight), heightMeasureSpec);

            setMeasuredDimension(measureWidth, measureHeight);
        }

        /**
         * Same rules as measureDimension: EXACTLY uses the spec, AT_MOST caps the default,
         * UNSPECIFIED keeps it.
         */
        protected int measureDimension2(int defaultSize, int measureSpec) {
            int result = defaultSize;

            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);

            if(specMode == MeasureSpec.EXACTLY){
                result = specSize;
            }else if(specMode == MeasureSpec.AT_MOST){
                result = Math.min(defaultSize, specSize);
            }

            return result;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        /**
         * Recomputes progressRect and the part range on every draw, then paints them through a
         * rounded mask.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            if(null == canvas){
                return;
            }

            int mHeight = getHeight();
            int mWidth = getWidth();

            LogTool.LogD(logTag, "onDraw--->" +
                    "[height]:" + mHeight + " " +
                    "[width]:" + mWidth + " " +
                    "[x]:" + getX() + " " +
                    "[y]:" + getY() + " " +
                    "[left]:" + getLeft() + " " +
                    "[top]:" + getTop() + " " +
                    "[right]:" + getRight() + " " +
                    "[bottom]:" + getBottom() + " " +
                    "[paddingS]:" + getPaddingStart() + " " +
                    "[paddingE]:" + getPaddingEnd() + " " +
                    "[paddingT]:" + getPaddingTop() + " " +
                    "[paddingB]:" + getPaddingBottom() + " " +
                    "[paddingL]:" + getPaddingLeft() + " " +
                    "[paddingR]:" + getPaddingRight());

            //进度条绘制
            fillPaint.setStrokeWidth(1);
            // Insetting by half a thumb makes the track ends line up with the first and last
            // divider centres.
            int halfSizeThumb = ViewUtil.dp2px(getContext(), thumbSize) / 2;
            progressRect = new Rect(
                    halfSizeThumb,
                    0,
                    mWidth - halfSizeThumb,
                    mHeight
            );

            // Example: range 0..100 with part 20..60 on a track 360 wide starting at 20 gives
            // partLeft = 20 + 72 = 92 and partRight = 20 + 216 = 236.
            float percentMin = (partMinValue-minValue) * 1f / valueRange;
            float percentMax = (partMaxValue - minValue) * 1f / valueRange;
            partLeft = (int) (progressRect.left + progressRect.width() * percentMin);
            partRight = (int) (progressRect.left + progressRect.width() * percentMax);
            partRect = new Rect(
                    partLeft,
                    progressRect.top,
                    partRight,
                    progressRect.bottom
            );

            float radius = progressRect.height() / 2f;
            LogTool.LogD(logTag, "onDraw--->drawRoundRect-->" +
                    "[minPercent]:" + percentMin + " " +
                    "[maxPercent]:" + percentMax + " " +
                    "[mPartLeft]:" + partLeft + " " +
                    "[mPartRight]:" + partRight);
            canvas.drawColor(Color.TRANSPARENT);
            // An offscreen layer keeps the SRC_IN blending limited to the mask drawn here, not to
            // pixels already on the canvas.
            int sc = canvas.saveLayer(0, 0, mWidth, mHeight,
                    null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            //画底色背景遮罩层
            RectF rectF = new RectF(
                    halfSizeThumb,
                    0,
                    mWidth - halfSizeThumb,
                    mHeight
            );
            // The black rounded rectangle is only a mask; its colour never shows, because the next
            // draws replace it.
            fillPaint.setColor(0xff000000);
            canvas.drawRoundRect(rectF, radius, radius, fillPaint);
            //使用源目的交集，绘制源图
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fillPaint.setColor(trackColor);
            canvas.drawRect(progressRect, fillPaint);
            fillPaint.setColor(partColor);
            canvas.drawRect(partRect, fillPaint);
            // The Xfermode is cleared because fillPaint is shared and would otherwise keep
            // blending on the next draw.
            fillPaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
    }

    /**
     * onReady fires once, after the first layout builds the step points. onSelected is called with
     * the selected value on each DOWN, MOVE and UP and on selectCurValue, and its non-empty return
     * becomes the label text.
     */
    public interface OnJSeekBarOperateListener{
        void onReady();

        String onSelected(int value);
    }
}
