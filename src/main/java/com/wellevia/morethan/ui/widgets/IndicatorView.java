/*
 * Keeps two values from the pager: a page count read once, and the selected page, kept current by
 * this view's own listener. onMeasure and onDraw both lay out dots from these values with the same
 * row-width formula. setViewPager must run before the view shows anything, since pageCount starts
 * at 0 and no dots are drawn. A later change to the adapter's page count is not seen until
 * setViewPager is called again.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

/**
 * One dot per page of a ViewPager, the current page's dot solid white and the others half
 * transparent. The indicator listens to the pager itself and hands every page event on to the
 * listener set with setOnPageChangeListener.
 */
public class IndicatorView extends View {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private int pageCount;
    private int selectedPage;

    private int dotRadius;
    private int dotSpacing;

    private Paint dotPaint;

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Converted to pixels once, so the dot size stays fixed for the life of this view.
        dotRadius = ViewUtil.dp2px(4f);
        dotSpacing = ViewUtil.dp2px(10f);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.white));
    }

    /**
     * The page count is read from the pager's adapter here, so the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pageCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        selectedPage = pager.getCurrentItem();
        viewPager.addOnPageChangeListener(pagerListener);

        // requestLayout is needed because the measured width depends on pageCount; invalidate
        // redraws the dots.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only page selection changes the view; scroll events are passed on untouched.
            selectedPage = position;
            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * wrap_content is the row of dots plus padding, e.g. 3 dots of 8 px with 20 px gaps gives 64 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        // With no pages the spacing term would be negative, (0 - 1) * dotSpacing, so it is skipped
        // and only the padding remains.
        if (pageCount > 0) {
            width += pageCount * dotRadius * 2 + (pageCount - 1) * dotSpacing;
        }
        int height = getPaddingTop() + getPaddingBottom() + dotRadius * 2;

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The row is centred in the view whatever size the parent gave it.
        int rowWidth = pageCount * dotRadius * 2 + (pageCount - 1) * dotSpacing;
        // x is the first dot's centre: a 100 px view with a 64 px row starts the row at 18 px, so
        // the centres fall at 22, 50 and 78.
        float x = (getWidth() - rowWidth) / 2f + dotRadius;
        float y = getHeight() / 2f;

        // With pageCount 0 the loop never runs, so the negative rowWidth above is never used.
        for (int i = 0; i < pageCount; i++) {
            // The alpha is set for every dot because one shared Paint draws them all.
            dotPaint.setAlpha(i == selectedPage ? 255 : 110);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            x += dotRadius * 2 + dotSpacing;
        }
    }
}
