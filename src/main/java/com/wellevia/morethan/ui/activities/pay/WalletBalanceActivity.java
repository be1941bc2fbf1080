/*
 * Shows the wallet balance and routes to recharge and recharge-record screens. The balance is
 * fetched in onResume, so it refreshes each time the screen returns from a recharge; with no
 * network only a toast is shown. The two recharge buttons pass a type to startRecharge, which
 * picks the target screen and also uses that type as the request code.
 */
package com.wellevia.morethan.ui.activities.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.MTBalance;
import com.wellevia.morethan.ui.activities.BaseActivity;

import okhttp3.Request;

/**
 * 我的钱包：显示当前余额，支持余额充值、交通卡充值，支持查询充值记录
 */
public class WalletBalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 金额显示组件
     */
    private TextView balanceText;
    /**
     * 用户余额
     */
    private String balance;

    private Button rechargeMoneyButton;
    private Button rechargeTicketButton;

    private TextView accountDetailView;

    /**
     * Holds the same value as defaultRechargeType, so the money button always takes the default
     * branch in startRecharge.
     */
    private final int moneyRechargeType = 0x0;

    private final int defaultRechargeType = 0x0;
    private final int ticketRechargeType = 0x1;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_wallet_main;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.我的钱包));
        rechargeMoneyButton = (Button) findViewById(R.id.btn_money_recharge);
        rechargeTicketButton = (Button) findViewById(R.id.btn_ticket_recharge);
        rechargeMoneyButton.setOnClickListener(this);
        rechargeTicketButton.setOnClickListener(this);
        accountDetailView = (TextView) findViewById(R.id.include_toolbar_account_detail);
        accountDetailView.setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.tv_wallet_balance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
        }else {
            NetworkManager.getInstance().doBalanceQuery(new CommonCallback<MTBalance>() {
                @Override
                public void onResponse(MTBalance response) {
                    handleBalanceResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
                }

                private void handleBalanceResponse(MTBalance response) {
                    if (response.getResult() == 0 && response.getData() != null) {
                        balance = response.getData().getBalance();
                        // The server balance is in cents as a string: "1234" becomes 12.34 and is
                        // shown as ¥ 12.34.
                        balanceText.setText("¥ " +String.format("%.2f", Float.parseFloat(balance)/100));
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.include_toolbar_account_detail:
                Intent intent = new Intent(this, WalletRechargeRecordsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_money_recharge:
                startRecharge(moneyRechargeType);
                break;
            case R.id.btn_ticket_recharge:
                startRecharge(ticketRechargeType);
                break;
        }
    }

    /**
     * 开始充值，不同的类型，启动不同的界面
     */
    private void startRecharge(int type) {
        Intent intent = null;
        // Type 0 opens the payment choice screen and type 1 opens the transit card recharge
        // screen.
        if (type == defaultRechargeType){
            intent = new Intent(this, WalletPayChoseActivity.class);
        }else if (ticketRechargeType==type){
            intent = new Intent(this, WalletCardCouponRechargeActivity.class);
        }
        // The type doubles as the request code, so a returning result can be told apart by
        // recharge kind.
        startActivityForResult(intent, type);
    }
}
