package com.wellevia.apdu.support.model;

/**
 * APDU 响应 -- RES SW
 */
public class ApduResSW extends ApduData {
    /** SW1; 执行结果状态1 **/
    private byte sw1;

    /** SW2; 执行结果状态2 **/
    private byte sw2;

    /**
     * 默认构造函数
     */
    ApduResSW() {
        this((byte) 0, (byte) 0);
    }

    /**
     * 构造函数 2
     *
     * @param sw1 执行结果状态1
     * @param sw2 执行结果状态2
     */
    ApduResSW(byte sw1, byte sw2) {
        super();
        // totalData stays the empty array from super(); only formatByteArrayData produces the two
        // status bytes.
        this.setSw1(sw1).setSw2(sw2);
    }

    /**
     * 设置 SW1; 执行结果状态1
     *
     * @param sw1
     *            SW1 的值
     * @return this
     */
    ApduResSW setSw1(byte sw1) {
        this.sw1 = (byte) (sw1 & 0xff);
        return this;
    }

    /**
     * 设置 SW2; 执行结果状态2
     *
     * @param sw2
     *            SW2 的值
     * @return this
     */
    ApduResSW setSw2(byte sw2) {
        this.sw2 = (byte) (sw2 & 0xff);
        return this;
    }

    /**
     * 获取 Status1
     *
     * @return Status1 值
     */
    public byte getSw1() {
        return this.sw1;
    }

    /**
     * 获取 Status2
     *
     * @return Status2 值
     */
    public byte getSw2() {
        return this.sw2;
    }

    /**
     * 格式化 SW 字节，并转化成字符串
     *
     * @return SW1 和 SW2 合成对应的字符串
     */
    public String formatSwByte2String() {
        // SW1 then SW2 as four unsigned hex digits: 0x90 and 0x00 give "9000", the same hex form
        // as the status values in CD_TFT_SWCode.
        return String.format("%02X%02X", sw1, sw2);
    }

    @Override
    public byte[] formatByteArrayData() {
        return new byte[] {this.sw1, this.sw2};
    }

    @Override
    public String toString(String separator, int format, int divideSize) {
        StringBuffer sb = new StringBuffer();
        // The leading space matches ApduResData.toString so ApduResponse can join the two: 0x6A,
        // 0x82 gives " 6A 82".
        sb.append(String.format(" %02X %02X", sw1, sw2));
        return sb.toString();
    }

    @Override
    public String toString() {
        return this.toString(separator, 16, divideSize);
    }
}
