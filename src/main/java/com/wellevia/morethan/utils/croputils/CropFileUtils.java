/*
 * Copies one file to another path in 8 KB chunks, creating the destination's missing parent
 * directories first, and reports the outcome as a boolean. An IOException is printed and turned
 * into false. An existing destination file is overwritten, and a copy that fails midway may leave
 * a partial file behind.
 */
package com.wellevia.morethan.utils.croputils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片的文件操作
 */
public class CropFileUtils {

    private CropFileUtils() {
    }

    /**
     * 复制文件，目标文件夹不存在时先创建
     * @return 复制成功返回 true
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        File srcFile = new File(srcPath);
        // A missing source or a directory returns false before anything is created.
        if (!srcFile.isFile()) {
            return false;
        }
        File dstFile = new File(dstPath);
        File parent = dstFile.getParentFile();
        // A failed mkdirs returns false before the destination is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
