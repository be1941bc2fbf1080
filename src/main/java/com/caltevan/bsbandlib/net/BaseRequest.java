/*
 * Runs one blocking JSON POST on whichever thread calls run, then hands the outcome to the
 * subclass. The subclass supplies the path and body; run builds the URL, writes the body, requires
 * HTTP 200, parses the reply, and then either calls onRequestOccurError once or calls parseData
 * followed by onRequestFinished. resultCode is a public field written just before parseData, so
 * other code should read it only after a callback.
 */
package com.caltevan.bsbandlib.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向服务器发送一次 JSON 请求（POST），在执行它的线程上返回结果。
 * 请求体是 getParams() 的 JSON；应答为 {"code":0,"data":{...}}，code 存入 resultCode，
 * data 交给 parseData()。没有得到应答（网络不通、HTTP 状态不是 200、应答不是 JSON）时调用
 * onRequestOccurError(errCode)，errCode 为 HTTP 状态码，连接失败或应答无法解析时为 -1。
 */
public abstract class BaseRequest implements Runnable {
    /**
     * Applied separately to connecting and to reading, so each phase can wait up to 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /** 服务器返回的 code，0 表示成功 */
    public int resultCode = -1;
    /** 服务器地址：host[:port] 或带协议的 URL */
    protected final String hostName;

    protected BaseRequest(String hostName) {
        this.hostName = hostName;
    }

    /** 请求路径，例如 "/firmware/version" */
    protected abstract String getPath();

    protected abstract JSONObject getParams() throws JSONException;

    /** 应答中的 data（可能为 null） */
    protected abstract void parseData(JSONObject data);

    protected abstract void onRequestFinished();

    protected abstract void onRequestOccurError(int errCode);

    @Override
    public void run() {
        HttpURLConnection conn = null;
        JSONObject answer;
        try {
            conn = (HttpURLConnection) new URL(buildUrl(hostName, getPath())).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // getParams runs inside the try, so a JSONException it throws is reported as error -1
            // and no body is sent.
            byte[] body = getParams().toString().getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // getResponseCode blocks until the status line arrives or the read timeout fires.
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201, becomes the error
            // code, and the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                onRequestOccurError(status);
                return;
            }
            answer = new JSONObject(readAll(conn.getInputStream()));
        } catch (IOException e) {
            onRequestOccurError(-1);
            return;
        } catch (JSONException e) {
            onRequestOccurError(-1);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs only after a successful parse and outside the try, so an exception thrown by
        // parseData or onRequestFinished propagates out of run instead of becoming an error
        // callback; a reply without "code" leaves resultCode at -1.
        resultCode = answer.optInt("code", -1);
        // optJSONObject gives null when "data" is absent or is not an object, so parseData must
        // accept null.
        parseData(answer.optJSONObject("data"));
        onRequestFinished();
    }

    private static String buildUrl(String host, String path) {
        String base = host == null ? "" : host.trim();
        if (!base.contains("://")) {
            base = "http://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    /**
     * Collects the whole stream in 1 KB chunks and decodes it only at the end, so a multi-byte
     * UTF-8 character split across chunks still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the input even when a read fails partway.
            in.close();
        }
    }
}
