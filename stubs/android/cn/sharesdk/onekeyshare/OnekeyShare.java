/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare, a sharing service): see
 * cn.sharesdk.framework.Platform. show(Context) shares to the platform set with setPlatform:
 * - its app is not installed: the callback's onError, with an IllegalStateException naming it;
 * - otherwise an ACTION_SEND intent for that app (title, text and url as EXTRA_SUBJECT/EXTRA_TEXT,
 *   the local image as EXTRA_STREAM, the image url in the text) is started, then onComplete with
 *   an empty result; onError if it cannot be started.
 * Callbacks run on the main thread after show returns. No editor is shown (silent or not) and
 * there is no authorisation step.
 */
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private String platform;
    private String title;
    private String text;
    private String url;
    private String imagePath;
    private String imageUrl;
    private PlatformActionListener callback;

    public void setSilent(boolean silent) {
        // no editor either way
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Platform target = platformNamed(platform);
        Runnable outcome;
        if (target == null || !target.isClientValid()) {
            final String why = (target == null ? "unknown platform " : "client not installed: ") + platform;
            outcome = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // Every platform gets an IllegalStateException in this stub, while
                        // ShareSDK reports a missing client with its own exception types, such as
                        // WechatClientNotExistException.
                        callback.onError(target, Platform.ACTION_SHARE, new IllegalStateException(why));
                    }
                }
            };
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setPackage(target.getClientPackage());
            StringBuilder body = new StringBuilder();
            for (String part : new String[]{text, url, imageUrl}) {
                if (part != null && !part.isEmpty()) {
                    body.append(body.length() > 0 ? "\n" : "").append(part);
                }
            }
            if (title != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            send.putExtra(Intent.EXTRA_TEXT, body.toString());
            if (imagePath != null && !imagePath.isEmpty()) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            } else {
                send.setType("text/plain");
            }
            if (!(context instanceof android.app.Activity)) {
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Throwable failure = null;
            try {
                context.startActivity(send);
            } catch (ActivityNotFoundException | SecurityException e) {
                failure = e;
            }
            final Throwable error = failure;
            outcome = new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        return;
                    }
                    if (error != null) {
                        callback.onError(target, Platform.ACTION_SHARE, error);
                    } else {
                        callback.onComplete(target, Platform.ACTION_SHARE, new HashMap<String, Object>());
                    }
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(outcome);
    }

    private static Platform platformNamed(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }
}
