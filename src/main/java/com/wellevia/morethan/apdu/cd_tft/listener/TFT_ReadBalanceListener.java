/*
 * Callback receiving an execution status and the balance as an int.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_ReadBalanceListener
{
    void onReadBalance(ApduExecStatus status, int amount);
}
