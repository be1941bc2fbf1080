/*
 * Bundles the raise-to-wake switch and its active period into one object, set entirely through the
 * constructor.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 抬手亮屏设置: the switch and the period of the day in which it works, from start hour:minute
 * to end hour:minute (24-hour clock).
 */
public class BSRaiseAwake {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private boolean open;

    /**
     * Arguments are stored as given with no range check, so hours must already be within 0-23 and
     * minutes within 0-59.
     */
    public BSRaiseAwake(int startHour, int startMinute, int endHour, int endMinute, boolean open) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.open = open;
    }
}
