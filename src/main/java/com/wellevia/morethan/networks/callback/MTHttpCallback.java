/*
 * Base for HTTP callbacks: reads the reply body once, logs it under a request label, checks the
 * result code for token expiry and hands the text to the subclass's parseString. Codes 105 and 106
 * instead post onTokenExpired to the main thread and abort parsing with TokenExpiredException. On
 * its first handling while NetworkManager does not report expiry, onTokenExpired tears down the
 * band session and background services and opens the login screen.
 */
package com.wellevia.morethan.networks.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.pay.helper.TFTMarketingActivityHelper;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.network.library.BaseHttpCallback;
import com.wellevia.network.library.exception.TokenExpiredException;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MTHttpCallback<T> extends BaseHttpCallback<T> {
    /**
     * Label prefixed to log lines; set it with setmRequest before the response arrives, otherwise
     * logs read "request: unknow".
     */
    private String request = "request: unknow";

    public void setmRequest(String mRequest) {
        request = mRequest;
    }

    @Override
    public final T parseNetworkResponse(Response response) throws Exception {
        LogTool.LogE("MTHttpCallback",request + " parseNetworkResponse--->");
        // The body stream can be consumed only once, so this single string is what both the log
        // and parseString receive.
        String content = response.body().string();
        // Stays 0 when the body is not a JSON object or has no result key, so such replies skip
        // the expiry check and still reach parseString.
        int result = 0;
        //记录Log
        try {
            LogTool.LogSaveNoLog("MTHttpCallback",request + "--->" + content.replace("\n",""));
            result = new JSONObject(content).optInt("result");
        } catch (JSONException e) {
            LogTool.LogE("MTHttpCallback","JSONException response--->" + content);
            CrashReport.postCatchedException(new Throwable("JSONException response--->" + content));
            e.printStackTrace();
        }
        //token 过期
        if (result == 105 || result == 106) {
            // The logout starts the login screen and stops the band: it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onTokenExpired();
                }
            });
            // Thrown right after posting, so parseString never runs for this reply; the posted
            // logout happens later on the main thread.
            throw new TokenExpiredException();
        }
        return parseString(content);
    }

    public abstract T parseString(String content);

    @Override
    public void onError(Request request, Exception e) {
        // Only writes the error to the saved log.
        LogTool.LogSave("MTHttpCallback","onError--->" + e);
    }

    public void onTokenExpired() {
        //是否已经有第一次发生过期响应，若有，则不用处理了
        if (!NetworkManager.getInstance().isExpired()) {
            LogTool.LogSaveNoLog("MTHttpCallback", "=================   Token 过期，第一次处理   =================");
            //清除用户token
            BandDataManager.getManager().setBandUserToken("");

            //断开手环
            BraceletManager.getManager().stopScanBand();
            BraceletManager.getManager().disconnectBand();
            BraceletManager.getManager().CUR_BAND_STATUS = 0;
            //关闭同步服务
            DataSyncManager.getManager(MoreThanApplication.getApp()).stopSchedule();
            //关闭Pay服务
            TFTMarketingActivityHelper.get(MoreThanApplication.getApp()).stopService();

            // Uses the top activity both as the Intent's context and to start it, so an activity
            // must be on screen when this runs; the key_remove_activities extra is set to true for
            // the login screen to read.
            Intent intent = new Intent(ActivityCollector.getTopActivity(), IndexLoginActivity.class);
            intent.putExtra("key_remove_activities", true);
            ActivityCollector.getTopActivity().startActivity(intent);
        } else {
            LogTool.LogSaveNoLog("MTHttpCallback", "=================   Token 过期，不用处理了   =================");
        }
    }
}
