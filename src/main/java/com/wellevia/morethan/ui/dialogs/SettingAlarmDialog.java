/*
 * Shows a bottom-anchored, screen-wide dialog for editing the band's sleep alarm: an hour picker,
 * a minute picker and seven weekday repeat checkboxes. loadSettings reads the first alarm from the
 * cached settings and fills the widgets; each checkbox toggle then writes into repeatFlags.
 * savedRepeat, savedHour and savedMinute keep the loaded state. On Save, isChanged compares that
 * state with the pickers and repeatFlags to decide whether the registered SetAlarmListener gets
 * onChanged before onSave. The widgets must be looked up in initUI before loadSettings touches
 * them, and the callback must be set for Close or Save to report anything.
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
import com.wellevia.morethan.models.MTSettingAlarm;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.List;

public class SettingAlarmDialog extends BaseDialog {
    private TextView titleView;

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

    private BandDataManager dataManager;
    /**
     * Repeat days as loaded; isChanged compares against it and nothing in this class writes to it
     * after loading.
     */
    private boolean[] savedRepeat;
    /**
     * Working repeat days, indexed Monday=0 through Sunday=6 to match weekCheckIds; the checkbox
     * listener edits it and onSave receives this same array.
     */
    private boolean[] repeatFlags;
    /**
     * Whether the loaded alarm was switched on; it decides whether Close reports onChanged and
     * whether Save always does.
     */
    private boolean alarmOpen;
    private int savedHour;
    private int savedMinute;

    private SetAlarmListener callback;

    /**
     * Checkbox ids in the same order as repeatFlags, so a position found here is the day's index
     * in the flag array.
     */
    private int[] weekCheckIds = new int[]{
            R.id.check_Setting_Alarm_Mon,
            R.id.check_Setting_Alarm_Tue,
            R.id.check_Setting_Alarm_Wed,
            R.id.check_Setting_Alarm_Thu,
            R.id.check_Setting_Alarm_Fri,
            R.id.check_Setting_Alarm_Sat,
            R.id.check_Setting_Alarm_Sun
    };

    public SettingAlarmDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dialog_setting_alarm;
    }

    @Override
    protected void initData() {
        // loadSettings writes into the pickers and checkboxes, so it needs the views from initUI;
        // here it runs only when the inherited isCreate flag is set.
        if (isCreate) {
            loadSettings();
        }
    }

    @Override
    protected void initUI() {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Stretches the dialog to the full screen width so it spans the bottom edge.
        wlp.width = ViewUtil.getScreenWidth();

        getWindow().setAttributes(wlp);

        titleView = (TextView) findViewById(R.id.txt_Dialog_Setting_Title);
        closeButton = (Button) findViewById(R.id.btn_Setting_Close);

        cancelButton = (Button) findViewById(R.id.btn_Setting_Cancel);
        saveButton = (Button) findViewById(R.id.btn_Setting_Save);

        closeButton.setVisibility(View.VISIBLE);

        mondayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Mon);
        tuesdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Tue);
        wednesdayCheck = (AppCompatCheckBox)findViewById(R.id.check_Setting_Alarm_Wed);
        thursdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Thu);
        fridayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Fri);
        saturdayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Sat);
        sundayCheck = (AppCompatCheckBox) findViewById(R.id.check_Setting_Alarm_Sun);

        hourPicker = (ScrollPickerView) findViewById(R.id.hour_picker_view);
        minutePicker = (ScrollPickerView) findViewById(R.id.minute_picker_view);

        hourPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int value) {
                // Pads single digits with a leading zero, e.g. 7 shows as "07" and 12 as "12".
                return (value <= 9 ? "0" : "") + value;
            }
        });
        minutePicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int value) {
                return (value <= 9 ? "0" : "") + value;
            }
        });

        titleView.setText(ViewUtil.getString(R.string.手环闹钟));

        closeButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        mondayCheck.setOnCheckedChangeListener(checkedListener);
        tuesdayCheck.setOnCheckedChangeListener(checkedListener);
        wednesdayCheck.setOnCheckedChangeListener(checkedListener);
        thursdayCheck.setOnCheckedChangeListener(checkedListener);
        fridayCheck.setOnCheckedChangeListener(checkedListener);
        saturdayCheck.setOnCheckedChangeListener(checkedListener);
        sundayCheck.setOnCheckedChangeListener(checkedListener);

        // Runs after the listeners are attached, so the setChecked calls in loadSettings also pass
        // through checkedListener; this is why repeatFlags is assigned there before any checkbox
        // is set.
        loadSettings();
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Scans weekCheckIds for the toggled view's id and stores its state at the same index;
            // an id that is not in the table changes nothing.
            for (int i = 0; i < weekCheckIds.length; i++) {
                if (buttonView.getId() == weekCheckIds[i]) {
                    repeatFlags[i] = isChecked;
                }
            }
        }
    };

    private void loadSettings() {
        dataManager = BandDataManager.getManager();
        MTDataCacheHandler mCacheHandler = dataManager.getmCacheHandler();

        List<MTSettingAlarm> alarmList = MTSettingAlarm.getAlarmsSettingList(mCacheHandler.getSettingCache().sleepAlarms,
                mCacheHandler.getDeviceCache().sleepAlarmMaxSupportSize);

        // Only the first alarm in the list is edited, so the list built from the cache must hold
        // at least one entry.
        BSSleepAlarm alarm = alarmList.get(0).getSleepAlarm();
        alarmOpen = alarm.isSleepAlarmOpen();
        // Both arrays come from separate byte round-trips of the same week data, so the baseline
        // and the working flags start out equal.
        savedRepeat = AttrUtil.getRepeatByte2Bool(AttrUtil.getRepeatBool2Byte(alarm.getmSleepAlarmRepeat_week()));
        repeatFlags = AttrUtil.getRepeatByte2Bool(AttrUtil.getRepeatBool2Byte(alarm.getmSleepAlarmRepeat_week()));
        savedHour = alarm.getmSleepAlarmHour();
        savedMinute = alarm.getmSleepAlarmMinute();

        hourPicker.setData(DataUtil.getHourList(true));
        minutePicker.setData(DataUtil.getMinuteList());

        // The saved hour and minute are used directly as picker positions, so position i of each
        // list is taken to hold the value i.
        hourPicker.setSelectedPosition(savedHour);
        minutePicker.setSelectedPosition(savedMinute);

        // Sets the checkboxes only after repeatFlags exists, because each state change reaches
        // checkedListener, which writes into that array.
        mondayCheck.setChecked(repeatFlags[0]);
        tuesdayCheck.setChecked(repeatFlags[1]);
        wednesdayCheck.setChecked(repeatFlags[2]);
        thursdayCheck.setChecked(repeatFlags[3]);
        fridayCheck.setChecked(repeatFlags[4]);
        saturdayCheck.setChecked(repeatFlags[5]);
        sundayCheck.setChecked(repeatFlags[6]);
    }

    private boolean isChanged(int newHour, int newMinute) {
        // Repeat days are compared only when both arrays have the same length; otherwise only the
        // time decides.
        if (savedRepeat.length == repeatFlags.length) {
            for (int i = 0; i < savedRepeat.length; i++) {
                if (savedRepeat[i] != repeatFlags[i]) {
                    return true;
                }
            }
        }

        // Returns false only when no repeat day differs and both hour and minute match, e.g. saved
        // 07:30 and picked 07:30; picking 07:45 returns true.
        if (savedHour == newHour) {
            if (savedMinute == newMinute) {
                return false;
            }
        }

        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_Setting_Close:  //关闭闹钟
                    if (null != callback) {
                        // Closing an alarm that was on counts as a change, so onChanged comes
                        // before onClose; closing one already off reports only onClose.
                        if (alarmOpen) {
                            callback.onChanged();
                            LogTool.LogE(TAG, "SettingAlarmDialog # close --> mCallback.onChanged()");
                        }
                        callback.onClose();
                    }
                    dismiss();
                    break;
                case R.id.btn_Setting_Cancel:  //取消
                    // Cancel dismisses without calling the listener, so repeatFlags edits and
                    // picker moves are dropped.
                    dismiss();
                    break;
                case R.id.btn_Setting_Save:
                    if (null != callback) {
                        int newHour =  hourPicker.getSelectedItemValue();
                        int newMinute = minutePicker.getSelectedItemValue();
                        // Saving an alarm that was off always counts as a change, since saving
                        // turns it on; an alarm that was on reports onChanged only when isChanged
                        // finds a difference.
                        if (!alarmOpen || isChanged(newHour, newMinute)) {
                            callback.onChanged();
                            LogTool.LogE(TAG, "SettingAlarmDialog # save --> mCallback.onChanged()");
                        }
                        //通知设置闹钟
                        callback.onSave(repeatFlags, newHour, newMinute);
                    }
                    // The dialog is dismissed whether or not a callback is set.
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 设置闹钟回调接口
     */
    public interface SetAlarmListener {
        /**
         * 闹钟设置改变
         */
        void onChanged();
        /**
         * 闹钟已关闭
         */
        void onClose();

        /**
         * 闹钟设置确定
         *
         * @param repeat
         * @param hour
         * @param minute
         */
        void onSave(boolean[] repeat, int hour, int minute);
    }

    /**
     * Returns this so it can be chained after the constructor; passing null removes the callback,
     * after which Close and Save only dismiss.
     */
    public SettingAlarmDialog setAlarmSetCallback(SetAlarmListener mCallback) {
        this.callback = mCallback;
        return this;
    }
}
