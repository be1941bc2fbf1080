/*
 * Shares text, images and links through ShareSDK, and captures views as size-capped JPEG files for
 * sharing. share and shareURL first use isClientValid to check that the target app is installed,
 * and report a missing client through MyPlatformActionListener.onClientNotInstalled. Otherwise
 * they configure a OnekeyShare for that one platform and show it, with the listener as callback.
 * saveView chains view2Bitmap and saveBitmap to produce a path usable as imagePath for share.
 */
package com.wellevia.morethan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.wellevia.morethan.tools.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 通过shareSDK分享的工具类
 * 
 */
public class ShareUtil {
	public static final String P_QQ = QQ.NAME;
	public static final String P_QZONE = QZone.NAME;
	public static final String P_WECHAT = Wechat.NAME;
	public static final String P_WECHAT_MOMENTS = WechatMoments.NAME;
	public static final String P_SINA_WEIBO = SinaWeibo.NAME;

	public static final String TITLE_URL = "http://download.example/dlpage.html?pid=1003";
	public static final String ICON_SHARE_URL = "http://assets.example/share/app_icon_180.png";

	public static final String TITLE = "示例App每日运动数据";

	/**
	 * 检测某平台的客户端是否已安装
	 * 
	 * @param context
	 * @param platform
	 *            平台名字
	 * @return
	 */
	public static boolean isClientValid(Context context, String platform) {
		// Platform names are matched against the SDK's NAME constants; any other name, including
		// null, gives false.
		if (P_WECHAT.equals(platform)) {
			Wechat wechat = new Wechat();
			return wechat.isClientValid();
		} else if (P_WECHAT_MOMENTS.equals(platform)) {
			WechatMoments wechatMoments = new WechatMoments();
			return wechatMoments.isClientValid();
		} else if (P_QQ.equals(platform)) {
			QQ qq = new QQ();
			return qq.isClientValid();

		} else if (P_QZONE.equals(platform)) {
			QZone qzone = new QZone();
			return qzone.isClientValid();

		} else if (P_SINA_WEIBO.equals(platform)) {
			SinaWeibo sinaWeibo = new SinaWeibo();
			return sinaWeibo.isClientValid();

		} else
			return false;
	}

	/**
	 * 分享文字和图片
	 * 
	 * @param context
	 * @param platform
	 *            分享的平台：Wechat、WechatMoments、QQ等
	 * @param text
	 *            分享的文字
	 * @param imagePath
	 *            本地图片路径
	 * @param myPlatformActionListener
	 *            分享到平台时的回调
	 */
	public static void share(Context context, String platform, String text,
			String imagePath, final MyPlatformActionListener myPlatformActionListener) {
		if (!isClientValid(context, platform)) {
			// The callback is posted to the main looper, so it runs later on the UI thread even
			// when share is called from another thread.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					myPlatformActionListener.onClientNotInstalled();
				}
			});
		} else {
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(false);
			oks.setPlatform(platform);
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 评论
			if (!TextUtils.isEmpty(text) && !P_QQ.equals(platform)) {
				oks.setText(text);
			}

			// 设置本地图片
			if (!TextUtils.isEmpty(imagePath)) {
				oks.setImagePath(imagePath);// 确保SDcard下面存在此张图片
			}

			oks.setCallback(myPlatformActionListener);
			// 启动分享GUI
			oks.show(context);
		}
	}

	/**
	 * 分享URL
	 * 
	 * @param context
	 * @param platform
	 *            分享的平台：Wechat、WechatMoments、QQ等
	 * @param title
	 *            主题名字
	 * @param text
	 *            分享的文字
	 * @param url
	 *            分享的url：http://www.sharesdk.cn
	 * @param myPlatformActionListener
	 *            分享到平台时的回调
	 */

	public static void shareURL(Context context, String platform, String title,
			String text, String url,
			final MyPlatformActionListener myPlatformActionListener) {
		if (!isClientValid(context, platform)) {
			// Unlike share, this reports the missing client synchronously on the calling thread.
			myPlatformActionListener.onClientNotInstalled();
		} else {
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			oks.setSilent(false);
			oks.setPlatform(platform);

			// 设置分享标题，并非所有平台都需要这个字段
			oks.setTitle(title);
			// 设置文字内容
			oks.setText(text);
			// 设置分享链接
			oks.setUrl(url);
			// Every link share uses the same fixed app icon image, whatever the page.
			oks.setImageUrl(ICON_SHARE_URL);
			oks.setCallback(myPlatformActionListener);
			// 启动分享GUI
			oks.show(context);
		}
	}

	/**
	 * Extends the SDK's share callbacks with a case for a platform app that is not installed.
	 */
	public static interface MyPlatformActionListener extends
			PlatformActionListener {
		public void onClientNotInstalled();
	}

	/**
	 * 
	 * @param view
	 * @param folderPath
	 * @param imageName
	 * @return
	 */
	public static String saveView(View view, String folderPath,
			String imageName) {
		return saveBitmap(view2Bitmap(view), folderPath, imageName);
	}

	public static Bitmap view2Bitmap(View v) {
		// The view must already be laid out with non-zero size, since createBitmap rejects a zero
		// width or height; RGB_565 drops transparency.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	public static String saveBitmap(Bitmap bitmap, String folderPath,
			String imageName) {
		File folder = new File(folderPath);
		FileOutputStream fos = null;
		File file = null;

		try {
			// Missing folders are created, and an older file of the same name is removed before
			// writing.
			if (!folder.exists())
				folder.mkdirs();

			file = new File(folder, imageName);
			if (file.exists())
				file.delete();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 压缩
			int options = 100;

			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			while (baos.toByteArray().length / 1024 > 200) {
				LogTool.LogE_DEBUG(
						"TAG",
						"lenth = " + baos.toByteArray().length / 1024);
				// 重置baos即清空baos
				baos.reset();
				// 每次都减少5
				options -= 5;

				// 压缩 把压缩后的数据存放到baos中
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}

			try {
				fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write returns null instead of a path; the finally block still closes
				// the stream.
				return null;
			}
		} finally {
			FileUtil.closeNoException(fos);
		}

		// On success, the returned path is the folder path joined with imageName.
		return file.getPath();
	}
}
