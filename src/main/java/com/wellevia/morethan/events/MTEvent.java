/*
 * Base for app events. Each subclass passes its category to the protected constructor, so
 * receivers can switch on getmEventType() and then cast to the matching subclass.
 */
package com.wellevia.morethan.events;

public abstract class MTEvent {

    public enum MTEventType {

        EVENT_TYPE_STATUS,

        EVENT_TYPE_DEVICE_CMD,

        EVENT_TYPE_NOTIFICATION

    }

    protected MTEventType mEventType;

    protected MTEvent(MTEventType eventTypes) {
        mEventType = eventTypes;
    }

    public MTEventType getmEventType() {
        return mEventType;
    }

}
