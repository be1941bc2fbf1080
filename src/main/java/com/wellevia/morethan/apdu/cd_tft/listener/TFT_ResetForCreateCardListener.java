/*
 * Callback receiving only an execution status when create-card reset ends.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_ResetForCreateCardListener
{
    void onResetForCreateCard(ApduExecStatus status);
}
