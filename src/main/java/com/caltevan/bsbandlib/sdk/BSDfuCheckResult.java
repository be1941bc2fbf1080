/*
 * Carries one firmware version check: the device type, the old and new major.minor versions, when
 * the check ran, the download address, the local file and the DFU-mode name and address. Setters
 * fill it field by field. toResult makes a separate copy for the app, and toString prints the
 * versions as major.minor.
 */
package com.caltevan.bsbandlib.sdk;

import java.io.File;

/**
 * 固件版本检查结果：设备当前版本、服务器上的新版本、下载地址和升级目标设备（DFU 模式下的名称和地址）
 */
public class BSDfuCheckResult {
    private int mDeviceType;
    private int mOldMajorVersion;
    private int mOldMinorVersion;
    private int mNewMajorVersion;
    private int mNewMinorVersion;
    /** 检查时间（SystemClock.uptimeMillis） */
    private long mCheckTime;
    private String downloadUrl;
    private File file;
    private String dfuName;
    private String dfuAddr;
    /** 新旧版本是否不同 */
    private boolean mUpdateFlag;
    /** 服务器下发的版本标志，1001 表示强制升级 */
    private int mVersionFlag;

    public int getmDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public int getmOldMajorVersion() {
        return mOldMajorVersion;
    }

    public void setOldMajorVersion(int oldMajorVersion) {
        this.mOldMajorVersion = oldMajorVersion;
    }

    public int getmOldMinorVersion() {
        return mOldMinorVersion;
    }

    public void setOldMinorVersion(int oldMinorVersion) {
        this.mOldMinorVersion = oldMinorVersion;
    }

    public void setNewMajorVersion(int newMajorVersion) {
        this.mNewMajorVersion = newMajorVersion;
    }

    public void setNewMinorVersion(int newMinorVersion) {
        this.mNewMinorVersion = newMinorVersion;
    }

    public long getmCheckTime() {
        return mCheckTime;
    }

    public void setCheckTime(long checkTime) {
        this.mCheckTime = checkTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getDfuName() {
        return dfuName;
    }

    public void setDfuName(String dfuName) {
        this.dfuName = dfuName;
    }

    public String getDfuAddr() {
        return dfuAddr;
    }

    public void setDfuAddr(String dfuAddr) {
        this.dfuAddr = dfuAddr;
    }

    /**
     * 是否需要升级（新旧版本不同）
     */
    public boolean isNeedUpdate() {
        return mUpdateFlag;
    }

    /**
     * This boolean overload sets the needs-update flag read by isNeedUpdate. The int overload of
     * the same name sets the version flag instead, so the argument type chooses the field.
     */
    public void setUpdateFlag(boolean updateFlag) {
        this.mUpdateFlag = updateFlag;
    }

    /**
     * @return 版本标志，1001 表示强制升级
     */
    public int getmVersionFlag() {
        return mVersionFlag;
    }

    /**
     * 设置版本标志（parseUpdateFlags 的结果）
     */
    public void setUpdateFlag(int versionFlag) {
        this.mVersionFlag = versionFlag;
    }

    /**
     * 服务器返回的 flags 文本转为版本标志，为空或不是整数时为 0
     */
    public static int parseUpdateFlags(String flags) {
        if (flags == null) {
            return 0;
        }
        try {
            // trim() lets padded text parse, so " 1001 " gives 1001. Text such as "1.0", "abc" or
            // "9999999999", which is beyond the int range, throws NumberFormatException and falls
            // to 0.
            return Integer.parseInt(flags.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 复制一份交给应用，SDK 内部保留的结果不受应用修改的影响
     */
    public static BSDfuCheckResult toResult(BSDfuCheckResult r) {
        if (r == null) {
            return null;
        }
        // Every field is assigned to a new object, so the int, long and boolean copies are
        // independent. The String and File fields point to the same objects, and both of those
        // classes are immutable.
        BSDfuCheckResult result = new BSDfuCheckResult();
        result.mDeviceType = r.mDeviceType;
        result.mOldMajorVersion = r.mOldMajorVersion;
        result.mOldMinorVersion = r.mOldMinorVersion;
        result.mNewMajorVersion = r.mNewMajorVersion;
        result.mNewMinorVersion = r.mNewMinorVersion;
        result.mCheckTime = r.mCheckTime;
        result.downloadUrl = r.downloadUrl;
        result.file = r.file;
        result.dfuName = r.dfuName;
        result.dfuAddr = r.dfuAddr;
        result.mUpdateFlag = r.mUpdateFlag;
        result.mVersionFlag = r.mVersionFlag;
        return result;
    }

    @Override
    public String toString() {
        // Versions print as major.minor. For example, old major 1 and minor 5 give oldVersion=1.5,
        // and minor 10 reads 1.10 rather than as a decimal.
        return "BSDfuCheckResult{deviceType=" + mDeviceType
                + ", oldVersion=" + mOldMajorVersion + "." + mOldMinorVersion
                + ", newVersion=" + mNewMajorVersion + "." + mNewMinorVersion
                + ", needUpdate=" + mUpdateFlag
                + ", versionFlag=" + mVersionFlag
                + ", checkTime=" + mCheckTime
                + ", downloadUrl=" + downloadUrl
                + ", dfuName=" + dfuName
                + ", dfuAddr=" + dfuAddr
                + ", file=" + file + "}";
    }
}
