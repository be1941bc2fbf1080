/*
 * Lets a caller hook into each stage of one HTTP request and turn the raw response into a typed
 * result T before it reaches the main thread. The response given to parseNetworkResponse is closed
 * as soon as that method returns, so its body must be read there.
 */
package com.wellevia.network.library;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback of one request made through OkHttpUtils. onBefore runs on the thread that calls execute,
 * parseNetworkResponse on the HTTP worker thread, and onError, onResponse, onAfter and inProgress
 * on the main looper. onAfter follows onError as well as onResponse.
 */
public abstract class BaseHttpCallback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /**
     * @param progress 0..1, for uploads of files and for downloads
     */
    public void inProgress(float progress) {
    }

    /**
     * Any exception thrown here is handed to onError instead of onResponse.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * request is null when the request could not be built at all.
     */
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
