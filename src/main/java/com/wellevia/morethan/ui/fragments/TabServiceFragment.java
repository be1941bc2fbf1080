/*
 * Drives the service tab, which shows a transit card entry, a no-service notice or a bind prompt,
 * depending on whether band slot 0 is bound and whether its device type is listed in
 * ARRAY_SERVIVE_TYPE_TFT. Tapping the card entry starts a chain of asynchronous steps. It reads
 * the card number over APDU, then reads the SeID, then asks the server for the open-card status.
 * Based on that status it opens the activation page, or checks the card balance upper limit and
 * opens the balance page. The seId and cardNo fields carry values between these callbacks, and the
 * progress dialog shown on the tap is dismissed in the branches that end the chain.
 */
package com.wellevia.morethan.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.R;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardAmountUpperLimitListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadCardNoListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadSeIDListener;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.MTCardStatus;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.ScanDeviceActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTActivateCardActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTCardBalanceActivity;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import okhttp3.Request;

public class TabServiceFragment extends BaseFragment implements View.OnClickListener {

    //目前已经支持的一卡通
    public static final String CARD_TYPE_TFT = "TFT";

    /**
     * Server status strings compared in handleResponse; NEWCARD and APPLYED_NOPEN lead to
     * activation, while NOCARD and NOTIFY_SUCC lead to the balance page.
     */
    public static final String NEW_CARD_STATUS = "NEWCARD";
    public static final String APPLYED_NOPEN_STATUS = "APPLYED_NOPEN";
    public static final String NOCARD_STATUS = "NOCARD";
    public static final String NOTIFY_SUCC_STATUS = "NOTIFY_SUCC";

    /**
     * Matched against the bound device's deviceType in updateViews; for example, a deviceType of
     * 111 equals the second entry, so the card entry is shown.
     */
    public final static int[] ARRAY_SERVIVE_TYPE_TFT = {91,111,103}; //支持TFT的手环设备类型

    private RelativeLayout layoutNoService;
    private ImageView imgPublicCard;

    private RelativeLayout itemSettingBand;
    private Button btnBind;


    private BandDataManager bandDataManager;
    private MTDataCacheHandler cacheHandler;
    private BSBandSDKManager sdkManager;
    private TFT_ApduHelper apduHelper;
    /**
     * Set by seIdListener on a successful read and sent to the server and the activation page.
     */
    private String seId;
    /**
     * Set in readCardNo's callback; an empty string marks a card read that ended in an APDU
     * status-word exception, which later blocks the balance branches.
     */
    private String cardNo;

