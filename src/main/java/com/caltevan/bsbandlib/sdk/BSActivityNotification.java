/*
 * Holds one notification type byte that is set only at construction.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 推送给手环的活动通知, identified by its type byte.
 */
public class BSActivityNotification {
    private byte type;

    public BSActivityNotification(byte type) {
        this.type = type;
    }
}
