/*
 * Lists card status words. Each constant pairs an SW1SW2 value, stored as an int such as 0x6A82,
 * with a type from CD_TFT_SWType and a Chinese description. Constants whose names end in x or xx
 * store the code with those digits set to zero. Their descriptions contain 'x', which
 * getDescription fills with a value the caller passes in. The three-argument constructor sets
 * limitBit to -1; only the 61xx, 63Cx and 6Cxx constants pass their own limitBit.
 */
package com.wellevia.apdu.support.model.cd_tft;

/**
 * cd-tft apdu 返回状态码和其 SW1SW2 含义
 */
public enum CD_TFT_SWCode {
    SWCODE_9000 (0x9000, CD_TFT_SWType.SWTYPE_NORMAL, "正常处理"),
    /**
     * Stored as 0x6100 with the low byte zero; the caller supplies that byte's value to
     * getDescription to fill the 'x'.
     */
    SWCODE_61xx (0x6100, 1, CD_TFT_SWType.SWTYPE_NORMAL, "正常处理;可以通过后续 GET RESPONSE 命令 得到的额外数据长度为'x'"),

    /**
     * Only the last hex digit is open here, so 0x63C0 has a zero low nibble.
     */
    SWCODE_63Cx (0x63C0, 0, CD_TFT_SWType.SWTYPE_WARNING, "'x'为计数器值,准确意义根据命令而定"),

    SWCODE_6400 (0x6400, CD_TFT_SWType.SWTYPE_EXECUTION_ERROR, "标志状态位 变"),
    SWCODE_6581 (0x6581, CD_TFT_SWType.SWTYPE_EXECUTION_ERROR, "内存失败"),

    SWCODE_6700 (0x6700, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "长度错误"),

    SWCODE_6882 (0x6882, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "不支持安全报文"),
    SWCODE_6901 (0x6901, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "无效状态"),
    SWCODE_6981 (0x6981, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "命令与文件结构不兼容"),
    SWCODE_6982 (0x6982, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "不满足安全状态"),
    SWCODE_6983 (0x6983, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "认证方法锁定 或 个人密码锁定"),
    SWCODE_6984 (0x6984, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "引用数据无效"),
    SWCODE_6985 (0x6985, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "不满足使用条件"),
    SWCODE_6986 (0x6986, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "不满足命令执行的条件(不是当前 EF)"),
    SWCODE_6987 (0x6987, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "安全报文数据项丢失"),
    SWCODE_6988 (0x6988, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "安全报文数据项不正确"),

    SWCODE_6A80 (0x6A80, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "数据域参数不正确"),
    SWCODE_6A81 (0x6A81, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "功能不支持;应用被锁定"),
    SWCODE_6A82 (0x6A82, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "未找到文件"),
    SWCODE_6A83 (0x6A83, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "未找到记录"),
    SWCODE_6A84 (0x6A84, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "文件内存空间不足"),
    SWCODE_6A85 (0x6A85, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "Lc与TLV结构不符"),
    SWCODE_6A86 (0x6A86, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "参数 P1/P2 不正确"),
    SWCODE_6A88 (0x6A88, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "未找到引用数据"),

    SWCODE_6B00 (0x6B00, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "参数不正确;偏移地址超出 EF"),

    SWCODE_6Cxx (0x6C00, 1, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "Le 长度错误;SW2 标明准确长度为'x'"),

    SWCODE_6D00 (0x6D00, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "INS 不支持或错误"),
    SWCODE_6E00 (0x6E00, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "CLA 不支持或出错"),
    SWCODE_6F00 (0x6F00, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "判断不准确;数据无效"),

    SWCODE_9302 (0x9302, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "MAC 不正确"),
    SWCODE_9303 (0x9303, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "应用永久锁定"),
    SWCODE_9401 (0x9401, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "金额不足"),
    SWCODE_9403 (0x9403, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "密钥索引不支持"),
    SWCODE_9406 (0x9406, CD_TFT_SWType.SWTYPE_VERIFICATION_ERROR, "MAC 和/或 TAC 无效"),
    /**
     * The lone semicolon ends the constant list, so a new constant can be added above it with a
     * trailing comma.
     */
    ;

    /**
     * 状态类型
     *
     * @see CD_TFT_SWType
     */
    private CD_TFT_SWType type = null;
    /**
     * 状态码 SW1SW2 值
     */
    private int statusInt = 0x0, limitBit = -1;
    /**
     * 状态码含义描述
     */
    private String description = "";

    private CD_TFT_SWCode(int statusInt, CD_TFT_SWType type, String description) {
        this.statusInt = statusInt;
        this.type = type;
        // A limitBit of -1 marks a constant built without a limitBit argument.
        this.limitBit = -1;
        this.description = description;
    }

    private CD_TFT_SWCode(int statusInt, int limitBit, CD_TFT_SWType type, String description) {
        this.statusInt = statusInt;
        this.type = type;
        this.limitBit = limitBit;
        this.description = description;
    }

    /**
     * 获取当前异常状态的异常类型
     *
     * @return type 异常的类型
     */
    public CD_TFT_SWType getType() {
        return type;
    }

    /**
     * 获取执行返回的状态码的整数值
     *
     * @return statusInt 状态码的整数值
     */
    public int getStatusInt() {
        // For the x constants this is the base code with the variable digits zero, not the status
        // word the card returned.
        return statusInt;
    }

    /**
     * 获取状态码的含义文字描述,会自动将 'x' 替换成执行过程的值
     *
     * @param argi 执行过程的值
     * @return 状态码的含义文字描述
     */
    public String getDescription(int argi) {
        // Replaces every lowercase x and keeps the quotes: SWCODE_63Cx.getDescription(3) gives
        // "'3'为计数器值,准确意义根据命令而定". Descriptions without x come back unchanged, and the argument then
        // has no effect.
        return description.replace("x", String.valueOf(argi));
    }

    /**
     * CD-TFT-- 异常状态的类型：
     */
    public static enum CD_TFT_SWType {
        /**
         * Only 9000 and 61xx are NORMAL, 63Cx is the one WARNING, 6400 and 6581 are
         * EXECUTION_ERROR, and every other constant is VERIFICATION_ERROR.
         */
        SWTYPE_NORMAL,              // 正常执行
        SWTYPE_WARNING,             // 警告
        SWTYPE_EXECUTION_ERROR,     // 执行错误
        SWTYPE_VERIFICATION_ERROR,  // 校验错误
    }
}
