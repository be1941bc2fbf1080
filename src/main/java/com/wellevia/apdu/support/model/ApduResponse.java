package com.wellevia.apdu.support.model;

import com.wellevia.apdu.support.util.ArgumentDescriber;

import java.util.Arrays;

/**
 * APDU 响应
 */
public class ApduResponse extends ApduData {
    /** DATA - 内容或数据区 （Contents or Data） 、SW -- 返回状态码相关 **/
    private ApduResData data;
    private ApduResSW sw;

    /**
     * 默认构造函数
     *
     * APDU 的内容或数据内容为空
     */
    protected ApduResponse() {
        this(new byte[0]);
    }

    /**
     * 构造函数
     *
     * @param totalData APDU 响应内容或数据
     * @exception RuntimeException 如果 totalData 为 null 或长度小于 2，所有的 APDU 响应至少拥有 SW1SW2 返回状态码
     */
    public ApduResponse(byte[] totalData) {
        super(totalData);
        // Runs after super() has stored the array, since Java requires the super call first. Any
        // array under two bytes is rejected because SW1 and SW2 are always taken from the last two
        // bytes.
        if (totalData == null || totalData.length < 2) {
            throw new RuntimeException("Error: APDU recv must more than 2 bytes !"
                + ArgumentDescriber.describe(totalData, "totalData"));
        }
        this.data = new ApduResData();
        this.sw = new ApduResSW();
        int len = totalData.length;
        // Everything before the last two bytes is DATA: {6F, 10, 90, 00} gives DATA {6F, 10}, SW1
        // 0x90, SW2 0x00. A two-byte response gives empty DATA.
        this.data.setData(Arrays.copyOf(totalData, len - 2)); // 将数据区相关的数据放到 data 里的 data
        this.sw.setSw1(totalData[len - 2]); // 将 SW1SW2 状态码赋值给 sw 的 sw1
        this.sw.setSw2(totalData[len - 1]);
    }

    /**
     * 获取 APDU 响应数据区
     *
     * @return DATA 值
     */
    public ApduResData getData() {
        return data;
    }

    /**
     * 获取 APDU 响应 SW
     *
     * @return SW 值
     */
    public ApduResSW getSw() {
        return sw;
    }

    @Override
    public byte[] formatByteArrayData() {
        // Returns the full response, DATA and SW together, as a copy.
        return totalData == null ? new byte[0] : Arrays.copyOf(totalData, totalData.length);
    }

    @Override
    public String toString(String separator, int format, int divideSize) {
        StringBuffer sb = new StringBuffer("APDU recv: ");
        // Example output for {6F, 10, 90, 00}: "APDU recv:  6F 10 | 90 00".
        sb.append(data.toString() + " |");
        sb.append(sw.toString());
        return sb.toString();
    }
}
