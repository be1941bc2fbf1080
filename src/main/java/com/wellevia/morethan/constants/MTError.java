/*
 * Defines integer error codes, starting at 2000, for two kinds of failure.
 */
package com.wellevia.morethan.constants;

public class MTError
{
    //校验设备失败
    public static final int VERIFY_DEVICE_FAILED = 2000;

    //配置微信功能失败
    public static final int CONFIG_WECHAT_FUNCTION_FAILED = 2001;
}
