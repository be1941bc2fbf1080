/*
 * Edits one band sleep alarm's hour, minute and weekday repeat flags in a bottom-anchored dialog,
 * and reports the result through SetAlarmListener. setAlarmData and setPosition must be called
 * before the UI is built, because initUI ends by calling populateData. populateData copies the
 * alarm into the original* fields and the working repeatWeek array, then sets the pickers and the
 * seven checkboxes. Checkbox toggles write straight into repeatWeek. On save, isAlarmChanged
 * compares the pickers and repeatWeek with the originals to decide whether onChanged fires before
 * onSave.
 */
package com.wellevia.morethan.ui.dialogs;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.models.MTSettingAlarm;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.utils.AttrUtil;

/**
 * 设置多个闹钟
 */
public class SettingMultiAlarmDialog extends BaseDialog
{
	private TextView titleText;

	private Button closeButton;
	private Button cancelButton;
	private Button saveButton;

	private AppCompatCheckBox mondayCheck;
	private AppCompatCheckBox tuesdayCheck;
	private AppCompatCheckBox wednesdayCheck;
	private AppCompatCheckBox thursdayCheck;
	private AppCompatCheckBox fridayCheck;
	private AppCompatCheckBox saturdayCheck;
	private AppCompatCheckBox sundayCheck;

	private ScrollPickerView hourPicker;
	private ScrollPickerView minutePicker;

	/**
	 * Source alarm; when it is null, populateData leaves every field and view unset.
	 */
	private MTSettingAlarm alarm;
	/**
	 * Index handed back unchanged in onSave so the caller can tell which of its alarms was edited.
	 */
	private int position;

	//original data
	private boolean alarmOpen;
	/**
	 * Snapshot taken by populateData and read only by isAlarmChanged; it must be a separate array
	 * from repeatWeek, or every comparison would match.
	 */
	private boolean[] originalRepeat;
	private int originalHour;
	private int originalMinute;

	/**
	 * Working copy indexed 0 = Monday to 6 = Sunday, in the same order as checkBoxIds and the
	 * setChecked calls in populateData.
	 */
	private boolean[] repeatWeek;

	private SetAlarmListener callback;

