/*
 * All file writes go through one daemon thread, so lines are appended one at a time in the order
 * they were queued and never interleave. Each call builds its complete line, including the
 * timestamp and any stack trace, on the calling thread. The time shown is therefore when the call
 * was made, not when the line was written. The daemon thread does not hold the process open, so
 * lines still queued when the process ends are lost.
 */
package com.wellevia.morethan.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 应用日志工具：输出到 logcat，LogSave 系列同时追加到日志文件
 * （/sdcard/Wellevia/MoreThan/Log/yyyyMMdd.txt，每天一个文件，在后台线程写入，写入失败忽略）
 */
public class LogTool {

    private static final String LOG_DIR = "Wellevia/MoreThan/Log";

    private static final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LogTool");
            t.setDaemon(true);
            return t;
        }
    });

    public static void LogD(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * 调试用信息，以 error 级别输出便于查看
     */
    public static void LogE_DEBUG(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 输出到 logcat 并保存到日志文件
     */
    public static void LogSave(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        saveToFile(tag, msg, null);
    }

    public static void LogSave(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        saveToFile(tag, msg, tr);
    }

    /**
     * 只保存到日志文件，不输出到 logcat
     */
    public static void LogSaveNoLog(String tag, String msg) {
        saveToFile(tag, msg, null);
    }

    private static void saveToFile(String tag, String msg, Throwable tr) {
        // One Date feeds both the timestamp and the file name, so a line logged just before
        // midnight goes to that day's file even if it is written after midnight.
        final Date now = new Date();
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat is made per call because the class is not thread safe; Locale.US
        // keeps the digits ASCII whatever the device language.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now))
                .append(' ').append(tag).append(": ").append(msg).append('\n');
        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            sb.append(sw.toString());
        }
        final String line = sb.toString();
        final String fileName = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt";
        try {
            // execute throws if the executor rejects the task, and the outer catch then drops the
            // line.
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Writer writer = null;
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
                        // If the folder is missing and cannot be made, the line is dropped.
                        if (!dir.exists() && !dir.mkdirs()) {
                            return;
                        }
                        // The true argument opens the file in append mode, so each line is added
                        // to the end of that day's file.
                        writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), "UTF-8");
                        writer.write(line);
                    } catch (Exception e) {
                        // 写日志失败不影响应用
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // 写日志失败不影响应用
        }
    }
}
