/*
 * Stand-in for the band SDK's native helper (a native library that can't be had here).
 * There is nothing to load. It holds no AES key, so an encrypted licence file can't be read and the
 * SDK's licence check stays in force. The firmware server's address is a setting: the system property
 * "morethan.server.url", else the environment variable MORETHAN_SERVER_URL, else this machine.
 */
package com.caltevan.bsbandlib.sdk;

class BSBandJniHelper {

    enum BSConfigJniKey {
        CONFIG_JNI_KEY_AES256_KEY_SDK,
        CONFIG_JNI_KEY_HOST_OTA_SDK,
        CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG
    }

    private static BSBandJniHelper instance = null;

    static synchronized BSBandJniHelper getInstance() {
        if (instance == null) {
            instance = new BSBandJniHelper();
        }
        return instance;
    }

    boolean loadNativeLib() {
        return true;
    }

    void release() {
    }

    /**
     * The callers read the AES key as byte[] and the hosts as String.
     */
    @SuppressWarnings("unchecked")
    <T> T getConfig(BSConfigJniKey key) {
        switch (key) {
            case CONFIG_JNI_KEY_HOST_OTA_SDK:
            case CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG:
                return (T) serverUrl();
            default:
                return null;
        }
    }

    static String serverUrl() {
        String url = System.getProperty("morethan.server.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("MORETHAN_SERVER_URL");
        }
        if (url == null || url.isEmpty()) {
            url = "http://127.0.0.1:8080";
        }
        return url;
    }
}
