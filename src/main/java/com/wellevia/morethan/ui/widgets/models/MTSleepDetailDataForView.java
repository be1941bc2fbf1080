/*
 * Wraps one sleep-detail record with drawing state for a view: a filled, anti-aliased Paint
 * colored by the record's status, plus public rect, percent and id fields for callers to use. The
 * color is chosen once in the constructor from app color resources via ContextCompat, and rect is
 * left null there.
 */
package com.wellevia.morethan.ui.widgets.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

import com.wellevia.morethan.R;
import com.wellevia.morethan.models.MTSleepData;

public class MTSleepDetailDataForView {

    public Paint paint;
    public Rect rect;
    public float percent = 0f;
    public int id = 0;

    private Context context;
    private MTSleepData.MTSleepDetailData data;

    public MTSleepDetailDataForView(Context context, int id, MTSleepData.MTSleepDetailData data) {
        this.id = id;
        this.data = data;
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // 2 = light sleep, 3 = deep sleep, 4 = awake
        switch (data.getmStatus()) {
            case 2:
                paint.setColor(ContextCompat.getColor(context, R.color.sleep_light));
                break;
            case 3:
                paint.setColor(ContextCompat.getColor(context, R.color.sleep_deep));
                break;
            case 4:
                paint.setColor(ContextCompat.getColor(context, R.color.sleep_wakeup));
                break;
            // Any status other than 2, 3 or 4 is drawn black.
            default:
                paint.setColor(Color.BLACK);
                break;
        }
    }

    public MTSleepData.MTSleepDetailData getmData() {
        return data;
    }

    /**
     * Replacing the data keeps the paint color picked from the constructor's record, so a changed
     * status is not reflected.
     */
    public void setmData(MTSleepData.MTSleepDetailData data) {
        this.data = data;
    }
}
