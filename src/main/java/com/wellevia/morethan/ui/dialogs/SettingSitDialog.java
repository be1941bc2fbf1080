/*
 * Edits the band's sit reminder: a start hour, an end hour and weekday repeat flags, taken from
 * the setting cache of the BandDataManager singleton rather than from an argument. initUI wires
 * the views, then populateData reads the switch, days, start and end into the original* fields and
 * repeatWeek and sets the views to match. Checkbox toggles update repeatWeek. On save,
 * isSitChanged compares the pickers and days with the originals to decide whether onChanged fires
 * before onSave.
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
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.caltevan.bsbandlib.utils.AttrUtil;

/**
 * 设置久坐提醒
 */
public class SettingSitDialog extends BaseDialog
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
	
	private ScrollPickerView startPicker;
	private ScrollPickerView endPicker;

	/**
	 * Set in populateData from BandDataManager.getManager() and used there only to reach the cache
	 * handler.
	 */
	private BandDataManager dataManager;
	
	//original data
	private boolean switchOn;
	/**
	 * Snapshot read only by isSitChanged; it comes from its own conversion call, so edits to
	 * repeatWeek leave it untouched.
	 */
	private boolean[] originalRepeat;
	private int originalStart;
	private int originalEnd;
	
	/**
	 * Working flags indexed 0 = Monday to 6 = Sunday, in the same order as checkBoxIds.
	 */
	private boolean[] repeatWeek;

	private SetSitListener callback;
	
	private int[] checkBoxIds = new int[]
	{
		R.id.check_Setting_Sit_Mon,
		R.id.check_Setting_Sit_Tue,
		R.id.check_Setting_Sit_Wed,
		R.id.check_Setting_Sit_Thu,
		R.id.check_Setting_Sit_Fri,
		R.id.check_Setting_Sit_Sat,
		R.id.check_Setting_Sit_Sun
	};
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean b) {
			// Looks up the box's id in checkBoxIds; for example, the Friday box is index 4 and
			// writes repeatWeek[4].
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
				// When the reminder is stored as on, Close still reports onChanged before onClose;
				// without a callback it only dismisses.
				case R.id.btn_Setting_Close:
					if (callback!=null)
					{
						if(switchOn)
						{
							callback.onChanged();
							LogTool.LogE(TAG, "SettingSitDialog # close --> mCallback.onChanged()");
						}

						callback.onClose();
					}
					dismiss();
					break;
					
				// Cancel reports nothing to the callback.
				case R.id.btn_Setting_Cancel:
					dismiss();
					break;
					
				case R.id.btn_Setting_Save:
					if (callback!=null)
					{
						int newStart = startPicker.getSelectedItemValue();
						int newEnd = endPicker.getSelectedItemValue();

						// A reminder stored as off always counts as changed. Example: stored on, 9
						// to 18, days unchanged, end picker moved to 20, so onChanged fires and
						// then onSave(repeatWeek, 9, 20).
						if(!switchOn || isSitChanged(newStart,newEnd))
						{
							callback.onChanged();
							LogTool.LogE(TAG, "SettingSitDialog # save --> mCallback.onChanged()");
						}

						// No position is passed back here; start and end are the picked hour
						// values.
						callback.onSave(repeatWeek,newStart,newEnd);
					}
					dismiss();
					break;
			}
		}
	};
	
	public SettingSitDialog(Context context)
	{
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.BOTTOM);

		//set dialog width full screen
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// Width is set here in the constructor, unlike the alarm dialog, which does it in initUI.
		wlp.width = ViewUtil.getScreenWidth();
		getWindow().setAttributes(wlp);
	}
	
	public SettingSitDialog setSitSetCallback(SetSitListener mCallback)
	{
		this.callback = mCallback;
		return this;
	}
	
	@Override
	protected int getLayoutResID()
	{
		return R.layout.dialog_setting_sit;
	}

	@Override
	protected void initData()
	{
		if(isCreate)
		{
			populateData();
		}
	}

	@Override
	protected void initUI()
	{
		titleText = (TextView) findViewById(R.id.txt_Dialog_Setting_Title);
		
		closeButton = (Button) findViewById(R.id.btn_Setting_Close);
		cancelButton = (Button) findViewById(R.id.btn_Setting_Cancel);
		saveButton = (Button) findViewById(R.id.btn_Setting_Save);
		
		mondayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Mon);
		tuesdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Tue);
		wednesdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Wed);
		thursdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Thu);
		fridayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Fri);
		saturdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Sat);
		sundayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Sit_Sun);
		
		startPicker = (ScrollPickerView) findViewById(R.id.start_picker_view);
		endPicker = (ScrollPickerView) findViewById(R.id.end_picker_view);

		startPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				// No zero padding: 9 shows as "9:00" and 18 as "18:00".
				return value + ":00";
			}
		});

		endPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
			@Override
			public String format(int value) {
				return value + ":00";
			}
		});
		
		titleText.setText(ViewUtil.getString(R.string.久坐提醒));
		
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

		// Runs after the listeners are attached, so a setChecked that changes a box writes the
		// same cached value back into repeatWeek.
		populateData();
	}

	private void populateData()
	{
		dataManager = BandDataManager.getManager();
		MTDataCacheHandler mCacheHandler = dataManager.getmCacheHandler();

		// Every read below goes through getSettingCache() on the same handler.
		switchOn = mCacheHandler.getSettingCache().sitAlarmSwitch;
		originalRepeat = AttrUtil.getRepeatByte2Bool(AttrUtil.getRepeatBool2Byte(mCacheHandler.getSettingCache().sitAlarmRepeat));
		//copy another
		repeatWeek = AttrUtil.getRepeatByte2Bool(AttrUtil.getRepeatBool2Byte(mCacheHandler.getSettingCache().sitAlarmRepeat));
		originalStart = mCacheHandler.getSettingCache().sitAlarmStart;
		originalEnd = mCacheHandler.getSettingCache().sitAlarmEnd;

		startPicker.setData(DataUtil.getHourList(true));
		endPicker.setData(DataUtil.getHourList(true));

		// The stored hours double as list positions, so position is taken to equal the hour value.
		startPicker.setSelectedPosition(originalStart);
		endPicker.setSelectedPosition(originalEnd);

		mondayCheck.setChecked(repeatWeek[0]);
		tuesdayCheck.setChecked(repeatWeek[1]);
		wednesdayCheck.setChecked(repeatWeek[2]);
		thursdayCheck.setChecked(repeatWeek[3]);
		fridayCheck.setChecked(repeatWeek[4]);
		saturdayCheck.setChecked(repeatWeek[5]);
		sundayCheck.setChecked(repeatWeek[6]);
	}

	private boolean isSitChanged(int newStart, int newEnd)
	{
		boolean b = false;

		// A length mismatch skips the day loop, and then only start and end decide.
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

		if(originalStart != newStart || originalEnd != newEnd)
		{
			b = true;
		}
		return b;
	}

	/**
	 * On save, onChanged comes first when needed, then onSave; on close, onChanged comes first
	 * when the switch was on, then onClose.
	 */
	public interface SetSitListener
	{
		void onClose();

		void onSave(boolean[] repeatWeek, int start, int end);

		void onChanged();
	}
}
