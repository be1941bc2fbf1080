/*
 * Callback reporting only the status of writing user info to the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置用户信息的结果
 */
public interface BSSetUserInfoListener {
    void onSetUserInfo(EnumCmdStatus status);
}
