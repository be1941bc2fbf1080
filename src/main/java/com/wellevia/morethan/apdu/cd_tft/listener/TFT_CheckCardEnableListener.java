/*
 * Callback receiving an execution status and whether the card reports enabled.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_CheckCardEnableListener
{
    void onCheckCardEnable(ApduExecStatus status, boolean enable);
}
