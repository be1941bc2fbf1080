/*
 * Shows toasts through two reused instances: one text toast for string or resource messages, and
 * one centered toast for custom layouts, whose view getToastView can inflate. Reusing an instance
 * makes a new message replace the visible one instead of queuing behind it. All display goes
 * through the enabled flag.
 */
package com.wellevia.morethan.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast动画和显示时间控制
 * 
 */
public class ToastUtil {
	private ToastUtil() {
		/** cannot be instantiated **/
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Created from the first caller's context and then kept in this static field.
	 */
	private static Toast sharedToast = null;
	private static Toast viewToast = null;
	private static boolean enabled = true;

	private static void showToast(Context context, String message, int duration) {
		if (enabled) {
			if (sharedToast == null) {
				sharedToast = Toast.makeText(context, message, duration);
			} else {
				sharedToast.setText(message);
				sharedToast.setDuration(duration);
			}
			sharedToast.show();
		}
	}

	private static void showToast(Context context, int message, int duration) {
		// Resource IDs are resolved with the given context before the shared text path is used.
		showToast(context, context.getString(message), duration);
	}

	/**
	 * 显示短toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示长的toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void show(Context context, String message, int duration) {
		showToast(context, message, duration);
	}

	/**
	 * 显示toast
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void show(Context context, int message, int duration) {
		showToast(context, message, duration);
	}

	/**
	 * 显示布局的toast，短toast
	 * 
	 * @param context
	 * @param layout
	 */
	public static void show(Context context, String message, View layout,
			TextView messageText) {
		if (enabled) {
			// A null messageText shows layout as it is, without setting any text.
			if (messageText != null)
				messageText.setText(message);

			if (viewToast == null) {
				viewToast = new Toast(context);
				// Gravity is set only when the toast is first created; later calls keep it
				// centered.
				viewToast.setGravity(Gravity.CENTER, 0, 0);
			}
			viewToast.setView(layout);
			viewToast.setDuration(Toast.LENGTH_SHORT);
			viewToast.show();
		}

	}

	/**
	 * 显示自定义view布局View
	 * 
	 * @param context
	 * @param layoutID
	 *            自定义View布局id
	 * @return 自定义View布局id表示的布局
	 */
	public static View getToastView(Context context, int layoutID) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root, the root element's layout_ attributes are not applied to the returned
		// view.
		return inflater.inflate(layoutID, null);
	}
}
