/*
 * Produces a rounded-corner copy of a bitmap. A rounded rectangle is painted as a mask on a new
 * transparent ARGB_8888 bitmap of the same size, and the source is then composited into it so that
 * only pixels inside the mask survive. The source bitmap is left as it is, and every call returns
 * a new bitmap.
 */
package com.wellevia.morethan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片圆角处理
 */
public class BitmapFilletUtil {

    private BitmapFilletUtil() {
    }

    /**
     * 返回一张圆角的新图片
     * @param type 圆角方式。代码中没有为它定义任何取值（唯一的调用方传 0x85930），所以四个角都做圆角
     * @param bitmap 原图，为 null 时返回 null
     * @param roundPx 圆角半径（像素）
     */
    public static Bitmap fillet(int type, Bitmap bitmap, int roundPx) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        // The rounded shape is drawn first; SRC_IN then keeps the picture only inside it.
        canvas.drawARGB(0, 0, 0, 0);
        // Both corner radii are roundPx, and a radius of 0 draws a plain rectangle, which gives a
        // full copy of the source.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
