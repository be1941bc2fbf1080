/*
 * Takes a card-coupon number, checks that it is not blank, and sends it to NetworkManager. The
 * callback wraps the request in a progress dialog and reads the integer result. A success closes
 * the screen with RESULT_OK, while a failed result or a network error leaves the screen and its
 * input as they were.
 */
package com.wellevia.morethan.ui.activities.pay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;

import okhttp3.Request;

/**
 * 卡券充值：输入卡券号，由服务器将卡券兑换为钱包余额
 */
public class WalletCardCouponRechargeActivity extends BaseActivity implements View.OnClickListener {

    private EditText couponInput;
    private Button confirmButton;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_wallet_card_coupon_recharge;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.卡券充值));
        couponInput = (EditText) findViewById(R.id.et_card_coupon);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // trim makes input of only spaces count as empty, so such input is never sent.
                String couponId = couponInput.getText().toString().trim();
                if (TextUtils.isEmpty(couponId)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.请输入卡券号), Toast.LENGTH_SHORT).show();
                } else {
                    recharge(couponId);
                }
                break;
        }
    }

    /**
     * 使用卡券充值。成功后返回RESULT_OK，钱包界面在onResume中重新查询余额
     */
    private void recharge(String couponId) {
        NetworkManager.getInstance().doUsecardCouponRecharge(couponId, new ResultCallback<Integer>() {
            @Override
            public void onBefore(Request request) {
                // Shown before the request goes out; onAfter dismisses it.
                showProgressDialog(getString(R.string.请稍候), false, false);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(Integer response) {
                // Only 0 is a success; any other result keeps the input so the user can retry.
                if (response.intValue() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.充值成功), Toast.LENGTH_SHORT).show();
                    // Set before finish so that the calling screen receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The raw result goes to logcat only, not to the log file.
                    LogTool.LogE(TAG, "useCardCouponRecharge result = " + response);
                    Toast.makeText(getApplicationContext(), getString(R.string.充值失败), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // A failed request shows a network message and keeps the screen open for a retry.
                Toast.makeText(getApplicationContext(), getString(R.string.网络连接失败_请检查网络), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
