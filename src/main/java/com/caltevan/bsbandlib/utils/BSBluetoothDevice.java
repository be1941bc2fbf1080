/*
 * Holds a band's name, address and RSSI, plus three constants for its connection status. The
 * fields are set only in the constructors, the two-argument form leaves RSSI at 0, and copy builds
 * a new object from the same three values.
 */
package com.caltevan.bsbandlib.utils;

/**
 * 扫描到或连接的手环: its name, MAC address and signal strength (RSSI) at the scan.
 */
public class BSBluetoothDevice {

    public enum BSDeviceStatus {
        BLE_DEVICE_DISCONNECTED,
        BLE_DEVICE_CONNECTING,
        BLE_DEVICE_CONNECTED
    }

    private String mName;
    private String mAddress;
    private int mRssi;

    public BSBluetoothDevice(String name, String mac) {
        this(name, mac, 0);
    }

    public BSBluetoothDevice(String name, String mac, int rssi) {
        this.mName = name;
        this.mAddress = mac;
        this.mRssi = rssi;
    }

    /**
     * A copy of the device, or null for null.
     */
    public static BSBluetoothDevice copy(BSBluetoothDevice device) {
        if (device == null) {
            return null;
        }
        return new BSBluetoothDevice(device.mName, device.mAddress, device.mRssi);
    }

    public String getmName() {
        return mName;
    }

    public String getmAddress() {
        return mAddress;
    }

    public int getmRssi() {
        return mRssi;
    }
}
