/*
 * Calendar and clock-string helpers: they build a default-locale calendar for a millisecond time,
 * add ten minutes to an "HH:MM:SS" string, and compare two times by their formatted dates.
 */
package com.wellevia.morethan.utils;

import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {
	/**
	 * 获取日历
	 * 
	 * @param time
	 * @return
	 */
	public static GregorianCalendar getGreCalendar(long time) {
		GregorianCalendar mCalendar = (GregorianCalendar) GregorianCalendar
				.getInstance(Locale.getDefault());
		mCalendar.setTimeInMillis(time);
		return mCalendar;
	}

	/**
	 * 格式化当前时间之后的10分钟
	 * 
	 * @param str
	 *            将要被格式话的字符串
	 * 
	 * @return 格式化后的字符串
	 */
	public static String formatTimeAfter10Minute(String str) {
		String formatTime = "";
		if (null != str && str.length() != 0) {
			// The input must contain two colons, and the hour and minute parts must parse as
			// integers, or parseInt throws.
			int indexFirst = str.indexOf(":");
			int indexSecond = str.lastIndexOf(":");
			String strHour = str.substring(0, indexFirst);
			String strMinute = str.substring(indexFirst + 1, indexSecond);
			String strSecond = str.substring(indexSecond + 1, str.length());

			int hour = Integer.parseInt(strHour);
			int minute = Integer.parseInt(strMinute);
			String second = strSecond;
			// Minutes 50–59 roll over into the next hour: "23:55:07" becomes "00:05:07", while
			// "08:20:30" becomes "08:30:30"; seconds are copied as text.
			if (minute / 10 == 5) {
				hour = (hour + 1) % 24;
				minute = minute % 10;
			} else {
				minute += 10;
			}
			formatTime = String.format("%02d:%02d:%s", hour, minute, second);
		}
		return formatTime;
	}

	/**
	 * 判断是否是一天
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isSameDay(long time1, long time2) {
		// A negative time on either side gives false without formatting.
		if (time1 >= 0 && time2 >= 0) {
			String date1 = DataUtil.getDateFormat(time1);
			String date2 = DataUtil.getDateFormat(time2);
			return date1.equals(date2);
		}
		return false;
	}
}
