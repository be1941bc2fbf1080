/*
 * PagerAdapter that shows each view of a fixed array as one page. It adds a view to the pager when
 * the pager asks for it and removes it when the pager lets it go.
 */
package com.wellevia.morethan.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager over a fixed array of views, one page each.
 */
public class CurrentViewAdapter extends PagerAdapter {

    private View[] views;

    public CurrentViewAdapter(Context context, View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null array gives an empty pager rather than an exception.
        return views == null ? 0 : views.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, because instantiateItem returns the view.
        return view == object;
    }
}
