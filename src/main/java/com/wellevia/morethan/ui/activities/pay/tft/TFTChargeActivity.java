/*
 * Collects a recharge amount for the band's card and checks it against the card's remaining room.
 * It then verifies the card and starts a paid charge through TFTChargeHelper. initData reads card
 * details from the launching intent and registers for EventBus status events. initUI reads the
 * card's upper limit asynchronously and posts to limitHandler, which shows how much can still be
 * added. A confirm tap validates the input and calls checkCardAndCharge. The helper reports
 * through orderStatusCallback, which either opens WalletPayResultActivity and finishes or shows a
 * toast.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.R;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardAmountUpperLimitListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardEnableListener;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.pay.helper.TFTChargeHelper;
import com.wellevia.morethan.pay.listeners.TFTCardOrderStatusCallback;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.pay.WalletPayResultActivity;
import com.wellevia.morethan.ui.widgets.MineItem;
import com.wellevia.morethan.ui.widgets.SettingChosedItemView;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class TFTChargeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Current card balance from the launching intent, in hundredths of a yuan like
     * amountUpperLimit; it is 0 when the extra is absent.
     */
    private int balance;
    private String seId;
    private String businessCard;
    private String cardNo;
    /**
     * Read from the intent, but here it is only logged.
     */
    private int openFee;

    private Button confirmButton;
    private TFTChargeHelper chargeHelper;
    private EditText amountInput;
    private TextView rechargeLimitView;
    private SettingChosedItemView payTypeItem;
    private MineItem couponItem;
    /**
     * Coupon id passed to startCharge and to the coupon screen; -1 means no coupon.
     */
    private int selectedCouponId = -1;

    private BSBandSDKManager sdkManager;
    private TFT_ApduHelper apduHelper;

    /**
     * Card balance ceiling in hundredths, set by the limit check in initUI. It stays 0 until that
     * callback runs, so with a balance of 0 or more every positive amount is refused as over the
     * limit.
     */
    private int amountUpperLimit;
    /**
     * Whole yuan as typed; multiplied by 100 when compared with the limit and when passed to
     * startCharge.
     */
    private int rechargeAmount;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_pay_recharge;
    }

    @Override
    protected void initData() {
        sdkManager = BSBandSDKManager.getSDKManager();
        apduHelper = TFT_ApduHelper.createHelper(sdkManager);
        // Sends the helper's APDU log lines to LogTool under this activity's tag.
        apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
            @Override
            public void onApduLog(String s) {
                LogTool.LogSaveNoLog(TAG,"onApduLog = " + s);
            }
        });

        chargeHelper = new TFTChargeHelper();
        chargeHelper.setPayType(0);
        Intent intent = getIntent();
        if (intent != null) {
            balance = intent.getIntExtra("balance",0);
            openFee = intent.getIntExtra("openfee",0);
            seId = intent.getStringExtra("seid");
            businessCard = intent.getStringExtra("businessCard");
            cardNo = intent.getStringExtra("cardNo");
            LogTool.LogE_DEBUG(TAG,",mOpenFee = " + openFee + ",mSeid = " + seId + ",mBusinessCard = " + businessCard + ",cardNo = " + cardNo);
        }

        // Registered here and unregistered in onDestroy, so onEventStatus can close the screen if
        // the band drops while it is open.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the toast and finish need no handler. Only a disconnect or
     * Bluetooth-off status closes the screen; other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE_DEBUG(TAG,"onEventStatus--->" + event.getmEventStatusType().name());
        switch (event.getmEventStatusType()) {
            case EVENT_STATUS_DISCONNECT:
            case EVENT_STATUS_BLE_OFF:
                Toast.makeText(getApplicationContext(),getString(R.string.请重新连接手环),Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.选择支付));

        payTypeItem = (SettingChosedItemView) findViewById(R.id.item_pay_recharge);
        payTypeItem.setName(getString(R.string.钱包余额));
        // The wallet row starts checked, so the payment-type check in onClick passes unless that
        // state is changed.
        payTypeItem.setChecked(true);

        couponItem = (MineItem) findViewById(R.id.item_mine_coupon);
        couponItem.setVisibility(View.VISIBLE);
        couponItem.setName(getString(R.string.优惠券));
        couponItem.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        amountInput = (EditText) findViewById(R.id.et_input_money);
        rechargeLimitView = (TextView) findViewById(R.id.tv_recharge_limit);

        // The limit read reports through a listener, and the view update is handed to limitHandler
        // so it runs on that handler's looper.
        apduHelper.checkCardAmountUpperLimit(new TFT_CheckCardAmountUpperLimitListener() {
            @Override
            public void onCheckCardAmountUpperLimit(ApduExecStatus status, int upperLimit) {
                LogTool.LogSaveNoLog(TAG,"onCheckCardAmountUpperLimit--->" + status.name() + ",upperLimit = " + upperLimit);
                if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED)  {
                    amountUpperLimit = upperLimit;
                    LogTool.LogSaveNoLog(TAG,"upperLimit = " + upperLimit);
                }
                else {
                    // Fallback limit when the card read fails, so the limit text still appears: the
                    // lower card limit, 1000 yuan, in the same hundredths units as balance.
                    amountUpperLimit = 1000 * 100;
                }

                // The message carries nothing; handleMessage recomputes the text from
                // amountUpperLimit and balance.
                limitHandler.sendEmptyMessage(0);
            }
        },true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: pay type chosen, input not empty, within the remaining room,
            // then a positive multiple of 10. Only when all pass is checkCardAndCharge called.
            case R.id.btn_confirm:
                if (!payTypeItem.isChecked()) {
                    Toast.makeText(getApplicationContext(),getString(R.string.请选择支付方式),Toast.LENGTH_SHORT).show();
                }
                else {
                    String amountStr;
                    if(amountInput.getText().toString().isEmpty()) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(),getString(R.string.请输入10的整数倍金额),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        amountStr = amountInput.getText().toString();
                        rechargeAmount = Integer.parseInt(amountStr);
                        // Compares in hundredths, using a long product. Example: a limit of 100000
                        // and a balance of 95000 leave 5000; entering 60 gives 6000 > 5000 and is
                        // refused, while 50 gives 5000 and continues.
                        if (rechargeAmount * 100L > amountUpperLimit - balance) {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(),getString(R.string.您的充值金额超过上限),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Rejects zero, negatives and amounts such as 25; 50 passes because 50
                            // % 10 is 0.
                            if (rechargeAmount <= 0 || rechargeAmount % 10 != 0) {
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(),getString(R.string.请输入10的整数倍金额),Toast.LENGTH_SHORT).show();
                            }
                            else {
                                checkCardAndCharge();
                            }
                        }
                    }
                }
                break;

            case R.id.item_mine_coupon:
                // Passes the current coupon so the list can pre-mark it. onActivityResult reads
                // only the result code and extras, not request code 100.
                Intent intent = new Intent(this, TFTSelectedCouponActivity.class);
                intent.putExtra("selected_coupon_id",selectedCouponId);
                startActivityForResult(intent,100);
                break;
        }
    }

    private void checkCardAndCharge() {
        // The dialog stays up through the card check and the charge. It is dismissed on a failed
        // card check or from orderStatusCallback.
        showProgressDialog(getString(R.string.请稍候),true,true);
        apduHelper.checkCardEnable(new TFT_CheckCardEnableListener() {
            @Override
            public void onCheckCardEnable(ApduExecStatus status, boolean enable) {
                LogTool.LogSaveNoLog(TAG,"onCheckCardEnable---> status = " + status.name() + ",enable = " + enable);
                // Only enable decides the path; status is just logged. The callback is set before
                // startCharge so the helper's reports reach orderStatusCallback, and the amount
                // goes back to hundredths, e.g. 50 yuan becomes 5000.
                if (enable) {
                    chargeHelper.setChargeCallback(orderStatusCallback);
                    chargeHelper.startCharge(rechargeAmount * 100,cardNo,selectedCouponId);
                }
                else {
                    // The toast and dismissal are posted to limitHandler so they run on its looper
                    // rather than on the listener's thread.
                    limitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(),getString(R.string.验卡失败),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        },false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes the coupon. Another result keeps both the id and the label.
        if (resultCode == RESULT_OK) {
            // Reset first so a result without coupon_id clears the earlier choice. The coupon
            // screen's back actions return OK with no data, which lands in the else branch below:
            // id -1 and a blank label.
            selectedCouponId = -1;
            if (data != null) {
                selectedCouponId = data.getIntExtra("coupon_id", -1);
                String coupon_amount = data.getStringExtra("coupon_amount");
                LogTool.LogSaveNoLog(TAG,"selected--->coupon_id = " + selectedCouponId + ",coupon_amount = " + coupon_amount);
                if (selectedCouponId != -1) {
                    // The label embeds coupon_amount exactly as the coupon screen returned it.
                    couponItem.setValue("已选择一张" + coupon_amount + "元优惠券");
                }
                else {
                    couponItem.setValue("");
                }
            }
            else {
                couponItem.setValue("");
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. Listener
     * callbacks post through it to reach the views.
     */
    Handler limitHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Remaining room in yuan with two decimals: a limit of 100000 and a balance of 95000
            // give 5000 / 100 = 50.00.
            String recharge_max_amount = String.format("%.2f",(float)(amountUpperLimit - balance) / 100);
            rechargeLimitView.setText(getString(R.string.本次还可以最多充值) + recharge_max_amount + "元");
        }
    };

    /**
     * The helper reports through three overloads. The amount-only one is empty here, the
     * status-only one handles failures and the five-argument one handles success.
     */
    TFTCardOrderStatusCallback orderStatusCallback = new TFTCardOrderStatusCallback() {
        @Override
        public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status, int recharege_amount) {

        }

        @Override
        public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status) {
            LogTool.LogSaveNoLog(TAG,"onReadTFTCardOrderStatus---> status = " + status.name());

            // Dismissed up front for every status that comes through this overload, whatever case
            // follows.
            dismissProgressDialog();

            Intent intent = new Intent(TFTChargeActivity.this,WalletPayResultActivity.class);
            switch (status) {
                // A failed charge still opens the result screen, with errCode -1, and closes this
                // one. The other cases keep the user here with a toast so they can retry.
                case ORDER_STATUS_CHARGE_FAILED:
                    intent.putExtra("errCode",-1);
                    startActivity(intent);
                    finish();
                    break;

                case ORDER_STATUS_WALLET_BALANCE_NOT_ENOUGH:
                    limitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),getString(R.string.余额不足),Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                case STATUS_NET_ERROR:
                case STATUS_ERROR:
                    limitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(),getString(R.string.请检查手机网络等原因之后重试),Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                case ORDER_STATUS_COUPON_FAILED:
                    limitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(),getString(R.string.对不起您的手环已被其他用户优惠充值_不能重复参与活动哦),Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status, int amount, String card_no, String pay_method, String pay_time) {
            // Only a success status is acted on; other statuses that reach this overload are
            // ignored.
            if(TFTChargeHelper.CardStatus.ORDER_STATUS_CHARGE_SUCCESS == status ) {
                dismissProgressDialog();

                Intent intent = new Intent(TFTChargeActivity.this,WalletPayResultActivity.class);
                intent.putExtra("errCode",0);
                // amount arrives in hundredths and is passed on as yuan text, e.g. 5000 becomes
                // "50.00".
                intent.putExtra("amount", String.format("%.2f",(float)amount / 100));
                intent.putExtra("payTime",pay_time);
                intent.putExtra("payMethod",pay_method);
                intent.putExtra("cardNo",card_no);
                startActivity(intent);
                finish();
            }
        }
    };


}
