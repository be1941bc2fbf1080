/*
 * Callback receiving an execution status and a result string after a credit step.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_CreditForLoadListener
{
    void onCreditForLoad(ApduExecStatus status, String result);
}
