/*
 * Holds one immutable step of a staged night: a sleep state and the epoch-millisecond time it
 * begins. The state lasts until the next record's time, and toString renders that time in the
 * device's default time zone.
 */
package com.caltevan.bsbandlib.sleepalgo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 睡眠算法输出的一条状态记录: the state that begins at {@code time} (epoch milliseconds) and lasts
 * until the time of the next record. A night reads GotoSleep, then the first stage at the same
 * time, then one record per change of stage, and GetUp last.
 */
public class BSSleepAlgoOriData {

    public enum BSSleepState {
        /** 入睡: the start of the night */
        BSSleepStateGotoSleep,
        /** 浅睡 */
        BSSleepStateLightSleep,
        /** 深睡 */
        BSSleepStateDeepSleep,
        /** 起夜: awake inside the night */
        BSSleepStateWakeup,
        /** 起床: the end of the night */
        BSSleepStateGetUp
    }

    private final BSSleepState status;
    private final long time;

    public BSSleepAlgoOriData(BSSleepState status, long time) {
        this.status = status;
        this.time = time;
    }

    public BSSleepState getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // A new formatter is built on every call because SimpleDateFormat keeps mutable state. It
        // uses the default time zone, so the same record prints differently on devices set to
        // other zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[" + format.format(new Date(time)) + "]: " + status;
    }
}
