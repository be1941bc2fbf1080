/*
 * Two callbacks with the same shape: whether the operation succeeded, and the resulting switch
 * state.
 */
package com.caltevan.bsbandlib.listeners;

/**
 * 微信运动开关: the result of a switch and of a check
 */
public interface BSOnWeChatSwitchListener {
    void onSwitchWeChat(boolean isSucceed, boolean isOpen);
    void onCheckWeChatSwitch(boolean isSucceed, boolean isOpen);
}
