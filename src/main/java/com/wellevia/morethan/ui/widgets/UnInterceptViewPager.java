/*
 * A ViewPager that never intercepts touch events and leaves gestures to its children.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnInterceptViewPager extends ViewPager {
    public UnInterceptViewPager(Context context) {
        super(context);
    }

    public UnInterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every action, ACTION_DOWN included, yields false, so child views always get the touch
        // stream first.
        boolean result = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            default:
                result = false;
        }

        return result;
    }
}
