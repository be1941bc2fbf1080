/*
 * Callback receiving an execution status and the card's balance upper limit as an int.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_CheckCardAmountUpperLimitListener
{
    void onCheckCardAmountUpperLimit(ApduExecStatus status, int amountUpperLimit);
}
