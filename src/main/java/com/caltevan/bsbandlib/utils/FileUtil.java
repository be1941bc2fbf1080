/*
 * Provides file operations for firmware packages: recursive delete, zip extraction into a
 * directory, lookup by name, reading a whole file as UTF-8 and MD5 comparison. Every method
 * reports failure through its return value, null or false, and catches its own I/O errors,
 * printing the stack trace. Streams are closed through closeQuietly in finally blocks, so an early
 * return or an exception still closes the file that was opened.
 */
package com.caltevan.bsbandlib.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 固件文件处理：删除、解压、查找、读取、MD5 校验
 */
public class FileUtil {

    /**
     * 删除文件；目录连同其中的内容一起删除
     */
    public static void deleteFileCleanly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete removes a directory only when it is
        // empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileCleanly(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 把 zip 解压到 dir（不存在时创建）。zip 中指向 dir 之外的条目视为文件损坏
     *
     * @return 全部解压成功时为 true
     */
    public static boolean unpackZip(File zipFile, File dir) {
        if (zipFile == null || !zipFile.isFile() || dir == null) {
            return false;
        }
        // dir must be a directory after this step; an existing plain file at that path makes
        // mkdirs fail and the method return false.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        ZipInputStream zin = null;
        try {
            // The trailing separator makes the prefix check match whole path components. An entry
            // resolving to a sibling such as a directory named like dir plus "2", or climbing out
            // through "..", fails the check.
            String dirPath = dir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    // Returning here leaves any entries already written on disk; the finally block
                    // still closes the stream.
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                File parent = target.getParentFile();
                // Parent directories are created even when the zip lists no directory entry for
                // them.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                // ZipInputStream.read returns -1 at the end of the current entry, so the loop
                // copies exactly one file. The output stream is closed in finally even when a
                // write fails.
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
                zin.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(zin);
        }
    }

    /**
     * 在 dir 中按文件名查找文件，recursive 为 true 时也查找子目录（先查当前目录）
     *
     * @return 找到的文件，没有时为 null
     */
    public static File searchFile(File dir, String name, boolean recursive) {
        if (dir == null || !dir.isDirectory() || name == null || name.length() == 0) {
            return null;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        // Files in this directory are checked before any subdirectory, so a shallower match wins.
        // Among siblings the order is that of listFiles, which File does not guarantee.
        for (File child : children) {
            // Only regular files match; a directory with the searched name is never returned.
            if (child.isFile() && name.equals(child.getName())) {
                return child;
            }
        }
        if (recursive) {
            for (File child : children) {
                if (child.isDirectory()) {
                    File found = searchFile(child, name, true);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 以 UTF-8 读取文件全部内容，失败时为 null
     */
    public static String readFileStringContent(File file) {
        byte[] bytes = readFileBytes(file);
        if (bytes == null) {
            return null;
        }
        // The charset-name form of the String constructor declares UnsupportedEncodingException, a
        // subclass of IOException, hence this catch.
        try {
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 文件的 MD5（十六进制，不区分大小写）是否等于 md5
     */
    public static boolean checkFileMD5(File file, String md5) {
        // A null or empty expected value fails before the file is opened.
        if (md5 == null || md5.length() == 0) {
            return false;
        }
        if (file == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x on a Byte prints two lower-case digits for negative values too, so the
                // digest is always 32 characters. The comparison then accepts upper-case or
                // space-padded input through equalsIgnoreCase and trim.
                sb.append(String.format("%02x", b));
            }
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads the whole file into memory. Returns null for null, a missing file, a directory or a
     * read error.
     */
    private static byte[] readFileBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Close errors are dropped, since the method's result is already decided when this
                // runs.
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
