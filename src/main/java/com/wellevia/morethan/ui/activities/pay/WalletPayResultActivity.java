/*
 * Shows the outcome of a wallet recharge from the extras of the starting intent. errCode 0 selects
 * the success layout, filled with amount, payTime and a label built from the payMethod code;
 * errCode -1, or a missing extra, selects the failure layout. While the screen is open, it listens
 * on the EventBus for band status and closes itself when the band disconnects or Bluetooth is
 * switched off. Both buttons simply finish.
 */
package com.wellevia.morethan.ui.activities.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.dialogs.PayActivateCardProgressDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 充值（支付）结果
 * 
 */
public class WalletPayResultActivity extends BaseActivity implements View.OnClickListener{
	 public static final int CHARGE_SUCCESS = 0;
	 public static final int CHARGE_FAILED = -1;
	 /**
	  * Set from errCode in initUI; it starts as CHARGE_FAILED.
	  */
	 private int resultCode = CHARGE_FAILED;

	 private Button completeButton;
     private Button completeFailedButton;

	 private LinearLayout successLayout;
     private LinearLayout failedLayout;

     private TextView helpTextView;//卡片激活帮助提示
	 private TextView payTimeView;
	 private TextView payTypeView;
	 private TextView amountView;
     private TextView failedResultView;

    private String amount;
    private String payTime;

    private String cardNo;

	private BandDataManager bandDataManager;
	private MTDeviceCache deviceCache;
	private PayActivateCardProgressDialog activateProgressDialog;
    private String payMethodText;

    @Override
	protected int getContentLayoutID() {
		return R.layout.activity_wallet_pay_result;
	}

	@Override
	protected void initData() {
		bandDataManager = BandDataManager.getManager();
		// deviceCache is fetched once from the band data manager's cache handler when the screen
		// starts.
		deviceCache = bandDataManager.getmCacheHandler().getDeviceCache();
        // Paired with unregister in onDestroy; onEventStatus only receives events while
        // registered.
        EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/*
	 * 订阅手环连接状态
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventStatus(MTStatusEvent statusEvent) {
		LogTool.LogE_DEBUG(TAG,"onEventStatus--->" + statusEvent.getmEventStatusType().name());
		switch (statusEvent.getmEventStatusType()) {
		// Losing the band connection or switching Bluetooth off ends this screen with a prompt to
		// reconnect the band.
		case EVENT_STATUS_DISCONNECT:
		case EVENT_STATUS_BLE_OFF:
			
			Toast.makeText(getApplicationContext(), getString(R.string.请重新连接手环), Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initUI() {
		initTitle(getString(R.string.交易结果));
        activateProgressDialog = new PayActivateCardProgressDialog(this);
        successLayout = (LinearLayout) findViewById(R.id.layout_recharge_success);
        failedLayout = (LinearLayout) findViewById(R.id.layout_recharge_failed);
        payTimeView = (TextView) findViewById(R.id.tv_public_recharge_time);
        payTypeView = (TextView) findViewById(R.id.tv_public_recharge_type);
        amountView = (TextView) findViewById(R.id.tv_pay_amount);
        failedResultView = (TextView) findViewById(R.id.tv_failed_result);
        completeButton = (Button) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        completeFailedButton = (Button) findViewById(R.id.btn_complete_failed);
        completeFailedButton.setOnClickListener(this);
        helpTextView = (TextView) findViewById(R.id.tv_help_text);

        //设置交易状态显示
        int errorCode = -1;
		Intent data = getIntent();
		if (data != null) {
			// With no extra the value stays -1, so the failure layout is shown.
			errorCode = data.getIntExtra("errCode", -1);
		}

		if (errorCode == 0) {
			resultCode = CHARGE_SUCCESS;
			successLayout.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.GONE);


            // amount arrives already formatted to two decimals, as WalletPayChoseActivity builds
            // it, e.g. "12.34", and gets the currency sign prefixed below.
            amount = getIntent().getStringExtra("amount");
            payTime = getIntent().getStringExtra("payTime");
            payMethodText = getIntent().getStringExtra("payMethod");

            // cardNo is only read for the log line below.
            cardNo = getIntent().getStringExtra("cardNo");

			LogTool.LogE_DEBUG(TAG,"充值成功--->amount = " + amount + " payTime = " + payTime
                    + " payMethod = " + payMethodText + " cardNo = " + cardNo);

	        // The cash codes z, w and b share one label and also show the card activation help
	        // text; k and x_bus get their own labels; any other code is shown as received.
	        switch (payMethodText){
                case "z":
                case "w":
                case "b":
                    payMethodText = getString(R.string.现金充值);
                    helpTextView.setVisibility(View.VISIBLE);

                    break;
                case "k":
                    payMethodText = getString(R.string.卡券充值);

                    break;
                case "x_bus":
                    payMethodText = getString(R.string.天府通公共交通卡充值);
                    break;
            }
			amountView.setText("¥ " + amount);
			payTimeView.setText(payTime);
			payTypeView.setText(payMethodText);
		} else if (errorCode == -1) {
			resultCode = CHARGE_FAILED;
			successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
            //充值失败
            completeFailedButton = (Button) findViewById(R.id.btn_complete_failed);
            completeFailedButton.setOnClickListener(this);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_complete_failed:
            finish();
            break;
        case R.id.btn_complete:
            finish();
            break;
		}
	}
}
