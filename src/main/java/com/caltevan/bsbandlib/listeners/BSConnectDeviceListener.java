/*
 * Callback for the connection lifecycle; it also supplies the verification code that is sent while
 * connecting.
 */
package com.caltevan.bsbandlib.listeners;

/**
 * 连接手环的状态
 */
public interface BSConnectDeviceListener {
    void onConnectSucceed();
    void onFailedToConnect();
    void onDisconnect();
    /**
     * 索取与认证码一起发给手环的6位数字验证码; anything that is not 6 digits is sent as 888888
     */
    String onReuqestVerificationCode();
}
