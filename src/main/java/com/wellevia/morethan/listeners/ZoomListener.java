/*
 * Turns raw touch events into camera-style gestures. A two-finger pinch calls zoomIn or zoomOut
 * with the change in finger spacing, and a touch that lifts after few move events calls focusTouch
 * at the lift point. pointerCount, moveCount and lastSpacing carry state from one event of a
 * gesture to the next, so one instance belongs to one touch stream.
 */
package com.wellevia.morethan.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * 双指缩放，单指轻触对焦
 */
public abstract class ZoomListener implements View.OnTouchListener {

    private int pointerCount = 0;
    private int moveCount = 0;
    private double lastSpacing;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dead band in pixels: the spacing must change by more than 1 before a zoom fires, and
        // lastSpacing only moves when one does, so slow drift adds up until it crosses the band.
        float dis = 1;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = getFingerSpacing(event);
                pointerCount++;
                break;
            case MotionEvent.ACTION_UP:
                // Up to five move events still count as a tap. moveCount is reset only here on
                // ACTION_UP, so the next gesture starts from zero.
                if (moveCount <= 5) {
                    focusTouch(event.getX(), event.getY());
                }
                moveCount = 0;
                pointerCount = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                if (pointerCount >= 2) {
                    double newDist = getFingerSpacing(event);
                    if (newDist > lastSpacing + dis) {
                        int val = (int) (newDist - lastSpacing);
                        zoomIn(val);
                        lastSpacing = newDist;
                    }
                    if (newDist < lastSpacing - dis) {
                        // val is negative here, e.g. spacing going from 200 to 180 gives -20, so
                        // zoomOut receives a negative amount.
                        int val = (int) (newDist - lastSpacing);
                        zoomOut(val);
                        lastSpacing = newDist;
                    }
                }
                break;
        }
        return true;
    }

    private double getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    public abstract void focusTouch(float x, float y);

    public abstract void zoomOut(int val);

    public abstract void zoomIn(int val);
}
