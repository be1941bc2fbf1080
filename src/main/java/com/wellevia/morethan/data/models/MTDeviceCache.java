/*
 * Holds the state of the current band device: connection and bind flags, identity and firmware
 * fields, battery, supported-feature flags, MAC address and authenticate code. The two flags are
 * private and are reached only through isBound and isConnected. Each of those methods sets and
 * reads its flag while holding both the object's monitor and a per-flag lock. copy() snapshots the
 * public fields only, so the two flags start false in the new object.
 */
package com.wellevia.morethan.data.models;

import com.wellevia.morethan.utils.DataUtil;

import java.util.concurrent.locks.ReentrantLock;

public class MTDeviceCache {

    private boolean connected = false;
    private boolean bound = false;

    /*current device info*/
    public DataUtil.EnumBandType bandType = DataUtil.EnumBandType.BAND_BANK_TYPE_NOT_BOUND;
    public String deviceName = "";
    public String deviceAddress = "";
    /**
     * deviceType, both firmware version parts and battery start at -1 until assigned.
     */
    public int deviceType = -1;
    public int firmwareVersionMajor = -1;
    public int firmwareVersionMinor = -1;
    public int battery = -1;

    /*supported features of the current device*/
    public boolean isRemoteModeSupport;
    public boolean isDisconnectAlarmSupport;
    public boolean isLocBroadcastSupport;
    public int sleepAlarmMaxSupportSize;
    public boolean isRaiseAwakeSupport;
    public boolean isScreenSupport;
    public boolean isSportTargetAlarmSupport;
    public boolean isHealthDataSupport;
    public boolean isHeartRateSupport;
    public boolean isBloodPressureSupport;
    public boolean isBloodoxygenSupport;

    public String macAddress = "";
    public String authenticateCode = "";

    public long checkDfuTime = -1L;

    /**
     * One lock per flag. Both methods are also synchronized, so each lock is taken while the
     * monitor is already held. The assignments between lock and unlock cannot throw, so unlock is
     * always reached.
     */
    private ReentrantLock connectionLock = new ReentrantLock();
    private ReentrantLock bindLock = new ReentrantLock();

    /*positive status sets, negative clears, zero only reads the current state*/
    public synchronized boolean isBound(int status) {
        bindLock.lock();
        // Example: isBound(1) stores and returns true. A later isBound(0) returns true without a
        // change, and isBound(-3) stores and returns false.
        if (status > 0) {
            bound = true;
        } else if (status < 0) {
            bound = false;
        }
        boolean res = bound;
        bindLock.unlock();
        return res;
    }

    /*positive status sets, negative clears, zero only reads the current state*/
    public synchronized boolean isConnected(int status) {
        connectionLock.lock();
        // Same rule as isBound. Example: isConnected(2) returns true, then isConnected(0) returns
        // true, then isConnected(-1) returns false.
        if (status > 0) {
            connected = true;
        } else if (status < 0) {
            connected = false;
        }
        boolean res = connected;
        connectionLock.unlock();
        return res;
    }

    /**
     * Returns null for null input. Every public field is copied. Strings and the band type enum
     * are shared references. connected and bound are not copied, so the new object reports false
     * for both until it is told otherwise. The new object also gets fresh locks.
     */
    public static MTDeviceCache copy(MTDeviceCache device) {
        MTDeviceCache newDevice = null;
        if (device != null) {
            newDevice = new MTDeviceCache();

            newDevice.bandType = device.bandType;

            newDevice.deviceName = device.deviceName;
            newDevice.deviceAddress = device.deviceAddress;
            newDevice.deviceType = device.deviceType;
            newDevice.firmwareVersionMajor = device.firmwareVersionMajor;
            newDevice.firmwareVersionMinor = device.firmwareVersionMinor;
            newDevice.battery = device.battery;

            newDevice.checkDfuTime = device.checkDfuTime;

            newDevice.isRemoteModeSupport = device.isRemoteModeSupport;
            newDevice.isDisconnectAlarmSupport = device.isDisconnectAlarmSupport;
            newDevice.isLocBroadcastSupport = device.isLocBroadcastSupport;
            newDevice.sleepAlarmMaxSupportSize = device.sleepAlarmMaxSupportSize;
            newDevice.isRaiseAwakeSupport = device.isRaiseAwakeSupport;
            newDevice.isScreenSupport = device.isScreenSupport;
            newDevice.isSportTargetAlarmSupport = device.isSportTargetAlarmSupport;
            newDevice.isHealthDataSupport = device.isHealthDataSupport;
            newDevice.isHeartRateSupport = device.isHeartRateSupport;
            newDevice.isBloodPressureSupport = device.isBloodPressureSupport;
            newDevice.isBloodoxygenSupport = device.isBloodoxygenSupport;

            newDevice.macAddress = device.macAddress;
            newDevice.authenticateCode = device.authenticateCode;
        }

        return newDevice;
    }
}
