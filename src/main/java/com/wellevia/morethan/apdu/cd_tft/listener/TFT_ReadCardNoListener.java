/*
 * Callback receiving an execution status and the card number string.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_ReadCardNoListener
{
    void onReadCardNo(ApduExecStatus status, String cardNo);
}