    /**
     * Stored by setGlobalCallback; while it is null, the bind button does nothing.
     */
    protected BaseFragment.FragmentActionListener mFragActionCallback;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tab_service;
    }

    /**
     * Must run before updateViews or onClick, since both read cacheHandler and the click path uses
     * apduHelper.
     */
    @Override
    protected void initData() {
        bandDataManager = BandDataManager.getManager();
        cacheHandler = bandDataManager.getmCacheHandler();

        sdkManager = BSBandSDKManager.getSDKManager();
        apduHelper = TFT_ApduHelper.createHelper(sdkManager);
        // Every APDU exchange log from the helper is saved through LogTool under this fragment's
        // tag.
        apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
            @Override
            public void onApduLog(String log) {
                LogTool.LogSaveNoLog(TAG, "onApduLog--->" + log);
            }
        });
    }

    /**
     * Caches the views used by updateViews and onClick, then draws the initial state from the
     * device cache.
     */
    @Override
    protected void initUI() {
        initToolBar(getString(R.string.服务), false, null);

        imgPublicCard = (ImageView)mView.findViewById(R.id.img_public_card);
        imgPublicCard.setOnClickListener(this);

        layoutNoService = (RelativeLayout) mView.findViewById(R.id.layout_no_service);
        itemSettingBand = (RelativeLayout) mView.findViewById(R.id.item_setting_band);
        btnBind = (Button) mView.findViewById(R.id.btn_bind);
        btnBind.setOnClickListener(this);

        updateViews();
    }

    @Override
    protected void afterInitView() {

    }

    @Override
    public void setGlobalCallback(BaseFragment.FragmentActionListener callback) {
        LogTool.LogE(TAG, "setGlobalCallback--->");

        this.mFragActionCallback = callback;
    }

    /**
     * The message is only logged; every refresh redraws the same way from the device cache.
     */
    @Override
    public void refreshFragment(Message msg) {
        LogTool.LogE_DEBUG(TAG, "refreshFragment-->" + msg.what);

        updateViews();
    }

    /**
     * Only connection events trigger a redraw; other status events are just logged.
     */
    @Override
    public void onEventStatus(MTStatusEvent event) {
        LogTool.LogE(TAG, "onEventStatus---> " + event.getmEventStatusType().name() +
                " isSucceed=" + event.isSucceed());

        if(event.getmEventStatusType() == MTStatusEvent.MTEventStatusType.EVENT_STATUS_CONNECTED) {
            updateViews();
        }
    }

    /**
     * Has three outcomes for slot 0: unbound shows only the bind item, bound with a supported type
     * shows only the card entry, and bound with any other type shows only the no-service layout.
     */
    private void updateViews() {
        if(cacheHandler.getDeviceCache().isBound(0)) {
            itemSettingBand.setVisibility(View.GONE);

            // Linear scan that stops at the first match; an unlisted type leaves the flag false.
            boolean isSupporTFT = false;
            for(int type : ARRAY_SERVIVE_TYPE_TFT) {
                if(cacheHandler.getDeviceCache().deviceType == type) {
                    isSupporTFT = true;
                    break;
                }
            }

            if(isSupporTFT) {
                imgPublicCard.setVisibility(View.VISIBLE);
                layoutNoService.setVisibility(View.GONE);
            }else {
                imgPublicCard.setVisibility(View.GONE);
                layoutNoService.setVisibility(View.VISIBLE);
            }

        }else {
            itemSettingBand.setVisibility(View.VISIBLE);

            imgPublicCard.setVisibility(View.GONE);
            layoutNoService.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventCmd(MTCmdEvent event) {

    }

    @Override
    public void onClick(View v) {
        // The card entry falls back step by step: an unbound band opens the scan screen, and a
        // bound but disconnected band only shows a toast. Only a connected band starts the APDU
        // chain.
        int id = v.getId();
        switch (id) {
            case R.id.img_public_card: {
                if(cacheHandler.getDeviceCache().isBound(0)) {
                    if(cacheHandler.getDeviceCache().isConnected(0)) {
                        showProgressDialog(getString(R.string.请稍候), false, false);
                        readCardNo();
                    }else {
                        Toast.makeText(getActivity(), getString(R.string.请先连接手环), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    startActivity(new Intent(getActivity(), ScanDeviceActivity.class));
                }
            }
                break;

            case R.id.btn_bind: {
                if (mFragActionCallback != null) {
                    // The bind request goes through the host's callback with the bind request
                    // code, so the host receives the result; the single-top flag avoids stacking a
                    // second scan screen.
                    Intent intent = new Intent(mContext, ScanDeviceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("request", HealthMainActivity.REQUEST_ACTIVITY_BIND);
                    mFragActionCallback.onStartActivity(intent, true);
                }
            }
                break;
            default:
                break;
        }
    }

    private void readCardNo() {
        apduHelper.readCardNo(new TFT_ReadCardNoListener() {
            // Success and the status-word exception both continue to the SeID read; only the other
            // statuses stop the chain with an error dialog.
            @Override
            public void onReadCardNo(ApduExecStatus status, String cardNo1) {
                LogTool.LogSaveNoLog(TAG, "status = " + status.name() + ",cardNo = " + cardNo1);
                switch (status) {
                    case CMD_EXEC_STATUS_SUCCEED: {
                        cardNo = cardNo1;
                        apduHelper.readSeID(seIdListener, true);
                    }
                        break;
                    // Treated as non-fatal so the server can still be queried by SeID; the empty
                    // cardNo later keeps the NOCARD and NOTIFY_SUCC branches from opening the
                    // balance page.
                    case CMD_EXEC_STATUS_APDU_SW_EXCEPTION: {
                        //读卡号失败时卡号置空，继续读取SeID
                        cardNo = "";
                        apduHelper.readSeID(seIdListener, true);
                    }
                        break;

                    default: {
                        // Dismissal and the dialog are posted to mHandler instead of running
                        // directly in the APDU callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showErrorDialog();
                            }
                        });
                    }
                        break;
                }
            }
        }, false);
    }

    /**
     * 读取SeID sdk回调
     */
    TFT_ReadSeIDListener seIdListener = new TFT_ReadSeIDListener() {
        // On success, stores the SeID and moves on to the server query; on failure, only the
        // progress dialog is closed and no message is shown.
        @Override
        public void onReadSeID(ApduExecStatus status, String seId1) {
            if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {
                seId = seId1;
                queryCardStatus();
            }else {
                dismissProgressDialog();
            }
        }
    };

    /**
     * Not cancelable, so only the OK button closes it; the button has no action beyond the default
     * dismissal.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder
                .setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.手环通信失败))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * 请求服务端查询卡状态
     */
    private void queryCardStatus() {
        // Sends the SeID, the card number (possibly empty) and the TFT card type; network failures
        // close the progress dialog and ask the user to check the network.
        NetworkManager.getInstance().doQueryOpenCardStatus(seId, cardNo, CARD_TYPE_TFT, new CommonCallback<MTCardStatus>() {
            @Override
            public void onResponse(MTCardStatus response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                Toast.makeText(getContext().getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
            }

            // Branches first on the result code; a result of 0 then branches on the status string.
            // Results of 600 and any other non-zero code both show the server's message.
            public void handleResponse(MTCardStatus response) {
                if (response.getResult() == 0) {
                    if (TextUtils.equals(NEW_CARD_STATUS, response.getData().getStatus())) {
                        //状态为NEWCARD时，服务端返回开卡费openfee，传给开卡页面
                        dismissProgressDialog();
                        Intent intent = new Intent(getActivity(), TFTActivateCardActivity.class);
                        // Integer.parseInt requires a numeric openfee string; for example, "2000"
                        // becomes 2000, while a non-numeric value throws NumberFormatException.
                        intent.putExtra("openfee", Integer.parseInt(response.getData().getOpenfee()));
                        intent.putExtra("seid", seId);
                        intent.putExtra("businessCard", CARD_TYPE_TFT);
                        intent.putExtra("card_status", response.getData().getStatus());
                        startActivity(intent);

                    } else if (TextUtils.equals(APPLYED_NOPEN_STATUS, response.getData().getStatus())) {
                        dismissProgressDialog();
                        //带seid进入开卡页面
                        Intent intent = new Intent(getActivity(), TFTActivateCardActivity.class);
                        intent.putExtra("seid", seId);
                        intent.putExtra("businessCard", CARD_TYPE_TFT);
                        intent.putExtra("card_status", response.getData().getStatus());
                        startActivity(intent);
                    } else if (TextUtils.equals(NOCARD_STATUS, response.getData().getStatus())) {
                        // The balance page needs a card number, so an empty cardNo from a failed
                        // card read ends here with a communication error.
                        if (!TextUtils.isEmpty(cardNo)) {
                            //查询卡余额上限后进入余额页面
                            apduHelper.checkCardAmountUpperLimit(new TFT_CheckCardAmountUpperLimitListener() {
                                // Dismisses progress before branching; on success it passes the
                                // card number and the reported upper limit to the balance page,
                                // and otherwise it posts a communication error toast through
                                // mHandler.
                                @Override
                                public void onCheckCardAmountUpperLimit(ApduExecStatus status, final int upperLimit) {
                                    LogTool.LogE_DEBUG(TAG, "onCheckCardAmountUpperLimit--->" + status.name() +
                                            ",upperLimit = " + upperLimit);
                                    dismissProgressDialog();
                                    if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {

                                        Intent intent = new Intent(getActivity(), TFTCardBalanceActivity.class);
                                        intent.putExtra("card_no", cardNo);
                                        intent.putExtra("upper_limit", upperLimit); //卡余额上限
                                        LogTool.LogSave(TAG, "upperLimit = " + upperLimit);
                                        startActivity(intent);

                                    } else {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext().getApplicationContext(), getString(R.string.手环通信失败), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }, true);
                        } else {
                            Toast.makeText(getContext().getApplicationContext(), getString(R.string.手环通信失败), Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                        }

                    } else if (TextUtils.equals(NOTIFY_SUCC_STATUS, response.getData().getStatus())) {
                        // Same handling as NOCARD, written as an early return: with no card
                        // number, the upper-limit check is never sent to the band.
                        if (TextUtils.isEmpty(cardNo)) {
                            Toast.makeText(getContext().getApplicationContext(), getString(R.string.手环通信失败), Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                            return;
                        }

                        //查询卡余额上限后进入余额页面
                        apduHelper.checkCardAmountUpperLimit(new TFT_CheckCardAmountUpperLimitListener() {
                            // Mirrors the NOCARD callback: progress closes first, success opens
                            // the balance page with cardNo and upperLimit, and failure posts a
                            // toast.
                            @Override
                            public void onCheckCardAmountUpperLimit(ApduExecStatus status, final int upperLimit) {
                                LogTool.LogE_DEBUG(TAG, "onCheckCardAmountUpperLimit--->" + status.name() +
                                        ",upperLimit = " + upperLimit);
                                dismissProgressDialog();
                                if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {

                                    Intent intent = new Intent(getActivity(), TFTCardBalanceActivity.class);
                                    intent.putExtra("card_no", cardNo);
                                    intent.putExtra("upper_limit", upperLimit); //卡余额上限
                                    startActivity(intent);

                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext().getApplicationContext(), getString(R.string.手环通信失败), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }, true);
                    }
                } else if(response.getResult() == 600) {
                    // Code 600 currently gets the same handling as any other non-zero result.
                    dismissProgressDialog();
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
