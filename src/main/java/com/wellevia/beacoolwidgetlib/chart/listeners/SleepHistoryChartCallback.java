package com.wellevia.beacoolwidgetlib.chart.listeners;

import com.wellevia.beacoolwidgetlib.chart.models.SleepHistoryData;

public interface SleepHistoryChartCallback
{
	/**
	 * try to over scroll to try to get more data
	 */
	public void onOverScrollToCheckMoreData(int offset ,String refrenceDay ,boolean scrollingRight);
	/**
	 * get SleepHistoryData by date
	 */
	public SleepHistoryData getSleepDataByDate(String date);
	/**
	 * get interval px value between neighboring data points
	 */
	
	public int getChartXInterval();
	public int getTopPadding();
	
	public int getLeftPadding();
	public int getRightPadding();
	public int getBottomPadding();
	
	public int getThemeColor();
	public int getDataMainColor();
	public int getDataSubColor();
	public int getDataSubSubColor();
	public int getVisibleWidth();
	
	/**
	 * called when sleep data on the chart is selected
	 * @param sHistoryData
	 */
	public void onSelectedSleepData(SleepHistoryData sHistoryData);
}
