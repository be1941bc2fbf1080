/*
 * Callback receiving each RemoteEvent the band sends while it is in remote mode.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRemoteMode;

/**
 * 遥控模式下手环发来的事件
 */
public interface BSRemoteEventListener {
    void onRemoteEvent(BSRemoteMode.RemoteEvent event);
}
