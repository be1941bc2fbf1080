package com.wellevia.apdu.support.model;

/**
 * APDU 命令 -- 命令头
 *
 */
public class ApduCmdHeader extends ApduData {
    /** CLA; 命令类 **/
    private byte cla = 0;

    /** INS; 具体指令 **/
    private byte ins = 0;

    /** P1; 命令参数1 **/
    private byte p1 = 0;

    /** P2; 命令参数2 **/
    private byte p2 = 0;

    /** P3; 命令参数3 **/
    private byte p3 = 0;

    /**
     * 构造函数
     *
     * @param CLA
     *            命令类
     * @param INS
     *            具体指令
     * @param p1
     *            命令参数1
     * @param p2
     *            命令参数2
     * @param p3
     *            命令参数3。APDU 正常命令时为 Lc 值
     */
    public ApduCmdHeader(byte CLA, byte INS, byte p1, byte p2, byte p3) {
        super();
        // Only the five fields are set here; totalData keeps the empty array from super() until
        // formatByteArrayData runs.
        this.setCLA(CLA).setINS(INS).setP1(p1).setP2(p2).setP3(p3);
    }

    /**
     * 默认构造函数
     */
    ApduCmdHeader() {
        // All five header bytes are 0, so formatByteArrayData gives {00, 00, 00, 00, 00}.
        this((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * 设置 Header 的 CLA; 命令类
     *
     * @param CLA
     *            CLA 值
     * @return this 对象
     */
    public ApduCmdHeader setCLA(byte CLA) {
        cla = (byte) (CLA & 0xff);
        return this;
    }

    /**
     * 设置 Header 的 INS; 具体指令
     *
     * @param INS
     *            INS 值
     * @return this 对象
     */
    public ApduCmdHeader setINS(byte INS) {
        ins = (byte) (INS & 0xff);
        return this;
    }

    /**
     * 设置 Header 的 P1; 命令参数1
     *
     * @param p1
     *            P1 值
     * @return this 对象
     */
    public ApduCmdHeader setP1(byte p1) {
        this.p1 = (byte) (p1 & 0xff);
        return this;
    }

    /**
     * 设置 Header 的 P2; 命令参数2
     *
     * @param p2
     *            P2 值
     * @return this 对象
     */
    public ApduCmdHeader setP2(byte p2) {
        this.p2 = (byte) (p2 & 0xff);
        return this;
    }

    /**
     * 设置 Header 的 P3; 命令参数3
     *
     * <p>注意：在正常的 APDU 命令中，这里设置的是 Lc 值。
     *
     * @param p3
     *            P3 值
     * @return this 对象
     */
    public ApduCmdHeader setP3(byte p3) {
        // P3 is stored as given; nothing here checks it against the length of any body DATA.
        this.p3 = (byte) (p3 & 0xff);
        return this;
    }

    /**
     * 获取 Header 的 CLA; 命令类
     *
     * @return CLA 值
     */
    public byte getCLA() {
        return cla;
    }

    /**
     * 获取 Header 的 INS; 具体指令
     *
     * @return INS 值
     */
    public byte getINS() {
        return ins;
    }

    /**
     * 获取 Header 的 P1; 命令参数1
     *
     * @return P1 值
     */
    public byte getP1() {
        return p1;
    }

    /**
     * 获取 Header 的 P2; 命令参数2
     *
     * @return P2 值
     */
    public byte getP2() {
        return p2;
    }

    /**
     * 获取 Header 的 P3. 命令参数3
     *
     * @return P3 值
     */
    public byte getP3() {
        return p3;
    }

    @Override
    public byte[] formatByteArrayData() {
        // A new 5-byte array in wire order CLA, INS, P1, P2, P3 replaces totalData on every call,
        // so changes made through the setters appear in totalData only after this runs.
        totalData = new byte[] {cla, ins, p1, p2, p3};
        return totalData;
    }

    @Override
    public String toString(String separator, int format, int divideSize) {
        StringBuffer sb = new StringBuffer("\"HEADER\": { ");
        // %02X prints a byte unsigned in two hex digits, so (byte) 0xA4 shows as A4, not as a
        // negative number.
        sb.append(String.format("\"CLA\": %02X, ", cla));
        sb.append(String.format("\"INS\": %02X, ", ins));
        sb.append(String.format("\"P1\": %02X, ", p1));
        sb.append(String.format("\"P2\": %02X, ", p2));
        sb.append(String.format("\"P3\": %02X }", p3));
        return sb.toString();
    }

    @Override
    public String toString() {
        return this.toString(separator, 16, divideSize);
    }
}
