/*
 * Models one beacon from a region's list as a plain set of private fields, each with a public
 * getter and setter named with an "m" prefix. The three constructors fill none, two or all twelve
 * of the fields. toString prints all of them in declaration order for logging.
 */
package com.radiusnetworks.models;

/**
 * One beacon entry from a region's beacon list. It is Serializable through WelleviaItem and
 * declares no serialVersionUID. Because of that, adding, removing or retyping a field changes the
 * computed ID, and data serialized before the change can no longer be read.
 */
public class IBeaconPositionInfo extends WelleviaItem {
	private int mRegionID;			// 地点id
	private int mListVersion;		// 此条数据所在列表的版本
	private int mBeaconID;			// 此条beacon的id
	private int mMajorID;			// 此条beacon的majorID
	private int mMinorID;			// 此条beacon的minorID
	private String mName;			// 此条beacon的名称
	private int mBatteryPercent;	// 此条beacon的电池百分比
	private int mFloor;				// 此条beacon所在的楼层
	private double mCoordinateX;	// 此条beacon所在的横坐标
	private double mCoordinateY;	// 此条beacon所在的纵坐标
	private long mLastedItTime;		// 此条beacon最近更改位置的时间
	private int mLocationMark;		// 此条beacon的定位标记
	
	/**
	 * Every number starts at 0 and mName at null until the setters fill them.
	 */
	public IBeaconPositionInfo() {
		
	}
	
	/**
	 * Ties the entry to a region and a list version only. The beacon's own fields keep their
	 * defaults, so toString then prints "mName =null".
	 */
	public IBeaconPositionInfo(int regionID, int listVersion) {
		mRegionID = regionID;
		mListVersion = listVersion;
	}
	
	/**
	 * Each argument maps one to one onto the field in the same position as the declarations.
	 * majorID, minorID and floor are taken as given, with no range check here.
	 */
	public IBeaconPositionInfo(int regionID, int listVersion,
							   int beaconID, int majorID, int minorID,
							   String name, int batteryPercent, int floor,
							   double coordinateX, double coordinateY,
							   long lastedItTime, int locationMark) {
		mRegionID = regionID;
		mListVersion = listVersion;
		mBeaconID = beaconID;
		mMajorID = majorID;
		mMinorID = minorID;
		mName = name;
		mBatteryPercent = batteryPercent;
		mFloor = floor;
		mCoordinateX = coordinateX;
		mCoordinateY = coordinateY;
		mLastedItTime = lastedItTime;
		mLocationMark = locationMark;	
	}
	
	public int getmRegionID() {
		return mRegionID;
	}
	
	public void setmRegionID(int regionID) {
		this.mRegionID = regionID;
	}
	
	public int getmListVersion() {
		return mListVersion;
	}
	
	public void setmListVersion(int listVersion) {
		this.mListVersion = listVersion;
	}
	
	public int getmBeaconID() {
		return mBeaconID;
	}
	
	public void setmBeaconID(int beaconID) {
		this.mBeaconID = beaconID;
	}
	
	public int getmMajorID() {
		return mMajorID;
	}
	
	public void setmMajorID(int majorID) {
		this.mMajorID = majorID;
	}

	public int getmMinorID() {
		return mMinorID;
	}
	
	public void setmMinorID(int minorID) {
		this.mMinorID = minorID;
	}
	
	public String getmName() {
		return mName;
	}

	public void setmName(String name) {
		this.mName = name;
	}
	
	public int getmBatteryPercent() {
		return mBatteryPercent;
	}
	
	/**
	 * The value is stored as given; nothing limits it to 0–100.
	 */
	public void setmBatteryPercent(int battery_percent) {
		this.mBatteryPercent = battery_percent;
	}
	
	public int getmFloor() {
		return mFloor;
	}
	
	public void setmFloor(int floor) {
		this.mFloor = floor;
	}
	
	public double getmCoordinateX() {
		return mCoordinateX;
	}
	
	public void setmCoordinateX(double x) {
		this.mCoordinateX = x;
	}
	
	public double getmCoordinateY() {
		return mCoordinateY;
	}
	
	public void setmCoordinateY(double y) {
		this.mCoordinateY = y;
	}
	
	public long getmLastedItTime() {
		return mLastedItTime;
	}
	
	public void setmLastedItTime(long lasteditTime) {
		this.mLastedItTime = lasteditTime;
	}
	
	public int getmLocationMark() {
		return mLocationMark;
	}
	
	public void setmLocationMark(int locationMark) {
		this.mLocationMark = locationMark;
	}
	
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		// getName gives the fully qualified class name, so output starts with
		// "com.radiusnetworks.models.IBeaconPositionInfo----->".
		str.append(this.getClass().getName() + "----->");
		str.append(" mRegionID =" + this.mRegionID);
		str.append(" mListVersion =" + this.mListVersion);
		str.append(" mBeaconID =" + this.mBeaconID);
		str.append(" mMajorID =" + this.mMajorID);
	    str.append(" mMinorID =" + this.mMinorID);
	    // String concatenation turns a null name into the text null, so this line does not throw
	    // when the name is missing.
	    str.append(" mName =" + this.mName);
	    str.append(" mBatteryPercent =" + this.mBatteryPercent);
	    str.append(" mFloor =" + this.mFloor);
	    str.append(" mCoordinateX =" + this.mCoordinateX);
	    str.append(" mCoordinateY =" + this.mCoordinateY);
	    // The time is printed as the raw long, with no date formatting.
	    str.append(" mLastedItTime =" + this.mLastedItTime);
	    str.append(" mLocationMark =" + this.mLocationMark);
		return str.toString();
	}

}
