/*
 * Touch handling drives everything: onTouchEvent keeps the raw y of the last event and, on each
 * move, turns the change into growth of the header's height or of the footer content's bottom
 * margin, which also updates the hint through setHeaderState or setFooterState. On release it
 * decides whether a refresh or a load starts, then animates the header or footer back.
 * pullRefreshing and pullLoading keep either from starting twice, and only stopRefresh,
 * stopLoadMore or disabling load more clear them, so the owner has to call the stop method after
 * each callback.
 */
package com.wellevia.morethan.ui.widgets.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

/**
 * A ListView with pull to refresh and load more.
 * <p>
 * Refresh: at the top of the list, pulling down opens a header (at 1/OFFSET_RADIO of the finger's
 * distance). Released once the header's content is fully shown, the header stays open with a
 * spinner and onRefresh() is called; stopRefresh() closes it.
 * <p>
 * Load more: a footer at the end of the list. Pulling it up by more than PULL_LOAD_MORE_DELTA, or
 * tapping it, shows a spinner and calls onLoadMore(); stopLoadMore() puts the hint back.
 * <p>
 * Both start enabled for refresh and disabled for load more; the owner switches them with
 * setPullRefreshEnable and setPullLoadEnable.
 */
public class XListView extends ListView {

    /**
     * Both are called from touch or click handling on the UI thread, and each stays in progress
     * until the matching stop method is called.
     */
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    /**
     * Divides the finger's movement: a 90 px drag opens the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Milliseconds the header or footer takes to slide back.
     */
    private static final int SCROLL_DURATION = 300;

    /**
     * Header and footer share these states: NORMAL shows the pull hint, READY the release hint and
     * LOADING the spinner.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener listViewListener;

    private LinearLayout headerView;
    private View headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    private int headerContentHeight;

    private LinearLayout footerView;
    private View footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * Makes setAdapter add the footer only once, even when the adapter is replaced.
     */
    private boolean isFooterAdded = false;

    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    /**
     * Converted from 50 dp once at setup; at density 3 this is 150 px of footer margin.
     */
    private int pullLoadMoreDelta;
    /**
     * -1 means no gesture is under way; onTouchEvent then takes the current event's y as the
     * starting point.
     */
    private float lastY = -1;

