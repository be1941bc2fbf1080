/*
 * Holds one beacon's data in one of two shapes. The three-argument constructor sets a map position
 * (X, Y, floor), and the four-argument one sets a scan reading (major, minor, RSSI, distance).
 * Miss count, cache flag, scan time and longitude/latitude are extra state. Most getters and
 * setters are package-private, so only classes in com.radiusnetworks.models can read or change the
 * fields behind them. copy builds a separate instance with every field duplicated, while toString
 * reports only the position and scan fields.
 */
package com.radiusnetworks.models;

public class BeaconInfo{
   
	
	/**
    X坐标
     */
    private double X;
    /**
     Y坐标
     */
    private double Y;
    /**
     楼层号
     */
    private int floor;
    /**
     major号
     */
    private int majorID;
    /**
     minor号
     */
    private int minorID;
    /**
     到标识物的估计距离
     */
    private double distance;
    /**
     信号强度
     */
    private int rssi;
    
    /**
     * 该信标被遗漏的次数
     */
    private int mMissTime = 0;
    
    /**
     *标记该信标是否放于缓存
     */
    private boolean isInCache = false;
    
    
    /**
     * 记录该信标被扫描到的时间
     */
    private long mScanTime;
    
    /**
     * 此坐标是否是根据该信标转化而来，则该字段保存的即为该信标的经度。值为-1，则此字段不是根据该信标计算。
     */
    private double mLongitude = -1;
    
    /**
     * 此坐标是否是根据该信标转化而来，则该字段保存的即为该信标的纬度。 值为-1，则此字段不是根据该信标计算。
     */
    private double mLatitude = -1;
    
    /**
     * 默认构造函数，所有变量均取默认值。
     */
    private BeaconInfo() {
    	
    }
    
    /**
     * 构造函数，构造一个坐标信息  X,Y,Floor初始化为特定值，其他初始化为默认值
     * @param x         X坐标
     * @param y         Y坐标
     * @param floor     Floor号
     */
       public BeaconInfo(double x, double y, int floor){
       	// Only the position fields are set here; majorID, minorID, rssi and distance stay 0, and
       	// mLongitude and mLatitude stay -1.
       	this.X =x;
    	this.Y =y;
    	this.floor =floor;
    	
       }
       
       /**
        * 构造函数针对要扫描到的beacon 
        * @param majorid  
        * @param minorid
        * @param rssi
        * @param distance
        */
       public BeaconInfo(int majorid,int minorid,int rssi,double distance)
       {
    	   // X, Y and floor stay 0 here, so a scanned beacon has no map position until setX, setY
    	   // and setFloor are called.
    	   this.majorID =majorid;
    	   this.minorID =minorid;
    	   this.rssi =rssi;
    	   this.distance =distance;
    	   
       }
    /**
     *
     * @return          X坐标
     */
    double getX() {

        return X;
    }

    /** 设置X坐标
     * @param x         X坐标
     */
       public void setX(double x) {

           this.X = x;
       }

    /**
     *
     * @return          Y坐标
     */
       double getY() {

           return Y;
       }

       /** 设置Y坐标
        * @param y         Y坐标
        */
       public void setY(double y) {

           this.Y = y;
       }

    /**
     *
     * @return Floor号
     */
       int getFloor() {

           return floor;
       }

       /** 设置Floor号
        * @param floor         Floor号
        */
       public void setFloor(int floor) {

           this.floor = floor;
       }

       /** 获得IBeacon的majorID
     * @return         majorID
     */
       public int getMajorID() {

           return majorID;
       }

       /** 设置IBeacon的majorID
        * @param    majorID    majorID
        */
       void setMajorID(int majorID) {

           this.majorID = majorID;
       }

       /** 获得IBeacon的minorID
        * @return         minorID
        */
       public int getMinorID() {

           return minorID;
       }

       /** 设置IBeacon的minorID
        * @param minorID  minorID
        */
       void setMinorID(int minorID) {

           this.minorID = minorID;
       }

       /** 获得手机到标识物的预估距离
        * @return        距离Distance
        */
       double getDistance() {

           return distance;
       }

       /** 设置手机到标识物的预估距离
        * @param distance  距离Distance
        */
       void setDistance(double distance) {

           this.distance = distance;
       }

       /** 获得RSSI值
        * @return            RSSI
        */
       int getRssi() {

           return rssi;
       }

       /** 设置RSSI值
        * @param    rssi            RSSI
        */
       void setRssi(int rssi) {

           this.rssi = rssi;
       }

	/**
	 * The miss count and the fields below have package-private accessors only. They are left out
	 * of toString, though copy carries them over.
	 */
	int getmMissTime() {
		
		return mMissTime;
	}

	void setmMissTime(int mMissTime) {
		
		this.mMissTime = mMissTime;
	}

	boolean isInCache() {
		
		return isInCache;
	}

	void setInCache(boolean isInCache) {
		
		this.isInCache = isInCache;
	}

	/**
	 * Nothing in this class sets the scan time except setmScanTime or copy; it starts at 0.
	 */
	long getmScanTime() {
		
		return mScanTime;
	}

	void setmScanTime(long mScanTime) {
		
		this.mScanTime = mScanTime;
	}

	double getmLongitude() {
		
		return mLongitude;
	}

	void setmLongitude(double mLongitude) {
		
		this.mLongitude = mLongitude;
	}

	double getmLatitude() {
		
		return mLatitude;
	}

	void setmLatitude(double mLatitude) {
		
		this.mLatitude = mLatitude;
	}
	
	/**
     * 返回相同属性信标信息拷贝
     * 
     * @param info 信标信息
     * 
     * @return 拷贝副本
     */
    public static BeaconInfo copy(final BeaconInfo info)
    {
        BeaconInfo res = null;

        // A null argument gives null back instead of throwing.
        if (null == info) {
            res = null;
        } else {
            // Uses the private no-argument constructor and then assigns all twelve fields
            // directly. A field added to the class must also be copied here, or the copy keeps
            // that field's default.
            res = new BeaconInfo();

            res.X = info.X;
            res.Y = info.Y;
            res.floor = info.floor;
            res.majorID = info.majorID;
            res.minorID = info.minorID;
            res.distance = info.distance;
            res.rssi = info.rssi;
            res.mMissTime = info.mMissTime;
            res.isInCache = info.isInCache;
            res.mScanTime = info.mScanTime;
            res.mLongitude =info.mLongitude;
            res.mLatitude =info.mLatitude;
        }

        return res;
    }
    
    @Override
	public String toString(){
        // getSimpleName drops the package, so output looks like "BeaconInfo:\t[X]:1.0\t[Y]:2.0..."
        // with tab-separated entries.
        StringBuffer sb = new StringBuffer(this.getClass().getSimpleName() + ":");

        sb.append("\t[X]:" + X);
        sb.append("\t[Y]:" + Y);
        sb.append("\t[floor]:" + floor);
        sb.append("\t[majorID]:" + majorID);
        sb.append("\t[minorID]:" + minorID);
        sb.append("\t[distance]:" + distance);
        sb.append("\t[rssi]:" + rssi);
        
        return sb.toString();
    }

    	
		
}
