package com.caltevan.bsbandlib.sdk;

/**
 * 命令执行状态
 */
public enum EnumCmdStatus {
    /** 命令执行成功 */
    CMD_STATUS_CMD_EXECUTE_SUCCEED,
    /** 命令执行失败 */
    CMD_STATUS_CMD_EXECUTE_FAILED,
    /** 手环未在规定时间内应答 */
    CMD_STATUS_TIMEOUT,
    /** 手环不支持该功能 */
    CMD_STATUS_FUNCTION_UNSUPPORTED,
    /** 参数错误 */
    CMD_STATUS_ILLEGAL_ARGUMENTS,
    /** 其他命令(如固件升级)正在执行 */
    CMD_STATUS_OTHER_CMD_IS_EXECUTING
}
