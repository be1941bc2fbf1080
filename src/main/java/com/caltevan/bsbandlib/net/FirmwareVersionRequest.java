/*
 * Asks the firmware server about the image for a given device type and version. The constructor
 * fixes the request fields. run, inherited from BaseRequest, posts them and, on a parsed reply,
 * fills the public result fields before handing this same object to the listener, so the listener
 * reads resultCode and the firmware fields from one instance on the request's thread.
 */
package com.caltevan.bsbandlib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备的最新固件：POST {hostName}/firmware/version
 * 请求体 {"appid":"..","appkey":"..","type":设备类型,"major":主版本,"minor":次版本,"package":"应用包名"}
 * 应答 {"code":0,"data":{"type":..,"major":..,"minor":..,"url":"固件下载地址","flags":"版本标志"}}
 * code：0 成功（data 为服务器上的固件），201 已是最新，107 appid/appkey 错误，502 不支持该设备
 */
public class FirmwareVersionRequest extends BaseRequest {
    /**
     * May be null; the result fields are still filled, but nobody is notified.
     */
    private final FirmwareVersionListener listener;
    private final String appid;
    private final String appkey;
    /**
     * The current* values describe the connected device and go into the request; the public fields
     * below describe the server's firmware and come from the reply.
     */
    private final int currentDeviceType;
    private final int currentMajorVersion;
    private final int currentMinorVersion;
    private final String packageName;

    /** 以下为服务器应答中的固件信息，应答中没有时为 -1 / null */
    public int deviceType = -1;
    public int majorVersion = -1;
    public int minorVersion = -1;
    public String downloadUrl = null;
    public String flags = null;

    /**
     * @param deviceType   设备类型
     * @param majorVersion 设备当前主版本
     * @param minorVersion 设备当前次版本
     */
    public FirmwareVersionRequest(FirmwareVersionListener listener, String appid, String appkey,
                                  String hostName, int deviceType, int majorVersion, int minorVersion,
                                  String packageName) {
        super(hostName);
        this.listener = listener;
        this.appid = appid;
        this.appkey = appkey;
        this.currentDeviceType = deviceType;
        this.currentMajorVersion = majorVersion;
        this.currentMinorVersion = minorVersion;
        this.packageName = packageName;
    }

    @Override
    protected String getPath() {
        return "/firmware/version";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("type", currentDeviceType);
        params.put("major", currentMajorVersion);
        params.put("minor", currentMinorVersion);
        params.put("package", packageName);
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A reply without a data object leaves the result fields at -1 and null, while resultCode
        // has already been set from "code".
        if (data == null) {
            return;
        }
        // optInt also accepts numeric strings and falls back to -1 when a key is missing or not a
        // number.
        deviceType = data.optInt("type", -1);
        majorVersion = data.optInt("major", -1);
        minorVersion = data.optInt("minor", -1);
        // has and isNull are checked first because optString on a JSON null would return the text
        // "null" instead of Java null.
        downloadUrl = data.has("url") && !data.isNull("url") ? data.optString("url") : null;
        flags = data.has("flags") && !data.isNull("flags") ? data.optString("flags") : null;
    }

    @Override
    protected void onRequestFinished() {
        if (listener != null) {
            // Passes this request so the listener can read resultCode and the parsed firmware
            // fields.
            listener.onRequestFinished(this);
        }
    }

    @Override
    protected void onRequestOccurError(int errCode) {
        if (listener != null) {
            listener.onRequestOccurError(errCode);
        }
    }
}
