/*
 * Rebuilds health records from the bytes the base class has gathered. parseData checks the
 * buffered length against the announced total, cuts the buffer into fixed-size packets and turns
 * each one into a BSHealthData via parsePackage. The records are collected in dataList, which
 * getData returns. Each packet holds a big-endian timestamp in seconds, a type index and three
 * unsigned value bytes.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.log.BSLog;

import java.util.ArrayList;
import java.util.List;

public final class BSHealthDataParser extends BSNewProtocolDataParser {
    protected static final int PACKET_LENGTH = 8;
    /**
     * Each parse that passes the length checks clears and refills this list, while a parse that
     * returns early leaves the previous results in place.
     */
    private List<BSHealthData> dataList = new ArrayList<>();

    BSHealthDataParser(EnumCmdStatus cmdStatus) {
        super(cmdStatus, NEW_PROTOCOL_DATA_TYPE_HEALTH);
    }

    @Override
    public byte[] getOrigData() {
        return origData;
    }

    @Override
    protected int getOrigDataLength() {
        return origData == null ? 0 : origData.length;
    }

    @Override
    protected boolean parseData(int singlePkgLen) {
        boolean isParseOk = true;
        int totalLen = getOrigDataLength();
        // When nothing was announced and nothing was received, the parse counts as a success and
        // the list is left untouched.
        if(totalLen == 0 && totalLength == 0) {
            return isParseOk;
        }
        if(totalLength > totalLen) {
            return false;
        }
        // singlePkgLen must be positive, because this check runs outside the try. For example, 24
        // buffered bytes with 8-byte packets give three records, while 20 bytes fail here.
        if(totalLen % singlePkgLen != 0) {
            return false;
        }
        if(!dataList.isEmpty()) {
            dataList.clear();
        }
        try {
            int count = totalLen / singlePkgLen;
            for (int i = 0; i < count; i++) {
                byte[] pkg = new byte[singlePkgLen];
                System.arraycopy(origData, i * singlePkgLen, pkg, 0, singlePkgLen);
                BSHealthData healthData = parsePackage(pkg, singlePkgLen);
                dataList.add(healthData);
            }
        } catch (Exception e) {
            // Any records parsed before the failure stay in dataList.
            isParseOk = false;
            e.printStackTrace();
        }
        return isParseOk;
    }

    /**
     * 数据包->byte数组解析
     */
    private static BSHealthData parsePackage(byte[] origPkg, int singlePkgLen) {
        BSLog.d(TAG, "parseData--->" + BSLog.formatBytes(origPkg, "[origPkg]"));
        BSHealthData data = null;
        if (null != origPkg && origPkg.length == singlePkgLen) {
            data = new BSHealthData();
            // Bytes 0 to 3 form a big-endian count of seconds: 0x00 0x00 0x01 0x2C gives 300,
            // which is stored as 300000 ms.
            int seconds = ((origPkg[0] << 24) & 0xff000000);
            seconds |= ((origPkg[1] << 16) & 0x00ff0000);
            seconds |= ((origPkg[2] << 8) & 0x0000ff00);
            seconds |= (origPkg[3] & 0x000000ff);
            data.setTime(seconds * 1000l);
            int intHealthType = origPkg[4] & 0x000000ff;
            intHealthType = Math.max(0, intHealthType);
            // An index past the end of BSHealthType falls back to index 0, and any constant other
            // than the three matched below becomes HEALTH_TYPE_OTHER.
            if (intHealthType >= BSHealthData.BSHealthType.values().length) {
                intHealthType = 0;
            }
            switch (BSHealthData.BSHealthType.values()[intHealthType]) {
                case HEALTH_TYPE_HEART_RATE:
                    data.setHealthType(BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE);
                    break;
                case HEALTH_TYPE_BLOOD_OXYGEN:
                    data.setHealthType(BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN);
                    break;
                case HEALTH_TYPE_BLOOD_PRESSURE:
                    data.setHealthType(BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE);
                    break;
                default:
                    data.setHealthType(BSHealthData.BSHealthType.HEALTH_TYPE_OTHER);
                    break;
            }

            // Unsigned bytes, so a systolic pressure above 127 stays positive.
            data.setFirstValue(origPkg[5] & 0xff);
            data.setSecondValue(origPkg[6] & 0xff);
            data.setThirdValue(origPkg[7] & 0xff);
        }
        return data;
    }

    public List<BSHealthData> getData() {
        return dataList;
    }
}
