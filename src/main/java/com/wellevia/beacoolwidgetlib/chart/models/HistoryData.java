/*
 * Base for day records with two date strings that start empty, so the getters return null only
 * after a setter has stored null.
 */
package com.wellevia.beacoolwidgetlib.chart.models;

public abstract class HistoryData
{
	protected String mStrDate ="";
	protected String mStrOriDate ="";

	public String getmStrDate()
	{
		return mStrDate;
	}

	public void setmStrDate(String mStrDate)
	{
		this.mStrDate = mStrDate;
	}

	public String getmStrOriDate()
	{
		return mStrOriDate;
	}

	public void setmStrOriDate(String mStrOriDate)
	{
		this.mStrOriDate = mStrOriDate;
	}
	
	

}
