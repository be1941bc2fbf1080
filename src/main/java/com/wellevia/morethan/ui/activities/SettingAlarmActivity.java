/*
 * Shows the band's sleep alarms sorted by time of day and writes each edit or on/off toggle to the
 * band. initData builds the list from the cached settings and the device's maximum alarm count,
 * and initUI binds it to a ListView through AlarmListAdapter. Tapping a row opens
 * SettingMultiAlarmDialog, whose onSave builds a new enabled alarm under the same clock id, while
 * tapping the switch changes the existing alarm in place. Both paths call writeAlarm. On success
 * it stores the whole list as JSON, flags it for upload, broadcasts a local-data-changed intent
 * and refreshes the rows; on failure it shows a toast and finishes.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.data.models.MTSettingCache;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.models.MTSettingAlarm;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.dialogs.SettingMultiAlarmDialog;
import com.wellevia.morethan.utils.ToastUtil;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingAlarmActivity extends BaseActivity {

    private BraceletManager braceletManager = null;
    private BandDataManager bandDataManager = null;
    private MTDataCacheHandler dataCacheHandler = null;
    private MTDeviceCache deviceCache;
    private MTSettingCache settingCache;
    /**
     * Rows in display order; positions given to the dialog and to listeners index into this list,
     * and it is re-sorted after each save.
     */
    private List<MTSettingAlarm> alarms = new ArrayList<>();

    private ListView alarmListView;
    private AlarmListAdapter listAdapter;

    /**
     * One dialog serves every row; each row click resets its alarm, listener and position before
     * showing it.
     */
    private SettingMultiAlarmDialog alarmDialog;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_setting_alarm;
    }

    @Override
    protected void initData() {
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        dataCacheHandler = bandDataManager.getmCacheHandler();
        settingCache = dataCacheHandler.getSettingCache();
        deviceCache = dataCacheHandler.getDeviceCache();

        // Built from the cached alarm settings and the number of alarms the connected device
        // supports.
        alarms = MTSettingAlarm.getAlarmsSettingList(settingCache.sleepAlarms, deviceCache.sleepAlarmMaxSupportSize);
        // Sorted once here so the rows start in time-of-day order.
        Collections.sort(alarms, new AlarmTimeComparator());
    }

    /**
     * Raw Comparator: the casts assume the list holds only MTSettingAlarm.
     */
    class AlarmTimeComparator implements Comparator{

        @Override
        public int compare(Object o, Object o1) {
            return compareByTime((MTSettingAlarm)o, (MTSettingAlarm)o1);
        }

        public int compareByTime(MTSettingAlarm alarm1, MTSettingAlarm alarm2){
            // Compares minutes since midnight. For example, 07:30 gives 450 and 06:45 gives 405,
            // so the 06:45 alarm sorts first. Equal times return 0, and Collections.sort is
            // stable, so such alarms keep their order.
            int time1 = alarm1.getSleepAlarm().getmSleepAlarmHour() * 60 + alarm1.getSleepAlarm().getmSleepAlarmMinute();
            int time2 = alarm2.getSleepAlarm().getmSleepAlarmHour() * 60 + alarm2.getSleepAlarm().getmSleepAlarmMinute();
            return time1 < time2 ? -1 : (time1 > time2 ? 1 : 0);
        }
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.手环闹钟));
        alarmDialog = new SettingMultiAlarmDialog(this);
        alarmListView = (ListView) findViewById(R.id.listview);
        listAdapter = new AlarmListAdapter();
        alarmListView.setAdapter(listAdapter);
    }

    class AlarmListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the holder kept in the view's tag; listeners are reattached on
            // every bind so a reused row acts on its current position.
            AlarmItemViewHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_setting_alarm, null);
                holder = new AlarmItemViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_setting_alarm_start_time);
                holder.repeatView = (TextView) convertView.findViewById(R.id.tv_setting_alarm_repeat);
                holder.enableSwitch = (SwitchCompat) convertView.findViewById(R.id.switch_setting_alarm);
                convertView.setTag(holder);
            }else {
                holder = (AlarmItemViewHolder) convertView.getTag();
            }

            bindView(holder, position);
            return convertView;
        }

        private void bindView(final AlarmItemViewHolder holder, final int position){
            final BSSleepAlarm bsSleepAlarm = alarms.get(position).getSleepAlarm();
            // Pads both fields to two digits, so hour 7 and minute 5 show as "07:05".
            String str_time = String.format("%02d:%02d", bsSleepAlarm.getmSleepAlarmHour(), bsSleepAlarm.getmSleepAlarmMinute());
            holder.startTimeView.setText(str_time.toString());

            boolean checked = bsSleepAlarm.isSleepAlarmOpen();
            holder.enableSwitch.setChecked(checked);
            // The repeat text is shown only for an enabled alarm; otherwise the row shows the 未开启
            // string.
            holder.repeatView.setText(checked ? repeatToText(bsSleepAlarm.getmSleepAlarmRepeat_week()) : getString(R.string.未开启));

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed here is the one onSave uses to replace the alarm in the
                    // list.
                    alarmDialog.setAlarmData(alarms.get(position))
                            .setAlarmSetCallback(alarmSetListener)
                            .setPosition(position)
                            .show();
                }
            });

            holder.enableSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SwitchCompat has already flipped its checked state when this click listener
                    // runs, so isChecked is the new state.
                    showProgressDialog(getString(R.string.请稍候), false, false);
                    holder.repeatView.setText(holder.enableSwitch.isChecked() ? repeatToText(bsSleepAlarm.getmSleepAlarmRepeat_week()) : getString(R.string.未开启));
                    // Changes the BSSleepAlarm held in the list itself, so the list saved after a
                    // successful write includes this change.
                    bsSleepAlarm.setSleepAlarmOpen(holder.enableSwitch.isChecked());
                    writeAlarm(alarms.get(position));
                }
            });
        }

        class AlarmItemViewHolder{
            RelativeLayout itemLayout;
            TextView startTimeView;
            TextView repeatView;
            SwitchCompat enableSwitch;
        }
    }

    /**
     * Created on the main thread; used to run the failure toast and finish from the write
     * callback.
     */
    private Handler handler = new Handler();

    private SettingMultiAlarmDialog.SetAlarmListener alarmSetListener = new SettingMultiAlarmDialog.SetAlarmListener() {

        @Override
        public void onSave(int position, boolean[] repeat, int hour, int minute) {

            LogTool.LogE_DEBUG(TAG, "position = " + position);
            // When not connected, only a toast is shown and the list is left unchanged.
            if(!deviceCache.isConnected(0)){
                ToastUtil.showShort(getApplicationContext(), getString(R.string.通讯失败_请稍候再试));
            } else {
                // An alarm saved from the dialog is always enabled, whatever state it had before.
                BSSleepAlarm mSleepAlarm = new BSSleepAlarm(true, hour, minute, repeat);
                // Keeps the edited slot's clock id so the write targets the same slot on the band.
                MTSettingAlarm mtSettingAlarm = new MTSettingAlarm(alarms.get(position).getClock_id(), mSleepAlarm);
                showProgressDialog(getString(R.string.请稍候), false, false);
                writeAlarm(mtSettingAlarm);
                // The new alarm replaces the old one at the dialog's position, then the list is
                // re-sorted because the time may have moved.
                alarms.set(position, mtSettingAlarm);
                Collections.sort(alarms, new AlarmTimeComparator());
            }
        }

        @Override
        public void onChanged() {

        }

        @Override
        public void onClose() {

        }
    };

    /**
     * Both callers show the progress dialog before calling; the write callback dismisses it.
     */
    private void writeAlarm(final MTSettingAlarm mtSettingAlarm)
    {
        // Not connected: shows a toast and finishes the activity.
        if(!dataCacheHandler.getDeviceCache().isConnected(0)){
            Toast.makeText(getApplicationContext(), getString(R.string.请先连接手环), Toast.LENGTH_SHORT).show();
            finish();
        }

        final BSSleepAlarm bsSleepAlarm = mtSettingAlarm.getSleepAlarm();
        // The clock id is passed as the slot index, together with the alarm's on/off state, time
        // and weekdays.
        braceletManager.writeSleepAlarmIndex(mtSettingAlarm.getClock_id(), bsSleepAlarm, new BSSetSleepAlarmListener() {
            @Override
            public void onSetSleepAlarm(EnumCmdStatus enumCmdStatus) {
                dismissProgressDialog();
                LogTool.LogE_DEBUG(TAG, "status = " + enumCmdStatus.name());
                if(enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)
                {
                    // The whole list is serialized, not just the alarm that was written.
                    bandDataManager.setBandSleepAlarms(MTSettingAlarm.alarms2Json(alarms));
                    LogTool.LogSave(TAG, "writeSleepAlarmIndex---> isSleepAlarmOpen() = " + bsSleepAlarm.isSleepAlarmOpen()
                            + " index = " + mtSettingAlarm.getClock_id()
                            +" hour = " + bsSleepAlarm.getmSleepAlarmHour() + " minute = " + bsSleepAlarm.getmSleepAlarmMinute()
                            + " repeat = " + repeatToText(bsSleepAlarm.getmSleepAlarmRepeat_week()));
                    bandDataManager.setSettingInfoAlarmStatus(2);
                    // Flags alarm settings for upload, and the broadcast below tells listeners
                    // that local data changed.
                    DataSyncManager.isSettingAlarmNeedUpload = true;
                    SettingAlarmActivity.this.sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
                    listAdapter.notifyDataSetChanged();
                }
                else {
                    // Posted through the main-thread handler so the toast and finish run there
                    // whatever thread delivers the result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.请先连接手环), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Expects at least seven flags, indexed Monday through Sunday per the comments below. Four
     * fixed patterns map to string resources, with no day set mapping to 今天. Any other pattern
     * lists each set day with a leading space and 周, so Monday and Wednesday give " 周一 周三".
     */
    private String repeatToText(final boolean[] cur_array)
    {
        String str_repeat;
        if(cur_array[0] && cur_array[1] && cur_array[2]
                && cur_array[3] && cur_array[4] && cur_array[5] && cur_array[6])//all
        {
            str_repeat = getString(R.string.每天);
        }
        else if(cur_array[0] && cur_array[1] && cur_array[2]
                && cur_array[3] && cur_array[4] && !cur_array[5] && !cur_array[6])//中文星期一至星期五
        {
            str_repeat = getString(R.string.工作日);
        }
        else if(!cur_array[0] && !cur_array[1] && !cur_array[2]
                && !cur_array[3] && !cur_array[4] && cur_array[5] && cur_array[6])//中文星期六和星期日
        {
            str_repeat = getString(R.string.双休日);
        }
        else if(!cur_array[0] && !cur_array[1] && !cur_array[2]
                && !cur_array[3] && !cur_array[4] && !cur_array[5] && !cur_array[6])//无
        {
            str_repeat = getString(R.string.今天);
        }
        else
        {
            str_repeat = "";
            String day = "";
            for(int i = 0; i < cur_array.length; i++)
            {
                if(cur_array[i])
                {
                    switch (i)
                    {
                        case 0:
                            day = "一";
                            break;
                        case 1:
                            day = "二";
                            break;
                        case 2:
                            day = "三";
                            break;
                        case 3:
                            day = "四";
                            break;
                        case 4:
                            day = "五";
                            break;
                        case 5:
                            day = "六";
                            break;
                        case 6:
                            day = "日";
                            break;
                        default:
                            break;
                    }
                    str_repeat = str_repeat + " 周" + day;
                }
            }
        }

        return str_repeat;
    }
}
