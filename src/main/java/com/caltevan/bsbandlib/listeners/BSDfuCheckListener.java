/*
 * Receives the outcome of a firmware version check: either the server's firmware info or one error
 * code with a message.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;

/**
 * 固件版本检查监听（回调在主线程）
 */
public interface BSDfuCheckListener {

    /**
     * Gets the server's description of the firmware that applies to the connected band.
     */
    void onCheckFirmwareVersion(BSDfuCheckResult result);

    void onCheckFirmwareError(EnumDfuCheckErr errCode, String errMsg);

    enum EnumDfuCheckErr {
        /** AndroidManifest 中缺少 appid/appkey，或服务器认为其无效 */
        ERR_CHECK_DFU_INVALID_APP_ID_KEY,
        ERR_CHECK_DFU_IS_DOING_DFU,
        ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE,
        ERR_CHECK_DFU_UNSUPPORT_DEVICE,
        ERR_CHECK_DFU_FIRMWARE_IS_NEW,
        ERR_CHECK_DFU_SERVER_ERROR,
        ERR_CHECK_DFU_NETWORK_ERR,
        ERR_CHECK_DFU_DEVICE_NOT_CONNECTED
    }
}
