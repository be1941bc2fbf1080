/*
 * Collects shared network constants: the body keys and app identity used to sign PHP-style
 * requests, codes for registration type, gender, sport mode and sleep mode, and the base URLs. The
 * three host URLs are computed once, when the class loads, by AppVerUtil with the argument false.
 */
package com.wellevia.morethan.networks;

import com.wellevia.morethan.BuildConfig;
import com.wellevia.morethan.utils.AppVerUtil;

/**
 * 网络框架配置
 */

public class NetConfig {


    /**
     * ParamModel writes the PHP request fields into the JSON body under these keys, and reads ct,
     * op, appid and token back to build sign.
     */
    public static final String KEY_CT = "ct";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_OP = "op";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_TOKEN = "token";

    public static final int VALUE_CREATE_OS = 2;
    //注册类型
    public static final int REG_TYPE_TEMP = 1;
    public static final int REG_TYPE_MOBILE = 2;
    public static final int REG_TYPE_WECHAT = 3;
    public static final String VALUE_HOST_URL = AppVerUtil.getHostUrl(false);
    public static final String VALUE_IMAGE_HOST_URL = AppVerUtil.getImgHostUrl(false);
    public static final String VALUE_HOST_APP_VERSION_URL = AppVerUtil.getAppVersionHostUrl(false);
    public static final String VALUE_APP_ID = BuildConfig.VALUE_APP_ID;
    /**
     * ParamModel.makeSign appends this value after all other parts before hashing.
     */
    public static final String VALUE_APP_KEY = BuildConfig.VALUE_APP_KEY;

    public static final String VALUE_SLEEP_LOG_NAME = "sleepInitialDataFile";
    public static final String VALUE_USER_HEAD_NAME = "morzan_icon";
    /**
     * 性别
     */
    public static final int GIRL = 1;
    public static final int BOY = 2;

    /**
     * 运动方式
     */
    public static final int SPORT_MODE_WALK = 1;
    public static final int SPORT_MODE_RUN = 2;

    /**
     * 睡眠模式
     */
    public static final int SLEEP_MODE_BASIC = 1;
    public static final int SLEEP_MODE_DEEP = 2;
    public static final int SLEEP_MODE_WAKE = 3;
}
