/*
 * Holds an index and a count that can only be set through the constructor, and prints them
 * tab-separated; for example, new ChartDisplayRange(3, 7) gives "[index]:3\t[count]:7".
 */
package com.wellevia.beacoolwidgetlib.chart.models;

public class ChartDisplayRange
{
	private int index ;
	private int rangeCount ;
	
	public ChartDisplayRange(int index, int rangeCount)
	{
		super();
		this.index = index;
		this.rangeCount = rangeCount;
		
	}

	public int getIndex()
	{
		return index;
	}

	public int getRangeCount()
	{
		return rangeCount;
	}

	
	
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[index]:"+index +"\t");
		sb.append("[count]:"+rangeCount);
		return sb.toString();
	}

	
	
}
