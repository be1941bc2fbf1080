/*
 * Drives picking a photo by camera or gallery, cropping it through a crop activity and optionally
 * shrinking it, with all intermediate images stored as files in a cache folder on external
 * storage. The caller starts the intent from buildCameraIntent or buildGalleryIntent and passes
 * every onActivityResult to handleResult. handleResult reads the CropParams from the handler and
 * either launches the crop step or reports the file at params.uri. A single uri is used
 * throughout, so one CropParams serves one pick at a time.
 */
package com.wellevia.morethan.utils.croputils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.wellevia.morethan.tools.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册选图并裁剪
 * 拍照（请求码 128）：相机把照片写到 CropParams.uri，再启动裁剪（请求码 127），裁剪结果写回同一个 uri；
 * 相册（请求码 127）：选图时一并裁剪，结果写到 CropParams.uri。
 * 结果由 handleResult 交给 CropHandler；compress 为 true 时再压缩一份交给 onCompressed
 */
public class CropHelper {

    private static final String TAG = "CropHelper";

    private static final int REQUEST_CROP = 127;
    private static final int REQUEST_CAMERA = 128;

    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final String CROP_CACHE_FOLDER = "Wellevia/MoreThan/Image/CropCache";

    private CropHelper() {
    }

    private static File getCacheDir() {
        // Because the folder is created on every lookup, generateUri and compressPhoto can write
        // into it without checking first.
        File dir = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 在裁剪缓存目录下生成一个新的图片文件 uri
     */
    public static Uri generateUri() {
        // Names differ only by the millisecond clock. The result is a file uri, which handleResult
        // and compressPhoto depend on when they read uri.getPath().
        return Uri.fromFile(new File(getCacheDir(), "crop_cache_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * 生成保存头像用的文件名
     */
    public static String genFileName() {
        // This returns only a name; unlike generateUri, it creates no folder and no path.
        return "crop_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 清空裁剪缓存目录
     * @return 所有文件都删除成功返回 true
     */
    public static boolean clearCacheDir() {
        // Only direct children are deleted, so a subfolder that is not empty fails to delete and
        // makes the result false. A missing folder gives a null list and counts as success.
        File dir = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
        boolean isSucceed = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    isSucceed = false;
                }
            }
        }
        return isSucceed;
    }

    /**
     * 拍照：照片写到 params.uri
     */
    public static Intent buildCameraIntent(CropParams params) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to this uri instead of returning it in the result
        // intent, which is why handleResult looks at params.uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    /**
     * 从相册选图并裁剪，结果写到 params.uri
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // params.type is the MIME filter of the picker, and the crop extras ask for the picked
        // image to be cropped before it returns.
        intent.setType(params.type);
        putCropExtras(intent, params);
        return intent;
    }

    /**
     * 裁剪 params.uri 中的图片（拍照之后），结果写回 params.uri
     */
    private static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent(CROP_ACTION);
        // Input and output are the same uri, so the cropped image replaces the camera photo in
        // place.
        intent.setDataAndType(params.uri, params.type);
        putCropExtras(intent, params);
        return intent;
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        // aspectX and aspectY fix the ratio of the crop frame, and outputX and outputY set the
        // pixel size of the result.
        intent.putExtra("crop", params.crop);
        intent.putExtra("scale", params.scale);
        intent.putExtra("aspectX", params.aspectX);
        intent.putExtra("aspectY", params.aspectY);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        intent.putExtra("return-data", params.returnData);
        intent.putExtra("outputFormat", params.outputFormat);
        intent.putExtra("noFaceDetection", params.noFaceDetection);
        intent.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * 在 Activity 的 onActivityResult 中调用，把拍照/相册/裁剪的结果交给 handler
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        // A cancel is reported for any request, a cancelled camera included.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        // Other result codes are dropped without any callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The params are fetched at result time rather than held here, so the handler must still
        // hold the same CropParams, with the same uri, that built the intent.
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        switch (requestCode) {
            case REQUEST_CROP:
                // Success is judged by a non-empty file at params.uri, not by data, which appears
                // only in the failure message.
                if (isPhotoReallyCropped(params.uri)) {
                    onPhotoCropped(handler, params);
                } else {
                    handler.onFailed("Returned data is null " + data);
                }
                break;
            case REQUEST_CAMERA:
                // With enable set, the camera photo goes on to the crop step under REQUEST_CROP,
                // so its result, when passed back here, takes the branch above. Without enable,
                // the uncropped photo is reported as it is.
                if (params.enable) {
                    handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
                } else {
                    onPhotoCropped(handler, params);
                }
                break;
            // Unknown request codes are ignored, so the handler can pass every result here.
            default:
                break;
        }
    }

    private static boolean isPhotoReallyCropped(Uri uri) {
        // uri.getPath works as a file path only for file uris, such as those from generateUri.
        File file = new File(uri.getPath());
        return file.exists() && file.length() > 0;
    }

    private static void onPhotoCropped(CropHandler handler, CropParams params) {
        LogTool.LogD(TAG, "onPhotoCropped--->" + params.uri);
        // onPhotoCropped is always reported first, so the cropped file is delivered even when
        // compression later fails.
        handler.onPhotoCropped(params.uri);
        if (params.compress) {
            Uri compressed = compressPhoto(params);
            if (compressed != null) {
                handler.onCompressed(compressed);
            } else {
                handler.onFailed("Compress failed");
            }
        }
    }

    /**
     * 按 compressWidth x compressHeight 缩小、以 compressQuality 的质量存成 JPEG 新文件
     */
    private static Uri compressPhoto(CropParams params) {
        String path = params.uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // This doubles the sample size while halving again keeps both sides at or above the
        // target. For a 4000x3000 image and an 800x600 target, 2000x1500 and 1000x750 qualify but
        // 500x375 does not, so the sample size is 4 and a 1000x750 image is decoded.
        while (options.outWidth / (sampleSize * 2) >= params.compressWidth
                && options.outHeight / (sampleSize * 2) >= params.compressHeight) {
            sampleSize *= 2;
        }
        // The first decode read only the size. This one decodes the pixels and returns null if the
        // file is not an image.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The compressed image goes to a new cache file, leaving the file at params.uri untouched.
        Uri uri = generateUri();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(uri.getPath()));
            bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
            return uri;
        } catch (IOException e) {
            LogTool.LogE(TAG, "compressPhoto", e);
            return null;
        } finally {
            // The bitmap is recycled after the write whether or not it succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
