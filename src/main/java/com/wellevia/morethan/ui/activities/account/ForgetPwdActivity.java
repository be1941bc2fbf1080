/*
 * Resets a forgotten password in two steps: request a verification code for a mobile number, then
 * submit that number, the code and a new password. getCode validates the number and asks the
 * server to send a code. On success it enables the code field and starts the countdown from
 * WelleviaCountDownUtil, whose callbacks onCountingDown and onCountingComplete lock and unlock the
 * send-code button. submit validates all three inputs locally before calling the server, and
 * non-zero result codes are shown via getErrorMsg or a fixed fallback.
 */
package com.wellevia.morethan.ui.activities.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.networks.model.account.MTAccountAuthCode;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.PwdEditText;
import com.wellevia.morethan.utils.WelleviaCountDownUtil;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, WelleviaCountDownUtil.ICountDownListener{

    private TextView sendCodeView;
    private EditText mobileEdit, codeEdit;
    private PwdEditText newPwdEdit;
    /**
     * Obtained in initData, where this activity registers as its listener; the listener is cleared
     * again in onDestroy.
     */
    private WelleviaCountDownUtil countDownUtil;

    /**
     * Maps result codes to messages; the table is built on the first getErrorMsg call.
     */
    private Map<Integer, String> errorMsgs = new HashMap<>();

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_account_forget_pwd;
    }

    @Override
    protected void initData() {
        countDownUtil = WelleviaCountDownUtil.get();
        countDownUtil.setCountDownListener(this);
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.忘记密码));
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        newPwdEdit = (PwdEditText) findViewById(R.id.pwd_edit_new);
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Sets the button from the countdown's current value, since the countdown may already be
        // running when the screen opens. 60 is treated as idle and leaves the button clickable;
        // any other value, e.g. 42, shows "42" plus the wait text and disables the button.
        if (countDownUtil.getNUM() == 60) {
            sendCodeView.setText(getString(R.string.发送验证码));
            sendCodeView.setTextColor(getResources().getColor(R.color.colorPrimary));
            sendCodeView.setClickable(true);
        } else {
            sendCodeView.setText(countDownUtil.getNUM()+getString(R.string.秒后重新获取));
            sendCodeView.setTextColor(getResources().getColor(R.color.gray_dark));
            sendCodeView.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps later countdown callbacks from updating the views of a
        // destroyed activity.
        if (countDownUtil != null){
            countDownUtil.setCountDownListener(null);
        }
    }

    public void getCode() {

        final String mobile = mobileEdit.getText().toString().trim();
        // Checks run in order: empty first, then format through WelleviaUtil.checkMobile; only a
        // number passing both reaches the server.
        if (TextUtils.isEmpty(mobile)){
            ToastUtil.showShort(this,getString(R.string.手机号码不能为空));
        } else  if (!WelleviaUtil.checkMobile(mobile)){

            ToastUtil.showShort(this,getString(R.string.error_115_手机号格式不正确));
        }else {
            NetworkManager.getInstance().accountCodeForceChangePwd(mobile, new CommonCallback<MTAccountAuthCode>() {

                @Override
                public void onResponse(MTAccountAuthCode response) {
                    handleResponse(response);
                }

                @Override
                public void onBefore(Request request) {
                    showProgressDialog(R.string.请稍候, true, false);
                }

                @Override
                public void onAfter() {
                    dismissProgressDialog();
                }

                @Override
                public void onError(Request request, Exception e) {
                    toastShort(R.string.网络连接失败_请检查网络);
                }

                public void handleResponse(MTAccountAuthCode response){
                    int result = response.getResult();
                    // The countdown starts only after the server accepts the request, so a failed
                    // request leaves the button clickable for an immediate retry.
                    if(result == 0){
                        codeEdit.setEnabled(true);
                        countDownUtil.startCountDown();
                    }else{
                        String msg = getErrorMsg(result);
                        if (!TextUtils.isEmpty(msg)){
                            toastShort(msg);
                        }else {
                            toastShort(getString(R.string.获取验证码失败));
                        }
                    }
                }


            });
        }
    }

    public void submit(final String mobile, String passwd, String code) {
        // All three values must be non-empty. The mobile format is checked before the password
        // format, so a bad number is reported even when the password is also bad.
        if(!TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(passwd)){

            if(!WelleviaUtil.checkMobile(mobile)){
                toastShort(getString(R.string.error_115_手机号格式不正确));
            }else if(!WelleviaUtil.checkPwd(passwd)){
                toastShort(getString(R.string.密码格式不正确));
            }else {

                NetworkManager.getInstance().accountForceChangePwd(mobile, passwd, code, new ResultCallback<Integer>() {

                    @Override
                    public void onResponse(Integer response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogTool.LogSave(TAG,"submit()",e);
                    }

                    public void handleResponse(Integer response){
                        LogTool.LogSave(TAG, "submit() --> onResponse : " + response);
                        // Codes 102 and 400 get fixed messages checked before the table, so for
                        // 102 the explicit text wins over the table entry. For example, 113 falls
                        // through to the table and shows its code-error text, and an unknown code
                        // shows the generic failure message.
                        if(response == 0){
                            toastShort(getString(R.string.找回密码成功));
                            finish();
                        }else if(response == 102){
                            toastShort(getString(R.string.该用户不存在));
                        }else if(response == 400){
                            toastShort(getString(R.string.error_400_验证码格式错误));
                        }else {
                            String msg = getErrorMsg(response);
                            if (!TextUtils.isEmpty(msg)){
                                toastShort(msg);
                            }else {
                                toastShort(getString(R.string.找回密码失败));
                            }
                        }
                    }

                });

            }

        }else{
            toastShort(R.string.内容不能为空);
        }
    }

    public String getErrorMsg(int error){
        // Filled once on the first lookup. Unknown codes return null, which TextUtils.isEmpty
        // treats as empty, so callers fall back.
        if (errorMsgs.size() == 0){
            errorMsgs.put(101,getString(R.string.error_101_账号或密码错误));
            errorMsgs.put(102,getString(R.string.error_102_账号不存在));
            errorMsgs.put(112,getString(R.string.error_112_验证码已过期_请重新申请));
            errorMsgs.put(113,getString(R.string.error_113_验证码错误));
            errorMsgs.put(115,getString(R.string.error_115_手机号格式不正确));
        }
        return errorMsgs.get(error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // Values are trimmed here, so submit receives them without surrounding spaces.
                submit(mobileEdit.getText().toString().trim()
                        , newPwdEdit.getText().toString().trim()
                        , codeEdit.getText().toString().trim());
                break;
            case R.id.tv_send_code:
                getCode();
                break;
        }
    }

    @Override
    public void onCountingDown(int num) {
        // Called by the countdown with the current count; keeps the button grey and unclickable.
        sendCodeView.setText(num+getString(R.string.秒后重新获取));
        sendCodeView.setTextColor(getResources().getColor(R.color.gray_dark));
        sendCodeView.setClickable(false);
    }

    @Override
    public void onCountingComplete() {
        // Restores the idle look set in initUI, letting the user request a new code.
        sendCodeView.setText(getString(R.string.发送验证码));
        sendCodeView.setTextColor(getResources().getColor(R.color.colorPrimary));
        sendCodeView.setClickable(true);
    }

}
