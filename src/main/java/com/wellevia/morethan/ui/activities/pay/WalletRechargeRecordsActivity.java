/*
 * Lists the user's wallet transactions ten per page in an XListView with pull to refresh and load
 * more. initData fetches page 1, onRefresh fetches page 1 again after a 500 ms delay, and
 * onLoadMore fetches the next page. The first two replace records, while load more appends to it.
 * The adapter reads the records field directly, so reassigning the list and calling
 * notifyDataSetChanged is enough to redraw. totalPages from each reply decides whether pulling for
 * more stays enabled.
 */
package com.wellevia.morethan.ui.activities.pay;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.MTWalletRechargeRecords;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 用户交易记录
 *
 */
public class WalletRechargeRecordsActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * 1-based page number last requested; onRefresh resets it to 1 and onLoadMore advances it.
	 */
	private int pageNo = 1;
	private int totalPages;

	private Handler handler = new Handler();
	private RecordsAdapter adapter;
	private List<MTWalletRechargeRecords.Data.InnerData> records = new ArrayList<>();

	private XListView listView;

	@Override
	protected int getContentLayoutID() {
		return R.layout.activity_wallet_recharge_records;
	}

	@Override
	protected void initData() {
		// Without a network only a toast is shown, and the list stays empty.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(), getString(R.string.无法连接网络), Toast.LENGTH_SHORT).show();
		} else {
			NetworkManager.getInstance().doUserWalletRecordsquery(pageNo, 10, new CommonCallback<MTWalletRechargeRecords>() {
				@Override
				public void onResponse(MTWalletRechargeRecords o) {
					showRecords(o);
				}

				@Override
				public void onError(Request request, Exception e) {
					
				}

				/**
				 * 显示账户明细列表
				 */
				public void showRecords(MTWalletRechargeRecords response) {
					if (response.getResult() == 0) {
						if (response.getData() != null) {
							records = response.getData().getData();
							adapter.notifyDataSetChanged();
							totalPages = response.getData().getTotal_page();

							// Load more starts enabled in initUI and is turned off here when there
							// is at most one page, e.g. total_page 1.
							if (totalPages <= 1) {//超过一页的才显示加载更多
								listView.setPullLoadEnable(false);
							}
						}
					}
				}
			});
		}

	}

	@Override
	protected void initUI() {
		initTitle(getString(R.string.账户明细));
		listView = (XListView) findViewById(R.id.xListView);
		adapter = new RecordsAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setFootTextColor(getResources().getColor(R.color.gray_dark));
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms on the main thread handler before querying page 1 again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNo = 1;
				NetworkManager.getInstance().doUserWalletRecordsquery(pageNo, 10, new CommonCallback<MTWalletRechargeRecords>() {

					@Override
					public void onResponse(MTWalletRechargeRecords o) {
						showRefreshedRecords(o);
					}

					@Override
					public void onError(Request request, Exception e) {
						listView.stopRefresh();
					}

					/**
					 * 显示刷新后的交易记录
					 */
					public void showRefreshedRecords(MTWalletRechargeRecords response) {
						if (response.getResult() == 0) {
							if (response.getData() != null) {
								records = response.getData().getData();
								adapter.notifyDataSetChanged();
								totalPages = response.getData().getTotal_page();

								// Unlike the first load, a refresh can also turn load more back on
								// when more than one page exists.
								listView.setPullLoadEnable(totalPages > 1);
							}
						}
						// stopRefresh runs for any reply, including a non-zero result, as well as
						// in onError, so the refresh indicator is ended either way.
						listView.stopRefresh();
					}
				});
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			listView.stopLoadMore();
			Toast.makeText(getApplicationContext(), getString(R.string.无法连接网络), Toast.LENGTH_SHORT).show();
		} else {
			pageNo++;
			// Compares against totalPages from the previous reply: with 3 pages, pageNo going from
			// 3 to 4 shows the toast and disables load more, and the query for page 4 is still
			// sent.
			if (pageNo > totalPages) {
				Toast.makeText(getApplicationContext(), "无更多数据了!", Toast.LENGTH_SHORT).show();
				listView.setPullLoadEnable(false);
			}
			NetworkManager.getInstance().doUserWalletRecordsquery(pageNo, 10, new CommonCallback<MTWalletRechargeRecords>() {
				@Override
				public void onResponse(MTWalletRechargeRecords o) {
					appendRecords(o);
				}

				@Override
				public void onError(Request request, Exception e) {
					listView.stopLoadMore();
				}

				public void appendRecords(MTWalletRechargeRecords response) {
					if (response.getResult() == 0) {
						if (response.getData() != null) {
							// New rows go after the rows already shown.
							records.addAll(response.getData().getData());
							adapter.notifyDataSetChanged();
							totalPages = response.getData().getTotal_page();
						}
					}
					listView.stopLoadMore();
				}
			});
		}
	}


	class RecordsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// records is read at call time, so the count follows whichever list the last reply
			// installed.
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_recharge_records,
						parent, false);
				holder = new ViewHolder();
				holder.typeView = (TextView) convertView.findViewById(R.id.tv_recharge_type);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_recharge_date);
				holder.amountView = (TextView) convertView.findViewById(R.id.tv_recharge_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindItem(holder, position);
			return convertView;
		}

		private void bindItem(ViewHolder holder, int position) {
			// trade_money is in cents, e.g. "250" is shown as 2.50.
			String amount = records.get(position).getTrade_money();
			amount = String.format("%.2f", Float.parseFloat(amount) / 100);
			String busi_type = records.get(position).getBusi_type();
			// Known busi_type codes map to labels; an unknown code is shown as received.
			switch (busi_type) {
			case "z":
				busi_type = getString(R.string.支付宝充值);
				break;
			case "w":
				busi_type = getString(R.string.微信充值);
				break;
			case "b":
				busi_type = getString(R.string.百度钱包充值);
				break;
			case "k":
				busi_type = getString(R.string.卡券充值);
				break;
			case "x_bus":
				busi_type = getString(R.string.公交卡充值);
				break;
			case "x_opencard":
				busi_type = getString(R.string.公交卡开卡);
				break;
			}

			// Type 1 is shown as income and type 2 as spending; type 3 replaces the label with the
			// bus card refund text and is shown as income; any other type gets no sign.
			int type = records.get(position).getType();
			if (type == 1) {
				amount = "+ " + amount;
			} else if (type == 2) {
				amount = "- " + amount;
			} else if(type == 3){
				busi_type = getString(R.string.公交卡充值退款);
				amount = "+ " + amount;
			}

			holder.typeView.setText(busi_type);
			holder.dateView.setText(records.get(position).getTrade_time());
			holder.amountView.setText(amount);
		}

		class ViewHolder {
			TextView typeView;
			TextView dateView;
			TextView amountView;

		}
	}
}
