package com.wellevia.apdu.support.model;

/**
 * APDU 命令执行状态分类 -- enum
 */

public enum ApduExecStatus {
    /** APDU 命令执行成功 **/
    CMD_EXEC_STATUS_SUCCEED,
    /** APDU 命令执行失败 **/
    CMD_EXEC_STATUS_FAILED,
    /** APDU 命令执行状态为失败 -- SW1SW2 状态错误 **/
    CMD_EXEC_STATUS_APDU_SW_EXCEPTION,
    /** APDU 命令执行状态为失败 -- 数据异常 **/
    CMD_EXEC_STATUS_APDU_DATA_ERROR;
}
