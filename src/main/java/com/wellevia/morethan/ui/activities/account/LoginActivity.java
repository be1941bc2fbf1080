/*
 * Signs a user in and walks the session through a fixed chain of server calls before opening the
 * main health screen. login posts the credentials. On result 0, doLoginSuccess resets the band
 * data, stores the new token and user id, and starts fetching today's sport totals and sleep data.
 * Those two fetches do not block login or cause it to fail. It then calls loadUserInfo, then
 * loadConfig, then loadBindingInfo, and each one starts the next only when its result is 0. Any
 * error or non-zero result re-enables the login button, shows a dialog and replaces the stored
 * user token. The login form's top margin and the bottom layout's visibility change as the soft
 * keyboard opens and closes.
 */
package com.wellevia.morethan.ui.activities.account;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.account.MTAccount;
import com.wellevia.morethan.networks.model.account.MTUserInfo;
import com.wellevia.morethan.networks.model.bound.MTUserBundlingInfo;
import com.wellevia.morethan.networks.model.config.MTConfigAll;
import com.wellevia.morethan.networks.model.sleep.MTSleepData;
import com.wellevia.morethan.networks.model.sport.MTDataSportSt;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.widgets.PwdEditText;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.KeyBoardUtil;
import com.wellevia.morethan.utils.TimeUtil;
import com.wellevia.morethan.utils.notification.NotificationBindUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.Request;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit;
    private PwdEditText pwdEditText;
    private Button loginButton;
    private BandDataManager bandDataManager;
    /**
     * One builder is shared by every failure dialog. Each use sets the title and message again
     * before create(), so text from an earlier dialog does not carry over.
     */
    private AlertDialog.Builder alertDialogBuilder;

    private KeyBoardUtil keyBoardUtil;
    private View bottomLayout;
    /**
     * Stays 0 until the runnable posted in initUI measures bottomLayout after layout.
     */
    private int bottomLayoutHeight;
    private View loginInputLayout;

    private MTDataCacheHandler dataCacheHandler;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_account_login;
    }

    @Override
    protected void initData() {
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        bandDataManager = BandDataManager.getManager();
        dataCacheHandler = bandDataManager.getmCacheHandler();

    }

    /**
     * Receives MTStatusEvent on the main thread but does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MTStatusEvent event) {
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // keyBoardUtil is created only inside the runnable posted in initUI, so it can still be
        // null if the activity is destroyed before that runnable runs.
        if(keyBoardUtil!=null){
            keyBoardUtil.onDestory();
        }
    }

    @Override
    protected void initUI() {

        initTitle(getString(R.string.登录));

        loginInputLayout=findViewById(R.id.layout_Logtin_Input);
        bottomLayout=findViewById(R.id.layout_bottom);

        // Posting to the view defers this until after layout. A getHeight() call made directly in
        // initUI could return 0.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                keyBoardUtil=new KeyBoardUtil(LoginActivity.this);
                keyBoardUtil.onCreate();
                // The listener is attached in the same runnable that records bottomLayoutHeight,
                // so the keyboard callbacks read a measured height.
                keyBoardUtil.setOnKeyBoardStatusChangeListener(keyBoardStatusListener);
                bottomLayoutHeight= bottomLayout.getHeight();
            }
        });

        accountEdit = (EditText) findViewById(R.id.edit_account);
        pwdEditText= (PwdEditText) findViewById(R.id.pwd_edit);
        pwdEditText.setHint(getString(R.string.密码));

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
    }


    /**
     * 账号/手机号码登录
     */
    public void login(String account, String pwd) {
        // The caller trims both fields, so input made only of spaces also ends here, and no
        // request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {

            toastShort(getString(R.string.手机号码或密码不能为空));
            return;
        }

        // Blocks repeated taps while requests are in flight. Every failure branch and
        // successAction make the button clickable again.
        loginButton.setClickable(false);

        NetworkManager.getInstance().accountLogin(account, pwd, 2, new CommonCallback<MTAccount>() {
            @Override
            public void onResponse(MTAccount response) {
                handleLoginResponse(response);
            }

            @Override
            public void onBefore(Request request) {
                // The progress dialog stays open through all the chained requests and is dismissed
                // only by a failure path or by successAction.
                showProgressDialog(LoginActivity.this.getString(R.string.请稍候), true, false);
            }

            @Override
            public void onError(Request request, Exception e) {
                LoginActivity.this.logE("login error", e);

                loginFailedCauseNetWork();
            }

            // Result 0 means the credentials were accepted. Any other code is reported as a wrong
            // account or password. It does not go to the network-failure dialog.
            public void handleLoginResponse(MTAccount response) {
                int code = response.getResult();
                if (code == 0) {
                    doLoginSuccess(account, response);
                } else {
                    logE("user:(" + account + ") login failed.");
                    dismissProgressDialog();
                    loginButton.setClickable(true);

                    toastShort(getString(R.string.error_101_账号或密码错误));
                }
            }
        });
    }


    /**
     * Second step of login, run only after the server accepts the credentials.
     */
    public void doLoginSuccess(String account, MTAccount mtAccount) {
        LogTool.LogSave(TAG, "登录成功");
        logE("user:(" + account + ") login success.");

        String oldUserId = dataCacheHandler.getUserCache().account;

        // clearAllData runs before the new token and user id are stored, so the reset cannot erase
        // the values that the later requests depend on.
        bandDataManager.clearAllData();

        bandDataManager.setBandUserToken(mtAccount.getData().getToken());
        bandDataManager.setBandUserId(mtAccount.getData().getUser_id());

        // Tags crash reports with the signed-in user's id.
        CrashReport.setUserId(this, mtAccount.getData().getUser_id());

        bandDataManager.setCurAppVersion(WelleviaUtil.getVersion().getVerCode());

        // Starts the sport and sleep fetches without waiting for them. Their failures are only
        // logged, so login continues either way.
        syncHealthData();

        LogTool.LogE(TAG, "mDataManager.getBandUserAge() = " + dataCacheHandler.getUserCache().age);

        // Starts the user info, config and binding chain that ends in successAction.
        loadUserInfo();
    }

    /**
     * 获取用户绑定的手环信息
     */
    private void loadBindingInfo() {
        NetworkManager.getInstance().bound_getUserBundlingInfo(new CommonCallback<MTUserBundlingInfo>() {
            @Override
            public void onResponse(MTUserBundlingInfo response) {
                handleBindingResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                loginFailedCauseNetWork();
            }

            // successAction runs before the binding data is read. An account with no bound band,
            // or one missing its auth code or MAC address, still completes login, and the band
            // fields are left unchanged.
            public void handleBindingResponse(MTUserBundlingInfo response) {
                int code = response.getResult();
                if (code == 0) {
                    successAction();
                    MTUserBundlingInfo.Data.UserBudingInfo userBudingInfo = response.getData().getUserBundlingInfo();
                    if (userBudingInfo != null) {
                        String authenticatecode = userBudingInfo.getAuthCode();
                        String macAddress = userBudingInfo.getMacAddr();
                        // The band is stored as bound only when both the auth code and the MAC
                        // address are present.
                        if (!TextUtils.isEmpty(authenticatecode) && !TextUtils.isEmpty(macAddress)) {

                            bandDataManager.setBandMacAddress(userBudingInfo.getMacAddr());
                            bandDataManager.setBandAuthenticateCode(userBudingInfo.getAuthCode());
                            bandDataManager.setBandDeviceType(Integer.parseInt(userBudingInfo.getDeviceType()));


                            BandDataManager.getManager().setBandIsBound(true);
                            // isConnect is 1 if the device cache reports a connection and 0
                            // otherwise. Bind-state notifications receive it as a plain flag.
                            int isConnect = 0;
                            if (dataCacheHandler.getDeviceCache().isConnected(0)) {
                                isConnect = 1;
                            }

                            NotificationBindUtil.getInstance(LoginActivity.this).notifyUpdateBindState(isConnect);


                        }
                    }

                } else {
                    logE("bound_getUserBundlingInfo, error " + code);
                    dismissProgressDialog();
                    loginButton.setClickable(true);
                    AlertDialog mAlertDialog;
                    // Same dialog as the user-info and config failures. It differs from
                    // loginFailedCauseNetWork only in its message.
                    mAlertDialog = alertDialogBuilder.setTitle(LoginActivity.this.getString(R.string.提示)).setMessage("" + LoginActivity.this.getString(R.string.登录失败)).setCancelable(true).create();
                    mAlertDialog.setCanceledOnTouchOutside(true);
                    showAlertDialog(mAlertDialog);

                    // Replaces the token that doLoginSuccess stored, so a chain that breaks here
                    // does not leave that token behind.
                    BandDataManager.getManager().setBandUserToken("");
                }
            }
        });
    }


    /**
     * The last step of a successful chain. It closes the progress dialog, broadcasts the
     * login-or-register success action, and opens HealthMainActivity with first_in set to true.
     */
    public void successAction() {
        dismissProgressDialog();
        loginButton.setClickable(true);
        sendBroadcast(new Intent("com.wellevia.morethan.action.ACTION_LOGIN_OR_REG_SUCCESS"));
        Intent intent = new Intent(LoginActivity.this, HealthMainActivity.class);
        intent.putExtra("first_in", true);
        startActivity(intent);
        // Finishing the activity removes the login screen from the back stack.
        finish();
    }

    /**
     * Shared onError handler for login, user info, config and binding. The sport and sleep fetches
     * never route here.
     */
    public void loginFailedCauseNetWork() {
        dismissProgressDialog();
        loginButton.setClickable(true);

        AlertDialog mAlertDialog;
        mAlertDialog = alertDialogBuilder.setTitle(LoginActivity.this.getString(R.string.提示)).setMessage(R.string.网络连接失败_请检查网络).setCancelable(true).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        showAlertDialog(mAlertDialog);

        BandDataManager.getManager().setBandUserToken("");
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        NetworkManager.getInstance().accountGetUserInfo(new CommonCallback<MTUserInfo>() {
            @Override
            public void onResponse(MTUserInfo response) {
                handleUserInfoResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                loginFailedCauseNetWork();
            }

            public void handleUserInfoResponse(MTUserInfo response) {
                int code = response.getResult();
                if (code == 0) {
                    // The user info is saved before the config request starts, so it is already
                    // stored when the binding step finishes.
                    bandDataManager.saveMTUserInfo(response);
                    loadConfig();
                } else {
                    logE("accountGetUserInfo, error " + code);
                    dismissProgressDialog();
                    loginButton.setClickable(true);
                    AlertDialog mAlertDialog;
                    mAlertDialog = alertDialogBuilder.setTitle(LoginActivity.this.getString(R.string.提示)).setMessage("" + LoginActivity.this.getString(R.string.登录失败)).setCancelable(true).create();
                    mAlertDialog.setCanceledOnTouchOutside(true);
                    showAlertDialog(mAlertDialog);
                    BandDataManager.getManager().setBandUserToken("");
                }
            }
        });
    }

    /**
     * 获取全部配置信息
     */
    private void loadConfig() {
        NetworkManager.getInstance().configGetAll(new CommonCallback<MTConfigAll>() {
            @Override
            public void onResponse(MTConfigAll response) {
                handleConfigResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                loginFailedCauseNetWork();
            }

            public void handleConfigResponse(MTConfigAll response) {
                int code = response.getResult();
                if (code == 0) {
                    // The config is saved before the binding request, which is the last call in
                    // the chain.
                    bandDataManager.saveMTConfigAll(response);
                    loadBindingInfo();
                } else {
                    logE("configGetAll, error " + code);
                    dismissProgressDialog();
                    loginButton.setClickable(true);
                    AlertDialog mAlertDialog;
                    mAlertDialog = alertDialogBuilder.setTitle(LoginActivity.this.getString(R.string.提示)).setMessage("" + LoginActivity.this.getString(R.string.登录失败)).setCancelable(true).create();
                    mAlertDialog.setCanceledOnTouchOutside(true);
                    showAlertDialog(mAlertDialog);
                    BandDataManager.getManager().setBandUserToken("");
                }
            }
        });

    }

    /**
     * 同步运动和睡眠数据
     */
    private void syncHealthData() {

        //同步当天运动数据
        int year = TimeUtil.getGreCalendar(System.currentTimeMillis()).get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the + 1 gives a calendar month. For example, March
        // comes back as 2 and becomes 3.
        int month = TimeUtil.getGreCalendar(System.currentTimeMillis()).get(Calendar.MONTH) + 1;
        int day = TimeUtil.getGreCalendar(System.currentTimeMillis()).get(Calendar.DAY_OF_MONTH);
        NetworkManager.getInstance().dataGetSportSt(new CommonCallback<MTDataSportSt>() {
            @Override
            public void onResponse(MTDataSportSt response) {
                handleSportResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogTool.LogSaveNoLog(TAG, "dataGetSportSt--->Error" + e);
            }

            public void handleSportResponse(MTDataSportSt response) {
                // The cached sport totals are overwritten only when the result is 0 and the data
                // is non-null. Otherwise the values left by clearAllData stay in place.
                if (response.getResult() == 0 && response.getData() != null) {
                    MTDataSportSt.Data data = response.getData();

                    bandDataManager.settingCurSportDataStatus(1);
                    // Converts seconds to milliseconds with a long multiply. For example,
                    // 1,700,000,000 s becomes 1,700,000,000,000 ms, which would overflow int
                    // arithmetic.
                    bandDataManager.settingCurSportDataTimeStamp(data.getSynchro_time() * 1000L);

                    bandDataManager.settingCurSportStep(data.getTotal_step());
                    // The cast truncates the distance. A value of 1234.9 is stored as 1234.
                    bandDataManager.settingCurSportDistance((int) data.getTotal_distance());
                    bandDataManager.settingCurSportCalorie(data.getTotal_calorie());
                }
            }
        });

        //同步睡眠数据
        NetworkManager.getInstance().dataGetSleepData(null, new CommonCallback<MTSleepData>() {
            @Override
            public void onResponse(MTSleepData response) {
                handleSleepResponse(response);

            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }

            public void handleSleepResponse(MTSleepData response) {
                // The server response is converted into the local sleep model before it is written
                // to the database.
                bandDataManager.sqlUpdateSleepData(MT_BSSleepData.makeMT_BSSleepDatasFormServer(response), 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login:
                // Both values are trimmed before the empty check in login.
                login(accountEdit.getText().toString().trim(), pwdEditText.getText().toString().trim());
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.tv_register:
                // Request code 1000 matches the check in onActivityResult.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            switch (resultCode) {
                // -1 is Activity.RESULT_OK. Registration has already signed the user in, so this
                // screen broadcasts the same success action that successAction sends, then closes.
                case -1:
                    sendBroadcast(new Intent("com.wellevia.morethan.action.ACTION_LOGIN_OR_REG_SUCCESS"));
                    finish();//注册成功
                    break;
                case 2:
                    // Result code 2 returns the registered phone number, which is put into the
                    // account field for a manual login.
                    accountEdit.setText(data.getStringExtra("key_phone_number"));//注册的手机号码
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses bottomLayoutHeight, which is recorded when the keyboard helper is created in initUI.
     */
    private KeyBoardUtil.OnKeyBoardStatusChangeListener keyBoardStatusListener=new KeyBoardUtil.OnKeyBoardStatusChangeListener() {
        @Override
        public void OnKeyBoardPop(int keyBoardheight) {

            // If the bottom layout is taller than the keyboard, hiding it is enough. Otherwise the
            // form is also moved up through its top margin.
            if(bottomLayoutHeight>keyBoardheight){
                bottomLayout.setVisibility(View.GONE);

            }else{
                // The value is zero or negative here, so the form moves up. For example, a 300 px
                // bottom layout and an 800 px keyboard give a top margin of -500.
                int shiftLenght=bottomLayoutHeight-keyBoardheight;
                ViewGroup.MarginLayoutParams lp= (ViewGroup.MarginLayoutParams) loginInputLayout.getLayoutParams();
                lp.topMargin=shiftLenght;
                loginInputLayout.setLayoutParams(lp);
            }

        }

        @Override
        public void OnKeyBoardClose(int oldKeyBoardheight) {

            // Undoes whichever change OnKeyBoardPop made. It restores visibility and resets the
            // margin to 0, and it skips the layout update when nothing changed.
            if(bottomLayout.getVisibility()!=View.VISIBLE){
                bottomLayout.setVisibility(View.VISIBLE);
            }
            ViewGroup.MarginLayoutParams lp= (ViewGroup.MarginLayoutParams) loginInputLayout.getLayoutParams();
            if(lp.topMargin!=0){
                lp.topMargin=0;
                loginInputLayout.setLayoutParams(lp);
            }
        }
    };

}
