package com.wellevia.network.library.callback;

import com.wellevia.network.library.BaseHttpCallback;
import com.wellevia.network.library.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the reply body to a file and hands that file to onResponse. The download is reported to
 * inProgress on the main looper.
 */
public abstract class FileCallBack extends BaseHttpCallback<File> {

    private final String destFilePath;

    /**
     * @param destFilePath full path of the file to write; missing parent folders are made
     */
    public FileCallBack(String destFilePath) {
        this.destFilePath = destFilePath;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        File file = new File(destFilePath);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        final long total = body.contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        InputStream is = body.byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress);
                        }
                    });
                }
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}