	private int[] checkBoxIds = new int[]
			{
					R.id.check_Setting_Alarm_Mon,
					R.id.check_Setting_Alarm_Tue,
					R.id.check_Setting_Alarm_Wed,
					R.id.check_Setting_Alarm_Thu,
					R.id.check_Setting_Alarm_Fri,
					R.id.check_Setting_Alarm_Sat,
					R.id.check_Setting_Alarm_Sun
			};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean b) {
			// Finds the toggled box's index by its id; for example, the Wednesday box matches
			// index 2 and sets repeatWeek[2]. Listeners are attached before populateData runs, so
			// a setChecked there that changes a box just writes the stored value back.
			for(int i=0;i<checkBoxIds.length;i++)
			{
				if(buttonView.getId()==checkBoxIds[i])
				{
					repeatWeek[i] = b;
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				// Close reports onChanged only when the stored alarm was on, then reports onClose;
				// with no callback set it only dismisses.
				case R.id.btn_Setting_Close:
					if (callback!=null)
					{
						if(alarmOpen)
						{
							callback.onChanged();
							LogTool.LogE(TAG, "SettingAlarmDialog # close --> mCallback.onChanged()");
						}

						callback.onClose();
					}
					dismiss();
					break;

				// Cancel dismisses with no callback at all, so nothing the user picked is
				// reported.
				case R.id.btn_Setting_Cancel:
					dismiss();
					break;

				case R.id.btn_Setting_Save:
					if (callback!=null)
					{
						int newHour = hourPicker.getSelectedItemValue();
						int newMinute = minutePicker.getSelectedItemValue();

						// A stored alarm that was off always counts as changed; otherwise only a
						// differing day, hour or minute does. Example: stored 07:30, on, days
						// unchanged, picker moved to 07:45, so onChanged fires and then onSave
						// receives 7 and 45.
						if(!alarmOpen || isAlarmChanged(newHour,newMinute))
						{
							callback.onChanged();
							LogTool.LogE_DEBUG(TAG, "SettingAlarmDialog # save --> mCallback.onChanged()");
						}

						// Hands over the repeatWeek field itself rather than a copy.
						callback.onSave(position,repeatWeek,newHour,newMinute);
					}
					dismiss();
					break;
			}
		}
	};

	/**
	 * Only bottom gravity is set here; the full screen width is applied later in initUI.
	 */
	public SettingMultiAlarmDialog(Context context)
	{
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public SettingMultiAlarmDialog setAlarmData(MTSettingAlarm mAlarm)
	{
		this.alarm = mAlarm;
		return this;
	}

	public SettingMultiAlarmDialog setPosition(int position)
	{
		this.position = position;
		return this;
	}

	@Override
	protected int getLayoutResID()
	{
		return R.layout.dialog_setting_alarm;
	}

	@Override
	protected void initData()
	{
		// isCreate comes from BaseDialog; when it is set, the fields and views are filled again
		// from the current alarm.
		if(isCreate)
		{
			populateData();
		}
	}

	@Override
	protected void initUI()
	{
		//set dialog width full screen
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = ViewUtil.getScreenWidth();
		getWindow().setAttributes(wlp);

		titleText = (TextView) findViewById(R.id.txt_Dialog_Setting_Title);

		closeButton = (Button) findViewById(R.id.btn_Setting_Close);
		cancelButton = (Button) findViewById(R.id.btn_Setting_Cancel);
		saveButton = (Button) findViewById(R.id.btn_Setting_Save);

		mondayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Mon);
		tuesdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Tue);
		wednesdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Wed);
		thursdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Thu);
		fridayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Fri);
		saturdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Sat);
		sundayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Sun);

		hourPicker = (ScrollPickerView) findViewById(R.id.hour_picker_view);
		minutePicker = (ScrollPickerView) findViewById(R.id.minute_picker_view);

		hourPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				// Zero-pads single digits: 7 shows as "07", and 23 stays "23".
				return (value <= 9 ? "0" : "") + value;
			}
		});

		minutePicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				return (value <= 9 ? "0" : "") + value;
			}
		});

		titleText.setText(ViewUtil.getString(R.string.手环闹钟));

		closeButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		mondayCheck.setOnCheckedChangeListener(checkedChangeListener);
		tuesdayCheck.setOnCheckedChangeListener(checkedChangeListener);
		wednesdayCheck.setOnCheckedChangeListener(checkedChangeListener);
		thursdayCheck.setOnCheckedChangeListener(checkedChangeListener);
		fridayCheck.setOnCheckedChangeListener(checkedChangeListener);
		saturdayCheck.setOnCheckedChangeListener(checkedChangeListener);
		sundayCheck.setOnCheckedChangeListener(checkedChangeListener);

		// Must come after the view lookups and listener wiring above, since populateData writes
		// into these views.
		populateData();
	}

	private void populateData()
	{
		if(alarm!=null)
		{
			BSSleepAlarm bsSleepAlarm = alarm.getSleepAlarm();
			alarmOpen = bsSleepAlarm.isSleepAlarmOpen();
			// Round-trips the week flags through AttrUtil's byte form; repeatWeek below is built
			// by its own separate call, so it is a distinct array.
			originalRepeat = AttrUtil.getRepeatByte2Bool(AttrUtil.getRepeatBool2Byte(bsSleepAlarm.getmSleepAlarmRepeat_week()));
			//copy another
			repeatWeek = AttrUtil.getRepeatByte2Bool(AttrUtil.getRepeatBool2Byte(bsSleepAlarm.getmSleepAlarmRepeat_week()));
			originalHour = bsSleepAlarm.getmSleepAlarmHour();
			originalMinute = bsSleepAlarm.getmSleepAlarmMinute();

			hourPicker.setData(DataUtil.getHourList(true));
			minutePicker.setData(DataUtil.getMinuteList());

			// Uses the stored hour and minute as list positions, so list position is taken to
			// equal the value.
			hourPicker.setSelectedPosition(originalHour);
			minutePicker.setSelectedPosition(originalMinute);
			mondayCheck.setChecked(repeatWeek[0]);
			tuesdayCheck.setChecked(repeatWeek[1]);
			wednesdayCheck.setChecked(repeatWeek[2]);
			thursdayCheck.setChecked(repeatWeek[3]);
			fridayCheck.setChecked(repeatWeek[4]);
			saturdayCheck.setChecked(repeatWeek[5]);
			sundayCheck.setChecked(repeatWeek[6]);
		}
	}

	private boolean isAlarmChanged(int newHour, int newMinute)
	{
		boolean b = false;

		// When the two arrays differ in length, the day loop is skipped and only hour and minute
		// decide.
		if(originalRepeat.length==repeatWeek.length)
		{
			for(int i=0; i<originalRepeat.length; i++)
			{
				if(originalRepeat[i]!=repeatWeek[i])
				{
					b = true;
					break;
				}
			}
		}

		// Any time difference marks a change even when every day matches.
		if(originalHour != newHour || originalMinute != newMinute)
		{
			b = true;
		}
		return b;
	}

	public SettingMultiAlarmDialog setAlarmSetCallback(SetAlarmListener mCallback)
	{
		this.callback = mCallback;
		return this;
	}

	/**
	 * On save, onChanged comes first when a change is found, then onSave; on close, onChanged
	 * comes first if the alarm was on, then onClose.
	 */
	public interface SetAlarmListener
	{
		void onClose();

		void onChanged();

		void onSave(int position, boolean[] repeatWeek, int hour, int minute);
	}
}
