/*
 * Draws a full-screen dimmed overlay with one circular hole and a caption image placed inside it.
 * setPiercePosition supplies the circle's centre and radius. onDraw then rebuilds a screen-sized
 * hole bitmap and a mask bitmap each time and composites them with SRC_OUT, so the mask remains
 * only outside the circle. Finally it draws the scaled caption on top. The screen size comes from
 * the display metrics in the constructor and sizes every bitmap and layer.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;

public class MaskView extends View {

    private Bitmap blackBackground;
    private Bitmap pierceHole;
    /**
     * These hold the circle's centre and radius in pixels. All three start at 0 until
     * setPiercePosition is called.
     */
    private int piercedX ;
    private int piercedY ;
    private int piercedRadius;

    private int screenWidth;
    private int screenHeight;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        // The field is still 0 here, so the full display size in pixels is always read.
        if(screenWidth == 0 ){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        LogTool.LogD("MaskView", "mScreenWidth: "+ screenWidth + " mScreenHeight: "+screenHeight);
    }

    /**
     * Only stores the values and does not request a redraw, so call it before the view is first
     * drawn.
     */
    public void setPiercePosition(int mPiercedX, int mPiercedY, int mPiercedRadius){
        this.piercedX = mPiercedX;
        this.piercedY = mPiercedY;
        this.piercedRadius = mPiercedRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        blackBackground = createBlackBackground();
        pierceHole = createPierceHole();

        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // Uses an offscreen layer so SRC_OUT blends only against the white circle, not against
        // what lies beneath the view.
        canvas.saveLayer(0,0,screenWidth,screenHeight,null,Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(pierceHole,0,0,paint);
        // SRC_OUT clears the mask wherever the circle is opaque, which leaves a transparent hole.
        // Alpha 160 makes the rest about 63% opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAlpha(160);
        canvas.drawBitmap(blackBackground,0,0,paint);
        paint.setXfermode(null);
        canvas.saveLayer(0,0,screenWidth,screenHeight,null,Canvas.ALL_SAVE_FLAG);
        paint.setAlpha(255);
        // The caption's top-left corner sits half a radius to the right of and below the centre,
        // using integer division. For example, centre (400, 600) with radius 100 puts it at (450,
        // 650).
        canvas.drawBitmap(loadMaskString(), piercedX+ piercedRadius /2, piercedY + piercedRadius /2, paint);
    }


    private Bitmap createPierceHole(){
        Bitmap bm = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawCircle(piercedX,piercedY,piercedRadius,paint);
        return bm;
    }

    private Bitmap createBlackBackground(){
        Bitmap bm = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        canvas.drawRect(new RectF(0,0,screenWidth,screenHeight),paint);
        return bm;
    }

    private Bitmap loadMaskString(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_maskview_string);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LogTool.LogD("TAG","width: "+width + " height: "+ height);
        //按屏幕密度还原到实际长宽
        float realScale = 1.0f / getResources().getDisplayMetrics().density;
        float settingScale = realScale;
        // Applies the same rule as the scaled-caption loader, but with a factor of 0.80. With
        // screenWidth 1080, density 3 and a width of 1800, 600 is greater than 540, so the scale
        // is 1080 × 0.8 / 1800 = 0.48, giving 864 px.
        if(width * realScale > screenWidth / 2){
            settingScale = screenWidth * 0.80f / width;
        }else if(height * realScale > screenHeight){
            settingScale = screenHeight * 0.80f / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(settingScale, settingScale);
        Bitmap  newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newBitmap;
    }


}
