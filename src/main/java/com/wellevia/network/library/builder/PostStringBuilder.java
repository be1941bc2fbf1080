package com.wellevia.network.library.builder;

import com.wellevia.network.library.BaseHttpCallback;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST of a string body. The body's media type is the Content-Type header given with the headers,
 * or text/plain when there is none.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private String content = "";

    public PostStringBuilder content(String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    @Override
    public Request buildRequest(BaseHttpCallback<?> callback) {
        MediaType mediaType = null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                mediaType = MediaType.parse(entry.getValue());
            }
        }
        if (mediaType == null) {
            mediaType = DEFAULT_MEDIA_TYPE;
        }
        return requestBuilder().post(RequestBody.create(mediaType, content)).build();
    }
}
