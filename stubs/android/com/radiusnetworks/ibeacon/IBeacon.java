/*
 * Replacement for the iBeacon library the app imports (com.radiusnetworks.ibeacon, a modified fork that
 * no registry serves), written from its callers in the app, not from the library's source.
 */
package com.radiusnetworks.ibeacon;

/**
 * One iBeacon advertisement: proximity UUID, major, minor, the RSSI it was received with and the
 * distance estimated from that RSSI and the advertised transmit power.
 */
public class IBeacon {

    /** Path-loss exponent of the log-distance model (2 = free space). */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final double accuracy;

    IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.accuracy = calculateAccuracy(txPower, rssi);
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    /** Estimated distance in metres. */
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * Log-distance path loss: the advertised transmit power is the RSSI at 1 m, so
     * d = 10 ^ ((txPower - rssi) / (10 * n)).
     */
    static double calculateAccuracy(int txPower, int rssi) {
        return Math.pow(10.0, (txPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }

    /**
     * Finds an iBeacon in a BLE scan record (a list of AD structures: length, type, data), or returns null.
     * The iBeacon structure is manufacturer specific data (type 0xFF) of Apple (company id 0x004C, little
     * endian) with the iBeacon type 0x02 and length 0x15: a 16-byte proximity UUID, major and minor as
     * big-endian u16, and the transmit power at 1 m as a signed byte.
     */
    static IBeacon fromScanData(byte[] scanRecord, int rssi) {
        if (scanRecord == null) {
            return null;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            if (len >= 26
                    && (scanRecord[i + 1] & 0xff) == 0xFF
                    && (scanRecord[i + 2] & 0xff) == 0x4C && scanRecord[i + 3] == 0x00
                    && scanRecord[i + 4] == 0x02 && (scanRecord[i + 5] & 0xff) == 0x15) {
                int p = i + 6;
                StringBuilder hex = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    if (k == 4 || k == 6 || k == 8 || k == 10) {
                        hex.append('-');
                    }
                    hex.append(String.format("%02x", scanRecord[p + k] & 0xff));
                }
                int major = ((scanRecord[p + 16] & 0xff) << 8) | (scanRecord[p + 17] & 0xff);
                int minor = ((scanRecord[p + 18] & 0xff) << 8) | (scanRecord[p + 19] & 0xff);
                int txPower = scanRecord[p + 20];
                return new IBeacon(hex.toString(), major, minor, txPower, rssi);
            }
            i += len + 1;
        }
        return null;
    }
}
