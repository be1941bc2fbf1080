/*
 * Shows a bottom-anchored dialog with year, month and day pickers for choosing a birthday,
 * starting from the given date. Zero parts of that date become defaults. initCounts records how
 * many months and days are loaded for that date, and the year and month listeners grow or shrink
 * the month and day lists to match each new selection. They keep dayCount and monthCount in step
 * with what the pickers hold, under updateLock. Save reports the chosen date, capped at the
 * month's length, to the registered OnSelectedListener.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SettingBirthdayDialog extends Dialog {
	private ScrollPickerView yearPicker, monthPicker, dayPicker;

	private OnSelectedListener listener;
	/**
	 * dayCount and monthCount hold how many items the day and month pickers currently contain; the
	 * listeners work out how many items to add or remove from them.
	 */
	private int initYear, initMonth, initDay, dayCount, monthCount;

	private ReentrantLock updateLock;
	private Context context;

	public SettingBirthdayDialog(Context context, int initYear, int initMonth, int initDay) {
		super(context, R.style.Dialog);
		this.context = context;
		// A zero month or day becomes 1 and a zero year becomes 1990, so the pickers always start
		// on a real date.
		if (initMonth == 0) {
			initMonth = 1;
		}
		if (initDay == 0) {
			initDay = 1;
		}
		this.initYear = initYear == 0 ? 1990 : initYear;
		this.initMonth = initMonth;
		this.initDay = initDay;

		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_birthday);

		// initCounts must run before initUI, because the picker listeners set up there use
		// dayCount, monthCount and updateLock.
		initCounts();
		initUI();
	}

	private void initCounts() {
		dayCount = DataUtil.getDayList(initYear, initMonth).size();
		monthCount = DataUtil.getMonthSize(initYear);
		updateLock = new ReentrantLock();
	}

	protected void initUI() {
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = ViewUtil.getScreenWidth();

		getWindow().setAttributes(wlp);
		yearPicker = (ScrollPickerView) findViewById(R.id.year_picker_view);
		monthPicker = (ScrollPickerView) findViewById(R.id.month_picker_view);
		dayPicker = (ScrollPickerView) findViewById(R.id.day_picker_view);

		yearPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				return value + context.getString(R.string.年);
			}
		});
		monthPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				return value + context.getString(R.string.月);
			}
		});
		dayPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				return value + context.getString(R.string.日);
			}
		});


		yearPicker.setData(DataUtil.getYearList());
		monthPicker.setData(DataUtil.getMonthList(initYear));
		dayPicker.setData(DataUtil.getDayList(initYear, initMonth));

		yearPicker.setSelectedPosition(DataUtil.getSelectedYearId(initYear));
		monthPicker.setSelectedPosition(DataUtil.getSelectedMonthId(initMonth));
		dayPicker.setSelectedPosition(DataUtil.getSelectedDayId(initDay));

		yearPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
			@Override
			public void onSelected(int year) {
				updateLock.lock();
				LogTool.LogE("SettingBirthdayDialog", "year = " + year);
				int month = monthPicker.getSelectedItemValue();
				int dayCount_new = DataUtil.getDaySize(year, month);
				int monthCount_new = DataUtil.getMonthSize(year);

				// Moves the day selection to the last position that will remain before the list is
				// shortened, so the selection never points past the end.
				if (dayPicker.getSelectedItemValue() > dayCount_new - 1) {
					dayPicker.setSelectedPosition(dayCount_new - 1);
				}

				if (monthPicker.getSelectedItemValue() > monthCount_new - 1) {
					monthPicker.setSelectedPosition(monthCount_new - 1);
				}

				// Grows the month list by appending the missing month numbers, e.g. monthCount 6
				// and monthCount_new 12 appends 7 to 12; otherwise trims from the end, and a delta
				// of zero trims nothing.
				int m_delta = monthCount_new - monthCount;
				if (m_delta > 0) {
					List<Integer> data = new ArrayList<Integer>();
					for (int i = 1; i <= m_delta; i++) {
						data.add(monthCount + i);
					}
					monthPicker.addData(data);
				} else {
					monthPicker.delData(Math.abs(m_delta));
				}

				// Same resize for days, e.g. moving from 2000 to 2001 with February selected gives
				// 28 - 29 = -1, so one trailing day is removed.
				int delta = dayCount_new - dayCount;
				if (delta > 0) {
					List<Integer> data = new ArrayList<Integer>();
					for (int i = 1; i <= delta; i++) {
						data.add(dayCount + i);
					}
					dayPicker.addData(data);
				} else {
					dayPicker.delData(Math.abs(delta));
				}

				// Stores the new counts so the next selection's delta is measured against what the
				// pickers now hold.
				dayCount = dayCount_new;
				monthCount = monthCount_new;
				updateLock.unlock();
			}
		});
		monthPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
			@Override
			public void onSelected(int month) {
				updateLock.lock();
				LogTool.LogE("SettingBirthdayDialog", "month = " + month);
				int year = yearPicker.getSelectedItemValue();
				// Only the day list depends on the month, so just the days are clamped and resized
				// here.
				int dayCount_new = DataUtil.getDaySize(year, month);

				if (dayPicker.getSelectedItemValue() > dayCount_new - 1) {
					dayPicker.setSelectedPosition(dayCount_new - 1);
				}

				int delta = dayCount_new - dayCount;
				if (delta > 0) {
					List<Integer> data = new ArrayList<Integer>();
					for (int i = 1; i <= delta; i++) {
						data.add(dayCount + i);
					}
					dayPicker.addData(data);
				} else {
					dayPicker.delData(Math.abs(delta));
				}

				dayCount = dayCount_new;
				updateLock.unlock();
			}
		});
		dayPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
			@Override
			public void onSelected(int day) {
				LogTool.LogE("SettingBirthdayDialog", "day = " + day);

			}
		});

		TextView titleView = (TextView) findViewById(R.id.txt_Dialog_Setting_Title);
		titleView.setText(ViewUtil.getString(R.string.生日));
		findViewById(R.id.btn_Setting_Close).setVisibility(View.GONE);
		// Close is hidden, so Cancel, Save or a touch outside are the ways to leave.
		findViewById(R.id.btn_Setting_Cancel).setOnClickListener(clickListener);
		findViewById(R.id.btn_Setting_Save).setOnClickListener(clickListener);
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
						int year = yearPicker.getSelectedItemValue();
						int month = monthPicker.getSelectedItemValue();
						int day = dayPicker.getSelectedItemValue();
						// Caps the day again at the month's length before reporting, e.g. day 31
						// with April gives 30.
						int maxDay = DataUtil.getDaySize(year,month);
						if (day > maxDay) {
							day = maxDay;
						}
						listener.onSelect(year, month, day);
						// Dismisses only when a listener is set; without one, Save leaves the
						// dialog open.
						dismiss();
					}
					break;
			}
		}
	};

	public interface OnSelectedListener {
		void onSelect(int year, int month, int day);
	}

	public SettingBirthdayDialog setListener(OnSelectedListener listener) {
		// A null listener is ignored and the previous one stays in place.
		if (null != listener) {
			this.listener = listener;
		}
		return this;
	}
}
