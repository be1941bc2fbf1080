/*
 * Callback returning the command status and the BSUserInfo stored on the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 读取用户信息的结果
 */
public interface BSGetUserInfoListener {
    void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo);
}
