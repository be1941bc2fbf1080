/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service): see cn.sharesdk.framework.Platform.
 * The QZone platform, shared through the app com.tencent.mobileqq.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "com.tencent.mobileqq");
    }
}
