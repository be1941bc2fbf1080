package com.wellevia.network.library;

import android.support.v4.util.SimpleArrayMap;

import com.wellevia.network.library.builder.PostFormBuilder;
import com.wellevia.network.library.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Thin wrapper over OkHttpUtils. Overloads without a url use the one given to the constructor, and
 * results arrive only through the callback.
 */
public class BaseHttpRequest {

    protected String mDefaultUrl = "";

    public BaseHttpRequest(String url){
        mDefaultUrl = url;
    }

    /**
     * POST请求 JSON字符串
     * @param requestParam
     * @param callback
     */
    public void post(JSONObject requestParam, BaseHttpCallback callback){
        post(mDefaultUrl, requestParam, callback);
    }

    /**
     * POST请求 JSON字符串
     * @param url
     * @param requestParam
     * @param callback
     */
    public void post(String url, JSONObject requestParam, BaseHttpCallback callback){
        Map<String, String> headParam = new HashMap<>();
        // These overloads always send Content-Type application/json. The four-argument overload
        // sends only the headers passed in.
        headParam.put("Content-Type", "application/json");
        post(url, headParam, requestParam, callback);
    }

    /**
     * POST请求 JSON字符串
     * @param url
     * @param headParam
     * @param requestParam
     * @param callback
     */
    public void post(String url, Map<String, String> headParam, JSONObject requestParam, BaseHttpCallback callback){
        OkHttpUtils.postString()
                .url(url)
                .headers(headParam)
                .content(requestParam.toString())
                .build()
                .execute(callback);
    }


    /**
     * POST请求 Map<body>
     * @param requestParams
     * @param callback
     */
    public void post(Map<String, String> requestParams, BaseHttpCallback callback){
        post(mDefaultUrl, requestParams, callback);
    }

    /**
     * POST请求 Map<body>
     * @param url
     * @param requestParams
     * @param callback
     */
    public void post(String url, Map<String, String> requestParams, BaseHttpCallback callback){
        Map<String, String> headParam = new HashMap<>();
        headParam.put("Content-Type", "application/json");
        post(url, headParam, requestParams, callback);
    }

    /**
     * POST请求 Map<body>
     * @param url
     * @param headParams
     * @param requestParams
     * @param callback
     */
    public void post(String url, Map<String, String> headParams,
                     Map<String, String> requestParams, BaseHttpCallback callback){
        OkHttpUtils.post()
                .url(url)
                .headers(headParams)
                .params(requestParams)
                .build()
                .execute(callback);
    }

    /**
     * POST请求 上传文件
     * @param url
     * @param param
     * @param file
     * @param callback
     */
    public void postFile(String url, String param, File file, BaseHttpCallback callback){
        // No extra headers are added by this overload.
        postFile(url, param, null, file, callback);
    }

    /**
     * POST请求 上传文件
     * @param url
     * @param param 表单字段名
     * @param headParams
     * @param file
     * @param callback
     */
    public void postFile(String url, String param, SimpleArrayMap<String, String> headParams,
                         File file, BaseHttpCallback callback){
        PostFormBuilder formBuilder = OkHttpUtils.post()
                .url(url)
                .addFile(param, file.getName(), file);
        // A null or empty headParams adds no headers.
        if(headParams != null && !headParams.isEmpty()){
            int length = headParams.size();
            // The loop walks entries by index. Each key is looked up again to get its value.
            for(int i = 0; i < length; i ++){
                String key = headParams.keyAt(i);
                String value = headParams.get(key);
                formBuilder.addHeader(key, value);
            }
        }
        formBuilder.build().execute(callback);
    }

    /**
     * GET请求
     * @param callback
     */
    public void get(BaseHttpCallback callback){
        get(mDefaultUrl, callback);
    }

    /**
     * GET请求
     * @param url
     * @param callback
     */
    public void get(String url, BaseHttpCallback callback){
        // Every GET carries Content-Type application/json.
        OkHttpUtils.get()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .build()
                .execute(callback);
    }

    /**
     * 获取文件
     * @param url 请求路径
     * @param localPath 存储路径
     * @param callback 请求回调
     */
    public void getFile(String url, String localPath, final BaseHttpCallback<File> callback){
        get(url, new FileCallBack(localPath) {
            // Each override forwards unchanged to the caller's callback. localPath is handed to
            // FileCallBack.
            @Override
            public void inProgress(float progress) {
                callback.inProgress(progress);
            }

            @Override
            public void onError(Request request, Exception e) {
                callback.onError(request, e);
            }

            @Override
            public void onResponse(File response) {
                callback.onResponse(response);
            }


        });
    }
}
