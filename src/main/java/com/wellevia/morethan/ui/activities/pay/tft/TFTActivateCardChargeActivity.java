/*
 * Confirms payment of the card-opening fee from the wallet balance and submits the open-card
 * application for the band's card. The fee, seid and business card arrive as intent extras and are
 * shown or forwarded unchanged, with the amount field filled from the fee and locked against
 * input. Tapping confirm, with the wallet option checked, sends doOpenCardApply through
 * NetworkManager. The response's result code then chooses between moving to
 * TFTActivateCardResultActivity with errCode 0, a balance-too-low toast, or a generic failure
 * toast. A band disconnect or Bluetooth-off event closes the screen.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.morethan.R;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.MTCardApply;
import com.wellevia.morethan.pay.helper.TFTChargeHelper;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.SettingChosedItemView;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.Request;

public class TFTActivateCardChargeActivity extends BaseActivity implements View.OnClickListener {

	private EditText moneyInput;
	private TextView rechargeLimitView;
	private Button confirmButton;
	private SettingChosedItemView payTypeItem;
	private BSBandSDKManager sdkManager;
	private TFT_ApduHelper apduHelper;
	private TFTChargeHelper chargeHelper;
	private int openFee;
	private String seid;
	private String businessCard;
	
	@Override
	protected int getContentLayoutID() {
		return R.layout.activity_pay_recharge;
	}

	@Override
	protected void initData() {
		sdkManager = BSBandSDKManager.getSDKManager();
		apduHelper = TFT_ApduHelper.createHelper(sdkManager);
		// APDU traffic from the helper bound to the band SDK goes only to the saved log, through
		// LogSaveNoLog.
		apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
			
			@Override
			public void onApduLog(String apduLog) {
				LogTool.LogSaveNoLog(TAG, "onApduLog = " + apduLog);
			}
		});
		chargeHelper = new TFTChargeHelper();
		chargeHelper.setPayType(0);
		
		Intent intent = getIntent();
		if(intent != null){
			openFee = intent.getIntExtra("openfee", 0);
			seid = intent.getStringExtra("seid");
			businessCard = intent.getStringExtra("businessCard");
		}
		
		// Pairs with the unregister in onDestroy, so the disconnect handling applies only while
		// this screen exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 事件监听：获取响应的手环连接状态
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventStatus(MTStatusEvent event) {
		LogTool.LogE_DEBUG(TAG, "onEventStatus--->" + event.getmEventStatusType().name());
		switch (event.getmEventStatusType()) {
		case EVENT_STATUS_BLE_OFF:      //蓝牙断开、请求重连
		case EVENT_STATUS_DISCONNECT:
			Toast.makeText(getApplicationContext(), getString(R.string.请重新连接手环), Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void initUI() {
		initTitle(getString(R.string.选择支付));
		payTypeItem = (SettingChosedItemView) findViewById(R.id.item_pay_recharge);
		payTypeItem.setName(getString(R.string.钱包余额));
		payTypeItem.setChecked(true);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		moneyInput = (EditText) findViewById(R.id.et_input_money);
		// Both focus flags are cleared so the field takes focus neither by touch nor by keys,
		// leaving the fee as the only amount.
		moneyInput.setFocusable(false);
		moneyInput.setFocusableInTouchMode(false);
		rechargeLimitView = (TextView) findViewById(R.id.tv_recharge_limit);
		
		// 金额固定为开卡费，不可编辑
		moneyInput.setText(String.format("%.2f", (float)openFee / 100f));
		rechargeLimitView.setText("");
		// The limit text is emptied and its size set to 0, so the recharge-limit line takes no
		// visible space in this recharge layout.
		rechargeLimitView.setTextSize(0);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_confirm){
			if(!payTypeItem.isChecked()){
				Toast.makeText(getApplicationContext(), getString(R.string.请选择支付方式), Toast.LENGTH_SHORT).show();
			}
			
			else{
				requestOpenCardApply();
			}
		}
	}
	
	/**
	 * 申请开卡
	 */
	private void requestOpenCardApply(){
		NetworkManager.getInstance().doOpenCardApply(seid, businessCard, new CommonCallback<MTCardApply>(){

			@Override
			public void onResponse(MTCardApply response) {
				MTCardApply applyObj = response;
				handleApplyResult(applyObj);
			}

			@Override
			public void onError(Request request, Exception e) {
				// A network failure only shows a toast; the screen stays open so the user can
				// confirm again.
				Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
			}
			
			public void handleApplyResult(MTCardApply response){
				int result = response.getResult();
				// A result of 0 is success, and the order info then supplies amount and creation
				// time for the result screen; 890 gets the insufficient-balance message, and every
				// other code gets the generic one.
				if(result == 0){
					Intent intent = new Intent(TFTActivateCardChargeActivity.this, TFTActivateCardResultActivity.class);
					MTCardApply.Data.Order_Info_Data date = response.getData().getOrder_info();
					int errCode = 0;
					// With errCode 0, the result screen starts writing the card to the band as
					// soon as it opens.
					intent.putExtra("errCode", errCode);
					intent.putExtra("seid", seid);
					// Order amount is in hundredths: 1500 becomes "15.00".
					String trade_money = String.format("%.2f", date.getOrder_amount()/100f);
					intent.putExtra("trade_money", trade_money);
					intent.putExtra("trade_time", date.getCreate_time());
					startActivity(intent);
					finish();
				}
				
				else if(result == 890){
					Toast.makeText(getApplicationContext(), getString(R.string.钱包余额不足_请先充值), Toast.LENGTH_SHORT).show();
				}
				
				else{  //其他错误
					Toast.makeText(getApplicationContext(), getString(R.string.申请开卡失败), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
