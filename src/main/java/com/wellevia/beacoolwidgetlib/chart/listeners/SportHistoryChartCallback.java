package com.wellevia.beacoolwidgetlib.chart.listeners;

import com.wellevia.beacoolwidgetlib.chart.models.SportHistoryData;

public interface SportHistoryChartCallback
{
	/**
	 * try to over scroll to try to get more data
	 */
	public void onOverScrollToCheckMoreData(int offset ,String refrenceDay ,boolean scrollingRight);
	/**
	 * get SportHistoryData by date
	 */
	public SportHistoryData getSportDataByDate(String date);
	/**
	 * get interval px value between neighboring data points
	 */
	
	public int getChartXInterval();
	public int getTopPadding();
	
	public int getLeftPadding();
	public int getRightPadding();
	public int getBottomPadding();
	
	public int getThemeColor();
	public int getSportTarget();
	
	public int getDataMainColor();
	public int getDataSubColor();
	
	public int getVisibleWidth();
	
	/**
	 * called when sport data on the chart is selected
	 * @param sportHistoryData
	 */
	public void onSelectedSportData(SportHistoryData sportHistoryData);
}
