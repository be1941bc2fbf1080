/*
 * Callback receiving an execution status and a result string from create-card initialization.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_InitializeForCreateCardListener
{
    void onInitializeForCreateCard(ApduExecStatus status, String result);
}
