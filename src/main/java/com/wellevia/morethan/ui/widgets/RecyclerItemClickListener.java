/*
 * Turns taps on a RecyclerView into item callbacks. Every event the list sees first passes through
 * onInterceptTouchEvent, which feeds it to a GestureDetector and, when the detector reports a
 * completed single tap, looks up the child under the touch.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on a RecyclerView's items with the tapped child and its adapter position.
 * Touches are only watched, never taken, so the list still scrolls normally.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes the detector's onTouchEvent report the tap's
                // up event.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Every event is fed to the detector; it answers true only for the up of a tap.
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            // The position can be RecyclerView.NO_POSITION (-1) when the child has no adapter
            // position, for example while it is being removed.
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false keeps the RecyclerView as the handler, so onTouchEvent below is never
        // called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
