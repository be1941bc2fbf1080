/*
 * Carries the outcome of a device command, pairing the kind of command with the status value from
 * the band library. The constructor fixes the base type to EVENT_TYPE_DEVICE_CMD, so a receiver
 * can check getmEventType() before casting to this class. Both values are set once at construction
 * and only read afterwards.
 */
package com.wellevia.morethan.events;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

public final class MTCmdEvent extends MTEvent {

    private MTEventCmdType cmdType;
    private EnumCmdStatus cmdStatus;

    /**
     * Command kinds grouped by purpose: reads of device info, settings, switches and data; clears
     * of health and actual sport data; and writes of time, user info, alarms and switches.
     */
    public enum MTEventCmdType {

        /*device info*/
        EVENT_CMD_GET_DEVICE_INFO,
        EVENT_CMD_GET_DEVICE_TIME,

        /*health setting*/
        EVENT_CMD_GET_USER_INFO,
        EVENT_CMD_GET_SIT_ALARM,
        EVENT_CMD_GET_SLEEP_ALARM,

        /*common switch*/
        EVENT_CMD_GET_BATTERY,
        EVENT_CMD_GET_ANCS_SWITCH,

        /*health/sport data cmd*/
        EVENT_CMD_GET_ACTUAL_SPORT_DATA,
        EVENT_CMD_GET_SPORT_AND_SLEEP_DATA,
        EVENT_CMD_GET_HEALTH_DATA,
        EVENT_CMD_CLEAR_HEALTH_DATA,
        EVENT_CMD_CLEAR_ACTUAL_SPORT_DATA,

        /*health setting*/
        EVENT_CMD_SET_DEVICE_TIME,
        EVENT_CMD_SET_USER_INFO,
        EVENT_CMD_SET_SIT_ALARM,
        EVENT_CMD_SET_SLEEP_ALARM,

        /*other switch cmd*/
        EVENT_CMD_SET_ANCS_SWITCH,
        EVENT_CMD_SET_DISCONNECT_ALARM_SWITCH,
        EVENT_CMD_SET_LOC_BROADCAST_SWITCH,
        EVENT_CMD_SET_RAISE_AWAKE_SWITCH,
        EVENT_CMD_SET_SPORT_TARGET_ALARM,
        EVENT_CMD_REFRESH_ANCS
    }

    /**
     * Neither argument is checked, so either getter can return null if null was passed.
     */
    public MTCmdEvent(MTEventCmdType event, EnumCmdStatus cmdStatus) {
        super(MTEventType.EVENT_TYPE_DEVICE_CMD);
        cmdType = event;
        this.cmdStatus = cmdStatus;
    }

    public MTEventCmdType getmEventCmdType() {
        return cmdType;
    }

    public EnumCmdStatus getCmdExeStatus() { return cmdStatus; }
}
