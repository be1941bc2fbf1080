/*
 * Answers build-variant questions and picks server URLs from BuildConfig fields. Each feature
 * check switches on the first EnumAppType constant, ENUM_APP_FOR_MORETHAN. As a result,
 * isWelleviaMorethan, isShareSupport and isAppUpdateSupport currently return true and
 * isAidlSupport returns false. The URL getters choose between debug and public BuildConfig values
 * by the isTesting flag and, for hosts, by server type.
 */
package com.wellevia.morethan.utils;

import com.wellevia.morethan.BuildConfig;
import com.wellevia.morethan.networks.ParamModel;

public class AppVerUtil {
    /**
     * The order of these constants matters. Every check below reads values()[0], so moving another
     * constant to the front changes what getAppType and all four feature checks return.
     */
    public enum EnumAppType {
        ENUM_APP_FOR_MORETHAN,
        ENUM_APP_FOR_GD,
        ENUM_APP_FOR_NJ_AIDL,
    }

    public static EnumAppType getAppType() {
        return EnumAppType.values()[0];
    }

    public static boolean isWelleviaMorethan() {
        boolean isMorethan = false;
        EnumAppType appType = EnumAppType.values()[0];
        switch (appType) {
            case ENUM_APP_FOR_MORETHAN:
                isMorethan = true;
                break;
            default:
                break;
        }
        return isMorethan;
    }

    public static boolean isShareSupport() {
        boolean bresult = false;
        EnumAppType appType = EnumAppType.values()[0];
        switch (appType) {
            case ENUM_APP_FOR_MORETHAN:
            case ENUM_APP_FOR_NJ_AIDL:
                bresult = true;
                break;
            default:
                bresult = false;
                break;
        }
        return bresult;
    }

    public static boolean isAppUpdateSupport() {
        boolean bresult = false;
        EnumAppType appType = EnumAppType.values()[0];
        switch (appType) {
            case ENUM_APP_FOR_MORETHAN:
            case ENUM_APP_FOR_GD:
                bresult = true;
                break;
            default:
                bresult = false;
                break;
        }
        return bresult;
    }

    public static boolean isAidlSupport() {
        boolean isAidlSupport = false;
        EnumAppType appType = EnumAppType.values()[0];
        switch (appType) {
            case ENUM_APP_FOR_NJ_AIDL:
                isAidlSupport = true;
                break;
            default:
                break;
        }
        return isAidlSupport;
    }

    public static String getHostUrl(boolean isTesting) {
        return getHostUrl(isTesting, ParamModel.EnumServerType.ENUM_SERVER_PHP);
    }

    /**
     * ENUM_SERVER_JAVA selects the Java host pair and every other server type falls to the PHP
     * pair. A null serverType makes the switch throw NullPointerException. Example: (true,
     * ENUM_SERVER_JAVA) returns DEBUG_VALUE_HOST_URL_JAVA.
     */
    public static String getHostUrl(boolean isTesting, ParamModel.EnumServerType serverType) {
        String hostUrl = "";
        switch (serverType) {
            case ENUM_SERVER_JAVA:
                hostUrl = isTesting? BuildConfig.DEBUG_VALUE_HOST_URL_JAVA: BuildConfig.PUBLIC_VALUE_HOST_URL_JAVA;
                break;
            default:
                hostUrl = isTesting? BuildConfig.DEBUG_VALUE_HOST_URL_PHP: BuildConfig.PUBLIC_VALUE_HOST_URL_PHP;
                break;
        }
        return hostUrl;
    }

    public static String getImgHostUrl(boolean isTesting) {
        return getImgHostUrl(isTesting, ParamModel.EnumServerType.ENUM_SERVER_PHP);
    }

    /**
     * Same selection as getHostUrl but over the image host fields, so any non-Java type gets the
     * PHP image host.
     */
    public static String getImgHostUrl(boolean isTesting, ParamModel.EnumServerType serverType) {
        String imgHostUrl = "";
        switch (serverType) {
            case ENUM_SERVER_JAVA:
                imgHostUrl = isTesting? BuildConfig.DEBUG_VALUE_IMAGE_HOST_URL_JAVA: BuildConfig.PUBLIC_VALUE_IMAGE_HOST_URL_JAVA;
                break;
            default:
                imgHostUrl = isTesting? BuildConfig.DEBUG_VALUE_IMAGE_HOST_URL_PHP: BuildConfig.PUBLIC_VALUE_IMAGE_HOST_URL_PHP;
                break;
        }
        return imgHostUrl;
    }

    /**
     * isTesting is not read, so debug and release callers get the same HOST_APP_VERSION_URL.
     */
    public static String getAppVersionHostUrl(boolean isTesting) {
        return BuildConfig.HOST_APP_VERSION_URL;
    }

    public static String getBaseWebviewURL() {
        return BuildConfig.PUBLIC_COMMON_WEBVIEW_URL;
    }
}
