/*
 * Holds the data part of an APDU response, without the two status bytes. The constructor passes
 * the array to the base as totalData and also stores a separate copy in data via setData. A later
 * setData call replaces only data. From then on getData, formatByteArrayData and toString follow
 * data, while totalData keeps the array the constructor received.
 */
package com.wellevia.apdu.support.model;

import java.util.Arrays;

/**
 * APDU 响应 -- RES DATA
 */
public class ApduResData extends ApduData {
    /** DATA - 内容或数据区 （Contents or Data） **/
    private byte[] data;

    /**
     * 默认构造函数
     *
     * APDU 的内容或数据内容为空
     */
    ApduResData() {
        this(new byte[0]);
    }

    /**
     * 构造函数
     *
     * @param data 数据区数据
     */
    ApduResData(byte[] data) {
        super(data);
        this.setData(data);
    }

    /**
     * 设置 data ,数据区数据
     *
     * @param data 数据区数据
     * @return this
     */
    ApduResData setData(byte[] data) {
        if (data == null) {
            // Null becomes an empty array, so data is never null once the object is constructed.
            this.data = new byte[0];
        } else {
            int len = data.length;
            this.data = new byte[len];
            for (int i = 0; i < len; i++) {
                this.data[i] = (byte) (data[i] & 0xff);
            }
        }
        return this;
    }

    /**
     * 获取数据区数据
     *
     * @return data 数据区数据
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] formatByteArrayData() {
        return data == null ? new byte[0] : Arrays.copyOf(data, data.length);
    }

    @Override
    public String toString(String separator, int format, int divideSize) {
        StringBuffer sb = new StringBuffer();
        if (data == null) {
            sb.append(" ");
        } else {
            int len = data.length;
            for (int i = 0; i < len; i++) {
                // Each byte gets a leading space: {0x3F, 0x00} prints as " 3F 00", and an empty
                // array prints as "".
                sb.append(String.format(" %02X", data[i]));
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return this.toString(separator, 16, divideSize);
    }
}
