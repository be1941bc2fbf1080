/*
 * Runs smart-card operations on a secure element reached through BSBandSDKManager. Each operation
 * is queued as a Runnable on one single-thread executor and holds lockKey while its APDU sequence
 * runs, so sequences never overlap and results reach listeners on the executor thread. Most
 * operations reset the SE, select a file or applet, send commands and check each response: a null
 * response is reported as FAILED, and a status word other than 9000 usually as APDU_SW_EXCEPTION,
 * after switching the SE off. Methods taking isNeedOffSE switch the SE off after success only when
 * asked, and report FAILED if that switch fails. creditForLoad and transmitApdu send raw hex
 * commands without a reset or select, so they act on whatever SE state earlier calls left.
 * resetCreateCard authenticates twice with data from buildExternalAuthData, which derives session
 * keys from the card's initialization response and builds a host cryptogram plus MAC.
 */
package com.wellevia.morethan.apdu.cd_tft;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.apdu.support.model.ApduResponse;
import com.wellevia.apdu.support.util.CryptogramUtil;
import com.wellevia.apdu.support.util.Util;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardAmountUpperLimitListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardEnableListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CreditForLoadListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_InitializeForCreateCardListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_InitializeForLoadListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadBalanceListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadCardNoListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadRecordListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadSeIDListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ResetForCreateCardListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_TransmitCmdBatchListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_TransmitCmdListener;
import com.wellevia.morethan.apdu.cd_tft.model.TFT_Record;
import com.wellevia.morethan.apdu.exception.ApduCmdExecException;
import com.wellevia.morethan.tools.LogTool;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description TFT
 */

public class TFT_ApduHelper extends BSApduSupport implements TFT_ApduSupport {

    /**
     * Tag passed to every LogTool call in this class.
     */
    private static final String logTag = TFT_ApduHelper.class.getSimpleName();

    /**
     * Shared instance, set once inside createHelper under the class lock; volatile so other
     * threads see the fully built object.
     */
    private static volatile TFT_ApduHelper instance = null;
    //占位密钥，使用前替换为实际主密钥
    private final static byte[] desKeyPad = new byte[16];

    /**
     * Monitor held by every Runnable body for its whole APDU sequence. A reset, select and read
     * from one call therefore cannot be split by commands from another call.
     */
    private String lockKey = "STR_LOCK";

    /**
     * Private so the only way to get an instance is createHelper.
     */
    private TFT_ApduHelper(BSBandSDKManager sdk){
        super(sdk);
    }

    /**
     * One worker thread. Queued operations run strictly one after another in submission order, and
     * every listener callback below is invoked on this thread, not on the caller's.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 单例模式创建TFT卡片操作类
     * @param sdk SDK管理类
     */
    public static TFT_ApduHelper createHelper(BSBandSDKManager sdk){
        // The whole check runs under the class lock, so two first calls cannot both construct an
        // instance.
        synchronized (TFT_ApduHelper.class) {
            if (instance == null) {
                instance = new TFT_ApduHelper(sdk);
            }
        }
        // Once an instance exists, the sdk argument of later calls is ignored and the first
        // instance is returned.
        return instance;
    }


    /**
     * 检查卡片可用性
     * @param listener
     * @param isNeedOffSE 是否需要关闭SE
     */
    @Override
    public void checkCardEnable(TFT_CheckCardEnableListener listener, boolean isNeedOffSE){
        // The work is deferred. The method returns at once, and the outcome arrives only through
        // the listener.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Held from reset through the final switchSE, so no other queued sequence can
                // reselect files in between.
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("checkCardEnable--->");
                    }

