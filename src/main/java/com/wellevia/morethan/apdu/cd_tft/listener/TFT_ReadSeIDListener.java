/*
 * Callback receiving an execution status and the seID string read from the card.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_ReadSeIDListener
{
    void onReadSeID(ApduExecStatus status, String seID);
}
