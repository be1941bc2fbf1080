/*
 * Reads the card's trade records through the APDU helper and lists the first ten of them, each
 * with a type label, a time and a signed amount. initData builds the helper from the band SDK
 * manager, takes the balance and card number from the launching intent and registers for bus
 * events. initUI then shows a progress dialog, wires the list and starts the read. The read
 * callback stores the records and posts message 0 to the handler, which closes the dialog,
 * refreshes the adapter and shows or hides the empty layout. A BLE-off or disconnect event closes
 * the screen, and the recharge link passes the balance and card number on to TFTChargeActivity.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.R;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadRecordListener;
import com.wellevia.morethan.apdu.cd_tft.model.TFT_Record;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFTTradeRecordsActivity extends BaseActivity {
	private BSBandSDKManager sdkManager;
	private TFT_ApduHelper apduHelper;
	/**
	 * Not shown on this screen; balance and cardNo are only passed on to the charge screen when
	 * the recharge link is tapped.
	 */
	private int balance;
	private String cardNo;
	
	private ListView recordListView;
	private RecordAdapter recordAdapter;
	/**
	 * Starts as an empty list so getCount and the isEmpty check in the handler work before the
	 * read finishes; the read callback replaces the whole reference instead of adding to it.
	 */
	private List<TFT_Record> records=new ArrayList<>();
	
	private RelativeLayout emptyRecordLayout;
	
	private TextView startRechargeText;
	
	@Override
	protected int getContentLayoutID() {
		return R.layout.activity_public_pay_record;
	}
	
	@Override
	protected void initData() {
		sdkManager=BSBandSDKManager.getSDKManager();
		apduHelper=TFT_ApduHelper.createHelper(sdkManager);
		apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
			@Override
			public void onApduLog(String error_log) {
				LogTool.LogSave(TAG,"onApduLog--->"+error_log);
			}
		});
		
		Intent intent=getIntent();
		if(intent!=null){
			balance=intent.getIntExtra("balance",0);
			cardNo=intent.getStringExtra("cardNo");
		}
		
		// Paired with the unregister in onDestroy; without that, the bus would keep delivering
		// status events to a destroyed activity.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventStatus(MTStatusEvent status_event) {
		LogTool.LogE_DEBUG(TAG, "onEventStatus--->" + status_event.getmEventStatusType().name());
		switch (status_event.getmEventStatusType()) {
			case EVENT_STATUS_BLE_OFF:
			case EVENT_STATUS_DISCONNECT:
				Toast.makeText(this.getApplicationContext(), getString(R.string.请重新连接手环),Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}
	
	@Override
	protected void initUI() {
		showProgressDialog(getString(R.string.请稍候),false,false);
		initTitle(getString(R.string.最近10笔交易记录));
		
		startRechargeText=(TextView)findViewById(R.id.tv_start_recharge);
		
		emptyRecordLayout=(RelativeLayout)findViewById(R.id.layout_record_empty);
		// Kept hidden while the read is running so the empty hint does not appear before any
		// records could arrive.
		emptyRecordLayout.setVisibility(View.GONE);
		recordListView=(ListView)findViewById(R.id.listview);
		recordAdapter=new RecordAdapter();
		recordListView.setAdapter(recordAdapter);
		SpannableStringBuilder builder=new SpannableStringBuilder(startRechargeText.getText().toString());
		ForegroundColorSpan colorPrimarySpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
		// Colours characters 26 to 30 of the layout's text (the end index is exclusive); the
		// offsets are fixed, so they must match the text defined for this view.
		builder.setSpan(colorPrimarySpan,26,31,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		startRechargeText.setText(builder);
		startRechargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TFTTradeRecordsActivity.this,TFTChargeActivity.class);
				intent.putExtra("balance",balance);
				intent.putExtra("cardNo",cardNo);
				startActivity(intent);
				// Finishing here means going back from the charge screen does not return to this
				// list.
				finish();
			}
		});
		
		//读使用记录
		apduHelper.readRecord(7, new TFT_ReadRecordListener() {
			@Override
			public void onReadRecord(ApduExecStatus cmdExecStatus, TFT_Record record) {
			
			}
			
			@Override
			public void onReadRecordAll(ApduExecStatus cmdExecStatus, List<TFT_Record> mRecoreds) {
				// A failed read still posts message 0, so the dialog closes and, with records
				// still empty, the empty layout is shown.
				if(cmdExecStatus!=ApduExecStatus.CMD_EXEC_STATUS_SUCCEED){
					handler.sendEmptyMessage(0);
				}else{
					if(mRecoreds!=null&&!mRecoreds.isEmpty()){
						// Keeps at most ten records from the front: with 15 results, subList(0,10)
						// keeps indexes 0 to 9; with 4 results the list is used as it is.
						if(mRecoreds.size()<=10){
							records=mRecoreds;
						}else{
							records=mRecoreds.subList(0,10);
						}
					}
					// UI work goes through the handler, which runs on the looper of the thread
					// that created this activity, rather than on whichever thread delivers the
					// callback.
					handler.sendEmptyMessage(0);
					if(mRecoreds!=null){
						for(TFT_Record record:mRecoreds){
							LogTool.LogE_DEBUG(TAG,record.toString());
						}
					}
				}
			}
		},true);
	}
	
	/**
	 * Only message 0 is handled; it is the single signal that the read has ended, whether it
	 * succeeded or not.
	 */
	Handler handler=new Handler((Looper.myLooper())){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:{
					dismissProgressDialog();
					recordAdapter.notifyDataSetChanged();
					if(records.isEmpty()){
						emptyRecordLayout.setVisibility(View.VISIBLE);
					}else{
						emptyRecordLayout.setVisibility(View.GONE);
					}
				}break;
			}
		}
	};
	
	class RecordAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count follows records directly, so each reassignment must be followed by
			// notifyDataSetChanged, which the handler does.
			return records.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is offered, and caches its three text
			// views in a ViewHolder tag so scrolling skips findViewById.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.item_listview_recharge_records, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_recharge_type);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_recharge_date);
				viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_recharge_amount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			bindView(viewHolder, position);
			
			return convertView;
		}
		
		private void bindView(ViewHolder holder, int position) {
			//交易金额
			String str_pay_amount = String.format("%.2f", records.get(position).getTradeAmount() / 100.0f);
			int trade_type = records.get(position).getTradeType();
			//交易方式
			TFT_Record.RecordType record_type = records.get(position).getRecordType();
			LogTool.LogE_DEBUG(TAG,"trade_type = "+trade_type+",record_type = "+record_type.name());
			String str_trade_type = "";
			// The label depends on the record type, and for the two consumption types also on
			// whether trade_type equals 9; any other record type leaves the label empty.
			if (record_type == TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD) {
				str_trade_type = getString(R.string.天府通充值);
			} else if (record_type == TFT_Record.RecordType.RECORD_TYPE_ADF1_CONSUMPTION_LOCAL) {
				if (trade_type == 9) {
					str_trade_type = getString(R.string.公共交通);
				} else {
					str_trade_type = getString(R.string.消费);
				}
			} else if (record_type == TFT_Record.RecordType.RECORD_TYPE_ADF1_CONSUMPTION_UNLOCAL) {
				if (trade_type == 9) {
					str_trade_type = getString(R.string.公共交通_异地);
				} else {
					str_trade_type = getString(R.string.消费_异地);
				}
			}
			// Only load records get "+ "; every other record type, including ones with an empty
			// label, gets "- ", so 1250 on a consumption record shows "- 12.50".
			if (record_type == TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD) {
				str_pay_amount = "+ " + str_pay_amount;
			} else {
				str_pay_amount = "- " + str_pay_amount;
			}
			holder.typeText.setText(str_trade_type);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// getTradeTime is passed to Date as epoch milliseconds and formatted in the device's
			// default time zone.
			holder.dateText.setText(format.format(new Date(records.get(position).getTradeTime())));
			holder.amountText.setText(str_pay_amount);
		}
		
		class ViewHolder {
			TextView typeText;
			TextView dateText;
			TextView amountText;
		}
	}
}
