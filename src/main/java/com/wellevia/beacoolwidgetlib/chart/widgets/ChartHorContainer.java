/*
 * Declares the base for a horizontally scrolling chart content view. It holds pixel sizes for the
 * slot interval, the paddings and the visible width, and lays out nothing itself. Subclasses
 * supply the hooks that ChartHorScrollView calls for scroll changes, edge over-scroll, new data
 * and the end scroll offset.
 */
package com.wellevia.beacoolwidgetlib.chart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class ChartHorContainer extends ViewGroup {

    protected int CONTAINER_WIDTH = 0;
    protected int INTERVAL_X_DATA = 60;

    protected int PADDING_LEFT = 0;
    protected int PADDING_TOP = 0;
    protected int PADDING_RIGHT = 0;
    protected int PADDING_BOTTOM = 0;

    protected int VISIBLE_WIDTH = 300;
    /**
     * Evaluated once at construction from the defaults above, so it is 300 here; later changes to
     * the paddings or width do not update it.
     */
    protected int VISIBLE_DATA_WIDTH = VISIBLE_WIDTH - PADDING_LEFT - PADDING_RIGHT;


    protected ChartHorContainer(Context context) {
        super(context);
    }

    protected ChartHorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ChartHorContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }


    abstract void onScrolled(int left, int old);

    abstract void setData(String firstDataDate, long endTime);

    abstract void onEdgeReached(boolean isLeft, boolean isTop);

    abstract int getEndIndex();
}
