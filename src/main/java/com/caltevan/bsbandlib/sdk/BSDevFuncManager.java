/*
 * Static holder for the license's manufacturer list, plus a class describing one connected device.
 * In BSDevFunc, identity fields default to -1 and feature flags default to false. Its query
 * methods combine flags; e.g. blood pressure counts only when the general health data flag is also
 * set. Nothing here is synchronized.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.List;

/**
 * 设备功能管理：授权支持的厂商列表，以及已连接设备的类型、版本和功能标志
 */
public class BSDevFuncManager {

    /** 授权文件中支持的设备厂商 ID，授权校验通过后赋值 */
    public static List<Integer> supportedManufacturers = null;

    /**
     * 设备信息：连接后由设备返回
     */
    public static class BSDevFunc {
        /**
         * -1 marks a value not yet received from the device.
         */
        public int manufacturerId = -1;
        public int deviceType = -1;
        public int verMajor = -1;
        public int verMinor = -1;
        /**
         * null until an address is assigned.
         */
        public String bleAddress;
        /** 3: YiChip, 4: ZhuoSheng, 其它: Nordic */
        public int dfuType = 0;

        /**
         * Every feature flag starts false, so a device reports no capability until its flag is
         * set.
         */
        public boolean supportsSe;
        public boolean supportsSitAlarm;
        public boolean sleepAlarmSupported;
        /** 第一个闹钟保存在设备信息中 */
        public boolean sleepAlarmInBandInfo;
        /** 支持闹钟数组（sleepAlarmArraySize 个） */
        public boolean sleepAlarmArraySupported;
        /**
         * Counted only when both sleepAlarmSupported and sleepAlarmArraySupported are true.
         */
        public int sleepAlarmArraySize;
        public boolean supportsHealthData;
        public boolean supportsRestingHeartRate;
        public boolean supportsBloodPressure;
        public boolean supportsBloodOxygen;
        public boolean supportsSportsSleepSync;
        public boolean supportsSportsSleepDataV2;
        public boolean supportsAncs;
        public boolean supportsRemoteMode;
        public boolean supportsDisconnectAlarm;
        public boolean supportsLocBroadcast;
        public boolean supportsRaiseAwake;
        public boolean supportsDisplaySelection;
        public boolean supportsReset;
        public boolean supportsUndisturbed;
        public boolean supportsSportsTarget;
        public boolean supportsCustomWord;

        public int getDeviceType() {
            return deviceType;
        }

        public int getVerMajor() {
            return verMajor;
        }

        public int getVerMinor() {
            return verMinor;
        }

        public String getBleAddress() {
            return bleAddress;
        }

        /**
         * 支持的闹钟总数
         */
        public int sleepAlarmMaxSupportSize() {
            // With the main alarm flag off, the total is 0 whatever the other flags say.
            if (!sleepAlarmSupported) {
                return 0;
            }
            // Adds one for the alarm kept in band info, plus the array size when arrays are
            // supported; e.g. both flags true with size 4 gives 5, and only the array gives 4.
            return (sleepAlarmInBandInfo ? 1 : 0) + (sleepAlarmArraySupported ? sleepAlarmArraySize : 0);
        }

        public boolean isAncsSupport() {
            return supportsAncs;
        }

        public boolean isRemoteModeSupport() {
            return supportsRemoteMode;
        }

        public boolean isDisconnectAlarmSupport() {
            return supportsDisconnectAlarm;
        }

        public boolean isLocateSupport() {
            return supportsLocBroadcast;
        }

        public boolean isRaise2AwakeSupport() {
            return supportsRaiseAwake;
        }

        public boolean isDisplaySelectionSupport() {
            return supportsDisplaySelection;
        }

        /**
         * Reads the same flag as isDisplaySelectionSupport, so the two methods always agree.
         */
        public boolean isScreenSupport() {
            return supportsDisplaySelection;
        }

        public boolean isHealthDataProtocolSupport() {
            return supportsHealthData;
        }

        /**
         * Resting heart rate, blood pressure and blood oxygen each also need the base health data
         * flag, so a true sub-flag on its own returns false.
         */
        public boolean isRestingHeartRateSupport() {
            return supportsHealthData && supportsRestingHeartRate;
        }

        public boolean isBloodPressureSupport() {
            return supportsHealthData && supportsBloodPressure;
        }

        public boolean isBloodOxygenSupport() {
            return supportsHealthData && supportsBloodOxygen;
        }

        public boolean isSportsTargetAlarmSupport() {
            return supportsSportsTarget;
        }
    }
}
