/*
 * Network and device helpers: they escape HTTP header values, hash strings to upper-case MD5 hex,
 * derive a device code from the IMEI hash, and check connectivity, optionally showing a failure
 * toast on the main thread.
 */
package com.wellevia.morethan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellevia.morethan.R;

import java.util.Locale;

/**
 * 网络相关的工具类
 * 
 */
public class NetUtil {
	public static final String TAG = "NetUtil";
	
	private NetUtil() {
		/** cannot be instantiated **/
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	/**
	 * 规范http header中value的字符类型
	 * @param str 原字符串
	 * @return 规范化后的字符串
	 */
	public static String formatHttpHeaderValue(String str)
	{
		String s = "";
		if(TextUtils.isEmpty(str))
			return s;
		
		int length = str.length();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < length; i++){
			char c = str.charAt(i);
			 if(c > 0x1F && c<0x7F){
				 sb.append(c);
			 }else{
				 sb.append(String.format("\\u%04x", (int)c));
			 }
		}
		
		s = sb.toString();
		return s;
	}
	

	/**
	 * 把String字符串转化为MD5字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		if (str == null) {
			return "";
		}

		// getBytes encodes with the platform default charset, so the digest of non-ASCII text
		// depends on that charset.
		MD5 md5 = new MD5(str.toString().getBytes());
		// Locale.US keeps upper-casing independent of the device language.
		return MD5.toHex(md5.doFinal()).toUpperCase(Locale.US);
	}

	/**
	 * 获取唯一的id（IMEI的MD5值）
	 * 
	 * @param context
	 * @return
	 */
	public static String getUniqueCode(Context context) {
		// A null device ID hashes to "" through md5 rather than throwing.
		return md5(getIMEI(context));
	}

	/**
	 * 获取手机IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 检查网络是否已连接
	 * 
	 * @param checkAlert
	 *            是否显示网络连接失败的消息框，如不需要，传入false，需要传入true
	 * @return
	 */
	public static boolean isConnected(boolean checkAlert) {
		ConnectivityManager conn = (ConnectivityManager) ViewUtil.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		// With no active network, or one that is not available, the method falls through to false
		// whether or not a toast is shown.
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			if (checkAlert) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					// Toast需要在主线程显示
					WelleviaUtil.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(ViewUtil.getContext(),
									R.string.网络连接失败_请检查网络);
						}
					});
				} else
					ToastUtil.showShort(ViewUtil.getContext(),
							R.string.网络连接失败_请检查网络);

			}
		}
		return false;
	}
}
