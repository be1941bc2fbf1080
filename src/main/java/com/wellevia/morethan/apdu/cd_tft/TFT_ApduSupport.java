package com.wellevia.morethan.apdu.cd_tft;

import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardAmountUpperLimitListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CheckCardEnableListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_InitializeForCreateCardListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_InitializeForLoadListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadBalanceListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadCardNoListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadRecordListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadSeIDListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_TransmitCmdBatchListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_TransmitCmdListener;

import java.util.List;

/**
 * Every operation returns void and reports its outcome only through the listener passed in, so
 * results must be read in the callback, not after the call returns. Each method that takes
 * requestAbort declares whether its flow may be stopped once started. The readRecord flag is a bit
 * mask built from TFT_Record's FLAG_READ_* constants (1, 2 and 4), so asking for all three record
 * types passes 0x07. In initializeForLoad, loadAmount is in fen, so 100 means one yuan.
 */
public interface TFT_ApduSupport
{
    /**
     * 发送单条apdu指令
     *
     * @param apdu apdu指令字符串
     * @param listener 发送回调
     */
    void transmitApdu(String apdu, TFT_TransmitCmdListener listener);
    /**
     * 发送多条apdu指令
     *
     * @param apduList apdu指令字符串列表
     * @param listener 发送回调
     * @param requestAbort  true--可以终止发送.  false--不可以终止发送
     */
    void transmitApduBatch(List<String> apduList, TFT_TransmitCmdBatchListener listener, boolean requestAbort);

    /**
     * 读取卡片物理证号
     *
     * @param listener 回调
     * @param requestAbort  true--可以终止读取卡片物理证号流程.  false--不可以终止读取卡片物理证号流程
     */
    void readSeID(TFT_ReadSeIDListener listener, boolean requestAbort);

    /**
     * 发卡初始化（圈存PSAM）
     *
     * @param merchantId  商户代码
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void initializeForCreateCard(String merchantId, TFT_InitializeForCreateCardListener listener, boolean requestAbort);

    /**
     * 判断卡片是否打开了圈存
     *
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void checkCardEnable(TFT_CheckCardEnableListener listener, boolean requestAbort);

    /**
     * 获取卡片最大余额
     *
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void checkCardAmountUpperLimit(TFT_CheckCardAmountUpperLimitListener listener, boolean requestAbort);

    /**
     * 读取卡片余额
     *
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void readBalance(TFT_ReadBalanceListener listener, boolean requestAbort);

    /**
     * 读取卡片卡号
     *
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void readCardNo(TFT_ReadCardNoListener listener, boolean requestAbort);

    /**
     * 读记录
     *
     * @param flag   读取标记，TFT_Record.FLAG_READ_ADF1_LOAD--读取余额写入记录；TFT_Record.FLAG_READ_ADF1_CONSUMPTION_LOCAL--读取本地消费记录；TFT_Record.FLAG_READ_ADF1_CONSUMPTION_UNLOCAL--读取非本地消费记录；TFT_Record.FLAG_READ_ADF1_LOAD | TFT_Record.FLAG_READ_ADF1_CONSUMPTION_LOCAL | TFT_Record.FLAG_READ_ADF1_CONSUMPTION_UNLOCAL--读取所有类型的记录
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void readRecord(int flag, TFT_ReadRecordListener listener, boolean requestAbort);

    /**
     * 初始化圈存
     *
     * @param pin  pin码
     * @param keyIndex
     * @param walletType
     * @param loadAmount   圈存金额（单位：分）
     * @param dateTime   交易日期时间
     * @param listener 回调
     * @param requestAbort  true--可以终止流程.  false--不可以终止流程
     */
    void initializeForLoad(byte[] pin, byte keyIndex, byte walletType, int loadAmount, String dateTime, TFT_InitializeForLoadListener listener, boolean requestAbort);

}
