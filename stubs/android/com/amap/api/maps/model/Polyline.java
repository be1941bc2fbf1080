/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see com.amap.api.maps.MapView.
 * A line on the map.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
