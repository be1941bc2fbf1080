/*
 * Wraps Android runtime permissions: makePermission filters a permission list down to those not
 * yet granted, requestPermissions asks for them, and shouldShowRequestPermissionRationale tells
 * whether to explain first. Below Android M, every check reports granted, requests do nothing and
 * rationale is false, because permissions there are granted at install time.
 */
package com.wellevia.morethan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.wellevia.morethan.tools.LogTool;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
	public static final String ACTION_NEED_PERMISSION_EXPLANATION = "com.wellevia.morethan.action.NEED_PERMISSION_EXPLANATION";
	public static final String KEY_PERMISSION_NAME = "KEY_PERMISSION_NAME";

	/**
	 * 检测权限是否获取,true 表示获取，false表示没有 需要请求权限
	 * 
	 * @param context
	 *            上下文
	 * @param permission
	 *            需要检测的权限
	 * @return
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean flag = true;
		// Before M there is no runtime check, so flag stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int chekcPermission = ContextCompat.checkSelfPermission(context,
					permission);
			flag = (chekcPermission == PackageManager.PERMISSION_GRANTED ? true
					: false);
		}
		return flag;
	}

	public static void requestPermissions(Activity activity,
			List<String> permissionList, int requestCode) {
		// A null or empty list sends no request, so the result of makePermission can be passed in
		// directly.
		if (null != permissionList && !permissionList.isEmpty()) {
			String[] permission = permissionList.toArray(new String[permissionList.size()]);
			requestPermissions(activity, permission,
					requestCode);
		}
	}

	/**
	 * 请求权限
	 * 
	 * @param activity
	 *            需要请求的Activity
	 * @param permission
	 *            需要请求的权限
	 * @param requestCODE
	 *            请求码
	 */
	public static void requestPermissions(Activity activity,
			String[] permission, int requestCODE) {
		
		if (permission != null && permission.length > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				for (String per : permission) {
					// Logs each permission before the single batched request; requestCODE comes
					// back with the results in the activity's permission result callback.
					LogTool.LogD("PermissionUtil", "requestPermissions--->" + per);	
				}
				
				ActivityCompat.requestPermissions(activity, permission,
						requestCODE);
			}
		}
	}

	/**
	 * 判断是否显示提示信息
	 * 
	 * @param activity
	 *            上下文
	 * @param permission
	 *            需要判断的权限
	 * @return
	 */
	public static boolean shouldShowRequestPermissionRationale(
			Activity activity, String permission) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ActivityCompat.shouldShowRequestPermissionRationale(activity, 
				permission) : false;
	}

	/**
	 * 根据所有申请的是否添加没有申请的权限
	 * 
	 * @param context
	 *            上下文
	 * @param permission
	 *            需要申请的权限
	 * @return 未授权的权限
	 */
	public static List<String> makePermission(Context context,
			String[] permission) {
		List<String> permissionlist = new ArrayList<String>();
		// Input order is kept and duplicates are not removed; e.g. {CAMERA granted, LOCATION
		// denied} yields [LOCATION], and when all are granted the list is empty.
		if (permission != null && permission.length != 0) {
			for (String per : permission) {
				if (!checkPermission(context, per))
					permissionlist.add(per);
			}
		}
		return permissionlist;
	}
}
