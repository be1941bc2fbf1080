/*
 * Keeps each region's beacon list in one private SharedPreferences file. Each entry's key is the
 * region ID as a decimal string, and its value packs the version and the JSON together as
 * "<version>&space<json>". setRegionBeaconList writes that value, and both getters read it back
 * and split it at the first "&space", so all three depend on that exact layout.
 */
package com.radiusnetworks.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存助手类，用于在Context Shared Preferences文件中存放一些自定义数据。<br>
 * 通过调用<br>
 * @link getInstance(Context context)获取BeacoolDataCache对象
 * 
 */

public class WelleviaDataCache
{
	public static final String SHARED_PREFERENCES_NAME = "iBeacon_SDK_of_Wellevia";

	/**
	 * Set on the first getInstance call; later calls return it and ignore their Context argument.
	 */
	private static WelleviaDataCache mInstance = null;

	private Context mContext = null;
	private SharedPreferences mPrefs = null;
	/**
	 * Created once in initPrefsAndEditor, so every setRegionBeaconList call reuses this editor
	 * rather than calling edit() again.
	 */
	private SharedPreferences.Editor mEditor = null;

	/**
	 * 建立快取器
	 * 
	 * @param mContext
	 *            WelleviaDataCache用于调用@see getSharedPreferences(java.lang.String,
	 *            int)的应用程序环境
	 * 
	 * */
	public WelleviaDataCache(final Context mContext)
	{
		this.mContext = mContext;
		initPrefsAndEditor();
	}

	/**
	 * 获取快取器实例
	 * 
	 * @param context
	 *            获取BeacoolDataCache实例的应用程序环境
	 */
	public static WelleviaDataCache getInstance(final Context context)
	{
		if (null == mInstance) {
			mInstance = new WelleviaDataCache(context);
		}

		return mInstance;
	}

	/**
	 * 初始化Shared Preferences
	 * */
	private void initPrefsAndEditor()
	{
		mPrefs = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	/**
	 * 为某个区域获取信标列表版本
	 * 
	 * @param regionID
	 *            区域ID
	 * 
	 * @return 本地缓存数据的版本号，不存在缓存时返回0
	 */
	public int getRegionBeaconListVersion(final int regionID)
	{
		String cache = mPrefs.getString(Integer.toString(regionID), "NULL");
		int version = 0;//缓存不存在返回0

		if (cache.equals("NULL")) {
			//缓存为空
		} else {

			// indexOf finds the first separator, so an "&space" inside the JSON part does not move
			// the split. An index of 0, meaning an empty version, counts as malformed, the same as
			// -1.
			int indexSpace = cache.indexOf("&space");

			if (indexSpace <= 0) {
				//格式不正确时返回0
			} else {

				//格式正确时返回版本号
				try {
					// For a stored value "42&space[...]" the separator is at index 2, so "42"
					// parses to version 42.
					version = Integer.parseInt(cache.substring(0, indexSpace));
				} catch (NumberFormatException e) {
					//版本号超出int范围时返回0
				}
			}
		}

		return version;
	}

	/**
	 * 获取某个区域的信标列表缓存数据
	 * 
	 * @param regionID
	 *            区域ID
	 * 
	 * @return Json数据串，不存在缓存时返回"NULL"
	 */
	public String getRegionBeaconListJson(final int regionID)
	{
		String cache = mPrefs.getString(Integer.toString(regionID), "NULL");
		String strJson = "NULL";

		if (cache.equals("NULL")) {
			//缓存为空
		} else {

			int indexSpace = cache.indexOf("&space");

			if (indexSpace <= 0) {
				//格式不正确时返回"NULL"
			} else {

				//格式正确时返回Json数据串
				strJson = cache.substring(indexSpace + "&space".length(),
						cache.length());
			}
		}

		return strJson;
	}

	/**
	 * 建立缓存
	 * 
	 * @param regionID
	 *            区域ID
	 * 
	 * @param lastedittime
	 *            信标列表数据版本
	 * 
	 * @param listJson
	 *            Json信标列表
	 */
	public void setRegionBeaconList(final int regionID, final long lastedittime,
			final String listJson)
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(Long.toString(lastedittime));
		strBuf.append("&space"); //将版本号和数据用&space隔开
		strBuf.append(listJson);

		mEditor.putString(Integer.toString(regionID), strBuf.toString());
		mEditor.commit();
	}
}
