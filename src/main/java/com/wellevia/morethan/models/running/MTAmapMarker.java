/*
 * Pairs a map coordinate with one of the START, END or PAUSE kinds, both public and mutable.
 */
package com.wellevia.morethan.models.running;

import com.amap.api.maps.model.LatLng;

public class MTAmapMarker {
    public static final int START = 0;
    public static final int END = 1;
    public static final int PAUSE = 2;

    public LatLng latLng;
    public int type;

    public MTAmapMarker(LatLng latLng, int type) {
        this.latLng = latLng;
        this.type = type;
    }

}
