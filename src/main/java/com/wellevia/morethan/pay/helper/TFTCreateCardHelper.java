/*
 * Issues a card on the band's secure element as a chain of asynchronous steps: reset the issuing
 * state, initialise with a random string, fetch an issuance script from the server, transmit its
 * APDUs, read back the card number and report it to the server. Each step starts the next from its
 * own completion listener. The fields seid and apduList carry data between steps. Every outcome
 * becomes a Message for the handler, which passes progress, success and failure to the registered
 * ActivateCardCallback.
 */
package com.wellevia.morethan.pay.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.apdu.support.util.Util;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_InitializeForCreateCardListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadCardNoListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ResetForCreateCardListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_TransmitCmdBatchListener;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.networks.model.pay.MTOpenCardScript;
import com.wellevia.morethan.tools.LogTool;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import java.util.List;

import okhttp3.Request;

public class TFTCreateCardHelper{
    /**
     * May be null, in which case the handler drops progress, success and failure without any other
     * effect.
     */
    private ActivateCardCallback activateCallback;
    /**
     * Secure element id set by activateCard or activateCardRetry; both server requests read it
     * later from inside callbacks.
     */
    private String seid;
    /**
     * Set after a successful card-number read; the server notice sends the listener's own value
     * rather than reading this field.
     */
    private String cardNo;
    private TFT_ApduHelper apduHelper;
    private BSBandSDKManager sdkManager;
    /**
     * APDU commands from the server script, held so sendApduBatch can transmit them.
     */
    private List<String> apduList;

