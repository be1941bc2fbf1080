/*
 * Lists the disconnect alarm modes; the default is the only one.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 防丢(断开提醒)模式
 */
public enum BSDisconnectAlarmMode {
    DISCONN_ALARM_MODE_DEFALUT
}
