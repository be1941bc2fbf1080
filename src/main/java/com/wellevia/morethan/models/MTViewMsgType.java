/*
 * Lists the message kinds sent to the view layer: connection and sync state changes, results of
 * writing settings to the band, data refreshes, and a location permission request.
 */
package com.wellevia.morethan.models;

public enum MTViewMsgType
{
    MSG_VIEW_HEALTH_MAIN_ACTIVITY_FINISH,//主页被销毁
    MSG_VIEW_REQUEST_LOCATION_PERMISSION,    //申请定位权限
    MSG_VIEW_BLE_STATUS_CHANGED,//蓝牙连接状态变化了
    MSG_VIEW_OP_STATUS_CHANGED,
    MSG_VIEW_SYNC_STATUS,//同步状态
    MSG_VIEW_REFRESH_DATA,//刷新ui数据
    MSG_VIEW_DISCONNECTED,//哎呀 连接断开啦
    MSG_VIEW_CONNECTED,
    MSG_VIEW_FAILED_TO_CONNECT,
    MSG_VIEW_ON_SET_USER_INFO,
    MSG_VIEW_ON_SET_SLEEP_ALARM,
    MSG_VIEW_ON_SET_SIT_ALARM,
    MSG_VIEW_ON_SET_ANCS_SWITCH,
    MSG_VIEW_GET_REALTIME_SPORT_DATA,
    MSG_VIEW_GET_SPORT_DATA,
    MSG_VIEW_REFRESH_HISTORY,
}
