/*
 * Stacks three centred children: a centre image, an empty-track image and, when a full drawable is
 * given, a SportProgressView. It can also draw the clock labels 12, 3, 6 and 9 around its edges.
 * Children are added only when attributes are supplied, so a layout built in code has none, and
 * the setters then change detached views or do nothing. setProgress takes a fraction, clamps it to
 * 0..1 and hands the view an angle in degrees, and the view animates the reveal of its full image.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ViewUtil;

public class SportProgressLayout extends RelativeLayout {

    private Context context;
    private Bitmap fullBitmap;  // progress full background
    private Bitmap emptyBitmap; // progress empty background
    private Bitmap centerBitmap;

    private ImageView centerImage, emptyImage;

    private SportProgressView fullView; // progress full background

    private Paint textPaint;
    private boolean rulerVisible = false;

    public SportProgressLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public SportProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SportProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        // Setting a background also clears the ViewGroup's skip-draw flag, so onDraw below runs
        // and can paint the ruler labels.
        setBackgroundColor(getResources().getColor(R.color.colorAlpha));

        this.context = context;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.gray_mid));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil.sp2px(16));
        textPaint.setStyle(Paint.Style.FILL);

        centerImage = new ImageView(context);
        emptyImage = new ImageView(context);

        centerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        emptyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if(attrs != null){
            RelativeLayout.LayoutParams p1, p2, p3;

            // Indices 0 to 3 are read, in order, as the centre drawable, the empty drawable, the
            // full drawable and the ruler flag.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SportProgressLayout);
            Drawable draw_center = a.getDrawable(0);
            if(draw_center != null){
                centerImage.setImageDrawable(draw_center);
            }
            Drawable draw_empty = a.getDrawable(1);
            if(draw_empty != null){
                emptyImage.setImageDrawable(draw_empty);
            }
            Drawable draw_full = a.getDrawable(2);
            if(draw_full != null){
                fullView = new SportProgressView(context);
                fullView.setFullDrawable(draw_full);
                fullView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            rulerVisible = a.getBoolean(3, false);

            p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.CENTER_IN_PARENT);
            p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p2.addRule(RelativeLayout.CENTER_IN_PARENT);
            p3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p3.addRule(RelativeLayout.CENTER_IN_PARENT);

            centerImage.setId(View.generateViewId());
            emptyImage.setId(View.generateViewId());
            // the progress view only exists when a full drawable is given
            if(fullView != null)
                fullView.setId(View.generateViewId());

            // Later children draw above earlier ones, so the progress view sits on top of the
            // empty image, which sits on top of the centre image.
            addView(centerImage, p1);
            addView(emptyImage, p2);
            if(fullView != null)
                addView(fullView, p3);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The view redraws after each layout so the ruler labels follow the new measured size.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogTool.LogE("SportProgressLayout", "onDraw--->");
        if(canvas == null)
            return ;
        LogTool.LogE("SportProgressLayout", "onDraw--->isRulerVisible="+rulerVisible);
        if(rulerVisible) {
            LogTool.LogE("SportProgressLayout", "getLeft(): "+getLeft()+" getTop(): "+getTop());
            LogTool.LogE("SportProgressLayout", "getMeasuredWidth()(): "+getMeasuredWidth()+" getMeasuredHeight(): "+getMeasuredHeight());


            // The labels sit like clock numbers at top centre, right, bottom and left, inset by a
            // twelfth of the size. For a 300 px wide view the 3 is centred at x = 300 - 25 = 275.
            // The y values are text baselines.
            canvas.drawText("12", getMeasuredWidth()/2f, ViewUtil.dp2px(5), textPaint);
            canvas.drawText("3", getMeasuredWidth()-getMeasuredWidth()/12f, getMeasuredHeight()/2f, textPaint);
            canvas.drawText("6", getMeasuredWidth()/2f, getMeasuredHeight()-getMeasuredHeight()/12f, textPaint);
            canvas.drawText("9", getMeasuredWidth()/12f, getMeasuredHeight()/2f, textPaint);
        }

    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    public void setEmptyBitmap(Bitmap bmpEmpty){
        if(bmpEmpty != null) {
            this.emptyBitmap = bmpEmpty;
            emptyImage.setImageBitmap(emptyBitmap);
        }
    }

    public void setCenterBitmap(Bitmap bmpCenter){
        if(bmpCenter != null) {
            this.centerBitmap = bmpCenter;
            centerImage.setImageBitmap(centerBitmap);
        }
    }

    public void setFullBitmap(Bitmap bmpFull){
        if(bmpFull != null) {
            this.fullBitmap = bmpFull;
            // Without a progress view the bitmap is still stored, but nothing shows it.
            if(fullView != null)
                fullView.setFullBitmap(fullBitmap);
        }
    }

    public void setProgress(float progress, boolean isRestart){
        if(fullView != null) {
            // For example, 0.25 becomes 90 degrees, a quarter turn. 1.4 is clamped to 1 and
            // becomes 360, and negative values become 0.
            progress = Math.min(1f, Math.max(0f, progress));
            fullView.setProgress(360 * progress, isRestart);
        }
    }

    public void setProgress(float startProgress, float progress, boolean isRestart){
        if(fullView != null) {
            progress = Math.min(1f, Math.max(0f, progress));
            // Only the end value is clamped and scaled. startProgress is passed on unchanged, and
            // the view adds it in degrees to its start angle.
            fullView.setProgressFrom(startProgress, 360 * progress, isRestart);
        }
    }

    public void setTotalPieces(int totalPieces){
        // This sets how many frames the view takes to reach a new progress value.
        if(fullView != null)
            fullView.setTotalPieces(totalPieces);
    }
}
