/*
 * Entry screen for users who are not logged in, with a button leading to the login screen. It
 * registers a broadcast receiver so that a login-or-registration success broadcast closes this
 * screen, and unregisters it on destroy. When opened with the key_remove_activities extra, it
 * first shows a non-cancelable alert. The back key quits the app only on a second press, as judged
 * by WelleviaUtil.isTwiceBackExit.
 */
package com.wellevia.morethan.ui.activities.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ToastUtil;

public class IndexLoginActivity extends BaseActivity {
    public static final String ACTION_LOGIN_OR_REG_SUCCESS = "com.wellevia.morethan.action.ACTION_LOGIN_OR_REG_SUCCESS";

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarLightMode(this);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_index_login;
    }

    private IntentFilter intentFilter;

    /**
     * Finishes this screen on the success action, so after logging in the user is not returned to
     * it from the next screen.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOGIN_OR_REG_SUCCESS.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void initData() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGIN_OR_REG_SUCCESS);
        // Registration errors are swallowed so the screen still opens; onDestroy guards
        // unregistering the same way.
        try {
            registerReceiver(loginReceiver, intentFilter);
        } catch (Exception e) {
        }

        // Resets NetworkManager's expired flag to false each time this screen is set up.
        NetworkManager.getInstance().setExpired(false);
        ActivityCollector.logActivities();

    }

    @Override
    protected void initUI() {
        if (getIntent().getBooleanExtra("key_remove_activities", false)){
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.提示))
                    .setMessage(R.string.您的账号在其它设备登录_请重新登录)
                    .setPositiveButton(getString(R.string.确定), null)
                    .setCancelable(false)
                    .show();
        }

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IndexLoginActivity.this,LoginActivity.class));
            }
        });

    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 连续两次按返回键退出程序，否则提示
        if(WelleviaUtil.isTwiceBackExit()){
            MoreThanApplication.getApp().quitApp(false);
        }else{

            ToastUtil.showShort(this, R.string.再次点击返回键退出);
        }
    }
}
