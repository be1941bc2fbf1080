/*
 * Wraps a subclass-made scrollable view in a vertical LinearLayout with a header above it, and
 * moves the header in and out by scrolling the layout itself. onMeasure keeps the header hidden
 * through a negative top padding. The touch methods turn a downward drag at the content's top into
 * a negative scrollY and one of the pull states, and applyState moves to RESET or REFRESHING by
 * animating the scroll. The state field, the scroll position and the header's label change
 * together, through applyState or during a drag. LoadingLayout only shows labels and a spinner for
 * the state it is told.
 */
package com.wellevia.morethan.ui.widgets.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevia.morethan.R;

/**
 * A refreshable view (made by the subclass) under a header that is hidden above the top. When the
 * refreshable view is scrolled to its top, pulling down draws the header into view at half the
 * finger's distance. Released once the header is fully shown, the header stays in the refreshing
 * state and the OnRefreshListener is called; released earlier, it slides back. The owner ends a
 * refresh with onRefreshComplete().
 * <p>
 * Child views declared inside the widget in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    public enum State {
        /** header hidden */
        RESET,
        /** being pulled, not far enough to refresh on release */
        PULL_TO_REFRESH,
        /** pulled far enough: a release starts a refresh */
        RELEASE_TO_REFRESH,
        /** header held in view while the owner refreshes */
        REFRESHING
    }

    /** The header follows the finger at half its distance. */
    private static final float FRICTION = 2.0f;
    /**
     * Milliseconds for the header to slide to its hidden or refreshing position.
     */
    private static final int SCROLL_DURATION = 250;

    private T refreshableView;
    private LoadingLayout headerLayout;
    /**
     * Taken on each measure and 0 before the first, so a refresh shown before layout starts at
     * scroll 0 and is moved to the full height once the header is measured.
     */
    private int headerHeight;

    private State state = State.RESET;
    private OnRefreshListener refreshListener;

    /**
     * Distance in px a finger must move before the touch counts as a pull.
     */
    private int touchSlop;
    /**
     * Y of the down, reset to the current Y when a pull starts, so the pull counts from the slop
     * point and the header does not jump by touchSlop.
     */
    private float initialY;
    /**
     * True from the move that starts a pull until up or cancel; while it is true
     * onInterceptTouchEvent takes the gesture from the children.
     */
    private boolean isBeingDragged;

    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context);
        // super.addView is used because this class's addView sends children into the refreshable
        // view.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called from the constructor, before the subclass's field initialisers have run, so the
        // subclass's method must not rely on its own fields.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the refreshable view take all the height left after the
        // header.
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * The header is moved above the top by a negative top padding of its height, so the
     * refreshable view fills the whole visible height. Scrolling the layout by -y then shows y px
     * of the header. The height depends on the labels and the width, so it is taken on each
     * measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact width and unspecified height, so the header takes its natural height at the
        // layout's width.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        // Padding is set only when the height changed, since setPadding asks for another layout.
        if (getPaddingTop() != -headerHeight) {
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
            // A header held open keeps showing whole.
            if (state == State.REFRESHING) {
                // Moved at once, not animated, so the header shows whole at its new height.
                scrollHeaderTo(-headerHeight, false);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Makes the view that scrolls the content, e.g. a ScrollView.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The header, whose labels the owner sets.
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return headerLayout;
    }

    /**
     * Shows the header in the refreshing state without calling the listener, for a refresh the
     * owner started itself. doScroll slides the header in; otherwise it appears at once.
     */
    public void setRefreshing(boolean doScroll) {
        applyState(State.REFRESHING, doScroll);
    }

    /**
     * Hides the header if it is refreshing; a pull in progress is left alone.
     */
    public void onRefreshComplete() {
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    /**
     * Puts the header into the state, sliding it to where that state shows it. RESET hides it and
     * REFRESHING holds it in view; neither calls the listener.
     */
    public void setState(State state) {
        applyState(state, true);
    }

    private void applyState(State newState, boolean smooth) {
        // The state field is written before scrolling, so the touch handlers already see the new
        // state.
        state = newState;
        headerLayout.showState(newState);

        switch (newState) {
            case RESET:
                scrollHeaderTo(0, smooth);
                break;
            case REFRESHING:
                scrollHeaderTo(-headerHeight, smooth);
                break;
            // The two pull states leave the scroll where the finger put it.
            default:
                break;
        }
    }

    private void scrollHeaderTo(int y, boolean smooth) {
        // A running slide is cancelled so that two animators never fight over the scroll.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        if (!smooth) {
            scrollTo(0, y);
            return;
        }

        // Starts from the current scroll, so a slide begun mid-pull continues from where the
        // header is.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (int) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /**
     * A pull may start only when the refreshable view cannot scroll further up.
     */
    private boolean isReadyForPull() {
        // canScrollVertically(-1) is true while the content can still scroll toward its top.
        return !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches go to the content as usual.
        if (state == State.REFRESHING) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture's down passes here, so each gesture starts with isBeingDragged
                // false.
                initialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the touch slop at the top of the content is taken.
                if (!isBeingDragged && event.getY() - initialY > touchSlop && isReadyForPull()) {
                    initialY = event.getY();
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Once this returns true the children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == State.REFRESHING) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down, e.g. a touch on empty space.
                initialY = event.getY();
                // Returning false when the content is not at its top means no further events of
                // this gesture reach this view.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                // The top is not checked again here; it was checked on the down, or by
                // onInterceptTouchEvent before it started the drag.
                if (!isBeingDragged && event.getY() - initialY > touchSlop) {
                    initialY = event.getY();
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    // Example: a 300 px pull shows 150 px of header. Pushing back up stops at 0.
                    int pull = (int) (Math.max(0, event.getY() - initialY) / FRICTION);
                    scrollTo(0, -pull);
                    // Example: with a 120 px header, a 240 px pull shows 120 px and switches to
                    // RELEASE_TO_REFRESH; easing back to 238 px shows 119 px and switches back.
                    State pullState = pull >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                    // The label is rewritten only on a change of state, not on every move.
                    if (pullState != state) {
                        state = pullState;
                        headerLayout.showState(pullState);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        // The state is set before the listener is called, so onRefreshComplete
                        // called from inside the listener finds REFRESHING and hides the header.
                        setState(State.REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else {
                        // A pull released short, or a cancel, slides the header back.
                        setState(State.RESET);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * XML children are put into the refreshable view, which lays out the content.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads end in this one, so children inflated from XML
        // arrive here. With a refreshable view that is not a ViewGroup, they go into this layout
        // below it.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * The header: a spinner shown while refreshing, the label of the current state, and the
     * last-updated label under it, whose line is kept while empty so the header's height stays. Labels set while their state is shown
     * appear at once, except the refreshing label, which waits for the next refresh unless
     * updateNow is passed.
     */
    public static class LoadingLayout extends LinearLayout {

        private ProgressBar progressBar;
        private TextView stateText;
        private TextView lastUpdatedText;

        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;

        /**
         * The state whose label is showing; the setters use it to decide whether to update the
         * text now.
         */
        private State shownState = State.RESET;

        public LoadingLayout(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.pulltorefresh_header, this);
            progressBar = (ProgressBar) findViewById(R.id.pulltorefresh_header_progress);
            stateText = (TextView) findViewById(R.id.pulltorefresh_header_text);
            lastUpdatedText = (TextView) findViewById(R.id.pulltorefresh_header_sub_text);

            // Default labels from string resources; the setters below replace them.
            pullLabel = context.getString(R.string.下拉刷新);
            releaseLabel = context.getString(R.string.松开刷新);
            refreshingLabel = context.getString(R.string.加载中);
        }

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            // RESET shares the pull label, so the text also changes while the header is hidden.
            if (shownState == State.RESET || shownState == State.PULL_TO_REFRESH) {
                stateText.setText(label);
            }
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
            if (shownState == State.RELEASE_TO_REFRESH) {
                stateText.setText(label);
            }
        }

        public void setRefreshingLabel(CharSequence label, boolean updateNow) {
            refreshingLabel = label;
            if (updateNow && shownState == State.REFRESHING) {
                stateText.setText(label);
            }
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedText.setText(label);
            lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? INVISIBLE : VISIBLE);
        }

        /**
         * Called by the enclosing class on each change of state, and the only place the spinner's
         * visibility is set.
         */
        void showState(State state) {
            shownState = state;
            switch (state) {
                case RESET:
                case PULL_TO_REFRESH:
                    stateText.setText(pullLabel);
                    progressBar.setVisibility(GONE);
                    break;
                case RELEASE_TO_REFRESH:
                    stateText.setText(releaseLabel);
                    progressBar.setVisibility(GONE);
                    break;
                case REFRESHING:
                    stateText.setText(refreshingLabel);
                    progressBar.setVisibility(VISIBLE);
                    break;
            }
        }
    }
}
