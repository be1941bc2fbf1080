/*
 * Wraps a Dialog that can only be built through the create factories, which set the layout and
 * window background at construction. The window and its layout params are kept in fields, so each
 * chained setter edits the same params and writes them back with setAttributes.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.BitmapFilletUtil;

public class SimpleCommonDialog extends Dialog
{
	private Window window = null;
	private WindowManager.LayoutParams layoutParams = null;

	private SimpleCommonDialog(Context context, int theme_id, int layoutResID)
	{
		// A theme id of 0 falls back to R.style.Dialog.
		super(context, theme_id==0 ? R.style.Dialog : theme_id);
		setContentView(layoutResID);

		window = getWindow();
		window.setBackgroundDrawableResource(R.color.vifrification);
		layoutParams = window.getAttributes();
	}
	
	public static SimpleCommonDialog create(Context context, int layoutResID)
	{
		return new SimpleCommonDialog(context, 0, layoutResID);
	}
	
	public static SimpleCommonDialog create(Context context, int theme_id, int layoutResID)
	{
		return new SimpleCommonDialog(context, theme_id, layoutResID);
	}
	
	public SimpleCommonDialog setCancled(boolean cancelable , boolean canceledOutSide)
	{
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOutSide);
		return this;
	}
	
	public SimpleCommonDialog setShowAnimation(int style)
	{
		window.setWindowAnimations(style);
		return this;
	}
	
	public SimpleCommonDialog setGravity(int gravity)
	{
		layoutParams.gravity = gravity;
		window.setAttributes(layoutParams);
		return this;
	}
	
	/**
	 * Full width plus left and right padding on the decor view gives side margins, and the height
	 * wraps the content.
	 */
	public SimpleCommonDialog setMargin(int marginleft, int marginRight)
	{
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.getDecorView().setPadding(marginleft, 0, marginRight, 0);
		window.setAttributes(layoutParams);
		return this;
	}

	/**
	 * Finds the ImageView in the content set by the constructor, decodes the drawable resource,
	 * and shows the bitmap BitmapFilletUtil returns, passing roundPX through.
	 */
	public SimpleCommonDialog setImageRound(Context context, int imgview_id, int img_id, int roundPX)
	{
		ImageView imageView = (ImageView) findViewById(imgview_id);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), img_id);
		imageView.setImageBitmap(BitmapFilletUtil.fillet(0x85930, bitmap, roundPX));

		return this;
	}
}
