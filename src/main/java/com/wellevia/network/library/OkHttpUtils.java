/*
 * Holds the process-wide HTTP state: a lazily created singleton that owns one OkHttpClient with
 * 10-second connect, read and write timeouts, plus a Handler bound to the main looper. RequestCall
 * takes the client for each call and posts callbacks through the handler. The static get,
 * postString and post methods only start new builders and never touch the singleton.
 */
package com.wellevia.network.library;

import android.os.Handler;
import android.os.Looper;

import com.wellevia.network.library.builder.GetBuilder;
import com.wellevia.network.library.builder.PostFormBuilder;
import com.wellevia.network.library.builder.PostStringBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP library: one shared OkHttpClient and a handler on the main looper through
 * which callbacks are delivered.
 */
public class OkHttpUtils {

    private static final int DEFAULT_TIMEOUT_S = 10;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile OkHttpUtils instance;

    /**
     * volatile because setTimeout may swap the client on one thread while requests read it on
     * another.
     */
    private volatile OkHttpClient okHttpClient;
    private final Handler delivery;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_S, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_S, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_S, TimeUnit.SECONDS)
                .build();
        // Looper.getMainLooper works from any thread, so the first getInstance call may happen off
        // the main thread.
        delivery = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Timeouts in seconds. Applies to requests started afterwards.
     */
    public void setTimeout(int connect, int read, int write) {
        // newBuilder keeps the existing connection pool and dispatcher, so the swap drops no
        // connections, and calls already enqueued keep their old timeouts.
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(connect, TimeUnit.SECONDS)
                .readTimeout(read, TimeUnit.SECONDS)
                .writeTimeout(write, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Handler on the main looper.
     */
    public Handler getDelivery() {
        return delivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
