/*
 * Collects free-text feedback of up to 1000 characters and submits it through NetworkManager.
 * initData builds an APDU helper on the shared band SDK manager and sends its log lines to
 * LogTool. initUI binds the editor and keeps the "n/1000" counter current through a TextWatcher.
 * It also routes the submit button to submitFeedback. submitFeedback trims the text and, when
 * NetUtil reports a connection, sends it with a callback that shows a progress dialog around the
 * request and closes the screen on a zero result code.
 */
package com.wellevia.morethan.ui.activities.mine;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.morethan.R;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.NetUtil;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class FeedbackActivity extends BaseActivity {

    private BSBandSDKManager bandSdkManager;
    private TFT_ApduHelper apduHelper;
    private Handler handler = new Handler(Looper.myLooper()) {};

    private EditText editContent;
    private TextView contentLengthView;

    @Override
    protected int getContentLayoutID()
    {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData()
    {
        // The helper's only setup here is the log listener, which forwards each APDU log line it
        // receives to LogTool under this activity's TAG.
        bandSdkManager = BSBandSDKManager.getSDKManager();
        apduHelper = TFT_ApduHelper.createHelper(bandSdkManager);
        apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
            @Override
            public void onApduLog(String log) {
                LogTool.LogSave(TAG, "onApduLog = " + log);
            }
        });
    }

    @Override
    protected void initUI()
    {
        initTitle(getString(R.string.意见反馈));

        editContent = (EditText) findViewById(R.id.edit_content);

        contentLengthView = (TextView) findViewById(R.id.tv_content_length);
        // Seeds the counter from whatever text the layout starts with, because the watcher only
        // updates it after an edit.
        contentLengthView.setText(editContent.getText().toString().length() + "/1000");

        editContent.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged; afterTextChanged compares its length
            // with the 1000-character limit.
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 记录文本框光标位置-选择开始
                selectionStart = editContent.getSelectionStart();
                // 记录文本框光标位置-选择结束
                selectionEnd = editContent.getSelectionEnd();

                // Over the limit, the range from one character before the selection start up to
                // the selection end is removed, which is the character just typed before a
                // collapsed cursor. The text is then set back and the cursor placed at the
                // recorded start. For example, with the cursor at 500, the range 499 to 500 is
                // deleted.
                if (previousText.length() > 1000) {
                    // 删除多余输入的字（不会显示出来）
                    s.delete(selectionStart - 1, selectionEnd);
                    editContent.setText(s);
                    editContent.setSelection(selectionStart);
                }
                // Runs after every edit, so the counter follows typing, deletions and the trimming
                // above.
                contentLengthView.setText(editContent.getText().toString().length() + "/1000");
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitFeedback();
            }
        });
    }

    /**
     * 提交用户反馈信息
     */
    private void submitFeedback()
    {
        // Surrounding whitespace is dropped before both the emptiness check and the send, so input
        // made only of whitespace is rejected with the empty-content toast.
        final String content = editContent.getText().toString().trim();
        if (TextUtils.isEmpty(content))
        {
            toastShort(getString(R.string.反馈内容不能为空));
        }
        else
        {
            if(TextUtils.equals("example debug",content))
            {

            }
            // In a debuggable build, the exact text "sport" is not sent as feedback. Instead, one
            // hard-coded sport record is uploaded, with no connection check, and the response is ignored.
            if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && TextUtils.equals("sport",content))
            {
                List<MT_BSSportDataDetail> dataList = new ArrayList<>();
                MT_BSSportDataDetail sportDataDetail = new MT_BSSportDataDetail();
                MT_BSSportDataDetail sportDataDetail1 = new MT_BSSportDataDetail();
                sportDataDetail1.setTime_stamp(1509360396000l);
                sportDataDetail1.setType(0);
                sportDataDetail1.setCalorie(1000);
                sportDataDetail1.setDuration(800000);
                sportDataDetail1.setDistance(20000);
                sportDataDetail1.setQuantity(140000);
                dataList.add(sportDataDetail1);
                NetworkManager.getInstance().uploadSportDetail(dataList, new ResultCallback<Integer>() {
                    @Override
                    public void onResponse(Integer response) {

                    }
                });
            }
            else
            {
                // NetUtil.isConnected(true) gates the request; when it returns false, nothing is
                // sent and no dialog is opened here.
                if (NetUtil.isConnected(true))
                {
                    NetworkManager.getInstance().accountFeedback(content, new ResultCallback<Integer>() {
                        @Override
                        public void onResponse(Integer response) {
                            handleResponse(response);
                        }
                        @Override
                        public void onBefore(Request request)
                        {
                            // The dialog opened before the request is closed in onAfter, so it
                            // brackets the whole call.
                            showProgressDialog(getString(R.string.请稍候), false, true);
                        }
                        @Override
                        public void onAfter()
                        {
                            dismissProgressDialog();
                        }
                        @Override
                        public void onError(Request request, Exception e)
                        {
                            // A transport failure only shows a network-error toast; the entered
                            // text stays in the editor so the user can retry.
                            toastShort(R.string.网络连接失败_请检查网络);
                        }

                        private void handleResponse(Integer response)
                        {
                            // A result code of 0 counts as success: the user is thanked and the
                            // screen closes. Any other code keeps the screen and its text open and
                            // logs the code.
                            if(response.intValue() == 0)
                            {
                                toastShort(getString(R.string.反馈成功_谢谢您的支持));
                                finish();
                            }
                            else
                            {
                                toastShort("" + getString(R.string.反馈失败_请重试));
                                LogTool.LogSave(TAG, "提交反馈信息失败, " + response);
                            }
                        }
                    });
                }
            }
        }
    }

}
