/*
 * Callback receiving an execution status and a result string from load initialization.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_InitializeForLoadListener
{
    void onInitializeForLoad(ApduExecStatus status, String result);
}
