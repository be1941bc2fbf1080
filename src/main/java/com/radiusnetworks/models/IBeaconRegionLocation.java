/*
 * Models one region as a set of private fields with public m-prefixed getters and setters. The
 * one-argument constructor sets only the region ID, and the twelve-argument one sets every field.
 * toString prints all of them in declaration order.
 */
package com.radiusnetworks.models;

/**
 * One region record. It has no no-argument constructor, so every instance needs at least a region
 * ID. It is Serializable through WelleviaItem without a serialVersionUID, so changing the fields
 * breaks reading data serialized earlier.
 */
public class IBeaconRegionLocation extends WelleviaItem {
	private int mRegionID;			// 地点id
	private String mName;			// 地点名称
	private String mProvince;		// 地点所在的省
	private String mCity;			// 地点所在的市
	private String mDistrict;		// 地点所在的区
	private String mAddress;		// 地点所在的地址
	private double mLongitude;		// 地点所在的经度
	private double mLatitude;		// 地点所在的纬度
	private int mMajorID;			// 地点所标示的majorID
	private long mCreateTime;		// 地点的创建时间
	private int mValID;          	// 是否还有效
	private int mPlaceID;			// 所属的placeid
	
	/**
	 * Strings stay null and numbers stay 0 until set, so mValID and mPlaceID both read 0 on a
	 * record built here.
	 */
	public IBeaconRegionLocation(int regionID) {
		mRegionID = regionID;
	}
	
	/**
	 * Assigns each argument to the field in the same position. Longitude and latitude are stored
	 * with no range check, and the strings keep the references passed in, which may be null.
	 */
	public IBeaconRegionLocation(int regionID, String name, String province,
			 String city, String district, String address,
			 double longitude, double latitude,
			 int majorID, long createTime,
			 int valID, int placeID) {
		mRegionID = regionID;
		mName = name;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mAddress = address;
		mLongitude = longitude;
		mLatitude = latitude;
		mMajorID = majorID;
		mCreateTime = createTime;
		mValID = valID;
		mPlaceID = placeID;
	}
	
	public int getmRegionID() {
		return mRegionID;
	}
	
	public void setmRegionID(int regionID) {
		this.mRegionID = regionID;
	}
	
	public String getmName() {
		return mName;
	}

	public void setmName(String name) {
		this.mName = name;
	}
	
	public String getmProvince() {
		return mProvince;
	}
	
	public void setmProvince(String province) {
		this.mProvince = province;
	}
	
	public String getmCity() {
		return mCity;
	}
	
	public void setmCity(String city) {
		this.mCity = city;
	}
	
	public String getmDistrict() {
		return mDistrict;
	}
	
	public void setmDistrict(String district) {
		this.mDistrict = district;
	}
	
	public String getmAddress() {
		return mAddress;
	}
	
	public void setmAddress(String address) {
		this.mAddress = address;
	}
	
	public double getmLongitude() {
		return mLongitude;
	}
	
	public void setmLongitude(double longitude) {
		this.mLongitude = longitude;
	}
	
	public double getmLatitude() {
		return mLatitude;
	}
	
	public void setmLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public int getmMajorID() {
		return mMajorID;
	}
	
	public void setmMajorID(int majorID) {
		this.mMajorID = majorID;
	}
	
	public long getmCreateTime() {
		return mCreateTime;
	}
	
	public void setmCreateTime(long time) {
		this.mCreateTime = time;
	}
	
	public int getmValID() {
		return mValID;
	}
	
	/**
	 * Accepts any int; this class gives no meaning to particular values.
	 */
	public void setmValID(int valid) {
		this.mValID = valid;
	}
	
	public int getmPlaceID() {
		return mPlaceID;
	}
	
	public void setmPlaceID(int placeID) {
		this.mPlaceID = placeID;
	}
	
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		// Output starts with the full class name and "----->", followed by space-separated "name
		// =value" pairs, for example " mRegionID =5 mName =null".
		str.append(this.getClass().getName() + "----->");
		str.append(" mRegionID =" + this.mRegionID);
		str.append(" mName =" + this.mName);
		str.append(" mProvince =" + this.mProvince);
		str.append(" mCity =" + this.mCity);
	    str.append(" mDistrict =" + this.mDistrict);
	    str.append(" mAddress =" + this.mAddress);
	    // Doubles print through Java's default conversion, so a longitude of 120 appears as 120.0.
	    str.append(" mLongitude =" + this.mLongitude);
	    str.append(" mLatitude =" + this.mLatitude);
	    str.append(" mMajorID =" + this.mMajorID);
	    // The creation time prints as the raw long, not as a date.
	    str.append(" mCreateTime =" + this.mCreateTime);
	    str.append(" mValID =" + this.mValID);
	    str.append(" mPlaceID =" + this.mPlaceID);
		return str.toString();
	}
}
