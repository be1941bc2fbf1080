/*
 * Replacement for the iBeacon library the app imports (com.radiusnetworks.ibeacon, a modified fork that
 * no registry serves), written from its callers in the app, not from the library's source.
 */
package com.radiusnetworks.ibeacon;

import java.util.Locale;

/**
 * A set of beacons: a proximity UUID, a major and a minor, where null stands for any value.
 * Two regions are the same region when their unique ids are equal, so a region rebuilt with the
 * same id stops the monitoring of the first one.
 */
public class Region {

    private final String uniqueId;
    private final String proximityUuid;
    private final Integer major;
    private final Integer minor;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.uniqueId = uniqueId;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /** UUIDs are compared without case and without dashes. */
    boolean matchesIBeacon(IBeacon iBeacon) {
        if (proximityUuid != null && !normalize(proximityUuid).equals(normalize(iBeacon.getProximityUuid()))) {
            return false;
        }
        if (major != null && major.intValue() != iBeacon.getMajor()) {
            return false;
        }
        return minor == null || minor.intValue() == iBeacon.getMinor();
    }

    private static String normalize(String uuid) {
        return uuid.replace("-", "").toLowerCase(Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }
        String other = ((Region) o).uniqueId;
        return uniqueId == null ? other == null : uniqueId.equals(other);
    }

    @Override
    public int hashCode() {
        return uniqueId == null ? 0 : uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "id: " + uniqueId + " proximityUuid: " + proximityUuid + " major: " + major + " minor: " + minor;
    }
}
