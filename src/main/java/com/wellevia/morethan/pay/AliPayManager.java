/*
 * Starts an Alipay payment for a signed order string and reports the outcome through EventBus.
 * get() returns one lazily created instance, and pay() runs PayTask.payV2 on a new thread, because
 * that call returns only once the payment has finished. It then maps resultStatus to a
 * wallet-recharge success or failure event. A user cancel posts nothing.
 */
package com.wellevia.morethan.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.tools.LogTool;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AliPayManager {

    private final String tag = "AliPayManager";
    /**
     * volatile makes the double-checked locking in get() work: another thread cannot see a
     * non-null reference before the constructor has finished.
     */
    public static volatile AliPayManager payManager;

    private AliPayManager() { }

    public static AliPayManager get() {
        if (payManager == null) {
            synchronized (AliPayManager.class) {
                if (payManager == null) {
                    payManager = new AliPayManager();
                }
            }
        }

        return payManager;
    }

    public void pay(final Activity activity, final String info) {
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(info, true);
                LogTool.LogE_DEBUG(tag, "支付宝支付结果 result--->" + result + " resultStatus: " + result.get("resultStatus"));

                String resultStatus = result.get("resultStatus");
                // TextUtils.equals accepts a null resultStatus without throwing. A missing status
                // matches neither code and ends up in the failure branch.
                if (TextUtils.equals("9000", resultStatus)) {
                    // 支付成功
                    EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_WALLET_RECHARGE_SUCCESS));
                }else if (TextUtils.equals("6001", resultStatus)) {
                    // 用户中途取消,不需要提示

                } else {
                    // 其他异常,支付失败
                    EventBus.getDefault().post(new MTNotificationEvent(MTNotificationEvent.MTEventNotificationType.EVENT_NOTIFICATION_WALLET_RECHARGE_FAILED));
                }
            }
        });

        payThread.start();
    }
}
