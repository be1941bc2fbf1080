/*
 * Draws a scrollable wheel of ints and drives it from touches. The list, selectedPosition and
 * scrollY are the shared state: during a drag or a glide, scrollY moves in pixels and
 * selectedPosition is rederived from it as the nearest row, clamped to the list. A gesture goes
 * down (stop any glide, remember the start row), then moves (shift scrollY), then up (estimate a
 * landing row from the release speed and hand it to settle), whose animator keeps updating scrollY
 * until that row is reached. onSizeChanged must run before rows are drawn or dragged, since both
 * are skipped while itemHeight is 0.
 */
package com.wellevia.morethan.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of int values. VISIBLE_COUNT rows show at once and the middle row is the
 * selection, drawn larger in the primary colour between two lines. Dragging moves the wheel;
 * on release it glides on with the finger's speed and settles on a row.
 * <p>
 * Only a settle that the user's drag ends on another row calls the OnSelectedListener, with the
 * row's value. setData, addData, delData and setSelectedPosition change the wheel silently.
 */
public class ScrollPickerView extends View {

    public interface PickerFormatter {
        String format(int value);
    }

    public interface OnSelectedListener {
        void onSelected(int value);
    }

    private static final int VISIBLE_COUNT = 5;

    /**
     * Owned by the view: setData copies into it, and the other changers edit it in place.
     */
    private List<Integer> dataList = new ArrayList<>();
    /**
     * Index of the row in the middle; 0 on an empty list.
     */
    private int selectedPosition;

    private PickerFormatter formatter;
    private OnSelectedListener selectedListener;

    /**
     * Height of one row in px, 0 until the first size change.
     */
    private int itemHeight;
    /**
     * Scroll offset of the wheel in px: row i is in the middle when it equals i * itemHeight.
     */
    private float scrollY;

    private float lastTouchY;
    /**
     * Row that was selected when the current gesture began; settle reports only when it ends on a
     * different row.
     */
    private int touchStartPosition;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    private Paint textPaint;
    private Paint linePaint;

    private int selectedColor;
    private int normalColor;
    private float selectedTextSize;
    private float normalTextSize;

    public ScrollPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        selectedColor = getResources().getColor(R.color.colorPrimary);
        normalColor = getResources().getColor(R.color.gray);
        selectedTextSize = ViewUtil.sp2px(20f);
        normalTextSize = ViewUtil.sp2px(16f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(ViewUtil.dp2px(1f));
        linePaint.setColor(getResources().getColor(R.color.gray_light));
    }

    /**
     * The values are copied, so a list the caller changes later (DataUtil refills its lists in
     * place) does not change the wheel. The selection goes back to the first row.
     */
    public void setData(List<Integer> data) {
        stopSettle();
        dataList = new ArrayList<>(data);
        selectedPosition = 0;
        scrollY = 0;

        invalidate();
    }

    /**
     * Appends rows at the end; the selection stays on its row.
     */
    public void addData(List<Integer> data) {
        // The values are appended one by one, so the given list itself is not kept.
        dataList.addAll(data);

        invalidate();
    }

    /**
     * Removes the last count rows. A selection on a removed row moves to the new last row.
     */
    public void delData(int count) {
        // Stops early once the list is empty, so a count larger than the size just empties it; a
        // count of 0 or less removes nothing.
        for (int i = 0; i < count && !dataList.isEmpty(); i++) {
            dataList.remove(dataList.size() - 1);
        }
        if (selectedPosition > dataList.size() - 1) {
            // On an empty list this selects 0, which is also what clampPosition returns for an
            // empty list.
            setSelectedPosition(Math.max(0, dataList.size() - 1));
        }

        invalidate();
    }

    public void setSelectedPosition(int position) {
        stopSettle();
        // The position is not range-checked; it must be a valid index, or getSelectedItemValue
        // throws later. Before the first layout itemHeight is 0, so scrollY stays 0 until
        // onSizeChanged rebuilds it from the position.
        selectedPosition = position;
        scrollY = position * itemHeight;

        invalidate();
    }

    public int getSelectedItemValue() {
        // Requires a non-empty list; ArrayList.get throws IndexOutOfBoundsException otherwise.
        return dataList.get(selectedPosition);
    }

    /**
     * The selected value as shown: through the formatter, or the plain number without one.
     */
    public String getSelectedItemDisplayValue() {
        return displayValue(getSelectedItemValue());
    }

