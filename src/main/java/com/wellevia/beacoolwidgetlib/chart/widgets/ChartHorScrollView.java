/*
 * Hosts a ChartHorContainer child and turns this scroll view's events into calls on it. Scroll
 * changes go to onScrolled, a clamped over-scroll goes to onEdgeReached, and initData forwards new
 * data. initData also arms a one-time scroll that runs on the next onDraw, after the new content
 * has been measured.
 */
package com.wellevia.beacoolwidgetlib.chart.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ChartHorScrollView extends HorizontalScrollView {

    /**
     * Set from the child in onViewAdded; every forwarding method skips its call while this is
     * null.
     */
    private ChartHorContainer container;
    /**
     * Set by initData and cleared at the end of the next onDraw, so the initial scroll runs once
     * per data load.
     */
    private boolean needsInitialScroll = false;
    private boolean autoScroll = true;

    public ChartHorScrollView(Context context) {
        super(context);
        init();
    }

    public ChartHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartHorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSmoothScrollingEnabled(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (container != null) {
            container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsInitialScroll) {
            int offset;
            if (container != null ) {
                if (!autoScroll) {
                    offset = container.getEndIndex();
                    // An end offset of zero leaves nothing to scroll, so no scroll event would
                    // follow; onScrolled is called directly with offset 0 so the container still
                    // computes its range.
                    if (offset == 0) {
                        container.onScrolled(offset, 0);
                    } else {
                        // A one-pixel scroll is made only to raise onScrollChanged at about the
                        // current position; autoScroll is then reset to true for later loads.
                        smoothScrollBy(1, 0);
                    }
                    autoScroll = true;
                } else {
                    offset = container.getEndIndex();
                    if (offset == 0) {
                        container.onScrolled(offset, 0);
                    } else {
                        // Scrolls to the container width minus the chart view width, the value
                        // that getEndIndex returns.
                        smoothScrollTo(offset, 0);
                    }
                }
            }
            needsInitialScroll = false;
        }
    }


    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ChartHorContainer) {
            container = (ChartHorContainer) child;
            container.setBackgroundColor(Color.BLACK);
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (container != null) {
            container.onScrolled(l, oldl);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedX || clampedY) {
            if (container != null) {
                // A clamp at the left has scrollX 0, so isLeft is true there and false at the
                // right edge; isTop is always passed as true.
                container.onEdgeReached(scrollX == 0, true);
            }
        }
    }

    public void initData(String  firtDataDate, long endTime, boolean autoScroll) {
        needsInitialScroll = true;
        this.autoScroll = autoScroll;
        if (container != null) {
            container.setData(firtDataDate, endTime);
        }
    }
}
