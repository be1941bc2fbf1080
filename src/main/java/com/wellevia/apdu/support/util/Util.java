/*
 * Extends BaseUtil so its hex and random-string helpers are reachable through Util, and forwards
 * BCD conversion to AttrUtil.
 */
package com.wellevia.apdu.support.util;

import com.caltevan.bsbandlib.utils.AttrUtil;
import com.caltevan.bsbandlib.utils.BaseUtil;

/**
 * 卡片操作工具类
 *
 * formatHexString2ByteArray、makeHexRandomString 继承自 BaseUtil，BCD2Int 交给 AttrUtil，不重复实现
 */
public class Util extends BaseUtil {

    /**
     * BCD 码转整数，如 0x12 转为 12
     */
    public static int BCD2Int(byte b) {
        return AttrUtil.BCD2Int(b);
    }
}
