/*
 * Converts dp values to physical pixels for the chart widgets, using the display density of the
 * given context.
 */
package com.wellevia.beacoolwidgetlib.utils;

import android.content.Context;

/**
 * Unit conversions for the chart widgets.
 */
public class DisplayUtil
{
    /**
     * dp to pixels, rounded: 180dp at density 3 gives 540.
     */
    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 makes the truncating cast round to nearest for non-negative input: 1.5dp at
        // density 1.5 gives 2.25 + 0.5 = 2.75, so 2.
        return (int) (dipValue * scale + 0.5f);
    }
}
