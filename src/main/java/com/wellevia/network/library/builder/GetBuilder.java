/*
 * Builds a bodiless GET request from the url and headers collected by OkHttpRequestBuilder.
 */
package com.wellevia.network.library.builder;

import com.wellevia.network.library.BaseHttpCallback;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public Request buildRequest(BaseHttpCallback<?> callback) {
        return requestBuilder().get().build();
    }
}
