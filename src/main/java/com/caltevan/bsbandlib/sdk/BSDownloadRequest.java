/*
 * Runnable that fetches one firmware file over HTTP GET into a directory and reports to a callback
 * on the running thread. run() creates the directory and reuses an existing file unless overwrite
 * is set. Otherwise it streams the response body to disk, closes everything, then reports finish,
 * or on an IOException deletes the partial file and reports an error.
 */
package com.caltevan.bsbandlib.sdk;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载固件文件（HTTP GET）到 dirPath 目录，文件名取 URL 路径的最后一段，回调在执行它的线程上
 */
class BSDownloadRequest implements Runnable {
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String dirPath;
    private final boolean overwrite;
    private final BSDownloadCallback callback;

    /**
     * @param overwrite true：同名文件已存在时重新下载并覆盖；false：直接使用已有的文件
     */
    BSDownloadRequest(String url, String dirPath, boolean overwrite, BSDownloadCallback callback) {
        this.url = url;
        this.dirPath = dirPath;
        this.overwrite = overwrite;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean finished = false;
        try {
            // The URL is parsed first, so a malformed URL (MalformedURLException is an
            // IOException) ends in onDownloadError before any directory is made.
            URL u = new URL(url);
            if (dirPath == null) {
                throw new IOException("No dir");
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can not make dir " + dirPath);
            }
            file = new File(dir, fileNameOf(u));
            // On this path the existing file is reported as a full download: start with its
            // length, progress 100, then finish. The early return skips the network, and the
            // finally block still runs with nothing open.
            if (!overwrite && file.isFile()) {
                callback.onDownloadStart((int) file.length());
                callback.onDownloadProgress(100f);
                callback.onDownloadFinish(file);
                return;
            }

            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // 长度未知时为 -1
            int size = conn.getContentLength();
            callback.onDownloadStart(size);

            in = conn.getInputStream();
            // Passing false truncates any earlier file of the same name, which is what happens
            // when overwrite is true.
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            long received = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                received += len;
                // Progress needs a known length; when the length is -1, only start and finish are
                // reported.
                if (size > 0) {
                    float percent = Math.min(100f, received * 100f / size);
                    // Progress is reported only when the whole percent changes. For example, with
                    // size 10000 and full 4096-byte reads, the calls are 40.96, 81.92 and 100
                    // rather than one per chunk.
                    if ((int) percent != lastPercent) {
                        lastPercent = (int) percent;
                        callback.onDownloadProgress(percent);
                    }
                }
            }
            out.flush();
            finished = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The callbacks run after the streams are closed, so onDownloadFinish receives a file that
        // is fully written and released.
        if (finished) {
            callback.onDownloadFinish(file);
        } else {
            // 下载失败时删除不完整的文件
            if (file != null && file.isFile()) {
                file.delete();
            }
            callback.onDownloadError();
        }
    }

    private static String fileNameOf(URL u) {
        String path = u.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        // An empty, "." or ".." last segment, as in a URL ending in a slash, falls back to
        // firmware.zip. This keeps the name from pointing at dir itself or at its parent.
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            name = "firmware.zip";
        }
        return name;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    interface BSDownloadCallback {
        /**
         * @param size 文件长度（字节），未知时为 -1
         */
        void onDownloadStart(int size);

        /**
         * @param percent 0-100
         */
        void onDownloadProgress(float percent);

        void onDownloadFinish(File file);

        void onDownloadError();
    }
}
