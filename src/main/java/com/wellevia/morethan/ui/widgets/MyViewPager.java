/*
 * Makes the ViewPager claim each gesture from its parent on touch-down, then release the gesture
 * once a move is more vertical than horizontal. This lets an enclosing vertically scrolling or
 * refreshing parent take over vertical drags while horizontal swipes stay with the pager.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // From this down on, the direct parent is told not to intercept, so it cannot steal
            // early horizontal moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = ev.getX();
            moveY = ev.getY();
            int differX = Math.abs((int) (moveX - downX));
            int differY = Math.abs((int) (moveY - downY));
            // Measured from the down point, not from the last move. With dx 5 and dy 20 the parent
            // may intercept again; if the two are equal, the pager keeps the gesture.
            if (differX < differY) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
