/*
 * Shows a bottom-anchored dialog with one picker for a single numeric setting, chosen by the title
 * string: height, weight, sex, daily step target or sit-reminder interval. initData builds the
 * item list and a unit-suffix formatter for that title and finds the position of the default
 * value. initUI then hands both to the picker. Save passes the picked value and its formatted text
 * to the registered OnSelectedListener.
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
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingCommonDialog extends Dialog{

	private ScrollPickerView picker;
	private ScrollPickerView.PickerFormatter formatter;
	/**
	 * Titles are resolved once when the class loads, and initData selects its mode by comparing
	 * the title with them, so callers should pass one of these constants.
	 */
	public static final String TITLE_TARGET = ViewUtil.getString(R.string.每日目标);
	public static final String TITLE_SIT_INTERVAL = ViewUtil.getString(R.string.提醒间隔);
	public static final String TITLE_HEIGHT = ViewUtil.getString(R.string.身高);
	public static final String TITLE_WEIGHT = ViewUtil.getString(R.string.体重);
	public static final String TITLE_SEX = ViewUtil.getString(R.string.性别);

	private TextView titleView;
	private Button closeButton, cancelButton, saveButton;
	private OnSelectedListener listener;
	private Context context;
	private String title;
	/**
	 * selectedIndex is the position of value in items and stays 0 when value is not found.
	 */
	private int value, selectedIndex;
	private List<Integer> items;
	private View contentView;

	public SettingCommonDialog(Context context, String title, int defValue) {
		super(context, R.style.Dialog);
		this.context = context;
		this.title = title;
		this.value = defValue;

		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_setting_common, null);
		setContentView(contentView);
		initData();
		initUI();
	}

	protected void initData() {
		items = new ArrayList<>();

		int start = 0, end = 0;

		if (title.equals(TITLE_HEIGHT) || title.equals(TITLE_WEIGHT) || title.equals(TITLE_SEX)) {

			// Height covers 120 to 240 cm (121 items), weight 30 to 300 kg, and sex uses 1 for the
			// male label with any other value shown as female.
			if (TITLE_HEIGHT.equals(title)) {
				start = 120;
				end = 240;
				formatter = new ScrollPickerView.PickerFormatter() {
					@Override
					public String format(int value) {
						return value + "cm";
					}
				};
			} else if (TITLE_WEIGHT.equals(title)) {
				start = 30;
				end = 300;
				formatter = new ScrollPickerView.PickerFormatter() {
					@Override
					public String format(int value) {
						return value + "kg";
					}
				};
			} else if (TITLE_SEX.equals(title)) {
				start = 1;
				end = 2;
				formatter = new ScrollPickerView.PickerFormatter() {
					@Override
					public String format(int value) {
						return 1 == value ? ViewUtil.getString(R.string.男) : ViewUtil.getString(R.string.女);
					}
				};
			}
			// Fills the inclusive range, e.g. height default 175 ends up at index 175 - 120 = 55.
			for (int i = start; i <= end; i++) {
				items.add(i);
			}

		}else{
			// Target and interval values come from DataUtil lists instead of a range; a title that
			// matches none of the modes leaves items empty and formatter null.
			if(TITLE_TARGET.equals(title)){
				items.addAll(DataUtil.getTargetList());
				formatter = new ScrollPickerView.PickerFormatter() {
					@Override
					public String format(int value) {
						return value + " " + ViewUtil.getString(R.string.步);
					}
				};
			}else if(TITLE_SIT_INTERVAL.equals(title)){
				items.addAll(DataUtil.getIntervalList());
				formatter = new ScrollPickerView.PickerFormatter() {
					@Override
					public String format(int value) {
						return value + " " + ViewUtil.getString(R.string.分钟);
					}
				};
			}
		}

		// Takes the first position whose value equals the default; with no match the picker opens
		// on the first item.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == value) {
				selectedIndex = i;
				LogTool.LogE("SettingCommonDialog", "mSelectedIndex======================" + selectedIndex);
				break;
			}
		}
	}

	protected void initUI() {
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = ViewUtil.getScreenWidth();
		getWindow().setAttributes(wlp);

		titleView = (TextView) findViewById(R.id.txt_Dialog_Setting_Title);
		closeButton = (Button) findViewById(R.id.btn_Setting_Close);

		cancelButton = (Button) findViewById(R.id.btn_Setting_Cancel);
		saveButton = (Button) findViewById(R.id.btn_Setting_Save);
		picker = (ScrollPickerView) findViewById(R.id.picker_view);
		// The formatter is set before the data, so the items are given it before they are loaded.
		picker.setFormatter(formatter);
		picker.setData(items);
		picker.setSelectedPosition(selectedIndex);

		LogTool.LogE("SettingCommonDialog" ,"----------------------------------------------");

		titleView.setText(title);
		closeButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_Setting_Cancel:
					dismiss();
					break;
				case R.id.btn_Setting_Save:
					if (listener != null) {
						// Sends both the raw value and the formatted text, e.g. 175 and "175cm";
						// without a listener Save does nothing and the dialog stays open.
						listener.onSelect(picker.getSelectedItemValue(),picker.getSelectedItemDisplayValue());
						dismiss();
					}
					break;
			}
		}
	};

	public interface OnSelectedListener {
		void onSelect(int value, String displayValue);
	}

	public SettingCommonDialog setListener(OnSelectedListener listener) {
		// A null listener is ignored and the previous one stays in place.
		if (null != listener) {
			this.listener = listener;
		}
		return this;
	}

}
