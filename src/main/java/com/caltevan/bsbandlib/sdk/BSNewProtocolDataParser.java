/*
 * Base class for parsers of the newer protocol. Sub-packets arrive through addOrigData and are
 * joined into origData, and the length the device announced is kept in totalLength. Later, a
 * subclass's parseData splits the joined buffer into records. The setters return this, so calls to
 * them can be chained.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.log.BSLog;

import java.util.Arrays;

public abstract class BSNewProtocolDataParser {
    public static final int NEW_PROTOCOL_DATA_TYPE_SPORTS = 0x01;
    public static final int NEW_PROTOCOL_DATA_TYPE_SLEEP = 0x02;
    public static final int NEW_PROTOCOL_DATA_TYPE_HEALTH = 0x03;
    /**
     * This field is static and every constructor sets it, so all instances log under the simple
     * class name of the most recently built parser.
     */
    protected static String TAG;

    protected byte[] origData;
    protected EnumCmdStatus cmdStatus = null;
    /**
     * Holds the length announced by the device, which subclasses compare with the bytes actually
     * buffered before they parse.
     */
    protected int totalLength = 0;
    protected int protocolVersion = 0;
    private int dataType = 0;

    protected BSNewProtocolDataParser(EnumCmdStatus cmdStatus, int dataType) {
        TAG = this.getClass().getSimpleName();
        this.cmdStatus = cmdStatus;
        this.dataType = dataType;
    }

    EnumCmdStatus getCmdStatus(){
        return cmdStatus;
    }

    BSNewProtocolDataParser setCmdStatus(EnumCmdStatus cmdStatus){
        this.cmdStatus = cmdStatus;
        return this;
    }

    int getTotalLength(){
        return totalLength;
    }

    BSNewProtocolDataParser setTotalLength(int totalLength){
        this.totalLength = totalLength;
        return this;
    }

    int getProtocolVersion(){
        return protocolVersion;
    }

    BSNewProtocolDataParser setProtocolVersion(int protocolVersion){
        this.protocolVersion = protocolVersion;
        return this;
    }

    /**
     * 添加分包
     */
    protected void addOrigData(byte[] data)
    {
        BSLog.d(TAG, "addOrigData--->" + BSLog.formatBytes(data, "[data]"));
        // Null or empty chunks are ignored, and the rest are appended in arrival order: 20
        // buffered bytes plus a 4-byte chunk become a new 24-byte array with the chunk at offset
        // 20.
        if(null != data && data.length != 0) {
            int dataLength = data.length;
            if(null == origData) {
                // The first chunk is copied, so later changes to the caller's array do not reach
                // the buffer.
                origData = Arrays.copyOf(data, dataLength);
            } else {
                byte[] temp = new byte[origData.length + dataLength];
                System.arraycopy(origData, 0, temp, 0, origData.length);
                System.arraycopy(data, 0, temp, origData.length, dataLength);
                origData = temp;
            }
        }
    }

    abstract protected  byte[] getOrigData();

    protected int getDataType() {
        return new Integer(dataType);
    }

    /**
     * 计算分包总大小
     */
    protected abstract int getOrigDataLength();

    /**
     * 合成数据
     */
    protected abstract boolean parseData(int singlePkgLen);
}
