package com.caltevan.bsbandlib.sdk;

/**
 * 旧协议的睡眠原始数据: a time and a motion value, the same shape as BSSleepData.
 */
public class BSSleepDataOld extends BSSleepData {
}
