package com.wellevia.apdu.support.model;

import java.util.List;

/**
 * 命令数据格式化接口
 */
public interface ApduDataFormatter {

    /**
     * APDU 命令数据转化成 Byte 数组
     *
     * @return Byte 数组
     */
    byte[] formatByteArrayData();

    /**
     * APDU 命令数据转化成 Byte 列表
     *
     * @return Byte 列表
     */
    List<Byte> formatByteListData();

    /**
     * 格式化输出
     *
     * @return 转换后的字符串
     */
    String toString(String separator, int format, int divideSize);
}
