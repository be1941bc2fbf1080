/*
 * Holds public, mutable settings for an image crop and optional compression, set to defaults at
 * construction: a 1:1 aspect, 300x300 output, JPEG format and compression off. Callers change
 * fields directly, and refreshUri swaps in a new uri from CropHelper.
 */
package com.wellevia.morethan.utils.croputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {

    public static final String CROP_TYPE = "image/*";
    /**
     * Enum toString returns the constant name, so this is the string "JPEG".
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    public static final int DEFAULT_OUTPUT = 300;
    public static final int DEFAULT_ASPECT = 1;
    public static final int DEFAULT_COMPRESS_QUALITY = 30;
    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;

    public Uri uri;
    public Context context;
    public String type;
    public String outputFormat;
    public String crop;
    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public boolean rotateToCorrectDirection;
    public boolean compress;

    public int compressQuality;
    public int compressWidth;
    public int compressHeight;
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;

    public CropParams(Context context) {
        this.context = context;
        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        enable = true;
        rotateToCorrectDirection = false;
        compress = false;
        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;
        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;
        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;

        // uri is set last, so each new instance gets its own value from CropHelper.generateUri.
        refreshUri();
    }

    /**
     * Only uri is replaced; every other field keeps its current value.
     */
    public void refreshUri() {
        uri = CropHelper.generateUri();
    }
}
