/*
 * Runs one shared 60-second countdown as a singleton, ticking once a second through a Handler and
 * reporting each remaining count and the finish to a single listener. A run only starts when the
 * counter is at its full value, and finishing resets it, so getNUM reads 60 when idle.
 */
package com.wellevia.morethan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WelleviaCountDownUtil {

    public static final int COUNT_DOWN_TIME = 60;
    private int remainingSeconds = COUNT_DOWN_TIME;
    public static volatile WelleviaCountDownUtil welleviaCountDownUtil;
    private ICountDownListener listener;

    /**
     * The first tick fires at once and takes 60 to 59, so the listener sees 59 down to 1. About 59
     * seconds after start the counter returns to 60 and onCountingComplete is called with no
     * further message queued.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            --remainingSeconds;
            if (remainingSeconds <= 0) {
                remainingSeconds = COUNT_DOWN_TIME;
                if (listener != null) {
                    listener.onCountingComplete();
                }
            } else {
                if (listener != null) {
                    listener.onCountingDown(remainingSeconds);
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public static WelleviaCountDownUtil get() {
        if (welleviaCountDownUtil == null) {
            synchronized (WelleviaCountDownUtil.class) {
                if (welleviaCountDownUtil == null) {
                    welleviaCountDownUtil = new WelleviaCountDownUtil();
                }
            }
        }
        return welleviaCountDownUtil;
    }

    public int getNUM() {
        return remainingSeconds;
    }

    public void setCountDownListener(ICountDownListener mListener) {
        listener = mListener;
    }

    public void startCountDown() {
        if (remainingSeconds == COUNT_DOWN_TIME) {
            handler.sendEmptyMessage(0);
        }
    }

    public interface ICountDownListener {
        void onCountingDown(int remaining);
        void onCountingComplete();
    }
}
