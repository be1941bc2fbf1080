/*
 * Lets the user edit a nickname in a bottom-anchored, screen-wide dialog with the keyboard raised.
 * onCreate inflates the layout, then runs the empty initData followed by initUI, which fills the
 * edit box with the name passed to the constructor. Save trims the text, validates it with
 * WelleviaUtil.checkNickName, and hands it to OnSaveListener only on a passing result.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ViewUtil;

/**
 * 设置昵称
 */
public class SettingNickNameDialog extends Dialog
{
	private Context context;

	private View layoutView;

	private TextView titleText;
	private EditText nickNameEdit;

	private Button closeButton;
	private Button cancelButton;
	private Button saveButton;

	private OnSaveListener saveListener = null;

	/**
	 * Holds only the starting text; the save handler reads the edit box into a local variable of
	 * the same name.
	 */
	private String nickName = "";

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.btn_Setting_Cancel:
					dismiss();
					break;
				case R.id.btn_Setting_Save:
					// With no listener set, Save does nothing and the dialog stays open.
					if(saveListener != null)
					{
						String nickName = nickNameEdit.getText().toString().trim();
						int flag = WelleviaUtil.checkNickName(nickName);
						// Flag 0 shows a toast and keeps the dialog open; flag 1 saves and
						// dismisses; any other value leaves the dialog open without a message.
						if(flag == 0)
						{
							Toast.makeText(getContext(), getContext().getString(R.string.昵称不能过长), Toast.LENGTH_SHORT).show();
							return;
						}
						if(flag == 1)
						{
							saveListener.onSave(nickName);
							dismiss();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	public SettingNickNameDialog(Context context, String nickName)
	{
		super(context, R.style.Dialog);
		this.context = context;
		this.nickName = nickName;

		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_setting_nick_name, null);
		setContentView(layoutView);
		initData();
		initUI();
	}

	protected void initData()
	{

	}

	protected void initUI()
	{
		//set dialog width full screen
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = ViewUtil.getScreenWidth();
		getWindow().setAttributes(wlp);

		titleText = (TextView) findViewById(R.id.txt_Dialog_Setting_Title);
		nickNameEdit = (EditText) findViewById(R.id.edit_nick_name);

		closeButton = (Button) findViewById(R.id.btn_Setting_Close);
		cancelButton = (Button) findViewById(R.id.btn_Setting_Cancel);
		saveButton = (Button) findViewById(R.id.btn_Setting_Save);

		titleText.setText(ViewUtil.getString(R.string.昵称));
		nickNameEdit.setText(nickName);
		// The close button is hidden, so only Cancel, Save or a touch outside the dialog close it.
		closeButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		WelleviaUtil.showKeyboard(nickNameEdit, getWindow());
	}

	public SettingNickNameDialog setListener(OnSaveListener listener)
	{
		// A null argument is ignored, so any earlier listener stays in place.
		if(listener!=null)
		{
			this.saveListener = listener;
		}
		return this;
	}

	public interface OnSaveListener
	{
		void onSave(String nickName);
	}
}
