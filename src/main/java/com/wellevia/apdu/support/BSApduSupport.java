/*
 * Builds ISO 7816-4 command APDUs for the band's secure element, sends them through the SDK and
 * returns the parsed response. Each public command method fixes CLA, INS, P1 and P2 and passes
 * them to sendCommand, which packs the header and optional body into one byte array. send then
 * logs that array, hands it to mSDK.doAPDU with a 3000 ms timeout and wraps the reply. The
 * optional log listener receives every command and reply as text.
 */
package com.wellevia.apdu.support;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.wellevia.apdu.support.model.ApduCmdBody;
import com.wellevia.apdu.support.model.ApduCmdHeader;
import com.wellevia.apdu.support.model.ApduCommand;
import com.wellevia.apdu.support.model.ApduResponse;
import com.wellevia.apdu.support.util.Util;

import java.util.ArrayList;

/**
 * 手环 SE 的 APDU 基础指令（ISO 7816-4 / PBOC），经 BSBandSDKManager.doAPDU 发送
 *
 * 各指令返回 ApduResponse（数据区 + SW1SW2），SDK 没有返回数据时返回 null
 */
public class BSApduSupport {

    /** SE 操作超时（毫秒） **/
    private static final int TIMEOUT = 3000;

    protected BSBandSDKManager mSDK;

    protected BSApduLogListener mLogListener;

    public BSApduSupport(BSBandSDKManager sdk) {
        this.mSDK = sdk;
    }

    public void setmLogListener(BSApduLogListener listener) {
        this.mLogListener = listener;
    }

    /**
     * APDU 日志回调
     */
    public interface BSApduLogListener {
        void onApduLog(String log);
    }

    /**
     * 重置 SE：打开 SE 通道并取 ATR
     *
     * @return true--成功
     */
    public boolean apdu_ResetSE() {
        // If switching the SE on fails, no ATR is requested. Otherwise the method returns true
        // only when the ATR holds at least one byte.
        if (!mSDK.switchSE(true, TIMEOUT)) {
            if (mLogListener != null) mLogListener.onApduLog("switchSE on failed");
            return false;
        }
        ArrayList<Byte> atr = mSDK.doATR(TIMEOUT);
        if (mLogListener != null) mLogListener.onApduLog("ATR: " + formatBytes(atr));
        return atr != null && !atr.isEmpty();
    }

    /**
     * SELECT：00 A4 P1 00 Lc DATA
     *
     * @param byName true--按名称（AID）选择，P1=04；false--按文件标识符选择，P1=00
     * @param fid    名称或文件标识符；null 或空时不带数据（Lc=00），选择缺省应用（按名称）或 MF
     */
    public ApduResponse apdu_Select(boolean byName, byte[] fid) {
        // With fid null or empty, no data field is sent and P3 is 00.
        return sendCommand((byte) 0x00, (byte) 0xA4, byName ? (byte) 0x04 : (byte) 0x00, (byte) 0x00, fid, null);
    }

    /**
     * 按 AID 选择应用
     *
     * @param hexAid AID 的十六进制字串
     */
    public ApduResponse apdu_SelectAppletByAid(String hexAid) {
        // An odd-length or non-hex AID string parses to null, so the SELECT goes out with no data.
        return apdu_Select(true, Util.formatHexString2ByteArray(hexAid));
    }

    /**
     * READ BINARY（短文件标识符方式）：00 B0 (80|SFI) offset Le
     *
     * @param sfi    短文件标识符
     * @param offset 读取偏移
     * @param len    读取长度 Le
     */
    public ApduResponse apdu_ReadBinaryBySFI(byte sfi, byte offset, byte len) {
        // The SFI is masked to five bits, and bit 8 of P1 marks the short-identifier form: SFI
        // 0x15 gives P1 0x95.
        return sendCommand((byte) 0x00, (byte) 0xB0, (byte) (0x80 | (sfi & 0x1F)), offset, null, len);
    }

    /**
     * READ RECORD：00 B2 rec (SFI<<3|04) Le
     *
     * @param rec 记录号
     * @param sfi 短文件标识符
     * @param le  期望长度，00 表示整条记录
     */
    public ApduResponse apdu_ReadRecord(byte rec, byte sfi, byte le) {
        // The SFI sits in the top five bits of P2 with 100 in the low three bits, and P1 is the
        // record number. SFI 0x15 gives P2 (0x15 << 3) | 0x04 = 0xAC.
        return sendCommand((byte) 0x00, (byte) 0xB2, rec, (byte) (((sfi & 0x1F) << 3) | 0x04), null, le);
    }

    /**
     * GET BALANCE（电子钱包）：80 5C 00 02 04
     */
    public ApduResponse apdu_GetBalance() {
        return sendCommand((byte) 0x80, (byte) 0x5C, (byte) 0x00, (byte) 0x02, null, (byte) 0x04);
    }

