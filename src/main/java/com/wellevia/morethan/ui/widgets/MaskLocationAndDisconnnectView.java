/*
 * Draws a full-screen dimmed overlay with one or two oval holes cut into it, and a caption image
 * above each hole. initView picks which holes to show and supplies their rectangles. On every
 * draw, onDraw rebuilds screen-sized bitmaps for the mask and for each hole. It composites them
 * with SRC_OUT so the mask survives only where no hole was painted, then draws the scaled captions
 * on top. The screen size is read once from the display metrics in the constructor, and it sizes
 * every bitmap and layer.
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

/**
 * 打孔的蒙版View
 */

public class MaskLocationAndDisconnnectView extends View {

    /**
     * These are the values order can hold. Any other value draws no hole and no caption, so the
     * whole screen stays dimmed at mask alpha.
     */
    public static final int SHOW_TYPE_ALL_VIEW = 0;
    public static final int SHOW_TYPE_LOC_BROADCAST_VIEW = 1;
    public static final int SHOW_TYPE_DISCONNECT_VIEW = 2;
    private Bitmap baseMask;
    private Bitmap locationHole;
    private Bitmap disconnectHole;
    /**
     * onDraw builds both hole bitmaps from these rectangles on every draw, whatever the show type
     * is.
     */
    private RectF locationRect;
    private RectF disconnectRect;

    private int order = 0;
    private int screenWidth;
    private int screenHeight;

    public MaskLocationAndDisconnnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        // The field is still 0 in a new instance, so this branch always runs. It takes the full
        // display size in pixels, not the view's measured size.
        if(screenWidth == 0 ){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        LogTool.LogD("MaskView", "mScreenWidth: "+ screenWidth + " mScreenHeight: "+screenHeight);
    }

    public MaskLocationAndDisconnnectView(Context context) {
        this(context, null);
    }

    //定义需要打孔的数据结构
    public void initView(int showType ,RectF pierceRect1, RectF pierceRect2){
        this.order = showType;
        this.locationRect = pierceRect1;
        this.disconnectRect = pierceRect2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        baseMask = createBlackBackground();
        locationHole = createLocationHole();
        disconnectHole = createDisconnectHole();

        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // Draws into an offscreen layer, so SRC_OUT blends only against the hole pixels drawn into
        // it and not against the content beneath this view.
        canvas.saveLayer(0,0,screenWidth,screenHeight,null,Canvas.ALL_SAVE_FLAG);
        if(order == SHOW_TYPE_ALL_VIEW){
            canvas.drawBitmap(locationHole,0,0,paint);
            canvas.drawBitmap(disconnectHole,0,0,paint);
        }
        else if(order == SHOW_TYPE_LOC_BROADCAST_VIEW){
            canvas.drawBitmap(locationHole,0,0,paint);
        }
        else if(order == SHOW_TYPE_DISCONNECT_VIEW){
            canvas.drawBitmap(disconnectHole,0,0,paint);
        }

        // SRC_OUT keeps the black mask only where the layer is still transparent, so the opaque
        // white ovals become fully see-through holes. Alpha 160 out of 255 leaves the mask about
        // 63% opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAlpha(160);
        canvas.drawBitmap(baseMask,0,0,paint);
        paint.setXfermode(null);
        canvas.saveLayer(0,0,screenWidth,screenHeight,null,Canvas.ALL_SAVE_FLAG);
        paint.setAlpha(255);
        if(order == SHOW_TYPE_ALL_VIEW){
            Bitmap bitmap1 = loadScaledBitmap(R.drawable.img_mask_location_string);
            Bitmap bitmap2 = loadScaledBitmap(R.drawable.img_mask_disconnect_string);
            // The caption's left edge sits at the hole's horizontal centre and its bottom edge
            // rests on the hole's top. For example, with left 100, right 300, top 500 and a
            // caption 120 px high, it is drawn at (200, 380).
            canvas.drawBitmap(bitmap1, (locationRect.left + locationRect.right)/2, locationRect.top - bitmap1.getHeight(), paint);
            canvas.drawBitmap(bitmap2, (disconnectRect.left + disconnectRect.right)/2, disconnectRect.top - bitmap2.getHeight(), paint);
        }
        else if(order == SHOW_TYPE_LOC_BROADCAST_VIEW){
            Bitmap bitmap1 = loadScaledBitmap(R.drawable.img_mask_location_string);
            canvas.drawBitmap(bitmap1, (locationRect.left + locationRect.right)/2, locationRect.top - bitmap1.getHeight(), paint);
        }
        else if(order == SHOW_TYPE_DISCONNECT_VIEW){
            Bitmap bitmap2 = loadScaledBitmap(R.drawable.img_mask_disconnect_string);
            canvas.drawBitmap(bitmap2, (disconnectRect.left + disconnectRect.right)/2, disconnectRect.top - bitmap2.getHeight(), paint);
        }
    }

    private Bitmap createLocationHole(){
        Bitmap bm = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawOval(locationRect,paint);
        return bm;
    }

    private Bitmap createDisconnectHole(){
        Bitmap bm = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawOval(disconnectRect,paint);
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

    /**Bitmap缩放**/


    private Bitmap loadScaledBitmap(int id_img){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id_img);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LogTool.LogD("MaskView","获取的图片大小--->width: "+width + " height: "+ height);
        //按屏幕密度还原到实际长宽
        float realScale = 1.0f / getResources().getDisplayMetrics().density;
        LogTool.LogD("MaskView","恢复到实际长宽的图片--->width:" + width * realScale + " height:" + height * realScale);
        float settingScale = realScale;
        // The height test runs only when the width test fails, and screenWidth / 2 uses integer
        // division. For example, with screenWidth 1080, density 3 and a width of 1800, 600 is
        // greater than 540, so settingScale = 1080 × 0.65 / 1800 = 0.39, about 702 px wide.
        // Otherwise the image is simply shrunk by realScale.
        if(width * realScale > screenWidth / 2){
            settingScale = screenWidth * 0.65f / width;
        }else if(height * realScale > screenHeight){
            settingScale = screenHeight * 0.65f / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(settingScale, settingScale);
        Bitmap  newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newBitmap;
    }
}
