/*
 * Groups two enums: the mode requested of the band, and the events the band reports back while in
 * that mode.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 遥控模式: the mode the band is put in, and the events it sends while in that mode.
 */
public class BSRemoteMode {

    public enum RemoteMode {
        /** 遥控拍照 */
        REMOTE_MODE_PHOTO
    }

    public enum RemoteEvent {
        /** 手环上按下拍照 */
        REMOTE_EVENT_TAKE_PHOTO
    }
}
