/*
 * Drives a transit-card top-up that alternates between card APDU exchanges through TFT_ApduHelper
 * and server calls through NetworkManager. Each outcome is reported as a CardStatus to the
 * registered callback. queryIsExsitUnFinishOrder checks for a pending order and records its id and
 * amount. startCharge or startRecharge then reads the balance, runs initialize-for-load, sends
 * balance and card response to the server, runs the returned APDU list one command at a time,
 * confirms the collected TACs and fetches the finished order. The steps share instance fields
 * (orderId, amount, balance, initResponse, apduCommands, tacs), so one helper should run a single
 * flow at a time.
 */
package com.wellevia.morethan.pay.helper;

import android.text.TextUtils;

import com.wellevia.apdu.support.BSApduSupport;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_CreditForLoadListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_InitializeForLoadListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadBalanceListener;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.networks.model.pay.MTConsumeOrderInfo;
import com.wellevia.morethan.networks.model.pay.MTSpaceCharge;
import com.wellevia.morethan.networks.model.pay.MTUnFinishedOrder;
import com.wellevia.morethan.pay.listeners.TFTCardOrderStatusCallback;
import com.wellevia.morethan.tools.LogTool;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

import java.text.SimpleDateFormat;

import okhttp3.Request;

/**
 * TFT公交卡充值
 */
public class TFTChargeHelper {

    /**
     * Sent as the card type on the pending-order, charge and confirm calls.
     */
    public static final String CARD_TYPE = "TFT";
    public static final int PAY_TYPE_CHARGE = 0; //交通卡充值
    public static final int PAY_TYPE_RECHARGE = 1; //交通卡补单

    private BSBandSDKManager sdkManager;
    private TFT_ApduHelper apduHelper;
    private TFTCardOrderStatusCallback callback;
    private int payType = PAY_TYPE_CHARGE;
    private String orderId;
    private String cardNo;
    private String initResponse;
    private int amount;
    private int balance;
    /**
     * Counts confirm retries. After one retry, a second unexpected confirm reply ends the flow
     * with a failure.
     */
    private int retryCount;

    private String[] apduCommands; //APDU 指令列表
    private String tacs; //交通卡充值后的tac列表
    private int apduIndex; //发送apdu指令的index

    //优惠券id
    private int couponId = -1; //默认为-1，即没有优惠券

    //订单信息
    private String busType;
    private String orderTime;

    public TFTChargeHelper(){
        sdkManager = BSBandSDKManager.getSDKManager();
        apduHelper = TFT_ApduHelper.createHelper(sdkManager);
        // Every APDU exchange made by the helper is written to the saved log through this
        // listener.
        apduHelper.setmLogListener(new BSApduSupport.BSApduLogListener() {
            @Override
            public void onApduLog(String log) {
                LogTool.LogSaveNoLog("TFTChargeHelper", "onApduLog = " + log );
            }
        });
    }

    public void setPayType(int payType){
        this.payType = payType;
    }


    public void setChargeCallback(TFTCardOrderStatusCallback callback){
        this.callback = callback;
    }

