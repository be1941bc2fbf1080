/*
 * Shows a transit card's balance read from the wearable band and decides whether the user may top
 * it up. Each resume asks apduHelper for the balance; on success it stores the balance in cents,
 * posts it to uiHandler, then requests a pre-built order from the server. A result of 0 sets
 * preOrderReady and asks chargeHelper about unfinished charges, whose answer arrives in
 * orderStatusCallback and sets cardStatus. cardStatus and preOrderReady together decide what the
 * charge and records buttons do. Band disconnect or Bluetooth-off events arriving through EventBus
 * close the screen.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.R;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadBalanceListener;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.base.BaseResult;
import com.wellevia.morethan.pay.helper.TFTChargeHelper;
import com.wellevia.morethan.pay.listeners.TFTCardOrderStatusCallback;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.pay.WalletPayResultActivity;
import com.wellevia.morethan.utils.NetUtil;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.Request;

public class TFTCardBalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that uiHandler switches on; each maps to one UI update on the main thread.
     */
    public static final int GET_FAILED = 1;
    public static final int GET_BALANACE = 2;
    public static final int GET_CARDNO = 3;

    /**
     * Number opened in the dialer when cardStatus says the card can no longer be recharged.
     */
    public static final String CUSTOMER_SERVICE_PHONE = "400-000-0000";

    /**
     * Request code used when opening the trade records screen for a result.
     */
    public static final int ACTIVITY_REQUEST_CODE = 100;

    private TextView balanceView;
    private TextView cardNumberView;
    private TextView abnormalOrderView;
    private Button chargeButton;
    private Button payRecordButton;
    private String cardNo;//卡号
    /**
     * Held in cents, as the division by 100 in uiHandler shows; 1234 is displayed as "12.34".
     */
    private int balance;//余额
    /**
     * Comes from the "upper_limit" extra and defaults to 0; onClick compares it to balance for
     * exact equality only.
     */
    private int upperLimit;//最高额度
    /**
     * Set only by the unfinished-order callback and read when the user confirms continuing that
     * charge.
     */
    private int rechargeAmount;

    private BSBandSDKManager sdkManager;
    private TFT_ApduHelper apduHelper;
    private TFTChargeHelper chargeHelper;

    /**
     * Stays false if the pre-order request fails or returns a non-zero result, which leaves both
     * buttons without effect.
     */
    private boolean preOrderReady; //余额读取成功后，才需要向服务器请求预建的充值订单，同时查询是否有未完成的充值订单
    /**
     * Null until chargeHelper first reports back; onClick checks it before preOrderReady, so a
     * reported status overrides the normal charge flow.
     */
    private TFTChargeHelper.CardStatus cardStatus;
    /**
     * Kept as a field so the disconnect handler can dismiss it before the screen closes.
     */
    private AlertDialog unfinishedOrderDialog;
    /**
     * Kept as a field so its own positive button can dismiss it.
     */
    private android.support.v7.app.AlertDialog errorDialog;

    /**
     * Bound to the looper of the thread that builds the activity, so the balance listener can post
     * results here whatever thread it runs on.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == GET_BALANACE){
                // Divides cents by 100 with two decimals, e.g. 5000 becomes "50.00".
                String balanceStr = String.format("%.2f",balance/100.0f);
                balanceView.setText(balanceStr);
            }else if(msg.what == GET_CARDNO){
                cardNumberView.setText("卡号: " + cardNo);
            }else if(msg.what == GET_FAILED){
                // A dialog must not be shown on an activity that is already closing.
                if(!isFinishing())
                    showBandCommError();
            }
        }
    };

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_public_pay_main;
    }

    @Override
    protected void initData() {
        // apduHelper is built from the SDK manager, so the manager must be fetched first.
        sdkManager = BSBandSDKManager.getSDKManager();
        apduHelper = TFT_ApduHelper.createHelper(sdkManager);

        apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
            @Override
            public void onApduLog(String s) {
                LogTool.LogSave(TAG, "onApduLog = " + s);
            }
        });

        chargeHelper = new TFTChargeHelper();
        // The callback is registered before any query runs, so every status report reaches
        // orderStatusCallback.
        chargeHelper.setChargeCallback(orderStatusCallback);

        Intent intent = getIntent();
        if(intent != null){
            // May be null if the extra is missing; then onResume skips the server request and
            // preOrderReady stays false.
            cardNo = intent.getStringExtra("card_no");
            upperLimit = intent.getIntExtra("upper_limit",0);
            LogTool.LogSaveNoLog(TAG,"getIntent--->mCardNo=" + cardNo + ",maxRechargeAmount=" + upperLimit);
        }

        //注册监听手环断开的事件
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters the subscription made in initData so no events reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread so dismissing the dialog and finishing are done on the UI
     * thread; other status types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE_DEBUG(TAG,"onEventStatus--->" + event.getmEventStatusType().name());
        switch (event.getmEventStatusType()){
            case EVENT_STATUS_DISCONNECT:
            case EVENT_STATUS_BLE_OFF:
                Toast.makeText(getApplicationContext(),getString(R.string.请重新连接手环),
                        Toast.LENGTH_SHORT).show();
                // Dismissed first so the dialog does not outlive the closing activity.
                if(unfinishedOrderDialog != null && unfinishedOrderDialog.isShowing())
                    unfinishedOrderDialog.dismiss();
                finish();
                break;
        }
    }


    @Override
    protected void initUI() {
        initTitle(getString(R.string.天府通));

        chargeButton = ((Button) findViewById(R.id.btn_charge));
        chargeButton.setOnClickListener(this);
        payRecordButton = ((Button) findViewById(R.id.btn_pay_record));
        payRecordButton.setOnClickListener(this);

        balanceView = (TextView) findViewById(R.id.tv_public_card_balance);
        cardNumberView = ((TextView) findViewById(R.id.tv_cardNumberAndExpiredate));
        abnormalOrderView = (TextView) findViewById(R.id.tv_abnormal_order);
        // Shows the card number from the intent right away, before any band read finishes.
        cardNumberView.setText("卡号: " + cardNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the charge screen re-reads the balance and
        // repeats the pre-order request.
        apduHelper.readBalance(new TFT_ReadBalanceListener() {
            @Override
            public void onReadBalance(ApduExecStatus status, int amount)
            {
                LogTool.LogSave(TAG,"onReadBalance ---> status = " + status.name());

                if (status != ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {
                    // The error dialog appears only while the band is still connected; a lost
                    // connection is left to the disconnect event handling.
                    boolean isbandConnect = BandDataManager.getManager().getmCacheHandler().getDeviceCache().isConnected(0);
                    if(isbandConnect)
                        uiHandler.sendEmptyMessage(GET_FAILED);
                }
                else {
                    // The balance is stored before the message is sent, so the handler formats the
                    // new value.
                    balance = amount;
                    uiHandler.sendEmptyMessage(GET_BALANACE);
                    // Without a card number no pre-order is requested, so both buttons stay
                    // without effect.
                    if (!TextUtils.isEmpty(cardNo)) {
                        NetworkManager.getInstance().doPrePayorder(new CommonCallback<BaseResult>() {
                            @Override
                            public void onResponse(BaseResult response) {
                                handleResult(response);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                // A failed network request ends the screen after a toast.
                                super.onError(request, e);
                                Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            public void handleResult(BaseResult response) {
                                // 0 unlocks the buttons and starts the unfinished-order check; 600
                                // shows a blocking dialog that closes the screen; any other code
                                // only toasts and leaves preOrderReady false.
                                if (response.getResult() == 0) {
                                    preOrderReady = true;
                                    chargeHelper.queryIsExsitUnFinishOrder(cardNo);
                                } else if(response.getResult() == 600){
                                    showErrorDialog(response.getMessage());
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                }
            }

        },true);
    }

    @Override
    public void onClick(View v) {
        // Each button ties its action to the state gathered in onResume and orderStatusCallback.
        switch (v.getId()) {
            case R.id.btn_charge:
                if(NetUtil.isConnected(true)) {
                    // Order matters: a card that cannot be recharged opens the dialer; one with a
                    // pending charge repeats the query, whose callback shows the continue dialog
                    // again; only then does the normal flow run.
                    if(cardStatus== TFTChargeHelper.CardStatus.ORDER_STATUS_CAN_NOT_RECHARGE){
                        dialCustomerService(CUSTOMER_SERVICE_PHONE);
                        return;
                    }
                    if(cardStatus== TFTChargeHelper.CardStatus.ORDER_STATUS_CAN_RECHARGE){
                        chargeHelper.queryIsExsitUnFinishOrder(cardNo);
                        return;
                    }
                    if (preOrderReady) {
                        // Equality check only; with upperLimit 50000 and balance 50000 the toast
                        // appears and no charge screen opens.
                        if (upperLimit == balance) {
                            Toast.makeText(getApplicationContext(), getString(R.string.卡内余额已满_请先消费),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Passes the balance in cents with the card number to the charge screen.
                        Intent intent = new Intent(TFTCardBalanceActivity.this, TFTChargeActivity.class);
                        intent.putExtra("balance", balance);
                        intent.putExtra("cardNo", cardNo);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_pay_record:
                // The records screen also waits until the pre-order succeeded.
                if(preOrderReady) {
                    Intent intent_pay_record = new Intent(TFTCardBalanceActivity.this, TFTTradeRecordsActivity.class);
                    intent_pay_record.putExtra("balance",balance);
                    intent_pay_record.putExtra("cardNo",cardNo);
                    startActivityForResult(intent_pay_record,ACTIVITY_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /********************************************************
     *******************手环通信失败处理**************************
     *******************************************************/
    private void showBandCommError(){
        // Not cancelable, so the only way out is the button, which closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.手环通信失败))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Receives the results of chargeHelper queries and recharges through three overloads, each of
     * which records the reported status in cardStatus.
     */
    TFTCardOrderStatusCallback orderStatusCallback = new TFTCardOrderStatusCallback() {
        @Override
        public void onReadTFTCardOrderStatus(final TFTChargeHelper.CardStatus status) {
            LogTool.LogSave(TAG, "onReadTFTCardOrderStatus---> status = " + status.name());
            // Clears the progress dialog that the continue-charge button shows before
            // startRecharge.
            dismissProgressDialog();
            cardStatus = status;

            // NORMAL reveals the records button and keeps the usual label; CAN_NOT_RECHARGE shows
            // the abnormal notice and relabels the button to contact service, which onClick then
            // dials.
            switch (status) {
                case ORDER_STATUS_NORMAL:
                    payRecordButton.setVisibility(View.VISIBLE);
                    chargeButton.setText(getString(R.string.充值));
                    break;
                case ORDER_STATUS_CAN_NOT_RECHARGE:
                    abnormalOrderView.setVisibility(View.VISIBLE);
                    chargeButton.setText(getString(R.string.联系客服));
                    break;
                case ORDER_STATUS_CHARGE_FAILED:
                    Intent intent_rechare_failed = new Intent(TFTCardBalanceActivity.this, WalletPayResultActivity.class);
                    intent_rechare_failed.putExtra("errCode", -1);
                    startActivity(intent_rechare_failed);
                    finish();
                    break;
                case STATUS_EXCEPTION:
                    // Posted through uiHandler so the toast and finish run on the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), "查询未完成订单失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    break;
                // Unlike the exception case the screen stays open, so the user can tap charge to
                // try again.
                case STATUS_NET_ERROR:
                case STATUS_ERROR:
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                // The screen closes without a message when consume order info cannot be read.
                case ORDER_STATUS_QUERY_CONSUME_ORDER_INFO_FAILED:
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status, int recharege_amount) {
            cardStatus = status;
            if(TFTChargeHelper.CardStatus.ORDER_STATUS_CAN_RECHARGE==status){
                showUnfinishedOrderDialog(false);
                chargeButton.setText(getString(R.string.继续充值));
                rechargeAmount = recharege_amount;
            }
        }

        @Override
        public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status, int amount, String card_no, String pay_method, String pay_time) {
            cardStatus = status;
            if(TFTChargeHelper.CardStatus.ORDER_STATUS_CHARGE_SUCCESS==status){
                dismissProgressDialog();
                Intent intent = new Intent(TFTCardBalanceActivity.this,WalletPayResultActivity.class);
                intent.putExtra("errCode",0);
                intent.putExtra("amount",String.format("%.2f",amount / 100.0f));
                intent.putExtra("payTime", pay_time);
                intent.putExtra("payMethod", pay_method);
                intent.putExtra("cardNo",card_no);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * isRetry only picks the positive button label; every call in this class passes false.
     */
    private void showUnfinishedOrderDialog(boolean isRetry){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        unfinishedOrderDialog = builder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.您有一笔未完成充值_请先继续充值))
                .setCancelable(false)
                .setPositiveButton(isRetry?getString(R.string.重试):getString(R.string.继续充值), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog(getString(R.string.请稍候),false,false);
                        // The outcome comes back through orderStatusCallback, whose handlers
                        // dismiss this progress dialog.
                        chargeHelper.startRecharge(cardNo,rechargeAmount);
                    }
                }).setNegativeButton(getString(R.string.下次再说), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();

        // Creating the dialog is harmless, but showing it on a destroyed or finishing activity is
        // avoided.
        if(!isDestroyed() && !isFinishing())
            unfinishedOrderDialog.show();
    }

    /**
     * Blocking dialog with the server message; confirming both dismisses it and closes the screen.
     */
    private void showErrorDialog(String message){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        errorDialog = builder.setTitle(getString(R.string.提示))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog.dismiss();
                        finish();
                    }
                }).create();

        if(!isDestroyed() && !isFinishing())
            errorDialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void dialCustomerService(String phone){
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" +phone));
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