    private ValueAnimator headerAnimator;
    private ValueAnimator footerAnimator;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWithContext(context);
    }

    private void initWithContext(Context context) {
        pullLoadMoreDelta = ViewUtil.dp2px(50f);

        LayoutInflater inflater = LayoutInflater.from(context);

        // The header starts closed: its height is the visible part of the pull.
        headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
        // The content has a fixed height in the layout, which is the pull needed to refresh.
        headerContentHeight = headerContent.getLayoutParams().height;
        // Added in the constructor before any adapter, so the header is always position 0 and
        // getFirstVisiblePosition() == 0 means the header row is on screen.
        addHeaderView(headerView);

        footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        // The footer content starts gone, in line with load more starting disabled.
        footerContent.setVisibility(GONE);
    }

    /**
     * The footer goes in before the first adapter, so it stays the last row.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!isFooterAdded) {
            isFooterAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the content's visibility changes: a header that is already open, or a refresh under
        // way, is left as it is.
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /**
     * Disabling hides the footer and ends a load in progress; enabling shows the hint.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        pullLoading = false;
        if (enable) {
            footerContent.setVisibility(VISIBLE);
            setFooterState(STATE_NORMAL);
            // Taps are ignored while a load runs, so a tap and a pull cannot both start one.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!pullLoading) {
                        startLoadMore();
                    }
                }
            });
        } else {
            footerContent.setVisibility(GONE);
            footerView.setOnClickListener(null);
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls change nothing.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // pullRefreshing is already false here, so resetHeaderHeight slides the header to 0
            // rather than to the content height.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        // The footer's margin is not touched here; the release that started the load has already
        // begun resetting it.
        if (pullLoading) {
            pullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setFootTextColor(int color) {
        footerHint.setTextColor(color);
    }

    public void setFootContentBackground(int color) {
        footerContent.setBackgroundColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ACTION_DOWN was never seen, the first move would otherwise measure from -1; taking
        // the current y makes its delta zero.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen y is used, so the delta is not thrown off by the list moving under
                // the finger.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, an upward move (negative delta) also comes here and
                // shrinks the header before the list itself may scroll.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // At the top: the header opens or closes with the finger, and the list is
                    // held at its first row meanwhile.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    setSelection(0);
                } else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // At the end: the footer rises with the finger.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // The header is reset on every release at the top; when a refresh starts, its flag
                // is set first, so the reset stops at the content height instead of 0.
                if (getFirstVisiblePosition() == 0) {
                    // Example: with a 60 px content height, a header released at 61 px starts a
                    // refresh, while one released at exactly 60 px just closes.
                    if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerContentHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // getCount() includes the header and footer rows, so this test means the footer
                // row is on screen.
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (enablePullLoad && !pullLoading && getFooterBottomMargin() > pullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event is always passed on, so normal list scrolling and item clicks run alongside
        // the pull handling.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // The flag is set before the callback, so a stopRefresh called straight from inside
        // onRefresh still takes effect.
        pullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // As with refresh, setting the flag first lets a stopLoadMore called inside onLoadMore
        // take effect.
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    /**
     * The header's layout height is the pull distance; it starts at 0 and setHeaderVisibleHeight
     * keeps it at or above 0.
     */
    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The fraction is dropped on each move, so a drag of under 1.8 px per event, such as 1.7
        // px giving 0.94, never opens the header.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        // While refreshing the header keeps its spinner whatever the pull.
        if (!pullRefreshing) {
            // Only a header strictly taller than its content counts as ready, the same test the
            // release uses.
            setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
        }
    }

    /**
     * Slides the header shut, or while refreshing back to exactly its content's height.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // A refreshing header pulled less than its content height is left where it is.
        if (pullRefreshing && height <= headerContentHeight) {
            return;
        }
        // Example: a refreshing header with 60 px of content, pulled to 140 px, slides back to 60;
        // without a refresh it slides to 0.
        int finalHeight = pullRefreshing ? headerContentHeight : 0;

        // Cancelling first stops an earlier animation from writing heights over the new one.
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        headerAnimator = ValueAnimator.ofInt(height, finalHeight);
        headerAnimator.setDuration(SCROLL_DURATION);
        headerAnimator.setInterpolator(new DecelerateInterpolator());
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void setHeaderState(int state) {
        switch (state) {
            case STATE_NORMAL:
                headerProgress.setVisibility(GONE);
                headerHint.setText(R.string.下拉刷新);
                break;
            case STATE_READY:
                headerProgress.setVisibility(GONE);
                headerHint.setText(R.string.松开刷新);
                break;
            case STATE_LOADING:
                headerProgress.setVisibility(VISIBLE);
                headerHint.setText(R.string.加载中);
                break;
        }
    }

    /**
     * The footer's pull is kept as the content's bottom margin, which lifts the content inside the
     * footer row; the cast needs the content's layout params to be LinearLayout ones.
     */
    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        footerContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        // A finger moving down gives a negative delta, which shrinks the margin;
        // setFooterBottomMargin floors it at 0.
        setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
        if (!pullLoading) {
            // Example: at density 2 the threshold is 100 px, so a margin of 101 px shows the
            // release hint.
            setFooterState(getFooterBottomMargin() > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin == 0) {
            return;
        }

        // Same cancel-first rule as the header, so two animations never fight over the margin.
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }
        footerAnimator = ValueAnimator.ofInt(margin, 0);
        footerAnimator.setDuration(SCROLL_DURATION);
        footerAnimator.setInterpolator(new DecelerateInterpolator());
        footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFooterBottomMargin((int) animation.getAnimatedValue());
            }
        });
        footerAnimator.start();
    }

    private void setFooterState(int state) {
        switch (state) {
            case STATE_NORMAL:
                // INVISIBLE rather than GONE keeps the row's size steady when it switches between
                // the hint and the spinner.
                footerProgress.setVisibility(INVISIBLE);
                footerHint.setVisibility(VISIBLE);
                footerHint.setText(R.string.查看更多);
                break;
            case STATE_READY:
                footerProgress.setVisibility(INVISIBLE);
                footerHint.setVisibility(VISIBLE);
                footerHint.setText(R.string.松开载入更多);
                break;
            case STATE_LOADING:
                footerProgress.setVisibility(VISIBLE);
                footerHint.setVisibility(INVISIBLE);
                // The text is only hidden here; NORMAL and READY set it again.
                break;
        }
    }
}
