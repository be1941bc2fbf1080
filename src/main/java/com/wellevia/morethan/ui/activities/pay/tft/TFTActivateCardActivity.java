/*
 * Shows the transit card's opening state on the band and lets the user act on it. A new card goes
 * through a fee confirmation dialog to the charge screen, while a card that was applied for but
 * not opened is written to the band directly through TFTCreateCardHelper. Intent extras supply the
 * fee, seid, card status and business card, and initData must read them before initUI uses
 * cardStatus to label the screen. Write progress and outcome come back through activateCallback,
 * which drives the progress dialog. A failure hands off to TFTActivateCardResultActivity with
 * errCode -2, and a band disconnect event closes the screen.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.pay.helper.TFTCreateCardHelper;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.dialogs.PayActivateCardProgressDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class TFTActivateCardActivity extends BaseActivity implements View.OnClickListener{

	private Button activateButton;
	private String seid;
	/**
	 * Fee in hundredths of a yuan, 0 when the extra is absent; forwarded unchanged to the charge
	 * screen.
	 */
	private int openFee;
	private TFTCreateCardHelper cardHelper;
	private PayActivateCardProgressDialog activateProgressDialog;
	/**
	 * Only "NEWCARD" and "APPLYED_NOPEN" are acted on; any other value or null keeps the layout's
	 * default labels, and the button then does nothing.
	 */
	private String cardStatus;
	private String businessCard;
	private TextView cardStatusView;
	
	/**
	 * Registered with cardHelper in onClick. onsuccess closes the screen; onfailed moves to the
	 * result screen with errCode -2, which that screen shows as a card-write failure with retry.
	 */
	TFTCreateCardHelper.ActivateCardCallback activateCallback = new TFTCreateCardHelper.ActivateCardCallback() {
		
		@Override
		public void onsuccess() {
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
			activateProgressDialog.dismiss();
			Intent intent = new Intent(TFTActivateCardActivity.this, TFTActivateCardResultActivity.class);
			intent.putExtra("errCode", -2);
			intent.putExtra("seid", seid);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected int getContentLayoutID() {
		return R.layout.activity_pay_activate_card;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			openFee = intent.getIntExtra("openfee", 0);
			seid = intent.getStringExtra("seid");
			cardStatus = intent.getStringExtra("card_status");
			businessCard = intent.getStringExtra("businessCard");
		}
		
		// Pairs with the unregister in onDestroy; onEventStatus receives events only between the
		// two.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A write still running reports to no closed screen, and its dialog goes with the screen.
		if(cardHelper != null){
			cardHelper.setActivateCardCallback(null);
		}
		activateProgressDialog.dismiss();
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
		initTitle(getString(R.string.天府通));
		activateProgressDialog = new PayActivateCardProgressDialog(this);
		cardStatusView = (TextView) findViewById(R.id.tv_card_status);
		activateButton = (Button) findViewById(R.id.btn_activate_card);
		activateButton.setOnClickListener(this);
		if(TextUtils.equals("NEWCARD", cardStatus)){
			activateButton.setText(getString(R.string.立即开通));
			cardStatusView.setText(getString(R.string.服务暂未开通));
		}
		
		else if(TextUtils.equals("APPLYED_NOPEN", cardStatus)){
			activateButton.setText(getString(R.string.继续开通));
			cardStatusView.setText(getString(R.string.服务开通失败));
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the same cardStatus that initUI used, so the button's label and its action agree.
		if(TextUtils.equals(cardStatus, "NEWCARD")){
			showChargeConfirmDialog();
		}
		
		else if(TextUtils.equals(cardStatus, "APPLYED_NOPEN")){
			activateProgressDialog.show();
			// The helper is created on first tap and reused, so later taps call activateCard again
			// without registering the callback a second time.
			if(cardHelper == null){
				cardHelper = new TFTCreateCardHelper();
				cardHelper.setActivateCardCallback(activateCallback);
			}
			cardHelper.activateCard(seid);
		}
	}
	
	/**
	 * 显示充值确认对话框
	 */
	private void showChargeConfirmDialog(){
		final StringBuffer message = new StringBuffer();
		// openFee / 100 is integer division, so 2000 shows as 20 and 2050 also shows as 20, while
		// the charge screen formats 2050 as 20.50.
		message.append("    开通天府通公交卡服务需支付").append(String.valueOf(openFee / 100)).append("元公交卡费用，是否开通?");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive slot carries the cancel label and does nothing beyond closing the dialog;
		// the negative slot carries the open-now label and proceeds.
		AlertDialog dialog = builder.setTitle(getString(R.string.提示))
		.setMessage(message.toString())
		.setPositiveButton(getString(R.string.取消), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		})
		.setNegativeButton(getString(R.string.立即开通), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Passes the same openfee, seid and businessCard extras that the charge screen
				// reads in its initData, then finishes so Back does not return here.
				Intent intent = new Intent(TFTActivateCardActivity.this, TFTActivateCardChargeActivity.class);
				intent.putExtra("openfee", openFee);
				intent.putExtra("seid", seid);
				intent.putExtra("businessCard", businessCard);
				startActivity(intent);
				finish();
			}
		}).create();
		dialog.show();
	}
}