                    //重置SE
                    boolean flag = apdu_ResetSE();
                    // A failed reset ends the sequence. switchSE(false, 3000) is attempted to turn
                    // the SE off, its own result is ignored here, and the listener gets FAILED
                    // with false.
                    if (!flag) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_FAILED,false);
                        return;
                    }

                    //选择文件
                    ApduResponse res = apdu_Select(false, new byte[]{});
                    // null means no response came back (FAILED). A response whose status word is
                    // not 9000 is reported as APDU_SW_EXCEPTION.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_FAILED,false);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION,false);
                        return;
                    }

                    //按SFI读二进制
                    res = apdu_ReadBinaryBySFI((byte) 0x15, (byte) 0x1D, (byte) 0x01);
                    // Same null versus status-word split as the select step, applied to the binary
                    // read.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_FAILED,false);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION,false);
                        return;
                    }

                    //读到的数据为2说明可用
                    byte[] baTemp = res.getData().getData();
                    // The check needs exactly one data byte. Null data, no data or more than one
                    // byte all report FAILED rather than guessing.
                    if (baTemp == null || baTemp.length != 1) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_FAILED,false);
                        return;
                    }

                    // The success-path switchSE calls sit inside this listener check, so with a
                    // null listener nothing is reported and the SE is not switched off here.
                    if (listener != null) {
                        // The card counts as enabled only when the single byte equals 2. Masking
                        // with 0xFF reads it unsigned, so 0x02 gives true, 0x01 gives false, and
                        // (byte)0x82 is compared as 130, not -126. With isNeedOffSE, a failed
                        // switch-off reports FAILED and false even when the byte was 2.
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, (0xFF & baTemp[0]) == 2);
                            else
                                listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_FAILED, false);
                        }
                        else
                            listener.onCheckCardEnable(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, (0xFF & baTemp[0]) == 2);
                    }
                }
            }
        };

        executor.execute(runnable);
    }

    /**
     * 校验卡内单笔额度上限
     */
    @Override
    public void checkCardAmountUpperLimit(TFT_CheckCardAmountUpperLimitListener listener, boolean isNeedOffSE){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Same lock discipline as checkCardEnable: one uninterrupted reset, select and
                // read sequence.
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("checkCardAmountUpperLimit--->");
                    }

                    // Sentinel passed to the listener on every failure path. It is only
                    // overwritten inside the success calls.
                    int amountUpperLimit = -1;

                    //重置SE
                    boolean flag = apdu_ResetSE();
                    // Reset failure switches the SE off and reports FAILED with -1.
                    if (!flag) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_FAILED,amountUpperLimit);
                        return;
                    }

                    //选择文件
                    ApduResponse res = apdu_Select(false, new byte[]{});
                    // A missing select response is FAILED, and a non-9000 status is
                    // APDU_SW_EXCEPTION, both with -1.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_FAILED,amountUpperLimit);
                        return;
                    } else if (!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION,amountUpperLimit);
                        return;
                    }

                    //按SFI读二进制
                    res = apdu_ReadBinaryBySFI((byte) 0x15, (byte) 0x1E, (byte) 0x01);
                    // For this read, unlike the select above, a non-9000 status is also reported
                    // as FAILED, not APDU_SW_EXCEPTION.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_FAILED,amountUpperLimit);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_FAILED,amountUpperLimit);
                        return;
                    }

                    byte[] baFeedback = res.getData().getData();
                    // Exactly one byte must come back. Anything else yields FAILED with -1.
                    if (baFeedback == null || baFeedback.length != 1) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_FAILED,amountUpperLimit);

                        return;
                    }

                    // The limit is chosen from the unsigned byte. A value of 1 gives 5000 * 100 =
                    // 500000, and any other value, for example 0 or 2, gives 1000 * 100 = 100000.
                    // The assignment inside the call also stores it in amountUpperLimit.
                    if (listener != null) {
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, amountUpperLimit = ((0xFF & baFeedback[0]) == 1? 5000 : 1000)*100);
                            else
                                listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_FAILED, -1);
                        }
                        else
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, amountUpperLimit = ((0xFF & baFeedback[0]) == 1? 5000 : 1000)*100);
                    } else {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onCheckCardAmountUpperLimit(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, -1);
                    }
                }
            }
        };
        // Queued behind any earlier operations on the single executor thread.
        executor.execute(runnable);
    }

    /**
     * 返回4字节余额
     */
    @Override
    public void readBalance(TFT_ReadBalanceListener listener, boolean isNeedOffSE){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Any exception thrown inside the sequence is only logged. The listener is then
                // never called, so a caller waiting on it gets no result.
                try {
                    synchronized (lockKey) {
                        if (mLogListener != null) {
                            mLogListener.onApduLog("readBalance--->");
                        }
                        StringBuffer sb = new StringBuffer();

                        //重置SE
                        boolean flag = apdu_ResetSE();
                        // Reset failure reports FAILED with a balance of -1.
                        if (!flag) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_FAILED, -1);
                            return;
                        }

                        //选择文件
                        ApduResponse res = apdu_Select(false, new byte[]{});
                        // Select failures use the usual split: a null response is FAILED, a
                        // non-9000 status is APDU_SW_EXCEPTION.
                        if (res == null) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_FAILED, -1);
                            return;
                        }else if(!res.getSw().formatSwByte2String().equals("9000")){
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, -1);
                            return;
                        }

                        //读取余额
                        res = apdu_GetBalance();
                        // Same split for the balance command's response.
                        if (res == null) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_FAILED, -1);
                            return;
                        }else if(!res.getSw().formatSwByte2String().equals("9000")){
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, -1);
                            return;
                        }

                        byte[] arrBalance = res.getData().getData();
                        // The balance must be exactly 4 bytes. Any other length is FAILED with -1.
                        if (arrBalance == null || arrBalance.length != 4) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null) listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_FAILED, -1);
                            return;
                        }

                        // Builds a big-endian int from the four bytes. Each mask keeps only its
                        // own byte, because a negative byte is sign-extended by the shift. For
                        // example, 0x80 in the last position becomes 0xFFFFFF80 before masking and
                        // 0x80 after it. Bytes 00 00 01 2C give 300. Bytes whose first byte has
                        // its top bit set give a negative int.
                        int balance = 0;
                        balance |= (arrBalance[0] << 24) & 0xff000000;
                        balance |= (arrBalance[1] << 16) & 0x00ff0000;
                        balance |= (arrBalance[2] << 8) & 0x0000ff00;
                        balance |= (arrBalance[3] << 0) & 0x000000ff;

                        // With isNeedOffSE, the balance is delivered only if the SE switches off;
                        // otherwise FAILED with -1.
                        if (listener != null){
                            if(isNeedOffSE) {
                                if (mSDK.switchSE(false, 3000))//退出SE
                                    listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, balance);
                                else
                                    listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_FAILED, -1);
                            }
                            else
                                listener.onReadBalance(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, balance);
                        }
                    }
                } catch (Exception e) {
                    LogTool.LogE(logTag, e.toString());
                }
            }
        };

        executor.execute(runnable);
    }

    /**
     * 返回圈存初始化的响应数据字串
     */
    @Override
    public void initializeForLoad(byte[] PIN, final byte P2, final byte IK, final int amount, final String tn,
                                  final TFT_InitializeForLoadListener listener, boolean isNeedOffSE) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The reset, select, PIN verification and load initialization all run under one
                // lock so the verified state is not disturbed.
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("initializeForLoad--->");
                    }

                    //重置SE
                    boolean flag = apdu_ResetSE();
                    // Reset failure reports FAILED with a null string.
                    if (!flag) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }

                    //选择文件
                    ApduResponse res = apdu_Select(false, new byte[]{});
                    // Select failures are reported as FAILED or APDU_SW_EXCEPTION with a null
                    // string.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                        return;
                    }

                    //验证PIN
                    res = apdu_Verify(PIN);
                    // PIN verification must return 9000 before the load initialization is sent.
                    // Otherwise the sequence stops and the SE is switched off.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                        return;
                    }

                    //圈存初始化
                    res = apdu_InitializeForLoad(P2, IK, amount, tn);
                    // The initialization uses P2, IK, amount and tn unchanged. A null response is
                    // FAILED.
                    if (res == null) {
                        if(listener != null) listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                    }else if(res.getSw().formatSwByte2String().equals("9000")){
                        StringBuffer sb = new StringBuffer();
                        byte[] baTxRecord = res.formatByteArrayData();
                        for (byte b : baTxRecord){
                            sb.append(String.format("%02X", b));
                        }
                        // With isNeedOffSE, the hex string is delivered only if the SE switches
                        // off; otherwise FAILED with null.
                        if(listener != null) {
                            if(isNeedOffSE) {
                                if (mSDK.switchSE(false, 3000))//退出SE
                                    listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                                else
                                    listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                            }
                            else
                                listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                        }
                    }else{
                        // Any other status word reports APDU_SW_EXCEPTION with a null string.
                        if(listener != null) listener.onInitializeForLoad(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                    }
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * Logging runs on the caller's thread, then the command goes through transmitApdu. No reset or
     * select is done, so the command reaches the SE in whatever state the preceding operations
     * left it.
     */
    public void creditForLoad(String cmdStr, final TFT_CreditForLoadListener listener, final boolean isNeedOffSE) {

        // Debug log of the raw command and the switch-off flag, written before anything is queued.
        LogTool.LogE_DEBUG(logTag, "cmdStr = "+cmdStr+""+isNeedOffSE);

        if(mLogListener != null){
            mLogListener.onApduLog("creditForLoad--->");
        }
        // This callback runs on the executor thread while transmitApdu's Runnable still holds
        // lockKey.
        transmitApdu(cmdStr, new TFT_TransmitCmdListener() {
            @Override
            public void onTransmitCmdFinish(ApduResponse response) {

                // With no listener the response is dropped and no switchSE call is made from this
                // callback.
                if (listener != null){

                    // A null response switches the SE off and reports FAILED.
                    if(response == null) {
                        mSDK.switchSE(false, 3000);
                        listener.onCreditForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED,null);
                    }
                    else {
                        // A non-9000 status switches the SE off and reports APDU_SW_EXCEPTION,
                        // then stops.
                        if (!response.getSw().formatSwByte2String().equals("9000")) {
                            mSDK.switchSE(false, 3000);
                            listener.onCreditForLoad(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                            return;
                        }
                        StringBuffer sb = new StringBuffer();
                        // Hex-encodes getTotalData() rather than the data field the other methods
                        // use, two uppercase digits per byte.
                        byte[] baTxRecord = response.getTotalData();
                        for (byte b : baTxRecord){
                            sb.append(String.format("%02X", b));
                        }
                        // Debug log of the hex response before it is reported.
                        LogTool.LogE_DEBUG(logTag, "" + sb.toString());
                        // With isNeedOffSE, success is reported only if the SE switches off;
                        // otherwise FAILED with null.
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onCreditForLoad(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                            else
                                listener.onCreditForLoad(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        }
                        else
                            listener.onCreditForLoad(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                    }
                }
            }
        });
    }

    /**
     * Sends one hex command as given, with no reset, select or status-word check. The listener
     * receives the raw response, which may be null.
     */
    @Override
    public void transmitApdu(final String cmdStr, final TFT_TransmitCmdListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                synchronized (lockKey) {
                    // Converts the hex text to bytes, so each byte of the command is two hex
                    // characters in cmdStr.
                    byte[] data = Util.formatHexString2ByteArray(cmdStr);
                    ApduResponse res = sendApduWithResponse(data);
                    // Called while the lock is still held, so the callback runs before any other
                    // queued sequence starts.
                    if (listener != null) listener.onTransmitCmdFinish(res);
                }
            }
        };

        executor.execute(runnable);
    }

    /**
     * Sends a list of hex commands in order and stops at the first null response or non-9000
     * status. Progress is reported as a percentage after each command.
     */
    @Override
    public void transmitApduBatch(final List<String> cmdList, final TFT_TransmitCmdBatchListener listener, final boolean isNeedOffSE) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lockKey) {
                    if(mLogListener != null){
                        // When the list is non-null, the log text contains the whole list rendered
                        // by String.valueOf.
                        mLogListener.onApduLog("createCard--->"+ (cmdList == null ? "null" : "size="+String.valueOf(cmdList)));
                    }

                    // A null or empty list switches the SE off and reports APDU_DATA_ERROR without
                    // sending anything.
                    if(cmdList == null || cmdList.isEmpty()){
                        mSDK.switchSE(false, 3000);
                        if(listener != null) listener.onTransmitCmdBatchFinish(ApduExecStatus.CMD_EXEC_STATUS_APDU_DATA_ERROR);
                        return;
                    }

                    // The size is captured before the loop because the loop empties cmdList.
                    int nSize = cmdList.size();
                    float fRound = 0;
                    // Progress 0 is reported before the first command is sent.
                    if (listener != null) listener.onTransmitProgressChanged(0);

                    while (!cmdList.isEmpty()) {
                        fRound += 1;
                        // Commands are removed from the caller's own list. After full success it
                        // is empty. After a failure, the failed command is already gone and the
                        // unsent ones remain.
                        String temp = cmdList.remove(0);

                        byte[] data = Util.formatHexString2ByteArray(temp);
                        ApduResponse res = sendApduWithResponse(data);
                        // A null response switches the SE off and reports FAILED. A non-9000
                        // status reports APDU_SW_EXCEPTION. Either one ends the batch.
                        if (res == null) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onTransmitCmdBatchFinish(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                            return;
                        } else if(!res.getSw().formatSwByte2String().equals("9000")){
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onTransmitCmdBatchFinish(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                            return;
                        }
                        // Percentage after each command is round(done / total * 100), capped at
                        // 100. With 3 commands: 1/3 gives 33, 2/3 gives 66.67, rounded to 67, and
                        // 3/3 gives 100.
                        if (listener != null) listener.onTransmitProgressChanged(Math.min(Math.round((fRound / nSize) * 100), 100));
                    }
                    // With isNeedOffSE, batch success is reported only if the SE switches off.
                    if (listener != null) {
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onTransmitCmdBatchFinish(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED);
                            else
                                listener.onTransmitCmdBatchFinish(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        }
                        else
                            listener.onTransmitCmdBatchFinish(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED);
                    }
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 读取安全元件号
     */
    @Override
    public void readSeID(final TFT_ReadSeIDListener listener, boolean isNeedOffSE) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The reset, select and identifier read run as one locked sequence.
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("");
                    }

                    boolean flag = apdu_ResetSE();
                    // Reset failure reports FAILED with a null identifier.
                    if (!flag) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }

                    // Unlike the other operations, select is called with true and a null argument.
                    ApduResponse res = apdu_Select(true, null);
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                        return;
                    }

                    // The identifier comes from this command's response data.
                    res = apdu_GetAuthMessage((byte) 0, (byte) 0xCF, (byte) 0);
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                        return;
                    }

                    byte[] baTemp = res.getData().getData();
                    // At least two bytes are needed: byte 0 is skipped, and byte 1 holds the
                    // identifier length.
                    if (baTemp == null || baTemp.length < 2) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_APDU_DATA_ERROR, null);
                        return;
                    }

                    // Byte 1, read unsigned, must equal the number of bytes that follow it. For
                    // example, a 10-byte response with byte 1 = 8 yields an 8-byte identifier, or
                    // 16 hex characters. If byte 1 were 9, the mismatch reports APDU_DATA_ERROR.
                    int seidLen = 0xFF & baTemp[1];
                    if (seidLen != baTemp.length - 2) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_APDU_DATA_ERROR, null);
                        return;
                    }

                    byte[] baSEID = new byte[seidLen];
                    // Copies bytes 2 onward, exactly seidLen of them, and hex-encodes them in
                    // uppercase.
                    System.arraycopy(baTemp, 2, baSEID, 0, seidLen);
                    StringBuffer sb = new StringBuffer();
                    for (byte b : baSEID){
                        sb.append(String.format("%02X", b));
                    }
                    // With isNeedOffSE, the identifier is delivered only if the SE switches off.
                    if(listener != null) {
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                            else
                                listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        }
                        else
                            listener.onReadSeID(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                    }


                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 读取卡号
     * @param listener
     */
    @Override
    public void readCardNo(final TFT_ReadCardNoListener listener, boolean isNeedOffSE) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Exceptions are only logged, and the listener is then not called.
                try {
                    synchronized (lockKey) {
                        if(mLogListener != null) mLogListener.onApduLog("readCardNo--->");

                        boolean flag = apdu_ResetSE();
                        // Reset failure reports FAILED with a null card number.
                        if (!flag) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                            return;
                        }

                        ApduResponse res = apdu_Select(false, new byte[]{});
                        // Select failures are reported as FAILED or APDU_SW_EXCEPTION.
                        if (res == null) {
                            mSDK.switchSE(false, 3000);
                            if(listener != null) listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                            return;
                        }else if(!res.getSw().formatSwByte2String().equals("9000")){
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                            return;
                        }

                        res = apdu_ReadBinaryBySFI((byte) 0x15, (byte) 0x12, (byte) 0x0A);
                        // Same split for the binary read that returns the card-number block.
                        if (res == null) {
                            mSDK.switchSE(false, 3000);
                            if(listener != null) listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                            return;
                        } else if(!res.getSw().formatSwByte2String().equals("9000")){
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                            return;
                        }

                        byte[] baTemp = res.getData().formatByteArrayData();
                        // The block must be exactly 10 bytes. Any other length reports
                        // APDU_DATA_ERROR.
                        if (baTemp == null || baTemp.length != 10) {
                            mSDK.switchSE(false, 3000);
                            if(listener != null) listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_APDU_DATA_ERROR, null);
                            return;
                        }

                        StringBuffer sb = new StringBuffer();
                        // The first two bytes are dropped and bytes 2 to 9 form the number. Eight
                        // bytes become 16 uppercase hex characters.
                        byte[] baCardNO = new byte[8];
                        System.arraycopy(baTemp, 2, baCardNO, 0, 8);
                        for(byte b : baCardNO){
                            sb.append(String.format("%02X", b));
                        }
                        // With isNeedOffSE, the number is delivered only if the SE switches off.
                        if(listener != null) {
                            if(isNeedOffSE) {
                                if (mSDK.switchSE(false, 3000))//退出SE
                                    listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                                else
                                    listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                            }
                            else
                                listener.onReadCardNo(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                        }


                    }
                } catch (Exception e) {
                    LogTool.LogE(logTag, e.toString());
                }
            }
        };

        executor.execute(runnable);
    }

    /**
     * Selects the applet and sends the create initialization with the caller's random string. The
     * hex-encoded response data is returned to the listener.
     */
    @Override
    public void initializeForCreateCard(String strRandom, TFT_InitializeForCreateCardListener listener, boolean isNeedOffSE) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The log line includes the random string passed in.
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("initializeForCreateCard---> "+strRandom);
                    }

                    //重置SE
                    boolean flag = apdu_ResetSE();
                    // Reset failure reports FAILED with null.
                    if (!flag) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }

                    //选择应用
                    ApduResponse res = apdu_SelectAppletByAid("");
                    // Applet selection must return 9000 before the initialization is sent.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                        return;
                    }

                    //初始化写卡指令
                    res = apdu_InitializeForCreate(strRandom);
                    // Initialization failures are reported as FAILED for a null response and
                    // APDU_SW_EXCEPTION for a non-9000 status.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION, null);
                        return;
                    }

                    // The full response bytes are hex-encoded in uppercase, two digits per byte.
                    byte[] baTemp = res.formatByteArrayData();
                    StringBuffer sb = new StringBuffer();
                    for (byte b : baTemp){
                        sb.append(String.format("%02X", b));
                    }

                    // With isNeedOffSE, the hex string is delivered only if the SE switches off.
                    if(listener != null) {
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                            else
                                listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        }
                        else
                            listener.onInitializeForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, sb.toString());
                    }

                }
            }
        };

        executor.execute(runnable);
    }

    /**
     * 读取记录
     * @param ADFx 要选择的文件
     * @param type 记录类型
     * @return 记录列表
     */
    private synchronized List<TFT_Record> readRecordList(byte[] ADFx, TFT_Record.RecordType type) throws ApduCmdExecException {

        // Missing arguments throw FAILED before the SE is touched. Callers turn the exception's
        // status into the listener result.
        if(ADFx == null || type == null) {
            throw new ApduCmdExecException(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
        }

        //重置SE
        boolean flag = apdu_ResetSE();
        // Each call starts with its own reset and select. When readRecord asks for several kinds,
        // the SE is reset once per kind.
        if (!flag) throw new ApduCmdExecException(ApduExecStatus.CMD_EXEC_STATUS_FAILED);

        //选择文件
        ApduResponse res = apdu_Select(false, ADFx);
        // Select problems are raised as exceptions instead of being reported, leaving switch-off
        // to the caller.
        if (res == null)
            throw new ApduCmdExecException(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
        else if(!res.getSw().formatSwByte2String().equals("9000")){
            throw new ApduCmdExecException(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
        }

        List<TFT_Record> list = new ArrayList<>();
        // Always tries record numbers 1 through 10.
        for(int i = 0; i < 10; i++) {//逐条读取
            // Because + binds tighter than &, the record number is (i + 1) & 0xFF, so 1 to 10. The
            // SFI comes from the record type.
            res = apdu_ReadRecord((byte)(i + 1 & 0xFF), type.getSfi(), (byte)0x00);
            // A missing or non-9000 response skips that record without error. Fewer than ten
            // records, or none at all, is a normal result.
            if (res != null && res.getSw().formatSwByte2String().equals("9000")) {
                TFT_Record record = TFT_Record.parseData(type, res.getData().formatByteArrayData());
                // Records that parseData cannot turn into an object are also skipped, so the list
                // never holds null.
                if(record != null) {
                    list.add(record);
                }
            }
        }

        return list;
    }

    /**
     * 读取交易记录
     * @param flag 交易类型，按位组合：1-圈存交易记录，2-本地消费交易记录，4-非本地消费交易记录
     */
    @Override
    public void readRecord(final int flag, final TFT_ReadRecordListener listener, boolean isNeedOffSE) {
        // Reads the record kinds selected by flag, merges them, sorts them newest first and
        // reports them in one callback.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("readRecord---> "+flag);
                    }

                    // Collects records across all requested kinds.
                    List<TFT_Record> list = new ArrayList<>();

                    // Bit 0x01 selects load records, 0x02 local consumption and 0x04 non-local
                    // consumption. For example, flag 5 reads load and non-local consumption
                    // records. Flag 0 sends no commands and reports an empty list as success.
                    if((flag & 0x01) == 0x01) {
                        List<TFT_Record> tmp = null;
                        try {
                            // Any failure switches the SE off and reports the exception's status
                            // with a null list. Records already read for earlier kinds are
                            // discarded.
                            tmp = readRecordList(new byte[]{}, TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD);
                        } catch (ApduCmdExecException e) {
                            e.printStackTrace();
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadRecordAll(e.getApduExecStatus(), null);
                            return;
                        }
                        // Appended in bit order: load, then local, then non-local.
                        list.addAll(tmp);
                    }

                    // Same failure handling as the load read, for local consumption records.
                    if((flag & 0x02) == 0x02) {
                        List<TFT_Record> tmp = null;
                        try {
                            tmp = readRecordList(new byte[]{}, TFT_Record.RecordType.RECORD_TYPE_ADF1_CONSUMPTION_LOCAL);
                        } catch (ApduCmdExecException e) {
                            e.printStackTrace();
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadRecordAll(e.getApduExecStatus(), null);
                            return;
                        }
                        list.addAll(tmp);
                    }
                    // Same failure handling, for non-local consumption records.
                    if((flag & 0x04) == 0x04) {
                        List<TFT_Record> tmp = null;
                        try {
                            tmp = readRecordList(new byte[]{}, TFT_Record.RecordType.RECORD_TYPE_ADF1_CONSUMPTION_UNLOCAL);
                        } catch (ApduCmdExecException e) {
                            e.printStackTrace();
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onReadRecordAll(e.getApduExecStatus(), null);
                            return;
                        }
                        list.addAll(tmp);
                    }

                    //按时间倒序排序
                    Collections.sort(list, recordComparator);

                    // The list has been sorted newest first by recordComparator. Collections.sort
                    // is stable, so records with equal trade times keep their read order. With
                    // isNeedOffSE, the list is delivered only if the SE switches off.
                    if(listener != null) {
                        if(isNeedOffSE) {
                            if (mSDK.switchSE(false, 3000))//退出SE
                                listener.onReadRecordAll(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, list);
                            else
                                listener.onReadRecordAll(ApduExecStatus.CMD_EXEC_STATUS_FAILED, null);
                        }
                        else
                            listener.onReadRecordAll(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED, list);
                    }
                }
            }
        };

        executor.execute(runnable);
    }

    /**
     * Orders records by getTradeTime descending.
     */
    private Comparator<TFT_Record> recordComparator = new Comparator<TFT_Record>() {
        @Override
        public int compare(TFT_Record o1, TFT_Record o2) {
            // Delegates to compareRecords.
            return compareRecords(o1, o2);
        }

        // A larger trade time sorts first. For example, times 200 and 100 return -1, placing the
        // 200 record ahead.
        public int compareRecords(TFT_Record o1, TFT_Record o2){
            if(o1 != null && o2 != null){
                if(o1.getTradeTime() > o2.getTradeTime()){
                    return -1;
                }else if (o1.getTradeTime() == o2.getTradeTime()){
                    return 0;
                }else{
                    return 1;
                }
            }
            // A null on either side compares as equal. Lists built by readRecordList never contain
            // null.
            return 0;
        }
    };

    /**
     * Runs two rounds of select, create initialization and external authentication, each followed
     * by extra commands. It has no isNeedOffSE, and the SE is switched off only on failure paths.
     */
    public void resetCreateCard(final TFT_ResetForCreateCardListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // All twelve commands run under one lock, so the authenticated state built up in
                // between is not disturbed by other queued work.
                synchronized (lockKey) {
                    if(mLogListener != null){
                        mLogListener.onApduLog("resetCreateCard--->");
                    }

                    byte[] baRandom;//随机数

                    //重置SE
                    boolean flag = apdu_ResetSE();
                    // Reset failure switches the SE off and reports FAILED.
                    if (!flag) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    }

                    // A new random is made on every call. The same value is used for both create
                    // initializations and both authentication builds.
                    baRandom = Util.makeHexRandomString(8).getBytes();//生成随机数，每次都换

                    // Kept as text for apdu_InitializeForCreate, and converted back to bytes for
                    // buildExternalAuthData.
                    String strRandomA = new String(baRandom);//16进制字串
                    LogTool.LogD(logTag, "resetCreateCard--->rnd="+strRandomA);

                    //选择应用
                    ApduResponse res = apdu_SelectAppletByAid("");
                    // Applet selection must return 9000 before the first initialization.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                        return;
                    }

                    //初始化写卡指令
                    res = apdu_InitializeForCreate(strRandomA);
                    // The initialization response supplies the data that buildExternalAuthData
                    // derives keys from.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                        return;
                    }

                    //外部认证
                    byte[] extauthCmd = buildExternalAuthData(res.getData().formatByteArrayData(), Util.formatHexString2ByteArray(strRandomA));
                    // buildExternalAuthData returns null unless the response data is exactly 28
                    // bytes and the random converts to exactly 8 bytes. Its result is sent as the
                    // authentication command data.
                    res = apdu_ExternalAuthenticate(extauthCmd);
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                        return;
                    }

                    //发送命令3次
                    for (int i = 0; i < 3; i++) {
                        // Three sends follow the first authentication. Only a null response
                        // aborts; their status words are not checked.
                        res = sendApduWithResponse(Util.formatHexString2ByteArray(""));
                        if (res == null) {
                            mSDK.switchSE(false, 3000);
                            if (listener != null)
                                listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                            return;
                        }
                    }

                    //选择应用
                    res = apdu_SelectAppletByAid("");
                    // The second round repeats select, initialization and authentication with the
                    // same random. The authentication data is rebuilt from the new initialization
                    // response.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    }else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                        return;
                    }

                    //初始化写卡指令
                    res = apdu_InitializeForCreate(strRandomA);
                    // Same failure handling as the first initialization.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                        return;
                    }

                    //外部认证
                    extauthCmd = buildExternalAuthData(res.getData().formatByteArrayData(), Util.formatHexString2ByteArray(strRandomA));
                    // Same failure handling as the first authentication.
                    res = apdu_ExternalAuthenticate(extauthCmd);
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    } else if(!res.getSw().formatSwByte2String().equals("9000")){
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_APDU_SW_EXCEPTION);
                        return;
                    }

                    //发送命令2次
                    res = sendApduWithResponse(Util.formatHexString2ByteArray(""));
                    // Two more sends, again aborting only on a null response.
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    }

                    res = sendApduWithResponse(Util.formatHexString2ByteArray(""));
                    if (res == null) {
                        mSDK.switchSE(false, 3000);
                        if (listener != null)
                            listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_FAILED);
                        return;
                    }
                    // Success is reported with the SE left as it is.
                    if(listener != null) {
                        listener.onResetForCreateCard(ApduExecStatus.CMD_EXEC_STATUS_SUCCEED);
                    }
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 构建外部认证数据
     * @param src 初始化写卡执行后返回数据
     * @param ucaTRnd 8字节终端随机数
     * @return 构造好的外部认证数据
     */
    private byte[] buildExternalAuthData(byte[] src, byte[] ucaTRnd) {

        // The initialization response must be exactly 28 bytes; otherwise null is returned.
        if(src == null || src.length != 28)
            return null;

        // The terminal random must be exactly 8 bytes; otherwise null is returned.
        if(ucaTRnd == null || ucaTRnd.length != 8)
            return null;

        // Three 16-byte derivation inputs are built the same way, differing only in byte 7 (1, 2
        // or 3).
        byte[] fskenc = new byte[16];
        byte[] fskmac = new byte[16];
        byte[] fskdek = new byte[16];
        // Bytes 0 to 5 of each input come from response bytes 4 to 9.
        System.arraycopy(src, 0 + 4, fskenc, 0, 6);
        System.arraycopy(src, 0 + 4, fskmac, 0, 6);
        System.arraycopy(src, 0 + 4, fskdek, 0, 6);
        // Bytes 6 and 7 are fixed per input.
        fskenc[6] = (byte) (0xF0);
        fskenc[7] = (byte) (1);
        fskmac[6] = (byte) (0xF0);
        fskmac[7] = (byte) (2);
        fskdek[6] = (byte) (0xF0);
        fskdek[7] = (byte) (3);
        // The first 8 bytes are copied into bytes 8 to 15. Source and target ranges do not
        // overlap.
        System.arraycopy(fskenc, 0, fskenc, 8, 8);
        System.arraycopy(fskmac, 0, fskmac, 8, 8);
        System.arraycopy(fskdek, 0, fskdek, 8, 8);
        // Byte 14 is overwritten after the copy. Each input ends up as [r4..r9, F0, n, r4..r9, 0F,
        // n], where r is the response and n is 1, 2 or 3.
        fskenc[14] = (byte) (0x0F);
        fskmac[14] = (byte) (0x0F);
        fskdek[14] = (byte) (0x0F);

        // kenc and kmac are the first two inputs encrypted with 3DES in ECB mode under the 16-byte
        // desKeyPad.
        byte[] kenc = CryptogramUtil.des3ECB(true, fskenc, desKeyPad, false);
        byte[] kmac = CryptogramUtil.des3ECB(true, fskmac, desKeyPad, false);

        // Each 16-byte block has its bytes 2 and 3 replaced by response bytes 12 and 13 below.
        byte[] fsCMAC = {0x01, 0x01, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//CMAC的前身，后面赋值KS1、KS2
        byte[] fsRMAC = {0x01, 0x02, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//RMAC的前身，后面赋值KS1、KS2
        byte[] fsSENC = {0x01, (byte) 0x82, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//SENC的前身，后面赋值KS1、KS2
        byte[] fsSDEK = {0x01, (byte) 0x81, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//SDEK的前身，后面赋值KS1、KS2
        // Byte 2 of every block takes response byte 12.
        fsCMAC[2] = src[12];
        fsRMAC[2] = src[12];
        fsSENC[2] = src[12];
        fsSDEK[2] = src[12];//KS1
        // Byte 3 of every block takes response byte 13.
        fsCMAC[3] = src[13];
        fsRMAC[3] = src[13];
        fsSENC[3] = src[13];
        fsSDEK[3] = src[13];//KS2
        byte[] icv = null;
        // CMAC is the CMAC block encrypted with 3DES-CBC under kmac. SENC is the SENC block
        // encrypted under kenc. These two results are the keys for the MAC and the host
        // cryptogram.
        byte[] CMAC = CryptogramUtil.des3CBC(true, fsCMAC, kmac, icv, false);
        byte[] SENC = CryptogramUtil.des3CBC(true, fsSENC, kenc, icv, false);
        // 24-byte input: bytes 0 to 7 are response bytes 12 to 19, bytes 8 to 15 are the terminal
        // random, byte 16 is 0x80, and bytes 17 to 23 stay zero.
        byte[] HostCode = new byte[24];//主机认证码
        HostCode[16] = (byte) 0x80;
        System.arraycopy(src, 12, HostCode, 0, 8);
        System.arraycopy(ucaTRnd, 0, HostCode, 8, 8);//8字节终端随机数
        // Encrypted with 3DES-CBC under SENC. Only the last 8 ciphertext bytes, 16 to 23, are
        // used.
        byte[] enHostCode = CryptogramUtil.des3CBC(true, HostCode, SENC, icv, false);//主机认证码加密

        // 16-byte buffer: a 5-byte header, 8 cryptogram bytes at offsets 5 to 12, then 0x80 00 00
        // at 13 to 15.
        byte[] extApdu = {(byte) 0x84, (byte) 0x82, 0x00, 0x00, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x80, 0x00, 0x00};//报文头 + 8字节主机认证码 + MAC填充
        // The cryptogram is taken from offset 16 of the encrypted host code.
        System.arraycopy(enHostCode, 0 + 16, extApdu, 5, 8);//把主机认证码放到EXTERNAL AUTHENTICATED的报文数据区
        // 21 bytes: the 5-byte header, the 8-byte cryptogram and an 8-byte MAC. The 16-byte copy
        // puts 0x80 00 00 at 13 to 15, which the MAC later overwrites.
        byte[] extauthCmd = new byte[21];//创建EXTERNAL AUTHENTICATED报文
        System.arraycopy(extApdu, 0, extauthCmd, 0, 16);

        //计算8字节MAC
        byte[] CMAC8 = new byte[8];
        // The first 8 bytes of CMAC serve as the single-DES key for the first block.
        System.arraycopy(CMAC, 0, CMAC8, 0, 8);
        byte[] extApdu8 = new byte[8];
        // The first block is buffer bytes 0 to 7, the header plus the first three cryptogram
        // bytes. Its single-DES CBC result becomes the chaining value.
        System.arraycopy(extApdu, 0, extApdu8, 0, 8);
        byte[] icv2 = CryptogramUtil.desCBC(true, extApdu8, CMAC8, icv, false);
        // The same 8-byte buffer is reused for bytes 8 to 15. These are encrypted with 3DES-CBC
        // under the full CMAC, chained from icv2.
        System.arraycopy(extApdu, 8, extApdu8, 0, 8);
        byte[] mac = CryptogramUtil.des3CBC(true, extApdu8, CMAC, icv2, false);
        // The first 8 bytes of that result are the MAC, placed at offsets 13 to 20.
        System.arraycopy(mac, 0, extauthCmd, 13, 8);//将最后8字节MAC拷入报文数据区的第9到16字节

        // The 5 header bytes are dropped. The returned 16 bytes are the cryptogram followed by the
        // MAC.
        byte[] data = new byte[extauthCmd.length - 5];
        System.arraycopy(extauthCmd, 5, data, 0, extauthCmd.length - 5);
        return data;
    }
}
