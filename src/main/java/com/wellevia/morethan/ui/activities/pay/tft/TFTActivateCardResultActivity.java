/*
 * Shows the outcome of opening and paying for the transit card and, when payment succeeded, writes
 * the card onto the band. initUI reads the errCode extra and picks the layout and starting status.
 * Code 0 shows the paid amount and time and starts TFTCreateCardHelper.activateCard under the
 * progress dialog, -1 shows the payment-failed view, and -2 shows the write-failed view with a
 * retry button. activateCallback updates status and views as the write reports progress, success
 * or failure. onClick uses status to decide whether the failed-layout button retries the write or
 * closes the screen.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.pay.helper.TFTCreateCardHelper;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.dialogs.PayActivateCardProgressDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class TFTActivateCardResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * ACTIVATE_CARD_FAILED is the only value for which the failed-layout button retries; every
	 * other value makes that button finish the screen.
	 */
	public enum STATUS{
		ACTIVATE_CARD_FAILED,
		ACTIVATE_CARD_SUCCESS,
		CHARGE_SUCCESS,
		CHARGE_FAILED
	}
	private String seid;
	private LinearLayout successLayout, failedLayout;
	private RelativeLayout cardNoLayout;
	private Button retryButton, completeButton;
	private TextView payAmountView, tradeTypeView, tradeTimeView, failedResultView;
	/**
	 * Stays CHARGE_SUCCESS when errCode is none of 0, -1 or -2, so the failed-layout button then
	 * only closes.
	 */
	private STATUS status = STATUS.CHARGE_SUCCESS;
	private TFTCreateCardHelper cardHelper;
	private PayActivateCardProgressDialog activateProgressDialog;
	private BandDataManager bandDataManager;
	private MTDeviceCache deviceCache;
	
	private String tradeMoney;
	private String tradeTime;
	/**
	 * onfailed keeps the screen open and switches to the write-failed view, setting
	 * ACTIVATE_CARD_FAILED so that a tap on the retry button writes again.
	 */
	TFTCreateCardHelper.ActivateCardCallback activateCallback = new TFTCreateCardHelper.ActivateCardCallback() {
		
		@Override
		public void onsuccess() {
			status = STATUS.ACTIVATE_CARD_SUCCESS;
			activateProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), getString(R.string.开卡成功), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		@Override
		public void onprogress(int progress) {
			activateProgressDialog.setProgress(progress);
			LogTool.LogE_DEBUG(TAG, "progress = " + progress);
		}
		
		@Override
		public void onfailed() {
			successLayout.setVisibility(View.GONE);
			failedLayout.setVisibility(View.VISIBLE);
			activateProgressDialog.dismiss();
			failedResultView.setText(getString(R.string.写卡失败));
			retryButton.setText(getString(R.string.重试));
			status = STATUS.ACTIVATE_CARD_FAILED;
		}
	};
	
	@Override
	protected int getContentLayoutID() {
		return R.layout.activity_wallet_pay_result;
	}

	@Override
	protected void initData() {
		bandDataManager = BandDataManager.getManager();
		deviceCache = bandDataManager.getmCacheHandler().getDeviceCache();
		
		// The helper and its callback must exist before initUI runs, because errCode 0 there calls
		// activateCard at once.
		cardHelper = new TFTCreateCardHelper();
		cardHelper.setActivateCardCallback(activateCallback);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A write still running reports to no closed screen, and its dialog goes with the screen.
		cardHelper.setActivateCardCallback(null);
		activateProgressDialog.dismiss();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventStatus(MTStatusEvent event) {
		LogTool.LogE_DEBUG(TAG, "onEventStatus--->" + event.getmEventStatusType().name());
		switch (event.getmEventStatusType()) {
		// Only a full disconnect closes this screen; Bluetooth-off events fall to default and are
		// ignored here, unlike on the other two screens.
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
		initTitle(getString(R.string.交易结果));
		activateProgressDialog = new PayActivateCardProgressDialog(this);
		
		successLayout = (LinearLayout) findViewById(R.id.layout_recharge_success);
		failedLayout = (LinearLayout) findViewById(R.id.layout_recharge_failed);
		tradeTimeView = (TextView) findViewById(R.id.tv_public_recharge_time);
		tradeTypeView = (TextView) findViewById(R.id.tv_public_recharge_type);
		payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
		cardNoLayout = (RelativeLayout) findViewById(R.id.layout_card_no);
		failedResultView = (TextView) findViewById(R.id.tv_failed_result);
		completeButton = (Button) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(this);
		retryButton = (Button) findViewById(R.id.btn_complete_failed);
		retryButton.setOnClickListener(this);
		
		int errorFlag = 0;
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra reads as -1, the payment-failed case; with no intent at all,
			// errorFlag stays 0 and the write is attempted.
			errorFlag = intent.getIntExtra("errCode", -1);
			tradeMoney = getIntent().getStringExtra("trade_money");
			// trade_time is read as an int and turned into text; it is 0 when absent, so the time
			// view then shows "0".
			tradeTime = getIntent().getIntExtra("trade_time", 0) + "";
			seid = getIntent().getStringExtra("seid");
		}
		if(errorFlag == 0){  //开卡充值成功
			status = STATUS.CHARGE_SUCCESS;
			successLayout.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.GONE);
			payAmountView.setText("¥ " + tradeMoney);
			tradeTimeView.setText(tradeTime);
			tradeTypeView.setText(getString(R.string.天府通公共交通卡充值));
			
			// The dialog is shown before the write starts so that onprogress updates a visible
			// dialog.
			activateProgressDialog.show();
			cardHelper.activateCard(seid);
			
			LogTool.LogSaveNoLog(TAG, "开卡充值成功--->mTradeMoney = " + tradeMoney + " mTradeTime = " + tradeTime + " mSeid = " + seid);
		}
		
		else if(errorFlag == -1){  //开卡充值失败
			status = STATUS.CHARGE_FAILED;
			successLayout.setVisibility(View.GONE);
			failedLayout.setVisibility(View.VISIBLE);
		}
		
		else if(errorFlag == -2){  //写卡失败
			status = STATUS.ACTIVATE_CARD_FAILED;
			successLayout.setVisibility(View.GONE);
			failedLayout.setVisibility(View.VISIBLE);
			failedResultView.setText(getString(R.string.写卡失败));
			retryButton.setText(getString(R.string.重试));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.btn_complete_failed:{
			if(status == STATUS.ACTIVATE_CARD_FAILED){   //重试
				// A retry needs the band connected; break leaves this case without starting the
				// write or showing the dialog.
				if(!deviceCache.isConnected(0)){
					Toast.makeText(getApplicationContext(), getString(R.string.请先连接手环), Toast.LENGTH_SHORT).show();
					break;
				}
				
				if(cardHelper != null){
					// The retry goes through activateCardRetry rather than activateCard, and
					// progress is reset to 0 so the value left from the failed attempt is not
					// shown.
					cardHelper.activateCardRetry(seid);
					activateProgressDialog.show();
					activateProgressDialog.setProgress(0);
				}
			}
			
			else{   //完成
				finish();
			}
		}
		break;
		
		case R.id.btn_complete:{
			finish();
		}
		break;
		
		default:{
			
		}
		break;
		}
	}

}
