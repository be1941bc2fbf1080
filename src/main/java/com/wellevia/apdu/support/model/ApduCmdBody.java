/*
 * Holds the body of an APDU command: the data bytes plus an optional Le byte. The setters store
 * the inputs, and formatByteArrayData joins them into the inherited totalData. The constructor
 * calls it once, after both setters have run. A later setter call leaves totalData as it was until
 * formatByteArrayData runs again.
 */
package com.wellevia.apdu.support.model;

import java.util.Arrays;

/**
 * APDU 命令 -- 命令体
 */
public class ApduCmdBody extends ApduData {
    /** 命令体数据区 **/
    private byte[] data;

    /** 命令期望的响应数据区长度，也可以不传 **/
    private Byte le = null;

    /**
     * 构造函数
     *
     * @param data
     *            BODY 数据区数据
     * @param le
     *            Le 大小，可以为 null,代表未传
     */
    public ApduCmdBody(byte[] data, Byte le) {
        super();
        // Both setters must run before formatByteArrayData, since it reads data and le to build
        // totalData.
        this.setDATA(data).setLe(le).formatByteArrayData();
    }

    /**
     * 默认构造函数，DATA 为空，Le 为 0
     */
    ApduCmdBody() {
        // Empty DATA with a non-null Le takes the error branch of formatByteArrayData, so a body
        // built this way starts with an empty totalData.
        this(new byte[0], Byte.valueOf((byte) 0));
    }

    /**
     * 设置 BODY 的数据区
     *
     * @param data
     *            BODY 数据内容，可以为 null，长度没有限制
     * @return this 对象
     */
    public ApduCmdBody setDATA(byte[] data) {
        // Null and empty input both become a new zero-length array, so data is never null after
        // construction.
        if (data == null || data.length == 0) {
            this.data = new byte[0];
        } else {
            int len = data.length;
            for (int i = 0; i < len; i++) {
                data[i] = (byte) (data[i] & 0xff);
            }
            this.data = Arrays.copyOf(data, data.length);
        }
        return this;
    }

    /**
     * 设置 BODY 的 Le
     *
     * @param le
     *            Le 的值
     * @return this 对象
     */
    public ApduCmdBody setLe(Byte le) {
        this.le = le == null ? null : new Byte((byte) (le & 0xff));
        return this;
    }

    @Override
    public byte[] formatByteArrayData() {
        if (le == null) {
            totalData = Arrays.copyOf(data, data.length);
        } else if (data == null || data.length == 0) {
            System.out.println("Error: When Le is not null, DATA can not be null !");
            totalData = new byte[0];
        } else {
            // Example: DATA {0x01, 0x02} with Le 0x10 gives totalData {0x01, 0x02, 0x10}, with Le
            // always last.
            totalData = new byte[data.length + 1];
            System.arraycopy(data, 0, totalData, 0, data.length);
            totalData[totalData.length - 1] = le;
        }
        return totalData;
    }

    @Override
    public String toString(String separator, int format, int divideSize) {
        StringBuffer sb = new StringBuffer("\"BODY\": {\"DATA\": ");
        if (data == null) {
            sb.append("null");
        } else {
            sb.append("[");
            int len = data.length;
            for (int i = 0; i < len; i++) {
                sb.append((i == 0 ? "" : ", ") + String.format("%02X", data[i]));
            }
            sb.append("]");
        }
        sb.append(", \"Le\": " + String.format("%02X", le) + " }");
        return sb.toString();
    }

    @Override
    public String toString() {
        return this.toString(separator, 16, divideSize);
    }
}
