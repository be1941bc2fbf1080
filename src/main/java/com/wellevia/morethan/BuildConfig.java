package com.wellevia.morethan;

/**
 * Build constants of the app. The backend's addresses come from a setting read once, when this
 * class is loaded: the system property "morethan.server.url", else the environment variable
 * MORETHAN_SERVER_URL, else http://127.0.0.1:8080. They are computed, not compile-time constants,
 * so that readers in other classes see the setting and not a value copied in by javac.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.wellevia.morethan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "2.2.180104.0";

    /** The server's root, without a trailing '/'. */
    private static final String SERVER_URL = serverUrl();

    /** Base of the JAVA-server calls; the operation's sub-URL is appended to it. */
    public static final String PUBLIC_VALUE_HOST_URL_JAVA = SERVER_URL + "/api/";
    public static final String DEBUG_VALUE_HOST_URL_JAVA = PUBLIC_VALUE_HOST_URL_JAVA;
    /** Address of the PHP-server calls (an op code in the body names the operation). */
    public static final String PUBLIC_VALUE_HOST_URL_PHP = SERVER_URL + "/php/";
    public static final String DEBUG_VALUE_HOST_URL_PHP = PUBLIC_VALUE_HOST_URL_PHP;
    /** Address of image uploads. */
    public static final String PUBLIC_VALUE_IMAGE_HOST_URL_JAVA = PUBLIC_VALUE_HOST_URL_JAVA + "upload.do";
    public static final String DEBUG_VALUE_IMAGE_HOST_URL_JAVA = PUBLIC_VALUE_IMAGE_HOST_URL_JAVA;
    public static final String PUBLIC_VALUE_IMAGE_HOST_URL_PHP = PUBLIC_VALUE_IMAGE_HOST_URL_JAVA;
    public static final String DEBUG_VALUE_IMAGE_HOST_URL_PHP = PUBLIC_VALUE_IMAGE_HOST_URL_JAVA;
    /** Full address of the app version check. */
    public static final String HOST_APP_VERSION_URL = SERVER_URL + "/version";
    /** Base of the web pages shown in web views. */
    public static final String PUBLIC_COMMON_WEBVIEW_URL = SERVER_URL + "/web/";

    /** Sent as the Appid header and the appid field. */
    public static final String VALUE_APP_ID = "YOUR_APP_ID";
    /** Secret of the PHP-server sign. */
    public static final String VALUE_APP_KEY = "YOUR_APP_KEY";

    private BuildConfig() {
    }

    private static String serverUrl() {
        String url = System.getProperty("morethan.server.url");
        if (url == null || url.trim().isEmpty()) {
            url = System.getenv("MORETHAN_SERVER_URL");
        }
        if (url == null || url.trim().isEmpty()) {
            url = "http://127.0.0.1:8080";
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
