/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see MapView.
 * An app-side source of the user's location: the map calls activate() when its location layer is
 * on, and deactivate() when it goes off or the map is destroyed; the source hands fixes to the
 * listener it was given.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
