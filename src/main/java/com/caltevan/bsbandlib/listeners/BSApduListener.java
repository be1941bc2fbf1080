/*
 * Callback receiving the band's asynchronous reply to one APDU command, with the status word bytes
 * kept at its end.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import java.util.ArrayList;

/**
 * APDU指令的结果(异步); the response includes SW1 SW2 and is null when the command failed
 */
public interface BSApduListener {
    void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> response);
}