    /**
     * 是否存在未完成的订单
     */
    public void queryIsExsitUnFinishOrder(String cardNo){
        this.cardNo = cardNo;
        NetworkManager.getInstance().doQueryIsExsitNoFinishOrder(CARD_TYPE, this.cardNo, new CommonCallback<MTUnFinishedOrder>() {
            @Override
            public void onResponse(MTUnFinishedOrder response) {
                handleUnFinishedOrder(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (callback != null){
                    callback.onReadTFTCardOrderStatus(CardStatus.STATUS_EXCEPTION);
                }
            }

            // A result of 0 means the query worked. An empty order_id means no pending order, so a
            // normal charge follows. A non-empty id with isCanRecharge 0 is reported as not
            // rechargeable. Any other non-empty id switches to recharge and passes the pending
            // amount to the callback.
            public void handleUnFinishedOrder(MTUnFinishedOrder response){
                if(response.getResult() == 0){
                    MTUnFinishedOrder.Data mData = response.getData();
                    orderId = mData.getOrder_id();
                    amount = mData.getAmount();
                    if(!TextUtils.isEmpty(orderId)){
                        if (mData.getIsCanRecharge() == 0){  //订单不能补单
                            if (callback != null)
                                callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CAN_NOT_RECHARGE);
                        }else{
                            payType = PAY_TYPE_RECHARGE;
                            if (callback != null)
                                callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CAN_RECHARGE, amount);
                        }
                    }else{
                        payType = PAY_TYPE_CHARGE;
                        if (callback != null)
                            callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_NORMAL);
                    }
                }else{
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.STATUS_EXCEPTION);
                }
            }
        });
    }

    /**
     * 开始充值流程--补单
     * @param card_no
     * @param recharge_amount
     */
    public void startRecharge(String card_no, int recharge_amount){
        // Unlike startCharge, couponId is not set here. A recharge sends whatever couponId the
        // helper already holds, which is -1 unless an earlier startCharge changed it. orderId
        // comes from the earlier pending-order query.
        amount = recharge_amount;
        cardNo = card_no;
        apduHelper.readBalance(balanceListener,false);
    }

    /**
     * 开始充值流程
     * @param amount
     */
    public void startCharge(int amount, String card_no, int couponId){
        this.amount = amount;
        this.cardNo = card_no;
        this.couponId = couponId;
        // Reading the balance is the first card step. balanceListener continues the chain from
        // there.
        apduHelper.readBalance(balanceListener,false);
    }

    /**
     * 读取 余额
     */
    private void readBalance(){
        apduHelper.readBalance(balanceListener, false);
    }

    /**
     * 获取充值指令
     */
    private void initializeForLoad(int amount,TFT_InitializeForLoadListener initListener){
        // PIN, P2, IK and tn are the same constants on every call; only the amount changes between
        // loads.
        byte[] PIN = {(byte) 0x12, (byte) 0x34, (byte) 0x56};
        byte P2 = (byte) 0x02;
        byte IK = (byte) 0x01;
        String tn = "000000000000";
        apduHelper.initializeForLoad(PIN, P2, IK, amount, tn, initListener, false);
    }

    /**
     * 请求充值
     */
    private void requestCharge(){
        // orderId is null for a fresh charge with no earlier query, or the pending order's id for
        // a recharge. balance and initResponse come from the two card steps before this one.
        NetworkManager.getInstance().doTrafficCardCharge(CARD_TYPE, amount, cardNo, balance, initResponse, orderId, couponId,  new CommonCallback<MTSpaceCharge>() {
            @Override
            public void onResponse(MTSpaceCharge response) {
                handleCharge(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                //关闭SE卡
                BSBandSDKManager.getSDKManager().switchSE_Async(false, 3000, null);
                if (callback != null)
                    callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_FAILED);
            }

            // A result of 0 with APDU text starts crediting. 890 is reported as insufficient
            // wallet balance, 621 as a coupon failure, and any other code as a charge failure. The
            // server's order_id replaces the stored one, so the confirm and order query use it.
            public void handleCharge(MTSpaceCharge response){
                if (response.getResult() == 0){
                    MTSpaceCharge.Data data = response.getData();
                    orderId = data.getOrder_id();
                    if (!TextUtils.isEmpty(data.getApdu())){
                        // The APDU text is a semicolon-separated command list; for example, "A;B"
                        // gives two commands. split drops trailing empty strings, so ";" gives an
                        // empty array. The length check then stops before startCredit, and no
                        // callback is made.
                        apduCommands = data.getApdu().split(";");
                        if (apduCommands.length != 0){
                            startCredit();
                        }
                    }
                }else if (response.getResult() == 890){
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_WALLET_BALANCE_NOT_ENOUGH);
                }else if (response.getResult() == 621){
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_COUPON_FAILED);
                }else{
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_FAILED);
                }
            }
        });
    }

    /**
     * 开始充值
     * 发送第一次指令
     */
    private void startCredit() {
        // Resets the index and TAC buffer so a retry started through readBalance does not carry
        // TACs over from the previous attempt.
        apduIndex = 0;
        tacs = "";
        // With a single command, index 0 equals length - 1, so the first command is already
        // flagged as the last one.
        boolean isLastCmd = apduIndex == apduCommands.length - 1;
        apduHelper.creditForLoad(apduCommands[apduIndex], creditListener, isLastCmd);
    }

    /**
     * 交通卡充值确定订单状态
     */
    private void confirmCharge(String tac, int status){
        NetworkManager.getInstance().doConfirmTrafficCardCharge(CARD_TYPE, orderId, tac, status, new ResultCallback<Integer>() {
            @Override
            public void onResponse(Integer response) {
                handleConfirm(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (callback != null){
                    callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_FAILED);
                }
            }

            public void handleConfirm(Integer response){
                // status is the value passed to confirmCharge. A failure confirm (0) ignores the
                // server reply, because creditListener has already reported the failure.
                if (status == 0) return;

                // 0 leads on to the order query and 666 is a final failure. Any other reply
                // triggers one retry of the whole chain from readBalance.
                if (response == 0){
                    queryConsumeOrder();
                }else if(response == 666){
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_FAILED);
                    return;
                }else{
                    // The first unexpected reply raises retryCount from 0 to 1 and restarts. A
                    // second one finds 1, resets the count to 0 and reports failure.
                    if (retryCount >= 1){
                        retryCount = 0;
                        if (callback != null)
                            callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_FAILED);
                        return;
                    }
                    retryCount++;
                    readBalance();
                }
            }
        });
    }

    /**
     * 查询消费订单
     */
    private void queryConsumeOrder(){
        NetworkManager.getInstance().doQueryConsumeOrderInfo(orderId, new CommonCallback<MTConsumeOrderInfo>() {
            @Override
            public void onResponse(MTConsumeOrderInfo response) {
                handleConsumeOrder(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (callback != null){
                    callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_QUERY_CONSUME_ORDER_INFO_FAILED);
                }
            }

            public void handleConsumeOrder(MTConsumeOrderInfo response){
                if (response.getResult() == 0){
                    MTConsumeOrderInfo.Data.OrderInfo data = response.getData().getOrder_info();
                    // The amount is replaced with the server's order amount, so the success
                    // callback reports what the server recorded.
                    amount = data.getOrder_amount();
                    long create_time = data.getCreate_time();
                    // create_time is taken as seconds and multiplied by 1000 to get the
                    // milliseconds format expects. It is formatted in the device's default time
                    // zone.
                    orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(create_time * 1000L);
                    busType = "x_bus";
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_SUCCESS, amount, cardNo,
                                busType, orderTime);
                }else{
                    if (callback != null)
                        callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_QUERY_CONSUME_ORDER_INFO_FAILED);
                }
            }
        });
    }

    //查询卡片余额并获取APDU指令
    TFT_ReadBalanceListener balanceListener = new TFT_ReadBalanceListener() {
        @Override
        public void onReadBalance(ApduExecStatus status, int balance) {
            LogTool.LogSaveNoLog("TFTChargeHelper", "onReadBalance---> status = " + status.name() + ",balance =" + balance);

            if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED){
                // Stored for requestCharge, which sends the pre-load balance to the server.
                TFTChargeHelper.this.balance = balance;
                //读取余额成功后，获取充值指令
                initializeForLoad(amount, initListener);
            }else{
                if (callback != null)
                    callback.onReadTFTCardOrderStatus(CardStatus.STATUS_ERROR);
            }
        }
    };


    //读取initialize的返回值，并请求后台充值
    TFT_InitializeForLoadListener initListener = new TFT_InitializeForLoadListener() {
        @Override
        public void onInitializeForLoad(ApduExecStatus status, String initRapdu) {
            LogTool.LogSaveNoLog("TFTChargeHelper", "onInitializeForLoad---> status = " + status.name() + ",initRapdu = " + initRapdu);
            if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED){
                // The card's initialize-for-load response is forwarded unchanged to the server in
                // requestCharge.
                TFTChargeHelper.this.initResponse = initRapdu;
                //处理充值
                requestCharge();
            }else{
                if (callback != null)
                    callback.onReadTFTCardOrderStatus(CardStatus.STATUS_ERROR);
            }
        }
    };

    /**
     * Runs the server's APDU list one command at a time, each success sending the next command.
     * For three commands, the TACs build up as "t1;t2;" and end as "t1;t2;t3", which is then
     * confirmed with status 1.
     */
    TFT_CreditForLoadListener creditListener = new TFT_CreditForLoadListener() {
        @Override
        public void onCreditForLoad(ApduExecStatus status, String tac) {
            LogTool.LogSaveNoLog("TFTChargeHelper", "onCreditForLoad---> status = " + status.name() + " tac = " + tac);
            if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED){
                apduIndex++;
                // apduIndex has already been incremented, so reaching length means the command
                // just completed was the last one.
                if (apduIndex != apduCommands.length){
                    tacs += tac + ";"; //每次成功后，向后面拼接tac
                    // The last-command flag becomes true when the next index is length - 1. With
                    // three commands, index 2 gets true.
                    apduHelper.creditForLoad(apduCommands[apduIndex], creditListener, apduIndex == apduCommands.length - 1);
                }else{
                    tacs += tac; //最后一次不需要拼接符号
                    //通知服务器充值成功
                    confirmCharge(tacs,1);
                }
            }else{
                tacs += tac; //不管成功与否，都需要汇总tac
                // Confirms with status 0, carrying the TACs gathered so far including this failed
                // one, then reports the failure straight away.
                confirmCharge(tacs, 0);
                if (callback != null)
                    callback.onReadTFTCardOrderStatus(CardStatus.ORDER_STATUS_CHARGE_FAILED);
            }
        }
    };

    /** 公交卡充值过程中的状态*/
    public enum CardStatus{
        STATUS_NET_ERROR,               //网络异常
        STATUS_ERROR,                   //读卡操作有误
        STATUS_EXCEPTION,               //查询订单异常
        ORDER_STATUS_NORMAL,            //没有未完成订单
        ORDER_STATUS_CHARGE_SUCCESS,    //充值成功
        ORDER_STATUS_CHARGE_FAILED,     //充值失败
        ORDER_STATUS_WALLET_BALANCE_NOT_ENOUGH, //钱包余额不足
        ORDER_STATUS_CAN_RECHARGE,      //可以补单
        ORDER_STATUS_CAN_NOT_RECHARGE,  //不能补单
        /**
         * Reported when the consume-order query fails on the network or returns a non-zero result.
         */
        ORDER_STATUS_QUERY_CONSUME_ORDER_INFO_FAILED,
        ORDER_STATUS_COUPON_FAILED,     //优惠券失效
    }

}
