/*
 * Runs one built request asynchronously on OkHttp's dispatcher and routes every outcome to a
 * BaseHttpCallback. execute asks the builder for a fresh Request each time, so a RequestCall can
 * be executed again and picks up any builder changes made since. The outcome is posted to the main
 * looper through deliverError or deliverResponse, each of which ends with onAfter. A null callback
 * still sends the request, and the response is closed unread.
 */
package com.wellevia.network.library;

import com.wellevia.network.library.builder.OkHttpRequestBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request, started by execute. HTTP statuses other than 2xx, network failures and
 * exceptions from parseNetworkResponse all end in onError.
 */
public class RequestCall {

    private final OkHttpRequestBuilder<?> builder;

    public RequestCall(OkHttpRequestBuilder<?> builder) {
        this.builder = builder;
    }

    public <T> void execute(final BaseHttpCallback<T> callback) {
        final Request request;
        try {
            // buildRequest throws when the url is null or malformed, before anything is sent. In
            // that case onBefore is skipped, but onError and onAfter still run, with a null
            // request.
            request = builder.buildRequest(callback);
        } catch (RuntimeException e) {
            // A malformed url or header: reported like any other failure.
            if (callback != null) {
                deliverError(callback, null, e);
            }
            return;
        }
        if (callback != null) {
            // onBefore runs synchronously on the calling thread before the call is queued, so it
            // always precedes every other callback.
            callback.onBefore(request);
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    deliverError(callback, request, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (callback == null) {
                        return;
                    }
                    // isSuccessful means a code from 200 to 299, so a 404 or 500 becomes an
                    // IOException whose message is HTTP, the code and the url.
                    if (!response.isSuccessful()) {
                        deliverError(callback, request, new IOException("HTTP " + response.code() + " " + request.url()));
                        return;
                    }
                    T result;
                    try {
                        // Parsing stays on the worker thread so that reading the body does not
                        // block the main thread; only the parsed result crosses threads.
                        result = callback.parseNetworkResponse(response);
                    } catch (Exception e) {
                        deliverError(callback, request, e);
                        return;
                    }
                    deliverResponse(callback, result);
                } finally {
                    // Closing in finally frees the connection on every path, the early returns
                    // included.
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(final BaseHttpCallback<T> callback, final Request request, final Exception e) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onAfter sits in finally so it runs even if onError throws, and the exception
                    // still surfaces on the main thread.
                    callback.onError(request, e);
                } finally {
                    callback.onAfter();
                }
            }
        });
    }

    private static <T> void deliverResponse(final BaseHttpCallback<T> callback, final T result) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(result);
                } finally {
                    callback.onAfter();
                }
            }
        });
    }
}
