/*
 * Lets a sleep chart drawer ask its host for padding, day spacing and colours, and fetch each
 * day's SleepHistoryData and on-screen Rect by index.
 */
package com.wellevia.beacoolwidgetlib.chart.listeners;

import android.graphics.Rect;

import com.wellevia.beacoolwidgetlib.chart.models.SleepHistoryData;

public interface SleepChartDrawCallback
{
	public int getChartPaddingTop();
	public int getChartPaddingLeft();
	public int getChartPaddingRight();
	public int getChartPaddingBottom();
	
	public int getChartXInterval();
	public int getThemeColor();
	public int getDataMainColor();
	public int getDataSubColor();
	public int getDataSubSubColor();
	public SleepHistoryData getSleepHistoryData(int dayIndex);
	public Rect getSleepDataRect(int index);
	
	
	
}
