/*
 * Declares a WebView subclass that adds nothing beyond the two-argument constructor used when it
 * is inflated from XML.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The discovery page's WebView. Its parent MySwipeRefreshLayout asks it whether it can still
 * scroll up (WebView answers from its own scroll position), so a pull only refreshes at the top.
 */
public class OnScrollWebView extends WebView {

    public OnScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
