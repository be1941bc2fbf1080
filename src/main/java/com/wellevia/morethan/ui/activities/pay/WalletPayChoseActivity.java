/*
 * Lets the user enter a recharge amount, pick Alipay or WeChat and pay it into the wallet. The
 * confirm button checks the amount, turns it into cents and calls pay, which asks the server for
 * an order. The parse step of that callback stores orderId and hands the returned appinfo to the
 * matching payment manager. The outcome comes back as an MTNotificationEvent on the EventBus
 * registered in initData: success triggers confirmRecharge, which sends orderId and payMethod to
 * the server and opens WalletPayResultActivity, while failure opens that screen directly with
 * errCode -1. So orderId and payMethod must be set by a pay round trip before a success event
 * arrives.
 */
package com.wellevia.morethan.ui.activities.pay;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.MTRechargeResult;
import com.wellevia.morethan.pay.AliPayManager;
import com.wellevia.morethan.pay.WxPayManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.wellevia.morethan.utils.XEditUtils;
import com.wellevia.network.library.BaseHttpCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 支付-支付宝或微信
 *
 */
public class WalletPayChoseActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final int ACTIVITY_REQUEST = 0x0065;

    private RadioGroup radioGroup;
    private Button confirmButton;
    private EditText moneyInput;

    /**
     * Starts at 0, so Alipay is used if the user never touches the radio group; onCheckedChanged
     * is the only place that changes it.
     */
    private int payChannel = 0;//0:支付宝， 1:微信
    private int payAmount;//单位分
    private String orderId;
    /**
     * Channel code of the payment in progress ("z" Alipay, "w" WeChat). confirmRecharge sends it
     * back to the server together with orderId.
     */
    private String payMethod;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_wallet_pay_chose;
    }

    @Override
    protected void initData() {
        // The check keeps a repeated initData call from registering twice, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the progress dialog opened in onBefore when the user comes back from the Alipay
        // or WeChat client, or whenever else the screen resumes.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.选择支付), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button returns RESULT_OK with an empty intent, whether or not a
                // payment was made.
                finishWithResult();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        moneyInput = (EditText) findViewById(R.id.et_input_money);
        // The pattern allows an optional sign, then 0, or 0. with up to two decimals, or one to
        // six digits not starting with 0 with up to two decimals, e.g. 123456.78 but not 1234567.
        XEditUtils.set(moneyInput, "(\\+|\\-)?(([0]|(0[.]\\d{0,2}))|([1-9]\\d{0,5}(([.]\\d{0,2})?)))");

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //校验输入金额
                String str_input_money = moneyInput.getText().toString();
                if (TextUtils.isEmpty(str_input_money)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.请输入金额), Toast.LENGTH_SHORT).show();
                } else if (Float.parseFloat(str_input_money) * 100 > Integer.MAX_VALUE) {
                    Toast.makeText(getApplicationContext(), getString(R.string.您输入的金额有误), Toast.LENGTH_SHORT).show();
                } else {
                    // Scales the entered amount by 100 with DataUtil.mulBig, so 12.34 becomes 1234
                    // cents; a zero or negative result, e.g. from 0 or -5, is refused below.
                    payAmount = DataUtil.mulBig(Double.valueOf(str_input_money), 100.0);
                    if (payAmount <= 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.您输入的金额有误), Toast.LENGTH_SHORT).show();
                    } else {
                        //根据支付选择发起支付请求
                        if (payChannel == 0) {//alipay
                            // parsePayResponse reads the payMethod parameter passed here, not this
                            // field; the field set on the next line is what confirmRecharge sends
                            // later.
                            pay(payAmount, "z");
                            payMethod = "z";
                        } else if (payChannel == 1) {//wechat
                            // WeChat payment needs the WeChat app (package com.tencent.mm)
                            // installed; without it only a toast is shown and no request is sent.
                            if (!WelleviaUtil.checkApkExist("com.tencent.mm")){
                                ToastUtil.showShort(this, R.string.未检测到微信客户端);
                            } else {
                                pay(payAmount, "w");
                                payMethod = "w";
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.请选择支付方式), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 发起支付请求
     */
    public void pay(final int actualPay, String payMethod) {
        // onBefore shows a progress dialog that cannot be cancelled; it is closed in onError, when
        // the server result is non-zero, in showRechargeResult, or in onResume after the payment
        // client returns.
        NetworkManager.getInstance().payOrder(actualPay, payMethod, new BaseHttpCallback() {

            @Override
            public void onResponse(Object o) {
                handlePayResponse((String) o);
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                return parsePayResponse(response);
            }

            public void handlePayResponse(final String response) {

            }

            /**
             * 支付请求，解析响应返回的数据，调起支付客户端
             */
            public String parsePayResponse(final Response response) throws Exception {
                // The whole reply is read and acted on here in the parse step, including launching
                // the payment client; the null returned at the end is what onResponse passes on.
                final String content = response.body().string();
                LogTool.LogE_DEBUG(TAG, "content = " + content);
                JSONObject jo_result = new JSONObject(content);
                int result = jo_result.getInt("result");
                // Result 0 means the order was created; data carries appinfo for the payment
                // client and order_id. If data is absent, nothing is launched and the dialog is
                // not closed here.
                if (result == 0) {
                    JSONObject jo_data = jo_result.optJSONObject("data");
                    if (jo_data != null) {
                        String appInfo = jo_data.optString("appinfo");
                        // Kept so that confirmRecharge can confirm this order once the payment
                        // client reports success.
                        orderId = jo_data.optString("order_id");

                        // Uses the payMethod parameter of pay, which hides the field of the same
                        // name, so the client launched matches the request just sent.
                        if (TextUtils.equals(payMethod, "w")) {//微信支付
                            WxPayManager.get().pay(WalletPayChoseActivity.this, appInfo);
                        } else if (TextUtils.equals(payMethod, "z")) {//支付宝支付
                            AliPayManager.get().pay(WalletPayChoseActivity.this, appInfo);
                        }
                    }
                }else {
                    // A non-zero result closes the dialog without showing any message.
                    dismissProgressDialog();
                }
                return null;
            }

            @Override
            public void onError(Request request, Exception e) {
                LogTool.LogE_DEBUG(TAG, "onError--->" + e);
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.网络连接失败_请检查网络), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBefore(Request request) {
                showProgressDialog(getString(R.string.请稍候), false, false);
            }
        });
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 订阅支付宝、微信的的充值结果事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNotification(MTNotificationEvent event) {
        LogTool.LogE(TAG, "onEventStatus-->" + event.getNotificationEvent().name());
        switch (event.getNotificationEvent()) {
            // Success reported by the payment client is not taken as final: the order is first
            // confirmed with the server, using orderId and payMethod from the last pay call.
            case EVENT_NOTIFICATION_WALLET_RECHARGE_SUCCESS:
                confirmRecharge();
                break;
            case EVENT_NOTIFICATION_WALLET_RECHARGE_FAILED:
                // Failure goes straight to the result screen with errCode -1 and closes this one.
                Intent intent = new Intent(WalletPayChoseActivity.this, WalletPayResultActivity.class);
                intent.putExtra("errCode", -1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器发送充值结果确认请求
     */
    private void confirmRecharge() {
        // No progress dialog is opened for this request; onError only closes any that is open and
        // logs, leaving the user on this screen.
        NetworkManager.getInstance().confirmRecharge(orderId, payMethod, new CommonCallback<MTRechargeResult>() {
            @Override
            public void onResponse(MTRechargeResult o) {
                showRechargeResult(o);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogTool.LogSave(TAG, "confirmRecharge--->" + e);
            }

            /**
             * 解析响应的充值结果数据，跳转到结果显示界面
             */
            public void showRechargeResult(MTRechargeResult response) {
                dismissProgressDialog();
                Intent intent = new Intent(WalletPayChoseActivity.this, WalletPayResultActivity.class);
                // Only result 0 with order_status SUCCESS gives errCode 0. When result is 0 but
                // data is null, no errCode extra is set, and WalletPayResultActivity's default of
                // -1 shows its failure view.
                if (response.getResult() == 0) {
                    if (response.getData() != null) {
                        String status = response.getData().getOrder_status();
                        if (TextUtils.equals("SUCCESS", status)) {
                            intent.putExtra("errCode", 0);
                            // trade_money is in cents, e.g. "1234" becomes "12.34"; busi_type is
                            // passed on as the payMethod code that the result screen turns into a
                            // label.
                            intent.putExtra("amount", String.format("%.2f", Float.parseFloat(response.getData().getTrade_money()) / 100));
                            intent.putExtra("payTime", response.getData().getTrade_time());
                            intent.putExtra("payMethod", response.getData().getBusi_type());
                        } else {
                            intent.putExtra("errCode", -1);
                        }

                    }
                } else {
                    intent.putExtra("errCode", -1);
                }

                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than the two buttons leave payChannel unchanged.
        if (checkedId == R.id.rb_zhifubao) {
            payChannel = 0;
        } else if (checkedId == R.id.rb_wx) {
            payChannel = 1;
        }
    }
}
