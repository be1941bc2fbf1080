/*
 * Lets a logged-in user change their password by sending the old and new password to the server
 * through NetworkManager. The submit button drives submitChange, which checks input locally before
 * the request. Replies carrying a non-zero result code become a toast through getErrorMsg, whose
 * code-to-text table is built on first use. A separate auth-code request path reports failures the
 * same way.
 */
package com.wellevia.morethan.ui.activities.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.networks.model.account.MTAccountAuthCode;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.PwdEditText;
import com.wellevia.morethan.utils.WelleviaUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{

    private MTDataCacheHandler cacheHandler;
    private String userMobile;
    private PwdEditText oldPwdEdit,newPwdEdit;

    /**
     * Maps a server result code to its message text; it is filled lazily by getErrorMsg and is
     * empty until then.
     */
    private Map<Integer, String> errorMsgs = new HashMap<>();

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_account_change_pwd;
    }

    @Override
    protected void initData() {
        cacheHandler = BandDataManager.getManager().getmCacheHandler();
        // Reads the mobile number from the cached user record, so a user cache must already exist
        // when this screen opens.
        userMobile = cacheHandler.getUserCache().mobile;
        LogTool.LogE(TAG, "mUserMobile = ["+userMobile+"]");
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.修改密码));
        oldPwdEdit = (PwdEditText) findViewById(R.id.pwd_edit_old);
        newPwdEdit = (PwdEditText) findViewById(R.id.pwd_edit_new);

        // The visibility toggle inside the old-password field is hidden; the shown code leaves the
        // new-password field's toggle alone.
        ImageView ivSwitch = (ImageView) oldPwdEdit.findViewById(R.id.iv_switch);
        ivSwitch.setVisibility(View.GONE);
        oldPwdEdit.setHint(getString(R.string.密码8_16位数字字母));
        newPwdEdit.setHint(getString(R.string.密码));

        findViewById(R.id.btn_submit).setOnClickListener(this);

    }

    /**
     *
     * 请求验证码
     */
    private void requestAuthCode() {
        NetworkManager.getInstance().accountCodeChangePwd(new CommonCallback<MTAccountAuthCode>() {
            @Override
            public void onResponse(MTAccountAuthCode response) {
                handleResponse(response);
            }

            @Override
            public void onBefore(Request request) {
                // Paired with dismissProgressDialog in onAfter.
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
                // A result of 0 shows nothing. Any other code gets its mapped message, or else the
                // generic failure text with the code appended; for example, an unmapped 999 toasts
                // that text followed by ", 999".
                if(result != 0){
                    String msg = getErrorMsg(result);
                    if (!TextUtils.isEmpty(msg)){
                        toastShort(msg);
                    }else {
                        toastShort(getString(R.string.获取验证码失败) + ", " + result);
                    }
                }
            }

        });
    }


    /**
     *
     * 提交修改
     */
    private void submitChange() {
        final String pwdOld = oldPwdEdit.getText().toString().trim();
        final String pwdNew = newPwdEdit.getText().toString().trim();
        // Both fields are trimmed and must be non-empty. Only the new password is checked against
        // WelleviaUtil.checkPwd; the old one goes to the server as typed, minus surrounding
        // spaces.
        if(!TextUtils.isEmpty(pwdOld)
                && !TextUtils.isEmpty(pwdNew)){

            if(!WelleviaUtil.checkPwd(pwdNew)){
                toastShort(getString(R.string.新密码格式不正确));
                return;
            }

            NetworkManager.getInstance().accountChangePwd(pwdOld, pwdNew, new ResultCallback<Integer>() {

                @Override
                public void onResponse(Integer response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    toastShort(R.string.网络连接失败_请检查网络);
                }

                public void handleResponse(Integer response){
                    // 0 means success and closes the screen. Otherwise a mapped code such as 410
                    // (new password same as old) gives its message, and an unmapped code falls
                    // back to the generic retry text.
                    if(response == 0){
                        toastShort(getString(R.string.密码修改成功));
                        finish();
                    }else {
                        String msg = getErrorMsg(response);
                        if (!TextUtils.isEmpty(msg)){
                            toastShort(msg);
                        }else {
                            toastShort(getString(R.string.密码修改失败_请重试));
                        }
                    }
                }

            });

        }else{
            toastShort(R.string.内容不能为空);
        }
    }

    public String getErrorMsg(int error){
        // Filled on the first lookup rather than at field initialization, when the activity's
        // resources are not yet available to getString.
        if (errorMsgs.size() == 0){
            errorMsgs.put(101,getString(R.string.error_101_旧密码错误));
            errorMsgs.put(102,getString(R.string.error_102_账号不存在));
            errorMsgs.put(112,getString(R.string.error_112_验证码已过期_请重新申请));
            errorMsgs.put(113,getString(R.string.error_113_验证码错误));
            errorMsgs.put(115,getString(R.string.error_115_手机号格式不正确));
            errorMsgs.put(410,getString(R.string.error_410_新密码和旧密码相同));
        }
        // Returns null for codes outside the table; callers treat that like an empty string and
        // show their fallback.
        return errorMsgs.get(error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                submitChange();
                break;
            case R.id.tv_send_code:
                requestAuthCode();
                break;
        }
    }
}
