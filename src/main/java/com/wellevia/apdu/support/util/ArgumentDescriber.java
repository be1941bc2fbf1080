/*
 * Formats byte arrays as spaced upper-case hex preceded by a name and a length, and writes Android
 * debug logs, substituting the text "null" for a null message.
 */
package com.wellevia.apdu.support.util;

import android.util.Log;

/**
 * 参数描述：把字节数组等参数格式化成可读的字符串，供日志和异常信息使用
 */
public class ArgumentDescriber {

    /**
     * 描述一个字节数组参数
     *
     * @param data 字节数组，可以为 null
     * @param name 参数名，可以为空
     * @return 形如 " name[3]: 01 02 03" 的字符串；data 为 null 时为 " name: null"
     */
    public static String describe(byte[] data, String name) {
        StringBuilder sb = new StringBuilder(" ");
        sb.append(name == null ? "" : name);
        if (data == null) {
            return sb.append(": null").toString();
        }
        sb.append("[").append(data.length).append("]:");
        for (byte b : data) {
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }

    /**
     * 输出调试日志
     *
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
