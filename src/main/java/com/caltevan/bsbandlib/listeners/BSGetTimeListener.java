/*
 * Callback returning the band's clock as a UTC value and the time zone the band uses.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import java.util.TimeZone;

/**
 * 读取手环时间的结果
 */
public interface BSGetTimeListener {
    void onGetDeviceTime(EnumCmdStatus status, long utc, TimeZone timeZone);
}
