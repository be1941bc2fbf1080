/*
 * Replacement for PhotoView (com.bm.library.PhotoView), which no registry here serves: an
 * ImageView that, once enable() is called, zooms with a two-finger pinch (from the fitted size up
 * to 4 times) and pans a zoomed image with one finger. A tap still goes to the click listener. A
 * new image starts unzoomed. Written from the preview screen's use of it.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private boolean zoomEnabled;
    private ScaleType fittedScaleType;
    private Matrix fitted;
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fittedScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only taps and one-finger drags are handled, so a double tap does nothing here, unlike
        // the library's PhotoView, which zooms in and back out on a double tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postTranslate(-dx, -dy);
                    setImageMatrix(m);
                }
                return true;
            }
        });
    }

    /** Turns the pinch zoom and pan on. */
    public void enable() {
        zoomEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (fitted != null) {
            // a new picture is shown fitted again
            fitted = null;
            zoom = 1f;
            setScaleType(fittedScaleType);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (fitted == null && scaleType != ScaleType.MATRIX) {
            fittedScaleType = scaleType;
        }
        super.setScaleType(scaleType);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (fitted == null) {
            fitted = new Matrix(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
            setImageMatrix(new Matrix(fitted));
        }
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        if (target == 1f) {
            zoom = 1f;
            setImageMatrix(new Matrix(fitted));
            return;
        }
        Matrix m = new Matrix(getImageMatrix());
        m.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        setImageMatrix(m);
    }
}
