/*
 * Supplies a ScrollView as the scrolling child of PullToRefreshBase by overriding its factory
 * method; everything else comes from the base class.
 */
package com.wellevia.morethan.ui.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Pull to refresh over a ScrollView: the content declared inside the widget in XML scrolls in the
 * ScrollView, and a pull starts once the ScrollView is at its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes are not passed on, so the ScrollView gets default styling.
        return new ScrollView(context);
    }
}
