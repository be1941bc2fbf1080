/*
 * Callback receiving, as raw bytes, the band address used by WeChat sports.
 */
package com.caltevan.bsbandlib.listeners;

/**
 * 读取微信运动使用的手环地址
 */
public interface BSOnGetWeChatAddressListener {
    void onGetWeChatBleAddress(byte[] address);
}
