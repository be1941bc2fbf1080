/*
 * Builds the URL, headers and JSON body for one request, in one of two layouts chosen at
 * construction. For the PHP server, routing and credentials go into the body as ct, op, appid and
 * token, and are signed at once into a sign field. For the Java server, the OperateCode path is
 * appended to the URL, credentials go into headers, and the CheckSign header starts empty. Callers
 * add body fields with addParam and read the parts through the getters. On the Java layout,
 * getBodyParams fills CheckSign on its first call, so body fields must be added before that call.
 * Both signatures are MD5-based; the Java one is computed over upper-cased text and cut to 20
 * characters.
 */
package com.wellevia.morethan.networks;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.AppVerUtil;
import com.wellevia.morethan.utils.MD5Util;
import com.wellevia.morethan.utils.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamModel {

    private static final String TAG = ParamModel.class.getSimpleName();
    public enum EnumServerType {
        ENUM_SERVER_PHP,
        ENUM_SERVER_JAVA
    }
    private Map<String, String> headerParams;
    private JSONObject bodyParams;
    private OperateCode op;
    private EnumServerType serverType;
    private String url = "";

    /**
     * Defaults to the PHP layout.
     */
    public ParamModel(OperateCode op) {
        this(op, EnumServerType.ENUM_SERVER_PHP);
    }

    public ParamModel(OperateCode op, EnumServerType serverType) {
        this.serverType = serverType;
        this.op = op;
        headerParams = new ArrayMap<>();
        bodyParams = new JSONObject();

        // The base host depends on the server type; only the Java branch extends it with the
        // operation's subUrl.
        url = AppVerUtil.getHostUrl(false,this.serverType);

        switch (this.serverType) {
            case ENUM_SERVER_PHP:
                headerParams.put("Content-Type", "application/json");
                // ct is the current time in whole seconds.
                addParam(NetConfig.KEY_CT, String.valueOf(System.currentTimeMillis() / 1000));
                addParam(NetConfig.KEY_OP, op.getOP());
                addParam(NetConfig.KEY_APP_ID, NetConfig.VALUE_APP_ID);
                addParam(NetConfig.KEY_TOKEN, (BandDataManager.getManager().getmCacheHandler().getUserCache().token));
                // Must come after the four fields above, because addSignParam reads them back from
                // the body; fields added later are not part of sign.
                addSignParam();
                break;
            case ENUM_SERVER_JAVA:
                url += this.op.getSubUrl();
                // Token, time, app id and client data travel as headers here; nothing goes into
                // the body.
                headerParams.put("Content-Type","text/html;charset=UTF-8");
                headerParams.put("Accept","*/*");
                headerParams.put("Authorization", (BandDataManager.getManager().getmCacheHandler().getUserCache().token));
                headerParams.put("Version", "1.0");
                headerParams.put("CurTime", String.valueOf(System.currentTimeMillis() / 1000));
                // An empty CheckSign tells getBodyParams that the request is not yet signed.
                headerParams.put("CheckSign", "");
                headerParams.put("Appid", NetConfig.VALUE_APP_ID);
                headerParams.put("ClientData", BandDataManager.getManager().getmCacheHandler().mClientData);
                break;
        }
    }

    /**
     * Because the return sits in finally, the method always returns this, and a failing put is
     * only printed, so chained calls keep going. With org.json, a null value removes the key
     * instead of storing it.
     */
    public ParamModel addParam(String key, Object value) {
        try {
            bodyParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return this;
        }
    }

    private void addSignParam() {
        // ct is read back with optLong, which parses the string stored for it; the order ct, op,
        // appid, token is part of the signature.
        String sign = makeSign(new String[]{
                String.valueOf(bodyParams.optLong(NetConfig.KEY_CT)),
                bodyParams.optString(NetConfig.KEY_OP),
                bodyParams.optString(NetConfig.KEY_APP_ID),
                bodyParams.optString(NetConfig.KEY_TOKEN)});

        addParam(NetConfig.KEY_SIGN, sign);
    }

    /**
     * Parts are joined with no separator, the app key is appended, and NetUtil.md5 hashes the
     * whole string. For example, parts "1700", "z10104", "a", "t" hash "1700z10104at" followed by
     * the app key. A null or empty array hashes the app key alone.
     */
    static String makeSign(String[] content) {
        StringBuilder encodeStr = new StringBuilder();
        if (content != null && content.length > 0) {
            for (String part : content) {
                encodeStr.append(part);
            }
        }
        encodeStr.append(NetConfig.VALUE_APP_KEY);
        String sign = NetUtil.md5(encodeStr.toString());
        return sign;
    }

    public JSONObject getBodyParams() {
        if (serverType == EnumServerType.ENUM_SERVER_JAVA) {
            // Signing happens once: after CheckSign is set, later calls return the body unchanged,
            // so fields added afterwards are not covered by the high-security sign. If the sign
            // comes out empty, CheckSign stays empty and the next call tries again.
            if (TextUtils.isEmpty(headerParams.get("CheckSign"))) {
                if(op.isSecurity()){
                    makeJavaServerSignParamHighSecurity();
                }else {
                    makeJavaServerSignParamSimple();
                }
            }
        }
        return bodyParams;
    }

    public void makeJavaServerSignParamSimple() {
        StringBuffer sb = new StringBuffer();

        String token = headerParams.get("Authorization");

        // Only whether a token is present is logged, never its value.
        LogTool.LogSaveNoLog(TAG, "[token]:"+ (TextUtils.isEmpty(token)? "NULL" : "NOT NULL"));

        if(!TextUtils.isEmpty(token)){
            sb.append(headerParams.get("Authorization"));
        }

        // The "&" before CurTime is dropped when there is no token, so the string never starts
        // with a separator; with no token the text reads CurTime&1.0&ClientData& followed by the
        // constant suffix.
        sb.append((TextUtils.isEmpty(token)? "" : "&") + headerParams.get("CurTime"));
        sb.append("&" + headerParams.get("Version"));
        sb.append("&" + headerParams.get("ClientData"));
        sb.append("&YOUR_JAVA_SERVER_SIGN_KEY");
        // The whole string is upper-cased before hashing, so the server must hash the same
        // upper-cased text.
        String upperStr = sb.toString().toUpperCase();
        // 签名取MD5十六进制串的前20位
        String signJavaServer = MD5Util.formatMD5toHexString(MD5Util.makeMD5(upperStr.getBytes()), false);
        if (TextUtils.isEmpty(signJavaServer)) {
            signJavaServer = "";
        } else {
            signJavaServer = signJavaServer.substring(0, 20);
        }
        headerParams.put("CheckSign", signJavaServer);
    }

    public void makeJavaServerSignParamHighSecurity(){

        Iterator<String> itKey = bodyParams.keys();
        List<String> keys = new ArrayList<>();
        while (itKey.hasNext()) {
            keys.add(itKey.next());
        }
        // Keys sort in natural String order, which is case-sensitive and puts upper case first:
        // keys b, A, a give values in the order A, a, b.
        Collections.sort(keys);

        StringBuffer sb = new StringBuffer();

        int len = keys.size();
        for (int i = 0; i < len; i++){
            String key = keys.get(i);
            Object value = bodyParams.opt(key);

            // Empty values are skipped, but the separator depends only on the index: if the first
            // sorted key's value is empty, the next value still starts with "&".
            if(TextUtils.isEmpty(String.valueOf(value))){
                continue;
            }

            sb.append((i == 0? "" : "&") + String.valueOf(value));
        }

        // Unlike the simple scheme, the token is always appended, even when empty; the "&" before
        // it is dropped only when the body has no keys.
        sb.append((len > 0? "&" : "") + headerParams.get("Authorization"));
        sb.append("&" + headerParams.get("CurTime"));
        sb.append("&" + headerParams.get("Version"));
        sb.append("&" + headerParams.get("ClientData"));
        sb.append("&YOUR_JAVA_SERVER_SIGN_KEY");

        LogTool.LogSaveNoLog(TAG,"[token]:"+ (TextUtils.isEmpty(headerParams.get("Authorization"))? "NULL" : "NOT NULL"));

        String upperStr = sb.toString().toUpperCase();
        String signJavaServer = MD5Util.formatMD5toHexString(MD5Util.makeMD5(upperStr.getBytes()), false);
        if (TextUtils.isEmpty(signJavaServer)) {
            signJavaServer = "";
        } else {
            signJavaServer = signJavaServer.substring(0, 20);
        }
        headerParams.put("CheckSign", signJavaServer);

    }

    public EnumServerType getServerType() {
        return serverType;
    }

    /**
     * Returns the live map, so changes made by the caller affect later signing.
     */
    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public OperateCode getOP() {
        return op;
    }

    public String getUrl() {
        return url;
    }

}
