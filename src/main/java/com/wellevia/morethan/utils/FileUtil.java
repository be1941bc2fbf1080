/*
 * Holds fixed storage paths and small file helpers: trimming "/sdcard" from path strings, naming
 * APK files under the app's external downloads folder, closing streams without throwing, and
 * writing a string to a file as UTF-8.
 */
package com.wellevia.morethan.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {
    /**
     * Absolute paths rooted at /sdcard; nothing here creates these folders.
     */
    public final static String PATH_DOWNLOAD = "/sdcard/Examplesoft/MoreThan/Download";
    public final static String PATH_APK = PATH_DOWNLOAD + "/Apk";
    public final static String PATH_BASE = "/sdcard/Examplesoft/MoreThan";
    public final static String PATH_IMAGE = PATH_BASE + "/Image";
    public final static String PATH_CROP_PHOTO = PATH_IMAGE + "/CropPhoto";
    public final static String PATH_LOG = PATH_BASE + "/Log";
    public final static String PATH_SLEEP_LOG = PATH_BASE + "/SleepLog";
    public final static String PATH_SHARE = PATH_BASE + "/Share";

    public final static String SHARE_IMAGE_NAME = "share.png";

    /**
     * Replaces every "/sdcard" with "/", so "/sdcard/a.txt" becomes "//a.txt"; null or empty input
     * gives "".
     */
    public static String formatSdcare2NoSdcard(String filePath){
        String res = "";
        if(TextUtils.isEmpty(filePath)){
            res = "";
        }else if(filePath.contains("/sdcard")){
            res = filePath.replace("/sdcard", "/");
        }else{
            res = filePath;
        }
        return res;
    }

    /**
     * Appends the extension unless it already occurs anywhere in the name, so "a.apk.bak" stays
     * unchanged; an empty extension gives "" and an empty name becomes "no name" plus the
     * extension.
     */
    public static String formatFileName(String fileName, String mimeTypeWithPoint){
        String res = "";
        if(TextUtils.isEmpty(mimeTypeWithPoint)){
            res = "";
        }else{
            if(TextUtils.isEmpty(fileName)){
                res = "no name" + mimeTypeWithPoint;
            }else{
                if(fileName.contains(mimeTypeWithPoint)){
                    res = fileName;
                }else{
                    res = fileName + mimeTypeWithPoint;
                }
            }
        }

        return res;
    }

    /**
     * Builds the path inside the app-specific external Downloads folder under /apk, creating that
     * folder when missing; the file itself is not created.
     */
    public static String getDownloadApkPath(String fileName){
        String res = "";
        fileName = formatFileName(fileName, ".apk");
        String apkFolder = ViewUtil.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/apk";
        File folder = new File(apkFolder);
        if(!folder.exists()){
            folder.mkdirs();
        }
        res = apkFolder + "/" + fileName;

        return res;
    }

    /**
     * Prints any IOException instead of throwing it; null is ignored.
     */
    public static void closeNoException(Closeable closeable){
        if(closeable != null){
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
  
       /**
     * 写字符串到指定的SD卡文件
     * @return true:写入成功; false:写入失败
     */  
    public static boolean writeStrToFile( String mFilePath, String mFileName,String content) {  
        // Overwrites any existing file rather than appending, creating missing parent folders
        // first; any exception makes the result false.
        boolean res = false;
        FileOutputStream fos = null;
        Writer os = null;
        try {      
            File filePath = new File(mFilePath);      
            if(!filePath.exists()) {      
                filePath.mkdirs();      
            }
            File file = new File(filePath, mFileName);
            fos = new  FileOutputStream(file);
            os = new OutputStreamWriter(fos,"utf-8"); 
            os.write(content);
            os.flush();
            fos.close();
            os.close();
            res = true;
        } catch (Exception e) {      
            try {
                fos.close();
                os.close();
            } catch (Exception e1) {
            }
        }      
        return res;
    }
}
