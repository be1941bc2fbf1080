package com.wellevia.morethan.events;

import android.os.Bundle;

/**
 * Carries a connection or sync state change, such as a BLE power change, searching, connecting,
 * connected, disconnect, sync start or finish, or a bind scene, with a success flag, a message and
 * an optional Bundle. Every constructor ends in the three-argument one, which fixes the base type
 * to EVENT_TYPE_STATUS. When not given, success defaults to true and the message to "". The Bundle
 * stays null until setBundle is called.
 */
public final class MTStatusEvent extends MTEvent {

    public enum MTEventStatusType {

        EVENT_STATUS_IDLE,

        /*ble is not available of this device*/
        EVENT_STATUS_BLE_UNAVAILABLE,
        EVENT_STATUS_BLE_OFF,
        EVENT_STATUS_BLE_ON,

        EVENT_STATUS_SEARCHING,
        EVENT_STATUS_CONNECTING,
        EVENT_STATUS_FAILED_TO_CONNECT,
        EVENT_STATUS_DISCONNECT,

        EVENT_STATUS_CONNECTED,

        /*data synchronization*/
        EVENT_STATUS_SYNC_START,
        EVENT_STATUS_SYNC_FINISH,

        /*other scenes*/
        EVENT_STATUS_USER_CONFIRM_UNBIND,
        EVENT_STATUS_BIND_OTHER
    }

    private MTEventStatusType statusType;
    /**
     * These initial values are always overwritten by the three-argument constructor.
     */
    private boolean succeed = false;
    private String message = "";
    private Bundle bundle = null;

    public MTStatusEvent(MTEventStatusType event) {
        this(event, true, "");
    }

    /**
     * Example: new MTStatusEvent(EVENT_STATUS_FAILED_TO_CONNECT, false) gives isSucceed() false
     * and getmMessage() "".
     */
    public MTStatusEvent(MTEventStatusType event, boolean isSucceed) {
        this(event, isSucceed, "");
    }

    public MTStatusEvent(MTEventStatusType event, String msg) {
        this(event, true, msg);
    }

    /**
     * Arguments are stored as given, so a null msg makes getmMessage() return null.
     */
    public MTStatusEvent(MTEventStatusType event, boolean isSucceed, String msg) {
        super(MTEventType.EVENT_TYPE_STATUS);
        statusType = event;
        succeed = isSucceed;
        message = msg;
    }

    public MTEventStatusType getmEventStatusType() {
        return statusType;
    }

    public String getmMessage() {
        return message;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * Returns this, so a bundle can be attached in the same expression that builds the event.
     */
    public MTStatusEvent setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

}
