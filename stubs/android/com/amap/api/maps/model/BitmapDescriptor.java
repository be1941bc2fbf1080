/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see com.amap.api.maps.MapView.
 * An icon: a bitmap, or a drawable resource that the map view decodes when it draws.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
