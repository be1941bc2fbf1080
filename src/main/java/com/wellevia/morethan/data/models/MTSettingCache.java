/*
 * Holds device settings: the sedentary reminder start, end, interval, weekday repeat flags and
 * switch; the disconnect, loc broadcast and raise-to-awake switches; and a sleep alarm string.
 * copy() yields a snapshot whose repeat array is separate from the source's.
 */
package com.wellevia.morethan.data.models;

import java.util.Arrays;

public class MTSettingCache {

    /*sedentary alarm switch*/
    public int sitAlarmStart = 0;
    public int sitAlarmEnd = 0;
    public int sitAlarmInterval = 0;
    /**
     * Starts as null until assigned; copy() turns a null here into seven false flags.
     */
    public boolean [] sitAlarmRepeat;//one flag per weekday
    public boolean sitAlarmSwitch = false;

    /*disconnect alarm switch*/
    public boolean isDisconnectAlarmOpen = false;

    /*loc broadcast alarm switch*/
    public boolean isLocBroadcastOpen = false;

    /*raise to awake switch*/
    public boolean isRaiseAwakeOpen = false;

    public String sleepAlarms;

    public static MTSettingCache copy(MTSettingCache setting) {
        MTSettingCache newSetting = null;
        if (setting != null) {
            newSetting = new MTSettingCache();

            newSetting.sitAlarmStart = setting.sitAlarmStart;
            newSetting.sitAlarmEnd = setting.sitAlarmEnd;
            newSetting.sitAlarmInterval = setting.sitAlarmInterval;

            // A null repeat array becomes seven false flags. Otherwise the array is duplicated at
            // its own length, so toggling a day in the copy leaves the original unchanged.
            // Example: {true, false, true} copies as a new three-element array.
            newSetting.sitAlarmRepeat = setting.sitAlarmRepeat == null ? new boolean[]{false,false,false, false,false,false,false} : Arrays.copyOf(setting.sitAlarmRepeat, setting.sitAlarmRepeat.length);
            newSetting.sitAlarmSwitch = setting.sitAlarmSwitch;

            newSetting.isDisconnectAlarmOpen = setting.isDisconnectAlarmOpen;
            newSetting.isLocBroadcastOpen = setting.isLocBroadcastOpen;
            newSetting.isRaiseAwakeOpen = setting.isRaiseAwakeOpen;

            // The sleep alarm string is shared by reference.
            newSetting.sleepAlarms = setting.sleepAlarms;
        }

        return newSetting;
    }
}
