/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see com.amap.api.maps.MapView.
 * A point layer to add: one icon for every point, drawn at its anchor (fractions of the icon's
 * width and height; 0.5, 0.5 = centred).
 */
package com.amap.api.maps.model;

public final class MultiPointOverlayOptions {
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MultiPointOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
