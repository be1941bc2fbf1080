/*
 * Lets a sport chart drawer ask its host for padding, day spacing, colours and a step target, and
 * fetch each day's SportHistoryData and on-screen Rect by index.
 */
package com.wellevia.beacoolwidgetlib.chart.listeners;

import android.graphics.Rect;

import com.wellevia.beacoolwidgetlib.chart.models.SportHistoryData;

public interface SportChartDrawCallback
{
	public int getChartPaddingTop();
	public int getChartPaddingLeft();
	public int getChartPaddingRight();
	public int getChartPaddingBottom();
	public int getChartXInterval();
	public int getSportTarget();
	public int getThemeColor();
	public int getDataMainColor();
	public int getDataSubColor();
	public SportHistoryData getSportHistoryData(int dayIndex);
	public Rect getSportDataRect(int index);
	
	
}
