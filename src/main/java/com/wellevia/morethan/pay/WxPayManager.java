/*
 * Sends a WeChat Pay request built from a JSON order string. get() returns one lazily created
 * instance. On the first pay() call, the IWXAPI is created and registered with APP_ID, and it is
 * kept for every later call. Each call converts the JSON into a PayReq and sends it only if WeChat
 * is installed; otherwise it shows a toast instead.
 */
package com.wellevia.morethan.pay;

import android.content.Context;
import android.widget.Toast;

import com.wellevia.morethan.tools.LogTool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayManager {
    /**
     * Used both to create the IWXAPI and to register the app. The appId inside each PayReq comes
     * from the JSON, not from this constant.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 填appId
    public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID"; // 填写商家id
    public static volatile WxPayManager payManager;
    private IWXAPI api;

    private WxPayManager(){ }

    public static WxPayManager get(){
        if (payManager == null) {
            synchronized (WxPayManager.class) {
                if (payManager == null) {
                    payManager = new WxPayManager();
                }
            }
        }

        return payManager;
    }

    /**
     * 调用微信支付
     *
     * @param context Context
     * @param data 支付参数JSON
     */
    public void pay(Context context, String data) {
        // The api field outlives the call, so the Context passed on the first call is the one the
        // API object is created with.
        if (api == null) {
            api = initApi(context);
        }
        PayReq req = buildPayReq(data);

        if (checkWxInstalled(context)) {
            api.sendReq(req);
        }
    }

    /**
     * 初始化
     */
    private IWXAPI initApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID);
            api.registerApp(APP_ID);
        }

        return api;
    }

    /**
     * 检查微信是否安装
     */
    private boolean checkWxInstalled(Context context) {
        boolean isInstall = true;
        // Relies on pay() having set api first, so this check must not run before initApi.
        if (!api.isWXAppInstalled()) {
            isInstall = false;
            Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        }

        return isInstall;
    }

    /**
     * 构建微信PayReq
     */
    private PayReq buildPayReq(String data) {
        PayReq req = new PayReq();
        try {
            // Keys must match these lowercase names. optString yields an empty string for a
            // missing key. If data is not valid JSON, the stack trace is printed and the request
            // is still returned with its fields unset, so pay() sends it anyway when WeChat is
            // installed.
            JSONObject jo_data = new JSONObject(data);
            req.appId = jo_data.optString("appid");
            req.nonceStr = jo_data.optString("noncestr");
            req.packageValue = jo_data.optString("package");
            req.partnerId = jo_data.optString("partnerid");
            req.prepayId = jo_data.optString("prepayid");
            req.sign = jo_data.optString("sign");
            req.timeStamp = jo_data.optString("timestamp");
            LogTool.LogE_DEBUG("WxPayManager", "req.prepayId--->" + req.prepayId + "...req.timeStamp--->" + req.timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return req;
    }

}