    /**
     * Bound to the looper of the thread that constructs the helper, so callbacks from APDU and
     * network code reach ActivateCardCallback on that thread. The code is read from the bundle key
     * "what", not Message.what: 1 is progress, 100 success, -1 failure, and any other code is
     * ignored.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int what = bundle.getInt("what");
            switch (what) {
                case 1:
                    // Only progress messages read this value; failure messages carry a progress
                    // number that is never used.
                    int progress = bundle.getInt("progress");
                    if (activateCallback != null) activateCallback.onprogress(progress);
                    break;
                case 100:
                    if (activateCallback != null) activateCallback.onsuccess();
                    break;
                case -1:
                    if (activateCallback != null) activateCallback.onfailed();
                    break;
            }
        }
    };

    /**
     * Puts both values in the data Bundle rather than in Message.what or arg1, which is where
     * handleMessage looks for them.
     */
    private Message createMessage(int what, int progress) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        bundle.putInt("what", what);
        message.setData(bundle);
        return message;
    }


    /**
     * Binds an APDU helper to the shared band SDK manager and saves every APDU log line under this
     * class's tag.
     */
    public TFTCreateCardHelper() {
        sdkManager = BSBandSDKManager.getSDKManager();
        apduHelper = TFT_ApduHelper.createHelper(sdkManager);
        apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
            @Override
            public void onApduLog(String s) {
                LogTool.LogSave("TFTCreateCardHelper", "onApduLog--->"+s);
            }
        });
    }

    public void setActivateCardCallback(ActivateCardCallback activateCardCallback) {
        this.activateCallback = activateCardCallback;
    }

    /**
     * 发卡
     */
    public void activateCard(String seid) {
        // Stored before the chain starts because initCreateCard and readCardNumber read it later
        // from their callbacks.
        this.seid = seid;
        resetCard();
    }

    /**
     * 激活重试
     */
    public void activateCardRetry(String seid){
        this.seid = seid;
        // If a card number can already be read, the retry skips to reading it again and notifying
        // the server. An empty number, whatever the status, restarts the full flow from the reset.
        apduHelper.readCardNo(new TFT_ReadCardNoListener() {
            @Override
            public void onReadCardNo(ApduExecStatus status, String cardNo) {
                if(TextUtils.isEmpty(cardNo)){
                    resetCard();
                } else {
                    readCardNumber();
                }
            }
        }, false);
    }

    /**
     * 初始化申请开卡参数
     */
    private void initCreateCard() {
        // The same random hex string goes to the card's initialisation and, together with the
        // card's init response, to the server.
        final String ranStr = Util.makeHexRandomString(8);
        apduHelper.initializeForCreateCard(ranStr, new TFT_InitializeForCreateCardListener() {
            @Override
            public void onInitializeForCreateCard(ApduExecStatus status, final String initApdu) {
                LogTool.LogSave("TFTCreateCardHelper", "onInitializeForCreateCard--->status = " + status.name() + ",initApdu = " + initApdu);
                if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {
                    NetworkManager networkManager = NetworkManager.getInstance();
                    networkManager.doGetOpenCardScript(seid, initApdu, ranStr, new CommonCallback<MTOpenCardScript>() {
                        @Override
                        public void onResponse(MTOpenCardScript o) {
                            onScriptResult(o);
                        }
                        @Override
                        public void onError(Request request, Exception e) {
                            //切换SE指令集
                            BSBandSDKManager.getSDKManager().switchSE_Async(false, 3000, null);
                            // Failure is reported right after the SE switch is requested, without
                            // waiting for the switch to finish.
                            handler.sendMessage(createMessage(-1, 0));
                        }

                        public void onScriptResult(MTOpenCardScript response) {
                            // Result 0 means a script came back. Progress jumps to 10 before any
                            // APDU is sent, and transmission starts only when the list has
                            // entries.
                            if (response.getResult() == 0) {
                                handler.sendMessage(createMessage(1, 10));
                                apduList = response.getData().getApduList();
                                if (apduList != null && !apduList.isEmpty()) {
                                    sendApduBatch();
                                }
                            } else {
                                handler.sendMessage(createMessage(-1, 0));
                            }
                        }
                    });

                } else {
                    handler.sendMessage(createMessage(-1, 10));
                }
            }
        }, false);
    }

    // 复位申请卡参数
    private void resetCard() {
        // Only a successful reset leads on to initCreateCard; any other status ends the flow with
        // failure.
        apduHelper.resetCreateCard(new TFT_ResetForCreateCardListener() {
            @Override
            public void onResetForCreateCard(ApduExecStatus status) {
                LogTool.LogE_DEBUG("TFTCreateCardHelper", "onResetForCreateCard--->" + status.name());
                if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {
                    initCreateCard();
                } else {
                    handler.sendMessage(createMessage(-1, 10));
                }
            }
        });
    }

    /**
     * 发送指令集，申请卡
     */
    private void sendApduBatch() {
        // The trailing true is passed through to the APDU helper, as in readCardNumber;
        // initCreateCard and activateCardRetry pass false.
        apduHelper.transmitApduBatch(apduList, new TFT_TransmitCmdBatchListener() {
            @Override
            public void onTransmitProgressChanged(int percent) {
                LogTool.LogE_DEBUG("TFTCreateCardHelper", "onTransmitProgressChanged--->" + percent);
                // Maps batch progress 0–100 onto 10–90 of the overall bar. Percent 50 gives 10 +
                // 40 = 50, and percent 37 gives 39.6, which the cast truncates to 39. Nothing is
                // queued when no callback is set.
                if(activateCallback!=null) handler.sendMessage(createMessage(1, (int) (10 + 0.8 * percent)));
            }

            @Override
            public void onTransmitCmdBatchFinish(ApduExecStatus status) {
                LogTool.LogE_DEBUG("TFTCreateCardHelper", "onTransmitCmdBatchFinish--->" + status.name());
                if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {
                    // After the whole script is sent, the card number is read, and that read leads
                    // on to the server notice.
                    readCardNumber();
                } else {
                    handler.sendMessage(createMessage(-1, 100));
                }
            }
        }, true);
    }

    /**
     * 读卡号
     */
    private void readCardNumber() {
        apduHelper.readCardNo(new TFT_ReadCardNoListener() {
            @Override
            public void onReadCardNo(final ApduExecStatus status, final String cardNo) {
                LogTool.LogE_DEBUG("TFTCreateCardHelper", "onReadCardNo--->" + status.name());
                if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) {
                    TFTCreateCardHelper.this.cardNo = cardNo;

                    // 通知服务器开卡
                    NetworkManager networkManager = NetworkManager.getInstance();
                    // Reports the issued card to the server with the secure element id, the card
                    // number just read and the string "0".
                    networkManager.doSendOpenCardNotice(seid, cardNo, String.valueOf(0), new ResultCallback() {
                        @Override
                        public void onResponse(Object o) {
                            onNoticeResult((Integer) o);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            handler.sendMessage(createMessage(-1, 100));
                        }

                        public void onNoticeResult(Integer result) {
                            // Result 0 completes the flow. onprogress(100) is queued first and
                            // onsuccess 200 ms later, so the full bar is delivered before success.
                            if (result == 0) {
                                handler.sendMessage(createMessage(1, 100));
                                handler.sendMessageDelayed(createMessage(100, 100), 200);
                            } else {
                                handler.sendMessage(createMessage(-1, 100));
                            }
                        }
                    });

                } else {
                    handler.sendMessage(createMessage(-1, 100));
                }
            }
        }, true);
    }

    /**
     * Receives onprogress with values from 10 to 100, then onsuccess or onfailed, all on the
     * handler's thread.
     */
    public interface ActivateCardCallback {
        void onsuccess();

        void onfailed();

        void onprogress(int progress);
    }
}
