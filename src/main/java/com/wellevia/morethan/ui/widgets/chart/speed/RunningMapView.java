/*
 * Declares a subclass of the map library's MapView that adds nothing beyond the two-argument
 * constructor used for XML inflation.
 */
package com.wellevia.morethan.ui.widgets.chart.speed;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

/**
 * The map on a run's detail page, where the run's route is drawn. It is the map view itself; the
 * fragment forwards its lifecycle to it and draws through getMap().
 */
public class RunningMapView extends MapView {

    public RunningMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
