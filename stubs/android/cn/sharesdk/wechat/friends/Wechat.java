/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service): see cn.sharesdk.framework.Platform.
 * The Wechat platform, shared through the app com.tencent.mm.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "com.tencent.mm");
    }
}
