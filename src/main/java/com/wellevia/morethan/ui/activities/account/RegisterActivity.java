/*
 * Phone-number registration screen: it requests an SMS verification code, checks the form,
 * registers the account, then signs the new user in locally and fetches their profile and app
 * config before opening the first-time profile setup screen. Clicks go through onClick to getCode,
 * register or the agreement page. On register success, fetchUserInfo chains into fetchConfig,
 * while fetchSportStatus runs alongside it and never affects navigation. The countdown helper is
 * obtained through a static get() and reports ticks back through this activity as its listener, so
 * initUI reads its current count to restore the send-code button.
 */
package com.wellevia.morethan.ui.activities.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.account.MTAccount;
import com.wellevia.morethan.networks.model.account.MTAccountAuthCode;
import com.wellevia.morethan.networks.model.account.MTUserInfo;
import com.wellevia.morethan.networks.model.config.MTConfigAll;
import com.wellevia.morethan.networks.model.sport.MTDataSportSt;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.CommonWebviewActivity;
import com.wellevia.morethan.ui.activities.mine.FirstSetUserInfoActivity;
import com.wellevia.morethan.ui.widgets.PwdEditText;
import com.wellevia.morethan.utils.WelleviaCountDownUtil;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, WelleviaCountDownUtil.ICountDownListener {
    /**
     * Extra key under which the typed phone number is returned to the caller when the server
     * answers 103, letting the caller reuse the number.
     */
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    /**
     * Result code set together with the KEY_PHONE_NUMBER extra when the user confirms the 103
     * dialog.
     */
    public static final int RESULT_PHONE_HAS_REGISTER = 2;

    private EditText mobileEdit;
    private EditText codeEdit;
    private PwdEditText pwdEdit;
    private EditText nickNameEdit;
    private TextView sendCodeText;
    private Button registerButton;
    /**
     * One builder serves every dialog here; each use overwrites title and message, and buttons are
     * set only for code 103 and cleared right after that dialog is created.
     */
    private AlertDialog.Builder dialogBuilder;
    private TextView agreeText;

    /**
     * Registered as the countdown listener in initData and unregistered in onDestroy; it drives
     * the send-code label through onCountingDown and onCountingComplete.
     */
    private WelleviaCountDownUtil countDownUtil;
    private BandDataManager bandDataManager;
    /**
     * Filled lazily on the first getErrorMsg call, so the string resources are read only once.
     */
    private Map<Integer,String> errorMsgMap = new HashMap<>();

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_account_register;
    }

    @Override
    protected void initData() {
        // The listener is cleared in onDestroy so the helper stops updating this activity's views
        // after it is gone.
        countDownUtil = WelleviaCountDownUtil.get();
        countDownUtil.setCountDownListener(this);
        bandDataManager = BandDataManager.getManager();
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.注册账号));
        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        registerButton = (Button) findViewById(R.id.btn_register);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        pwdEdit = (PwdEditText) findViewById(R.id.pwd_edit);
        nickNameEdit = (EditText) findViewById(R.id.edit_nick_name);
        agreeText = (TextView)findViewById(R.id.tv_agree);

        sendCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);

        dialogBuilder = new AlertDialog.Builder(this);
        // A count of 60 is treated as idle; any other value means a countdown is already running,
        // e.g. 42 shows 42 plus the seconds suffix in gray and blocks clicks. initUI reads
        // countDownUtil, so initData must run first.
        if (countDownUtil.getNUM() == 60) {
            sendCodeText.setText(getString(R.string.发送验证码));
            sendCodeText.setTextColor(getResources().getColor(R.color.colorPrimary));
            sendCodeText.setClickable(true);
        } else {
            sendCodeText.setText(countDownUtil.getNUM() + getString(R.string.秒后重新获取));
            sendCodeText.setTextColor(getResources().getColor(R.color.gray_dark));
            sendCodeText.setClickable(false);
        }
    }

    //获取验证码
    public void getCode() {
        // Trimmed and final because the 103 dialog's click handler captures it later.
        final String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            toastShort(getString(R.string.手机号码不能为空));
        } else {
            if (!WelleviaUtil.checkMobile(mobile)) {
                toastShort(getString(R.string.error_115_手机号格式不正确));
            } else {
                // Progress is shown in onBefore and hidden in onAfter; network failures only
                // toast, and server answers go to handleAuthCodeResponse.
                NetworkManager.getInstance().accountCodeReg(mobile, new CommonCallback<MTAccountAuthCode>() {
                    @Override
                    public void onBefore(Request request) {
                        showProgressDialog(getString(R.string.请稍候), false, false);
                    }

                    @Override
                    public void onAfter() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        toastShort(R.string.网络连接失败_请检查网络);
                    }

                    @Override
                    public void onResponse(MTAccountAuthCode response) {
                        handleAuthCodeResponse(response);
                    }

                    void handleAuthCodeResponse (MTAccountAuthCode response) {
                        int result = response.getResult();
                        // Only result 0 unlocks the code field and starts the countdown, which
                        // then disables the send button until it completes.
                        if (result == 0) {
                            codeEdit.setEnabled(true);
                            countDownUtil.startCountDown();
                        } else {
                            // Unmapped codes give null, e.g. 120 skips this branch and shows the
                            // generic code-failure dialog.
                            String msg = getErrorMsg(result);
                            if (!TextUtils.isEmpty(msg)) {
                                dialogBuilder
                                        .setTitle(getString(R.string.提示))
                                        .setMessage(msg)
                                        .setCancelable(true);
                                // For 103 the positive button hands the number back with
                                // RESULT_PHONE_HAS_REGISTER and closes this screen; the negative
                                // button only dismisses the dialog.
                                if (result == 103) {
                                    dialogBuilder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra(KEY_PHONE_NUMBER, mobile);
                                            setResult(RESULT_PHONE_HAS_REGISTER, intent);
                                            finish();
                                        }
                                    }).setNegativeButton(getString(R.string.取消), null);
                                }
                                // The dialog is created before the buttons are cleared, so it
                                // keeps the 103 buttons while later dialogs from the builder do
                                // not.
                                AlertDialog shownDialog = dialogBuilder.create();
                                // The builder is shared, so its buttons are cleared for later dialogs.
                                dialogBuilder.setPositiveButton(null, null).setNegativeButton(null, null);
                                showAlertDialog(shownDialog);
                            } else {
                                AlertDialog dialog = dialogBuilder
                                        .setTitle(getString(R.string.提示))
                                        .setMessage("" + getString(R.string.获取验证码失败))
                                        .setCancelable(true)
                                        .create();
                                // Unlike the mapped-error dialog, this one ignores taps outside
                                // it.
                                dialog.setCanceledOnTouchOutside(false);
                                showAlertDialog(dialog);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check guards the case where initData never assigned the helper.
        if (countDownUtil != null) {
            countDownUtil.setCountDownListener(null);
        }
    }

    private void register() {
        // Every field is trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        final String nickName = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(nickName)) {
            toastShort(R.string.内容不能为空);
            return;
        }
        // Checks run in order mobile, password, nickname, and only the first failure is reported.
        if (!WelleviaUtil.checkMobile(mobile)) {
            toastShort(getString(R.string.error_115_手机号格式不正确));
        } else if (!WelleviaUtil.checkPwd(pwd)) {
            toastShort(getString(R.string.密码格式不正确));
        } else {
            int check_name_status = WelleviaUtil.checkNickName(nickName);
            // A status of 0 means the nickname is rejected, reported to the user as too long.
            if (check_name_status == 0) {
                toastShort(getString(R.string.昵称不能过长));
                return;
            }
            // The typed code is sent as is; it is checked only for being non-empty here, and the
            // server decides if it is correct.
            NetworkManager.getInstance().accountRegister(mobile, pwd, 2, nickName, code, new CommonCallback<MTAccount>() {
                @Override
                public void onBefore(Request request) {
                    // The progress dialog stays up after a successful response and is dismissed by
                    // the follow-up steps.
                    showProgressDialog(getString(R.string.请稍候), false, false);
                }

                @Override
                public void onError(Request request, Exception e) {
                    // The progress dialog has to be closed here because this callback has no
                    // onAfter.
                    dismissProgressDialog();
                    AlertDialog dialog = dialogBuilder
                            .setTitle(getString(R.string.提示))
                            .setMessage(getString(R.string.网络连接失败_请检查网络))
                            .setCancelable(true)
                            .create();
                    showAlertDialog(dialog);
                }

                @Override
                public void onResponse(MTAccount response) {
                    handleRegisterResponse(response);
                }

                void handleRegisterResponse (MTAccount response) {
                    int result = response.getResult();
                    // On success the new account is signed in locally before profile and config
                    // are fetched.
                    if (result == 0) {
                        final String userId = response.getData().getUser_id();
                        final String token = response.getData().getToken();
                        LogTool.LogSave(TAG,"注册成功,清除本地数据");
                        // clearAllData runs before the new token and user id are stored, so the
                        // previous user's data is gone and the new credentials are not wiped.
                        BandDataManager.getManager().clearAllData();
                        BandDataManager.getManager().setBandUserToken(token);
                        BandDataManager.getManager().setBandUserId(userId);
                        // Tags crash reports with the new user id.
                        CrashReport.setUserId(getApplicationContext(), userId);
                        BandDataManager.getManager().setCurAppVersion(WelleviaUtil.getVersion().getVerCode());
                        // Both requests start at once; only the fetchUserInfo chain decides when
                        // the screen closes.
                        fetchSportStatus();
                        fetchUserInfo();
                    } else {
                        dismissProgressDialog();
                        String errMsg = getErrorMsg(result);
                        // Unmapped result codes fall back to the generic registration-failed
                        // message.
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(R.string.注册失败) + "";
                        }
                        AlertDialog dialog = dialogBuilder
                                .setTitle(getString(R.string.提示))
                                .setMessage(errMsg)
                                .setCancelable(true)
                                .create();
                        showAlertDialog(dialog);
                    }
                }
            });
        }
    }

    /**
     * The account already exists at this point, so any failure here blanks the stored token, tells
     * the user registration worked and asks them to log in, then finishes; success saves the
     * profile and moves on to fetchConfig.
     */
    private void fetchUserInfo() {
        NetworkManager.getInstance().accountGetUserInfo(new CommonCallback<MTUserInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                ToastUtil.showShort(RegisterActivity.this, getString(R.string.注册成功_请登录));
                //退出登录
                BandDataManager.getManager().setBandUserToken("");
                finish();
            }

            @Override
            public void onResponse(MTUserInfo response) {
                handleUserInfoResponse(response);
            }

            void handleUserInfoResponse(MTUserInfo result) {
                if (result.getResult() == 0) {
                    // The profile is saved before fetchConfig so it is stored when the setup
                    // screen opens.
                    BandDataManager.getManager().saveMTUserInfo(result);
                    fetchConfig();
                } else {
                    // The numeric result is logged so the server error can be traced.
                    logE("accountGetUserInfo, error " + result.getResult());
                    dismissProgressDialog();
                    ToastUtil.showShort(RegisterActivity.this, getString(R.string.注册成功_请登录));
                    //退出登录
                    BandDataManager.getManager().setBandUserToken("");
                    finish();
                }
            }
        });
    }

    /**
     * Last step of the post-registration chain: config must be saved before the setup screen
     * opens, and every failure path falls back to the same logged-out state as fetchUserInfo.
     */
    private void fetchConfig() {
        NetworkManager.getInstance().configGetAll(new CommonCallback<MTConfigAll>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                ToastUtil.showShort(RegisterActivity.this, getString(R.string.注册成功_请登录));
                //退出登录
                BandDataManager.getManager().setBandUserToken("");
                finish();
            }

            @Override
            public void onResponse(MTConfigAll response) {
                handleConfigResponse(response);
            }

            void handleConfigResponse(MTConfigAll result) {
                if (result.getResult() == 0) {
                    BandDataManager.getManager().saveMTConfigAll(result);
                    dismissProgressDialog();
                    Intent intent = new Intent(RegisterActivity.this, FirstSetUserInfoActivity.class);
                    // RESULT_OK is set before finish so the screen that started registration
                    // learns it succeeded while the setup screen takes over.
                    setResult(RESULT_OK);
                    startActivity(intent);
                    finish();
                } else {
                    logE("configGetAll, error " + result.getResult());
                    ToastUtil.showShort(RegisterActivity.this, getString(R.string.注册成功_请登录));
                    //退出登录
                    BandDataManager.getManager().setBandUserToken("");
                    finish();
                }
            }
        });
    }

    /**
     * Fire-and-forget request: errors are only logged, and the local sport summary is updated only
     * when the result is 0 and data is present.
     */
    private void fetchSportStatus () {
        NetworkManager.getInstance().dataGetSportSt(new CommonCallback<MTDataSportSt>() {
            @Override
            public void onError(Request request, Exception e) {
                LogTool.LogSaveNoLog(TAG, "dataGetSportSt--->Error" + e);
            }

            @Override
            public void onResponse(MTDataSportSt response) {
                handleSportStResponse(response);
            }

            void handleSportStResponse(MTDataSportSt result) {
                if (result.getResult() == 0 && result.getData() != null) {
                    MTDataSportSt.Data dataInner = result.getData();
                    //首先更新整个数据的可同步状态为有数据可更新
                    bandDataManager.settingCurSportDataStatus(1);
                    // The server time is multiplied by 1000 before storing, e.g. 1500 becomes
                    // 1500000, with 1000L keeping the product in long arithmetic.
                    bandDataManager.settingCurSportDataTimeStamp(1000L * dataInner.getSynchro_time());
                    bandDataManager.settingCurSportStep(dataInner.getTotal_step());
                    // The distance is narrowed to int by the cast before it is stored.
                    bandDataManager.settingCurSportDistance((int)dataInner.getTotal_distance());
                    bandDataManager.settingCurSportCalorie(dataInner.getTotal_calorie());
                }
            }
        });
    }

    /**
     * Maps a server result code to a user-facing message and returns null for any code not in the
     * table, which callers treat as a signal to use their own generic text.
     */
    public String getErrorMsg(int error) {
        if (errorMsgMap.size() == 0) {
            errorMsgMap.put(101, getString(R.string.error_101_账号或密码错误));
            errorMsgMap.put(102, getString(R.string.error_102_账号不存在));
            errorMsgMap.put(103, getString(R.string.error_103_该号码已注册_是否登录));
            // Codes 112 and 113 share the same wrong-code message.
            errorMsgMap.put(112, getString(R.string.error_113_验证码错误));
            errorMsgMap.put(113, getString(R.string.error_113_验证码错误));
            errorMsgMap.put(115, getString(R.string.error_115_手机号格式不正确));
        }
        return errorMsgMap.get(error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                getCode();
                break;
            case R.id.tv_agree:
                // Opens the shared web view with TYPE set to AGREEMENT, which that activity reads
                // to pick its content.
                Intent intent = new Intent(this,CommonWebviewActivity.class);
                intent.putExtra("TYPE", "AGREEMENT");
                startActivity(new Intent(intent));
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Called on each countdown tick, e.g. num 59 shows 59 plus the suffix, and keeps the send
     * button gray and unclickable.
     */
    @Override
    public void onCountingDown(int num) {
        sendCodeText.setText(num + getString(R.string.秒后重新获取));
        sendCodeText.setTextColor(getResources().getColor(R.color.gray_dark));
        sendCodeText.setClickable(false);
    }

    @Override
    public void onCountingComplete() {
        sendCodeText.setText(getString(R.string.发送验证码));
        sendCodeText.setTextColor(getResources().getColor(R.color.colorPrimary));
        sendCodeText.setClickable(true);
    }
}
