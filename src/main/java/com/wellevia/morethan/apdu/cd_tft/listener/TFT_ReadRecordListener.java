/*
 * Callback for record reads: onReadRecord takes one parsed TFT_Record with its status, and
 * onReadRecordAll takes a list of them.
 */
package com.wellevia.morethan.apdu.cd_tft.listener;

import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.apdu.cd_tft.model.TFT_Record;

import java.util.List;

public interface TFT_ReadRecordListener
{
    void onReadRecord(ApduExecStatus status, TFT_Record record);
    void onReadRecordAll(ApduExecStatus status, List<TFT_Record> recordList);
}
