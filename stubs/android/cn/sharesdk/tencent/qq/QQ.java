/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service): see cn.sharesdk.framework.Platform.
 * The QQ platform, shared through the app com.tencent.mobileqq.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "com.tencent.mobileqq");
    }
}
