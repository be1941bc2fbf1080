/*
 * Holds one day's sleep record: the bed and rise instants plus the light, deep and wake durations,
 * all longs defaulting to 0, on top of the inherited date strings. toString treats the two
 * instants as epoch milliseconds, formatting them with this instance's own SimpleDateFormat. It
 * turns each duration into seconds and minutes.
 */
package com.wellevia.beacoolwidgetlib.chart.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepHistoryData extends HistoryData
{
	
	/**
	 * None of the members of this class read the state codes 1 to 5.
	 */
	public static final int SLEEP_STATE_GOTO_SLEEP = 1;//进入睡眠
	public static final int SLEEP_STATE_LIGHT_SLEEP = 2;//浅睡
	public static final int SLEEP_STATE_DEEP_SLEEP  = 3;//深度睡眠
	public static final int SLEEP_STATE_WAKEUP      = 4;//醒来
	public static final int SLEEP_STATE_GETUP       = 5;//起床
	
	private long gotoSleepPoint = 0; // 上床睡觉时间
	private long getUpPoint = 0; // 起床时间
	private long lightSleepTime = 0; // 浅睡时间
	private long deepSleepTime = 0; // 深睡时间
	private long wakeupTime = 0; // 醒来时间
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public SleepHistoryData()
	{
		super();
	}
	
	/**
	 * Arguments come in the order deep, get-up, go-to-sleep, light, date, wakeup, which is not the
	 * field order, so callers must match it; mStrOriDate stays empty.
	 */
	public SleepHistoryData(long mDeepSleepTime, long mGetUpPoint,
			long mGotoSleepPoint, long mLightSleepTime, String mStrDate,
			long mWakeupTime)
	{
		super();
		this.deepSleepTime = mDeepSleepTime;
		this.getUpPoint = mGetUpPoint;
		this.gotoSleepPoint = mGotoSleepPoint;
		this.lightSleepTime = mLightSleepTime;
		this.mStrDate = mStrDate;
		this.wakeupTime = mWakeupTime;
	}

	public long getmDeepSleepTime()
	{
		return deepSleepTime;
	}

	public void setmDeepSleepTime(long mDeepSleepTime)
	{
		this.deepSleepTime = mDeepSleepTime;
	}

	public long getmGetUpPoint()
	{
		return getUpPoint;
	}

	public void setmGetUpPoint(long mGetUpPoint)
	{
		this.getUpPoint = mGetUpPoint;
	}

	public long getmGotoSleepPoint()
	{
		return gotoSleepPoint;
	}

	public void setmGotoSleepPoint(long mGotoSleepPoint)
	{
		this.gotoSleepPoint = mGotoSleepPoint;
	}

	public long getmLightSleepTime()
	{
		return lightSleepTime;
	}

	public void setmLightSleepTime(long mLightSleepTime)
	{
		this.lightSleepTime = mLightSleepTime;
	}
	public long getmWakeupTime()
	{
		return wakeupTime;
	}

	public void setmWakeupTime(long mWakeupTime)
	{
		this.wakeupTime = mWakeupTime;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[mStrDate]:"+mStrDate+"\n");
		sb.append("[mStrOriDate]:"+mStrOriDate );
		
		sb.append(""+dateFormat.format(new Date(gotoSleepPoint))+"\n");
		sb.append(""+dateFormat.format(new Date(getUpPoint))+"\n");
		// Seconds and minutes are joined with no separator; for example, 90000 ms appends "90"
		// then "1" and reads "901".
		sb.append(""+lightSleepTime/1000+""+lightSleepTime/1000/60+"");
		sb.append(""+deepSleepTime/1000+""+deepSleepTime/1000/60+"");
		sb.append(""+wakeupTime/1000+""+wakeupTime/1000/60+"");
		
		return sb.toString();
	}
	
	
}
