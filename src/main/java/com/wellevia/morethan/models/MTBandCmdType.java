package com.wellevia.morethan.models;

/**
 * 应用内部指令类型
 */
public enum MTBandCmdType
{
    /**
     * Adding or reordering constants shifts the ordinal() of every constant after them.
     */
    BAND_CMD_READ_REALTIME_SPORT_DATA,//实时运动
    BAND_CMD_READ_SPORT_AND_SLEEP_DATA,//历史记录运动
    BAND_CMD_READ_HEALTH_DATA,    //读健康数据，测量结果
    BAND_CMD_READ_BAND_VERSION,//读手环软件版本号
    BAND_CMD_READ_BAND_BATTERY,//读手环电池电量
    BAND_CMD_WRITE_SLEEP_ALARM,//闹钟
    BAND_CMD_WRITE_SIT_ALARM,//久坐提醒
    BAND_CMD_WRITE_USER_INFO,//基本个人信息
    BAND_CMD_WRITE_BAND_TIME,//手环显示时间
    BAND_CMD_WRITE_ANCS_SWITCH,//ANCS开关
    BAND_CMD_WRITE_DISCONNECT_ALARM_SWITCH,//防丢失开关
    BAND_CMD_WRITE_LOC_BROADCAST,//位置广播
    BAND_CMD_WRITE_RAISE_AWAKE,//抬手亮屏开关
    BAND_CMD_WRITE_REFRESH_ANCS,//刷新信息推送
    BAND_CMD_WRITE_MODIFIY_MISSED_CALL,//未接来电
    BAND_CMD_WRITE_MODIFIY_UNREAD_SMS,//未读短信
    BAND_CMD_WRITE_SPORT_TARGET_ALARM,//运动目标设置 手环控制
}
