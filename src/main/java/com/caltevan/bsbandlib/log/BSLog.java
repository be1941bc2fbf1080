/*
 * Thin wrapper over android.util.Log controlled by one static flag. Verbose, debug and info output
 * is dropped while the flag is off, but error output always reaches logcat, and formatBytes turns
 * byte arrays into readable hex for the messages.
 */
package com.caltevan.bsbandlib.log;

import android.util.Log;

/**
 * SDK 日志：默认关闭，SdkConfigKeys.LOG_ENABLE 打开后输出到 logcat
 */
public class BSLog {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    /**
     * debug and log are aliases; both forward to d, so they obey the same flag.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 字节数组转为 "title 01 02 ..." 形式的十六进制字串
     */
    public static String formatBytes(byte[] data, String title) {
        // A null title becomes empty, so the result starts with the hex bytes; e.g. bytes {0x01,
        // 0xAB} with title "rx" give "rx 01 AB".
        StringBuilder sb = new StringBuilder(title == null ? "" : title);
        // Null data gives the title followed by " null", so a missing buffer still logs something.
        if (data == null) {
            return sb.append(" null").toString();
        }
        for (byte b : data) {
            // %02X on a byte prints the two-digit unsigned form, so -1 appears as FF rather than a
            // negative number.
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }
}
