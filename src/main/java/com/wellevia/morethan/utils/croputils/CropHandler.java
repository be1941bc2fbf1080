/*
 * Callback contract for an image crop flow: it supplies CropParams, takes activity results through
 * handleIntent, and receives outcome callbacks.
 */
package com.wellevia.morethan.utils.croputils;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    CropParams getCropParams();

    void handleIntent(Intent intent, int requestCode);
}
