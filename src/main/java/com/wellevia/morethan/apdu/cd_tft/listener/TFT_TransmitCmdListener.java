/*
 * Callback handed the ApduResponse once a single command finishes.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduResponse;

public interface TFT_TransmitCmdListener
{
    void onTransmitCmdFinish(ApduResponse apduResponse);
}
