/*
 * Callback invoked for each band found during a scan, given as a BSBluetoothDevice.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

/**
 * 扫描到一个手环
 */
public interface BSScanDeviceListener {
    void onScanDevice(BSBluetoothDevice device);
}
