/*
 * Collects the url and headers shared by every request type and hands the concrete builder to a
 * RequestCall, which calls buildRequest on each execute. B is the concrete subclass itself, so the
 * url and header setters chain without losing that subclass's own methods.
 */
package com.wellevia.network.library.builder;

import com.wellevia.network.library.BaseHttpCallback;
import com.wellevia.network.library.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * What every request builder has: the url and the headers. A header whose name or value is null is
 * left out, since OkHttp refuses null header values.
 */
public abstract class OkHttpRequestBuilder<B extends OkHttpRequestBuilder<B>> {

    protected String url;
    /**
     * A LinkedHashMap keeps headers in the order they were added. Adding the same name again
     * replaces its value, so each header name is sent once.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public B url(String url) {
        this.url = url;
        return self();
    }

    public B headers(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        return self();
    }

    public B addHeader(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return self();
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Builds the OkHttp request for one call; the callback receives upload progress where the
     * builder reports it.
     */
    public abstract Request buildRequest(BaseHttpCallback<?> callback);

    protected Request.Builder requestBuilder() {
        // The url is checked here, not in url(), so a bad or null url fails when the request is
        // built inside RequestCall.execute.
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
