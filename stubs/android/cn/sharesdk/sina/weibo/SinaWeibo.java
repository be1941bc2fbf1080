/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service): see cn.sharesdk.framework.Platform.
 * The SinaWeibo platform, shared through the app com.sina.weibo.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "com.sina.weibo");
    }
}
