/*
 * Carries an app-level notice, such as a permission request, a running-data update or a wallet
 * recharge result, with a success flag, a message and an optional Bundle. Every constructor ends
 * in the three-argument one, which fixes the base type to EVENT_TYPE_NOTIFICATION. When not given,
 * success defaults to true and the message to "". The Bundle stays null until setBundle is called.
 */
package com.wellevia.morethan.events;

import android.os.Bundle;

public class MTNotificationEvent extends MTEvent {

    public enum MTEventNotificationType {
        EVENT_NOTIFICATION_NEED_NOTIFICATION_PERMISSION,
        EVENT_NOTIFICATION_NEED_PERMISSION,
        EVENT_NOTIFICATION_UPDATE_RUNNING_DATA,
        EVENT_NOTIFICATION_WALLET_RECHARGE_SUCCESS,
        EVENT_NOTIFICATION_WALLET_RECHARGE_FAILED
    }

    private MTEventNotificationType notificationType;
    /**
     * These initial values are always overwritten by the three-argument constructor.
     */
    private boolean succeed = false;
    private String message = "";
    private Bundle bundle = null;

    /**
     * Example: new MTNotificationEvent(EVENT_NOTIFICATION_NEED_PERMISSION) gives isSucceed() true
     * and getmMessage() "".
     */
    public MTNotificationEvent(MTEventNotificationType event) {
        this(event, true, "");
    }

    public MTNotificationEvent(MTEventNotificationType event, boolean isSucceed) {
        this(event, isSucceed, "");
    }

    public MTNotificationEvent(MTEventNotificationType event, String msg) {
        this(event, true, msg);
    }

    public MTNotificationEvent(MTEventNotificationType event, boolean isSucceed, String msg) {
        super(MTEventType.EVENT_TYPE_NOTIFICATION);
        notificationType = event;
        succeed = isSucceed;
        message = msg;
    }

    public MTEventNotificationType getNotificationEvent() {
        return notificationType;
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
    public MTNotificationEvent setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

}
