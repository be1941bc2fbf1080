/*
 * Reveals a full image as a growing pie slice and animates it frame by frame toward a target
 * angle. Callers set the image as a Drawable or a Bitmap, then call setProgress or setProgressFrom
 * with degrees in 0..360; each call resets the frame counter and triggers a redraw. onDraw works
 * out the slice for the current frame and masks the image with it in an offscreen layer. It keeps
 * invalidating until the slice reaches the target, then stores the target in lastProgress as the
 * start for the next non-restart animation.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SportProgressView extends AppCompatImageView {

    private Context context;
    private Paint progressPaint;
    private Paint textPaint;
    private Bitmap fullBitmap;
    private Drawable fullDrawable;

    private float progress;     // total progress, 0 - 360
    private float lastProgress; // last progress, for animation
    /**
     * -90 degrees points to 12 o'clock, and canvas arcs sweep clockwise from there.
     */
    private float startAngle = -90f;

    private final int defaultPieces = 15;
    private final int defaultStrokeWidth = 8;
    private final int minStep = 1;

    private int totalPieces = defaultPieces;
    private float animationFrame = 1f;
    private boolean restart = true;

    public SportProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public SportProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints(context);
    }

    public SportProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context){
        this.context = context;
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.RED);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20f);
        textPaint.setStyle(Paint.Style.FILL);

        progress = 0;
        lastProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        int top = 0;
        int right = getWidth();
        int bottom = getHeight();

        if(canvas == null || (fullBitmap == null && fullDrawable == null))
            return ;

        if(fullBitmap == null && fullDrawable != null) {
            // The drawable is turned into a bitmap on first draw. Drawables other than a
            // BitmapDrawable are rendered at the view size.
            if (fullDrawable instanceof BitmapDrawable) {
                setFullBitmap(((BitmapDrawable)fullDrawable).getBitmap());
            } else {
                // Before the first layout the size is zero, so nothing can be rendered yet, and a
                // later draw tries again.
                if (right <= 0 || bottom <= 0)
                    return ;
                Bitmap rendered = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);
                fullDrawable.setBounds(0, 0, right, bottom);
                fullDrawable.draw(new Canvas(rendered));
                setFullBitmap(rendered);
            }
        }
        if(fullBitmap == null)
            return ;

        // setProgress resets the counter to 0, so the first frame uses 1. In restart mode the
        // slice grows from 0 in steps of progress/totalPieces: with 180 and 15 pieces it is 12,
        // 24, ... up to 180. Otherwise it moves from lastProgress: from 90 to 180 it is 96, 102,
        // ..., and from 180 to 90 it is 174, 168, ...
        animationFrame ++;
        float dlt = restart ? progress : (progress - lastProgress);
        float tmp = restart ? (progress/totalPieces*animationFrame) : ((progress - lastProgress)/totalPieces)*animationFrame + lastProgress;
        // An overshoot in the direction of travel is clamped, so the last frame lands exactly on
        // the target.
        if( (restart && tmp > progress) || (!restart && dlt > 0 && tmp > progress) || (!restart && dlt < 0 && tmp < progress))
            tmp = progress;
        canvas.drawColor(Color.TRANSPARENT);
        int sc = canvas.saveLayer(left, top, right, bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Passing true for useCenter fills a wedge from the centre instead of drawing a thin arc.
        canvas.drawArc(new RectF(left, top, right, bottom),
                startAngle,
                tmp, true, progressPaint);
        // SRC_IN keeps the bitmap only where the wedge was painted in this layer, so only that
        // slice of the image shows. The mode is cleared afterwards so the next wedge draws
        // normally.
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The bitmap is drawn unscaled at the top-left, so one larger than the view is cropped.
        canvas.drawBitmap(fullBitmap, 0, 0, progressPaint);
        progressPaint.setXfermode(null);
        canvas.restoreToCount(sc);

        // Another frame is scheduled until the target is reached. Once it is reached, lastProgress
        // becomes the starting point for the next non-restart call.
        if((restart && tmp < progress) || (!restart && dlt > 0 && tmp < progress) || (!restart && dlt < 0 && tmp > progress))
            invalidate();
        else
            lastProgress = progress;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    void setFullBitmap(Bitmap bmpFull){
        if(bmpFull != null)
            this.fullBitmap = bmpFull;
    }

    void setFullDrawable(Drawable drawFull){
        if(drawFull != null){
            this.fullDrawable = drawFull;
            // onDraw never calls the ImageView's own drawing, so this drawable only sizes the view
            // and is not painted directly.
            setImageDrawable(fullDrawable);
        }
    }

    // 0 - 360
    void setProgress(float progress, boolean isRestart){
        this.progress = progress;
        animationFrame = 0f;
        restart = isRestart;
        // An equal value skips the redraw, so repeating the last value leaves the view unchanged.
        if(this.progress != lastProgress)
            invalidate();
    }

    // progress: 0 - 360
    void setProgressFrom(float sweep, float progress, boolean isRestart){
        this.progress = progress;
        // The sweep shifts the start angle; for example, 90 starts the slice at 3 o'clock.
        startAngle = -90 + sweep;
        animationFrame = 0f;
        restart = isRestart;
        if(this.progress != lastProgress)
            invalidate();
    }

    void setTotalPieces(int totalPieces){
        this.totalPieces = totalPieces;
    }

    float getmProgress(){
        return progress;
    }
}
