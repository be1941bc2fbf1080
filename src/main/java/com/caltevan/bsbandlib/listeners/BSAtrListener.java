/*
 * Callback receiving the secure element's answer-to-reset bytes asynchronously once a reset
 * request completes.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import java.util.ArrayList;

/**
 * SE复位(ATR)的结果(异步); atr is null when the command failed
 */
public interface BSAtrListener {
    void onATR_Async(EnumCmdStatus status, ArrayList<Byte> atr);
}
