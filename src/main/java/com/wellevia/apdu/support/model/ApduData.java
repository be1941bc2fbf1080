/*
 * Base for the APDU command and response models. It keeps the raw bytes in totalData, plus the
 * separator and divideSize handed to the three-argument toString. Subclasses supply
 * formatByteArrayData and that toString. formatByteListData and the no-argument toString are built
 * on them, the latter always with format 16.
 */
package com.wellevia.apdu.support.model;

import java.util.ArrayList;
import java.util.List;

/**
 * APDU 通用数据类
 *
 * 公用特定接口一些默认实现
 */
public abstract class ApduData implements ApduDataFormatter {
    /** 分隔符 **/
    protected String separator = " ";

    /** 分隔区间大小 **/
    protected int divideSize = 5;

    /** 整个 APDU 命令的数据（二进制，字节数组）**/
    protected byte[] totalData;

    /**
     * 构造函数
     *
     * @param totalData
     *            APDU 命令对应的二进制字节数组
     */
    protected ApduData(byte[] totalData) {
        // The array reference is kept, not copied.
        this.totalData = totalData;
    }

    /**
     * 默认构造函数，APDU 命令为空(长度为 0)
     */
    protected ApduData() {
        this(new byte[0]);
    }

    /**
     * 获取当前对象的二进制字节数组
     *
     * @return 返回 totalData
     */
    public byte[] getTotalData() {
        return totalData;
    }

    @Override
    public List<Byte> formatByteListData() {
        byte[] data = formatByteArrayData();
        List<Byte> list = new ArrayList<Byte>();
        // A null array from a subclass yields an empty list.
        if (data != null) {
            for (byte b : data) {
                list.add((byte) (b & 0xff));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return this.toString(separator, 16, divideSize);
    }
}