    /**
     * VERIFY：00 20 00 00 Lc PIN
     */
    public ApduResponse apdu_Verify(byte[] pin) {
        return sendCommand((byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x00, pin, null);
    }

    /**
     * INITIALIZE FOR LOAD（圈存初始化）：80 50 00 P2 0B keyIdx(1) amount(4) terminalNo(6) 10
     *
     * @param p2         01--电子存折，02--电子钱包
     * @param keyIdx     密钥索引
     * @param amount     交易金额（分）
     * @param terminalNo 终端机编号，12 位十六进制字串
     */
    public ApduResponse apdu_InitializeForLoad(byte p2, byte keyIdx, int amount, String terminalNo) {
        byte[] tn = Util.formatHexString2ByteArray(terminalNo);
        byte[] data = new byte[11];
        data[0] = keyIdx;
        // The amount is packed big-endian: 100 fen becomes 00 00 00 64.
        data[1] = (byte) (amount >> 24);
        data[2] = (byte) (amount >> 16);
        data[3] = (byte) (amount >> 8);
        data[4] = (byte) amount;
        // A terminal number that fails to parse leaves those six bytes zero. A shorter one is
        // zero-padded at the end, and at most six bytes are copied.
        if (tn != null) {
            System.arraycopy(tn, 0, data, 5, Math.min(tn.length, 6));
        }
        return sendCommand((byte) 0x80, (byte) 0x50, (byte) 0x00, p2, data, (byte) 0x10);
    }

    /**
     * GET DATA：80 CA P1 P2 Le
     */
    public ApduResponse apdu_GetAuthMessage(byte p1, byte p2, byte le) {
        return sendCommand((byte) 0x80, (byte) 0xCA, p1, p2, null, le);
    }

    /**
     * INITIALIZE UPDATE（发卡初始化）：80 50 00 00 08 hostRandom(8) 00
     *
     * @param rndHex 8 字节终端随机数的十六进制字串
     */
    public ApduResponse apdu_InitializeForCreate(String rndHex) {
        // A random string that fails to parse drops the data field, leaving a header whose P3 is
        // 00.
        return sendCommand((byte) 0x80, (byte) 0x50, (byte) 0x00, (byte) 0x00,
                Util.formatHexString2ByteArray(rndHex), (byte) 0x00);
    }

    /**
     * EXTERNAL AUTHENTICATE：84 82 00 00 Lc DATA（主机认证码 + MAC）
     */
    public ApduResponse apdu_ExternalAuthenticate(byte[] data) {
        return sendCommand((byte) 0x84, (byte) 0x82, (byte) 0x00, (byte) 0x00, data, null);
    }

    /**
     * 原样发送一条 APDU
     *
     * @param apdu 完整的 APDU 指令
     */
    public ApduResponse sendApduWithResponse(byte[] apdu) {
        // The bytes go out through send unchanged, with no check of their length or structure.
        return send(new ApduCommand(apdu));
    }

    /**
     * 组装并发送一条指令
     *
     * @param data 数据区，null 或空时不带数据
     * @param le   期望长度；null 表示不带 Le。无数据时 Le 放在 P3
     */
    private ApduResponse sendCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, Byte le) {
        boolean hasData = data != null && data.length > 0;
        // P3 holds Lc when there is data; otherwise it holds Le, or 00 when no Le is given.
        // Example: GET BALANCE has no data and Le 04, so P3 is 04, while VERIFY with a 3-byte PIN
        // has P3 03 and no Le.
        byte p3 = hasData ? (byte) data.length : (le == null ? (byte) 0x00 : le);
        byte[] header = new ApduCmdHeader(cla, ins, p1, p2, p3).formatByteArrayData();
        // Le is passed to ApduCmdBody together with the data. Without data no body is built, so Le
        // then appears only in P3.
        byte[] body = hasData ? new ApduCmdBody(data, le).formatByteArrayData() : new byte[0];
        byte[] apdu = new byte[header.length + body.length];
        System.arraycopy(header, 0, apdu, 0, header.length);
        System.arraycopy(body, 0, apdu, header.length, body.length);
        return send(new ApduCommand(apdu));
    }

    private ApduResponse send(ApduCommand cmd) {
        if (mLogListener != null) mLogListener.onApduLog(cmd.toString());
        ArrayList<Byte> res = mSDK.doAPDU(new ArrayList<Byte>(cmd.formatByteListData()), TIMEOUT);
        // A reply of fewer than two bytes cannot hold SW1SW2, so it is logged raw and the caller
        // gets null, the same as when the SDK returns nothing.
        if (res == null || res.size() < 2) {
            if (mLogListener != null) mLogListener.onApduLog("APDU recv: " + formatBytes(res));
            return null;
        }
        // The reply is unboxed into a byte array because ApduResponse is built from a byte[].
        byte[] baRes = new byte[res.size()];
        for (int i = 0; i < baRes.length; i++) {
            baRes[i] = res.get(i);
        }
        ApduResponse response = new ApduResponse(baRes);
        if (mLogListener != null) mLogListener.onApduLog(response.toString());
        return response;
    }

    private static String formatBytes(ArrayList<Byte> data) {
        if (data == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Byte b : data) {
            // Each byte gets a leading space, so non-empty text starts with one; an empty list
            // gives an empty string.
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }
}
