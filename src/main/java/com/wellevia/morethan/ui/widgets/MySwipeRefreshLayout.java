/*
 * Extends SwipeRefreshLayout so a sideways drag inside it is not taken as a pull-to-refresh. Once
 * a move goes farther horizontally than the touch slop and also farther than it goes vertically,
 * the layout stops intercepting until the gesture ends with up or cancel. The next down clears the
 * flag again.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float downY;
    private float downX;
    private boolean horizontalDrag;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled touch slop: the distance, in pixels for this display, that a finger may move
        // before it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first move that qualifies sets the flag; every later move in the same
                // gesture returns false at once. For example, with slop 8, dx 30 and dy 10, the
                // gesture is marked horizontal.
                if (!(horizontalDrag)) {
                    float y = ev.getY();
                    float x = ev.getX();
                    float newDownX = Math.abs(x - downX);
                    float newDownY = Math.abs(y - downY);
                    if (newDownX > touchSlop && newDownX > newDownY) {
                        horizontalDrag = true;
                        return false;
                    }
                } else {
                    return false;
                }
        }

        // Down, up, cancel and non-horizontal moves still go to the parent class, so its own
        // refresh tracking sees the whole gesture.
        return super.onInterceptTouchEvent(ev);
    }
}
