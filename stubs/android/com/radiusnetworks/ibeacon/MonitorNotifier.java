/*
 * Replacement for the iBeacon library the app imports (com.radiusnetworks.ibeacon, a modified fork that
 * no registry serves), written from its callers in the app, not from the library's source.
 */
package com.radiusnetworks.ibeacon;

/** Region entry and exit for monitored regions, called on the main thread. */
public interface MonitorNotifier {

    /** The state passed to {@link #didDetermineStateForRegion(int, Region)}. */
    int INSIDE = 1;
    int OUTSIDE = 0;

    /** A beacon of the region was seen while the region counted as outside. */
    void didEnterRegion(Region region);

    /** No beacon of the region was seen for {@link IBeaconManager#EXIT_TIMEOUT_MILLIS}. */
    void didExitRegion(Region region);

    /** Follows each entry ({@link #INSIDE}) and each exit ({@link #OUTSIDE}). */
    void didDetermineStateForRegion(int state, Region region);
}
