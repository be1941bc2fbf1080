/*
 * Converts packed BCD bytes to integers, and converts alarm repeat days between a seven-flag
 * array, a bit mask and display text in Chinese day characters. The byte and array conversions are
 * inverses for bits 0 to 6.
 */
package com.caltevan.bsbandlib.utils;

/**
 * 属性转换工具: BCD values and the repeat days of alarms. A repeat array holds one flag per day,
 * index 0 Monday to 6 Sunday; in the repeat byte, bit i is day i and bit 7 is unused.
 */
public class AttrUtil {

    private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * BCD码转整数, 如 0x59 转为 59
     */
    public static int BCD2Int(byte b) {
        // Both nibbles are masked because the shift sign-extends a byte above 0x7F: 0x99 gives 9 *
        // 10 + 9 = 99, not a negative result.
        return ((b >> 4) & 0x0f) * 10 + (b & 0x0f);
    }

    /**
     * 重复日期数组转为字节; entries past the seventh are ignored and null gives 0
     */
    public static byte getRepeatBool2Byte(boolean[] repeat) {
        int res = 0;
        if (repeat != null) {
            for (int i = 0; i < repeat.length && i < 7; i++) {
                if (repeat[i]) {
                    // Example: {true, false, true} sets bits 0 and 2, giving 5.
                    res |= 1 << i;
                }
            }
        }
        return (byte) res;
    }

    /**
     * 字节转为7天的重复日期数组
     */
    public static boolean[] getRepeatByte2Bool(byte repeat) {
        boolean[] res = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Bit 7 is never read, so a byte with it set decodes the same as one without it.
            res[i] = ((repeat >> i) & 0x01) == 1;
        }
        return res;
    }

    /**
     * 重复日期的文字: "每天" for all seven days, "工作日" for Monday to Friday only, "双休日" for
     * Saturday and Sunday only, otherwise the day characters separated by spaces, such as
     * "一 三" (and "" for no day).
     */
    public static String formatRepeatWeek(boolean[] repeat) {
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Copying into a fixed seven-day array turns null or short input into unset days, so
            // the checks below never index past the input.
            days[i] = repeat != null && i < repeat.length && repeat[i];
        }
        boolean workdays = days[0] && days[1] && days[2] && days[3] && days[4];
        boolean weekend = days[5] && days[6];
        boolean noWorkday = !days[0] && !days[1] && !days[2] && !days[3] && !days[4];
        if (workdays && weekend) {
            return "每天";
        }
        // Weekdays plus exactly one weekend day match none of the three names and fall through,
        // giving for example "一 二 三 四 五 六".
        if (workdays && !days[5] && !days[6]) {
            return "工作日";
        }
        if (weekend && noWorkday) {
            return "双休日";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(WEEK_DAYS[i]);
            }
        }
        return sb.toString();
    }
}
