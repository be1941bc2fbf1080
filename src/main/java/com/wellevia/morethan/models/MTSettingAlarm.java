/*
 * Converts alarm settings, each a clock id paired with a BSSleepAlarm, to and from a JSON array.
 * alarm2Json and alarms2Json write every alarm as clock_time in seconds since midnight, run_status
 * 1 or 0, clock_id, and run_week as a string of 1-based day digits. getAlarmsSettingList parses
 * that same array back, sorts it by clock id and pads it with disabled 07:00 alarms up to maxSize.
 * formatRepeat turns the run_week digit string into the byte that AttrUtil decodes into a boolean
 * repeat array.
 */
package com.wellevia.morethan.models;

import android.text.TextUtils;

import com.wellevia.morethan.tools.LogTool;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTSettingAlarm
{
    private int clockId;//闹钟id
    /**
     * Supplies hour, minute, on/off flag and the seven-slot repeat array; the JSON converters
     * dereference it without a null check.
     */
    private BSSleepAlarm sleepAlarm;

    public MTSettingAlarm()
    {

    }

    public MTSettingAlarm(int clock_id, BSSleepAlarm sleepAlarm) {
        this.clockId = clock_id;
        this.sleepAlarm = sleepAlarm;
    }

    public int getClock_id() {
        return clockId;
    }

    public void setClock_id(int clock_id) {
        this.clockId = clock_id;
    }

    public BSSleepAlarm getSleepAlarm() {
        return sleepAlarm;
    }

    public void setSleepAlarm(BSSleepAlarm sleepAlarm) {
        this.sleepAlarm = sleepAlarm;
    }

    /**
     * 将设置闹钟转为json
     */
    public static String alarm2Json(MTSettingAlarm alarm)
    {
        // A null alarm yields null, but a non-null alarm whose sleepAlarm is null throws
        // NullPointerException below.
        if (alarm == null)
        {
            return null;
        }

        int hour = alarm.getSleepAlarm().getmSleepAlarmHour();
        int minute = alarm.getSleepAlarm().getmSleepAlarmMinute();
        int run_status = alarm.getSleepAlarm().isSleepAlarmOpen()?1:0;
        int clock_id = alarm.getClock_id();
        boolean[] weeks = alarm.getSleepAlarm().getmSleepAlarmRepeat_week();

        JSONObject jo_alarm = new JSONObject();
        // 07:30 gives 7*60+30 = 450 minutes, then 450*60 = 27000 seconds.
        int clock_time = hour*60+minute;//单位分钟
        clock_time = clock_time*60;//转换成秒
        try {
            jo_alarm.put("clock_time", clock_time);
            jo_alarm.put("run_status", run_status);
            jo_alarm.put("clock_id", clock_id);

            // Each true slot appends its 1-based index, so slots 0 and 4 set give "15" and no set
            // slots give an empty string.
            StringBuffer weeksStr = new StringBuffer();
            for (int j = 0; j < weeks.length; j++) {
                if (weeks[j]) {
                    weeksStr.append((j + 1));
                }
            }
            jo_alarm.put("run_week", weeksStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A single alarm is still wrapped in a one-element array, the same layout alarms2Json
        // writes and getAlarmsSettingList reads.
        JSONArray ja = new JSONArray();
        ja.put(jo_alarm);

        return ja.toString();
    }

    public static String alarms2Json(List<MTSettingAlarm> alarms)
    {
        JSONArray ja = new JSONArray();

        for (int i = 0;i<alarms.size();i++)
        {
            MTSettingAlarm alarm = alarms.get(i);

            int hour = alarm.getSleepAlarm().getmSleepAlarmHour();
            int minute = alarm.getSleepAlarm().getmSleepAlarmMinute();
            int run_status = alarm.getSleepAlarm().isSleepAlarmOpen()?1:0;
            int clock_id = alarm.getClock_id();
            boolean[] weeks = alarm.getSleepAlarm().getmSleepAlarmRepeat_week();

            JSONObject jo_alarm = new JSONObject();
            int clock_time = hour*60+minute;//单位分钟
            clock_time = clock_time*60;//转换成秒
            try {
                jo_alarm.put("clock_time", clock_time);
                jo_alarm.put("run_status", run_status);
                jo_alarm.put("clock_id", clock_id);

                StringBuffer weeksStr = new StringBuffer();
                for (int j = 0; j < weeks.length; j++) {
                    if (weeks[j]) {
                        weeksStr.append(j+1);
                    }
                }
                jo_alarm.put("run_week", weeksStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ja.put(jo_alarm);
        }

        return ja.toString();
    }

    /**
     * 查询闹钟设置列表
     * @param maxSize 最大长度
     */
    public static List<MTSettingAlarm> getAlarmsSettingList(String data, int maxSize)
    {
        LogTool.LogSaveNoLog("MTSettingAlarm", "getAlarmsSettingList--->data = "+data);
        List<MTSettingAlarm> sleepAlarms = new ArrayList<>();

        // Null or empty input yields maxSize disabled 07:00 alarms with ids 0 to maxSize-1 and no
        // repeat days.
        if (TextUtils.isEmpty(data))
        {
            for (int i = 0;i<maxSize;i++)
            {
                MTSettingAlarm alarm = new MTSettingAlarm(i, new BSSleepAlarm(false, 7, 0, new boolean[7]));
                sleepAlarms.add(alarm);
            }
        }
        else
        {
            try
            {
                JSONArray ja = new JSONArray(data);
                int dataLen = ja.length();
                for (int i = 0;i<dataLen;i++)
                {
                    JSONObject jo_alarm = ja.getJSONObject(i);

                    int clock_id = jo_alarm.getInt("clock_id");
                    // With 3 entries an id of 5 becomes 2; ids are not checked for duplicates or
                    // negatives, so two entries can share an id.
                    if (clock_id > dataLen-1)
                    {
                        clock_id = dataLen-1;//闹钟id超出范围时取最后一个
                    }

                    String run_week = jo_alarm.getString("run_week");

                    int run_status = jo_alarm.getInt("run_status");
                    int clock_time = jo_alarm.getInt("clock_time");

                    // Reverses the seconds encoding: 27000/60/60 = 7 and 27000/60 = 450, 450 % 60
                    // = 30, giving 07:30; leftover seconds are dropped.
                    int hour = clock_time/60/60;
                    int minute = (int) (clock_time/60%60.0F);

                    // The run_week digits go through formatRepeat to a byte, which AttrUtil turns
                    // back into the boolean repeat array.
                    BSSleepAlarm alarm = new BSSleepAlarm(run_status==1, hour, minute, AttrUtil.getRepeatByte2Bool(formatRepeat(run_week)));
                    MTSettingAlarm alarm2 = new MTSettingAlarm(clock_id, alarm);
                    sleepAlarms.add(alarm2);
                }

                // Sorting happens before padding, so padded defaults always sit after the parsed
                // entries.
                Collections.sort(sleepAlarms, new AlarmClockIdComparator());

                //补全所有闹钟设置列表
                for (int i = dataLen;i<maxSize;i++)
                {
                    // Padding ids continue from the parsed count: 3 parsed with maxSize 5 adds ids
                    // 3 and 4.
                    MTSettingAlarm alarm = new MTSettingAlarm(i, new BSSleepAlarm(false, 7, 0, new boolean[7]));
                    sleepAlarms.add(alarm);
                }
            }
            catch (Exception e)
            {
                // If parsing fails, the entries read so far are kept without sorting or padding,
                // so the list can be shorter than maxSize.
                e.printStackTrace();
            }
            finally {
                // Runs on every path of the else branch to cap the length, e.g. 8 parsed entries
                // with maxSize 5 keep the first 5; the result is a subList view.
                sleepAlarms = sleepAlarms.subList(0, Math.min(maxSize, sleepAlarms.size()));
            }
        }

        return sleepAlarms;
    }

    /**
     * 重复闹钟
     */
    public static byte formatRepeat(String run_week) {
        // Day slot i is set when digit i+1 appears anywhere in the string, so "135" sets slots 0,
        // 2 and 4; null gives no days and other characters are ignored.
        boolean boolWeek[] = new boolean[7];
        if (run_week != null) {
            for (int i = 0; i < boolWeek.length; i++) {
                boolWeek[i] = run_week.contains((i + 1) + "");
            }
        }
        return AttrUtil.getRepeatBool2Byte(boolWeek);
    }

    @Override
    public String toString() {
        return "MTSettingAlarm{" +
                "clock_id=" + clockId +
                ", sleepAlarm=" + sleepAlarm +
                '}';
    }

    static class AlarmClockIdComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: anything but MTSettingAlarm throws ClassCastException.
            MTSettingAlarm user1=(MTSettingAlarm)o1;
            MTSettingAlarm user2=(MTSettingAlarm)o2;

            return compareClockIds(user1, user2);
        }

        public int compareClockIds(MTSettingAlarm alarm1, MTSettingAlarm alarm2)
        {
            int clock_id_1 = alarm1.getClock_id();
            int clock_id_2 = alarm2.getClock_id();

            // Equal ids return 0; Collections.sort is stable, so alarms sharing an id keep their
            // parsed order.
            if (clock_id_1 < clock_id_2)
            {
                return -1;
            }
            else if (clock_id_1 > clock_id_2)
            {
                return 1;
            }

            return 0;
        }
    }
}
