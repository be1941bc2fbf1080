/*
 * Converts between hex strings and byte arrays, and makes random hex strings from SecureRandom
 * bytes. Parsing accepts either case of hex digit, while printing lets the caller choose the case.
 */
package com.caltevan.bsbandlib.utils;

import java.security.SecureRandom;

/**
 * 十六进制字符串与字节数组的转换
 */
public class BaseUtil {

    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

    /**
     * 十六进制字符串转字节数组, 如 "0A1b" 转为 {0x0A, 0x1B}; null, an odd length or a character
     * that is not a hex digit gives null, and "" gives an empty array.
     */
    public static byte[] formatHexString2ByteArray(String hex) {
        // Odd length is rejected up front because each byte needs exactly two characters. A bad
        // character anywhere returns null rather than a partial array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] res = new byte[hex.length() / 2];
        for (int i = 0; i < res.length; i++) {
            int high = hexValue(hex.charAt(2 * i));
            int low = hexValue(hex.charAt(2 * i + 1));
            if (high < 0 || low < 0) {
                return null;
            }
            res[i] = (byte) ((high << 4) | low);
        }
        return res;
    }

    /**
     * Returns -1 for any character outside 0-9, a-f and A-F, which the caller treats as invalid
     * input.
     */
    private static int hexValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }

    /**
     * 字节数组转十六进制字符串, two characters per byte with no separator; null gives null.
     */
    public static String formatByteArray2HexString(byte[] data, boolean upperCase) {
        if (data == null) {
            return null;
        }
        char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shifted value is masked because a negative byte sign-extends; with the mask,
            // (byte) 0xAB gives "AB".
            sb.append(digits[(b >> 4) & 0x0f]);
            sb.append(digits[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 生成 nBytes 个随机字节的十六进制字符串 (2 * nBytes upper-case characters)
     */
    public static String makeHexRandomString(int nBytes) {
        // nBytes 0 gives an empty string; a negative count fails at the array allocation.
        byte[] data = new byte[nBytes];
        new SecureRandom().nextBytes(data);
        return formatByteArray2HexString(data, true);
    }
}
