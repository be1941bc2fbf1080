/*
 * Wraps a complete APDU command, held as raw bytes in the inherited totalData and taken as given
 * from the caller. formatByteArrayData hands out a copy, and toString prints the bytes in hex with
 * a bar after the fifth byte.
 */
package com.wellevia.apdu.support.model;

import java.util.Arrays;

/**
 * APDU 命令
 */
public class ApduCommand extends ApduData {
    /**
     * 默认构造函数
     *
     * APDU 的内容为空
     */
    protected ApduCommand() {
        this(new byte[0]);
    }

    /**
     * 构造函数
     *
     * APDU 的内容直接为传入的内容
     *
     * @param totalData APDU 的内容
     */
    public ApduCommand(byte[] totalData) {
        super(totalData);
    }

    @Override
    public byte[] formatByteArrayData() {
        return totalData == null ? new byte[0]
                                 : Arrays.copyOf(totalData, totalData.length);
    }

    @Override
    public String toString(String separator, int format, int divideSize) {
        StringBuffer sb = new StringBuffer("APDU send: ");
        if (totalData == null) {
            sb.append("null");
        } else {
            int len = totalData.length;
            for (int i = 0; i < len; i++) {
                // separate the 5-byte header from the body
                if (i == 5) sb.append(" |");
                // Example: 00 A4 04 00 02 3F 00 prints as "APDU send:  00 A4 04 00 02 | 3F 00".
                sb.append(String.format(" %02X", totalData[i]));
            }
        }
        return sb.toString();
    }
}
