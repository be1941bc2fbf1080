/*
 * Holds the key names a config string may contain; each constant's value is the same text as its
 * own name.
 */
package com.caltevan.bsbandlib;

/**
 * BSBandSDKManager.loadConfig 可识别的配置项，多项之间用 "|" 分隔
 */
public class SdkConfigKeys {
    public static final String LOG_ENABLE = "LOG_ENABLE";
    public static final String OTA_DEBUG_MODE = "OTA_DEBUG_MODE";
    public static final String LICENSE_BHSDK = "LICENSE_BHSDK";
    public static final String LICENSE_TONGLIAN = "LICENSE_TONGLIAN";
}
