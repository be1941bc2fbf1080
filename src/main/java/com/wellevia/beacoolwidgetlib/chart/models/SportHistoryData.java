/*
 * Holds one day's walking and running figures, with step counts as ints and calorie and distance
 * values as floats, all starting at 0, beside the inherited date strings. toString lists them
 * separated by tabs.
 */
package com.wellevia.beacoolwidgetlib.chart.models;

public class SportHistoryData extends HistoryData
{
	private int walkStep = 0; // 走步数
	private int runStep = 0; // 跑步数
	private float walkCalorie = 0; // 走步卡路里
	private float runCalorie = 0; // 跑步卡路里
	private float walkDistance = 0; // 走步距离
	private float runDistance = 0; // 跑步距离
	
	
	
	
	
	public SportHistoryData()
	{
		super();
	}

	/**
	 * Takes run steps first, then the date, then walk steps; calories, distances and mStrOriDate
	 * keep their defaults until set.
	 */
	public SportHistoryData(int mRunStep, String mStrDate, int mWalkStep)
	{
		super();
		this.runStep = mRunStep;
		this.mStrDate = mStrDate;
		this.walkStep = mWalkStep;
	}

	public int getmRunStep()
	{
		return runStep;
	}

	public void setmRunStep(int mRunStep)
	{
		this.runStep = mRunStep;
	}

	public int getmWalkStep()
	{
		return walkStep;
	}

	public void setmWalkStep(int mWalkStep)
	{
		this.walkStep = mWalkStep;
	}



	public float getmRunCalorie()
	{
		return runCalorie;
	}



	public void setmRunCalorie(float mRunCalorie)
	{
		this.runCalorie = mRunCalorie;
	}



	public float getmRunDistance()
	{
		return runDistance;
	}



	public void setmRunDistance(float mRunDistance)
	{
		this.runDistance = mRunDistance;
	}



	public float getmWalkCalorie()
	{
		return walkCalorie;
	}



	public void setmWalkCalorie(float mWalkCalorie)
	{
		this.walkCalorie = mWalkCalorie;
	}



	public float getmWalkDistance()
	{
		return walkDistance;
	}



	public void setmWalkDistance(float mWalkDistance)
	{
		this.walkDistance = mWalkDistance;
	}




	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("[mStrDate]:"+mStrDate);
		// The original date follows the date directly with no label or separator; for example,
		// dates "a" and "b" print as "[mStrDate]:ab".
		sb.append(""+mStrOriDate);
		sb.append("\t[mWalkStep]:"+walkStep);
		sb.append("\t[mWalkDistance]:"+walkDistance);
		sb.append("\t[mWalkCalorie]:"+walkCalorie);
		
		sb.append("\t[mRunStep]:"+runStep);
		sb.append("\t[mRunDistance]:"+runDistance);
		sb.append("\t[mRunCalorie]:"+runCalorie);
		
		return sb.toString();
	}

	
}
