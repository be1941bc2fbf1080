/*
 * Stand-in for the YiChip firmware update path (dfuType 3), whose source isn't here. The SDK picks it
 * only for a band that reports dfuType 3, and the band stand-in never does. It starts nothing: startDfu
 * reports DFU_ERR_DFU_PROTOCOL_ERROR ("not supported here"), and release() deletes the downloaded
 * file as the other update managers do.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;

final class BSYiChipDfuManager extends BSDfuBaseManager {

    private BSYiChipDfuManager(Context context, File downloadFile) {
        super(context, downloadFile);
    }

    static BSDfuBaseManager createManager(Context context, File downloadFile) {
        return new BSYiChipDfuManager(context, downloadFile);
    }

    @Override
    protected boolean startDfu(OnDfuManagerListener listener) {
        if (listener == null) {
            return false;
        }
        this.listener = listener;
        OnDfuManagerListener.EnumDfuErr err = OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR;
        err.setErrMsg("YiChip firmware update is not supported here");
        listener.onDfuOccurError(err);
        return false;
    }

    @Override
    protected void releaseResources() {
        if (downloadFile != null && downloadFile.exists()) {
            FileUtil.deleteFileCleanly(downloadFile);
        }
    }
}
