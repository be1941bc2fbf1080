/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service): see cn.sharesdk.framework.Platform.
 * The WechatMoments platform, shared through the app com.tencent.mm.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }
}