    public void setFormatter(PickerFormatter formatter) {
        this.formatter = formatter;

        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    private String displayValue(int value) {
        return formatter == null ? String.valueOf(value) : formatter.format(value);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 200 dp high picker shows 5 rows of 40 dp.
        itemHeight = h / VISIBLE_COUNT;
        // Rebuilt from the selected row, so any part-row offset is dropped and the selection stays
        // centred after a resize.
        scrollY = selectedPosition * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // The two lines bound the middle row and are drawn even with no data.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        if (dataList.isEmpty() || itemHeight == 0) {
            return;
        }

        // Rows from one above the top to one below the bottom, so rows slide in and out whole.
        int middle = Math.round(scrollY / itemHeight);
        for (int i = middle - VISIBLE_COUNT / 2 - 1; i <= middle + VISIBLE_COUNT / 2 + 1; i++) {
            if (i < 0 || i >= dataList.size()) {
                continue;
            }
            // Row i's text centre; when scrollY equals i * itemHeight it lands on centerY.
            float y = centerY + i * itemHeight - scrollY;
            // 0 in the middle, 1 a row or more away: size, colour and alpha fade with it.
            float distance = Math.min(1f, Math.abs(y - centerY) / itemHeight);

            textPaint.setTextSize(selectedTextSize - (selectedTextSize - normalTextSize) * distance);
            // Example: at scrollY 200 row 2 is 40 px, half a row, above the centre: distance is
            // 0.5, so it takes the normal colour and 18 sp, halfway between the two sizes.
            textPaint.setColor(distance < 0.5f ? selectedColor : normalColor);
            float rowsAway = Math.abs(y - centerY) / itemHeight;
            // rowsAway is not capped, so the alpha keeps falling: 0.85 at half a row, 0.4 at two
            // rows, and the 0.2 floor from about 2.7 rows on.
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - rowsAway * 0.3f)));

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting half of ascent plus descent (ascent is negative) centres the glyphs on y
            // instead of sitting them on it.
            canvas.drawText(displayValue(dataList.get(i)), centerX, y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed, so an empty wheel neither scrolls nor passes them to views
        // behind it.
        if (dataList.isEmpty() || itemHeight == 0) {
            return true;
        }

        if (velocityTracker == null) {
            // Obtained once per gesture and recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a glide stops it where it is; the gesture counts from the row
                // that was selected before the glide.
                if (settleAnimator == null) {
                    touchStartPosition = selectedPosition;
                }
                stopSettle();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down lowers scrollY, bringing earlier rows to the middle.
                scrollY -= event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // The wheel may be pulled half a row past either end.
                scrollY = Math.max(-itemHeight / 2f, Math.min(scrollY, (dataList.size() - 0.5f) * itemHeight));
                // The selection follows the drag, so getSelectedItemValue gives the row between
                // the lines during the gesture.
                selectedPosition = clampPosition(Math.round(scrollY / itemHeight));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give the velocity in px per second.
                velocityTracker.computeCurrentVelocity(1000);
                // The wheel glides on for about a quarter second of the release speed.
                float target = scrollY - velocityTracker.getYVelocity() / 4f;
                // Example: released at scrollY 200 while moving up at 1200 px/s (velocity -1200)
                // gives a target of 500, which rounds to row 6 with 80 px rows; a slow release
                // just snaps to the nearest row.
                settle(clampPosition(Math.round(target / itemHeight)));

                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, dataList.size() - 1));
    }

    /**
     * Glides to the given row, then reports it if it differs from the row the gesture began on.
     */
    private void settle(final int position) {
        // Distance in px still to glide; 0 when the release lands exactly on a row.
        float distance = Math.abs(position * itemHeight - scrollY);
        // 150 ms for a snap to the nearest row, up to 600 ms for a long glide.
        int duration = (int) Math.max(150, Math.min(600, distance / itemHeight * 60));

        settleAnimator = ValueAnimator.ofFloat(scrollY, position * itemHeight);
        settleAnimator.setDuration(duration);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollY = (float) animation.getAnimatedValue();
                // The selection is updated on every frame, so it passes through each row on the
                // way.
                selectedPosition = clampPosition(Math.round(scrollY / itemHeight));
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A glide stopped by a new touch or a silent change ends here too and reports
                // nothing.
                if (cancelled) {
                    return;
                }
                settleAnimator = null;
                // The end values are written exactly, removing any rounding left by the last
                // animation frame.
                selectedPosition = position;
                scrollY = position * itemHeight;
                invalidate();
                // A glide that ends back on the start row, after dragging away and back, reports
                // nothing.
                if (selectedPosition != touchStartPosition && selectedListener != null) {
                    selectedListener.onSelected(getSelectedItemValue());
                }
            }
        });
        settleAnimator.start();
    }

    private void stopSettle() {
        // cancel() fires the cancel and end callbacks, so the end callback returns early and the
        // field is cleared here instead; scrollY stays where the glide stopped.
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }
}
