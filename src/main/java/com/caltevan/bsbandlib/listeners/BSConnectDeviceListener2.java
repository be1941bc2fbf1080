/*
 * Connection callback with an extra check step. The band's function info arrives together with a
 * nested listener, and the caller's answer to that listener decides whether the band stays
 * connected and which code authenticates it.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDevFuncManager;

/**
 * 带设备校验的连接: after the device type is known, the caller decides whether the band may
 * connect and gives the authentication code to use.
 */
public interface BSConnectDeviceListener2 extends BSConnectDeviceListener {
    /**
     * Called once the device type is known; devFunc carries the type, firmware version and feature
     * flags the decision can use.
     */
    void onRequestCheckDevice(BSDevFuncManager.BSDevFunc devFunc, BSDeviceConnectCheckListener listener);

    interface BSDeviceConnectCheckListener {
        /**
         * @param allow    false disconnects the band
         * @param authCode the 16-byte authentication code as 32 hex characters; any other value
         *                 is replaced by a random code
         */
        void onDeviceConnectChecked(boolean allow, String authCode);
    }
}
