/*
 * Holds the package name, app id and app key that the firmware server request needs. The package
 * name is fixed at construction, while appId and appKey start null and must be set before use;
 * both factories give equal objects tied to one built-in package name.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 固件升级服务器所需的应用凭证（包名、appId、appKey）
 */
public class AppCredentials {
    /** 内置凭证所属的应用包名；内置凭证的 appId 和 appKey 不在本源码中 */
    private static final String BUILT_IN_PACKAGE_NAME = "com.wellevia.morethan";

    private final String packageName;
    private String appId;
    private String appKey;

    public AppCredentials(String packageName) {
        this.packageName = packageName;
    }

    /**
     * bhSdk and tongLian differ only in name, and callers must still set appId and appKey on the
     * result.
     */
    public static AppCredentials bhSdk() {
        return new AppCredentials(BUILT_IN_PACKAGE_NAME);
    }

    public static AppCredentials tongLian() {
        return new AppCredentials(BUILT_IN_PACKAGE_NAME);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
