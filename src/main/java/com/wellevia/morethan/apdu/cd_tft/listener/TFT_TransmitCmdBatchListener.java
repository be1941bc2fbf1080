/*
 * Callback for batch sends, reporting progress as an int and then a final execution status.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;

public interface TFT_TransmitCmdBatchListener
{
    void onTransmitCmdBatchFinish(ApduExecStatus status);
    void onTransmitProgressChanged(int progress);
}
