/*
 * Names each server call by up to two routing values: op, an operation code sent in the JSON body
 * for the PHP server, and subUrl, a path appended to the host for the Java server. A third value,
 * security, decides which Java-server signature ParamModel.getBodyParams builds. With true, all
 * non-empty body values go into the signature in key order; with false, only header fields are
 * signed. The three constructors set different subsets of these values, and anything a constructor
 * leaves unset keeps its default: an empty string for op and subUrl, and false for security.
 * Several constants share a path, so the constant, not the path, tells calls apart.
 */
package com.wellevia.morethan.networks;

/**
 * 网络框架操作码
 */

public enum OperateCode {
    /**
     * 获取app版本信息
     */
    APP_VERSION_CHECK("s1004001",""),
    /**
     * 获取临时用户Token
     */
    ACCOUNT_APPLY_TEMP_ACCOUNT("z10101",""),

    /**
     * 注册与登录
     */
    ACCOUNT_REGISTER("z10102","userRegist.do"),
    /**
     * Uses the same subUrl as SEND_MSG below, but only this constant carries an op code.
     */
    ACCOUNT_CODE_REG("z10103","sendMsg.do"),
    ACCOUNT_LOGIN("z10104","userLogin.do"),
    /**
     * Path-only constructor: op stays empty and security stays false, so the PHP layout would send
     * an empty op.
     */
    ACCOUNT_LOGIN_OUT("loginout.do"),

    /**
     * 上传图片
     */
    UPLOAD_IMAGE("upload.do"),

    /**
     * 上传睡眠日志文件
     */
    UPLOAD_SLEEP_LOG_FILE("v1/uploadSleepInitialData.do"),

    SEND_MSG("sendMsg.do"),

    /**
     * 修改密码
     */
    ACCOUNT_CHANGE_PWD("z10112","modpwd.do"),
    /**
     * With an empty subUrl the Java layout posts to the host URL unchanged; the op code is what
     * the PHP layout sends.
     */
    ACCOUNT_CODE_CHANGE_PWD("z10106",""),
    ACCOUNT_FORCE_CHANGE_PWD("z10107","passwordModification.do"),
    ACCOUNT_CODE_FORCE_CHANGE_PWD("z10108",""),

    /**
     * 查询/修改用户信息
     */
    ACCOUNT_CHANGE_INFO("z10109","updateUserInfo.do"),
    ACCOUNT_GET_USER_INFO("z10110","getUserInfo.do"),
    /**
     * 用户反馈
     */
    ACCOUNT_FEEDBACK("z10111","userFeedBack.do"),

    /**
     * 批量上传用户配置信息
     */
    CONFIG_UPLOAD_ALL("z10201","batchUploadAllConfig.do"),
    /**
     * 上传提醒配置信息
     */
    CONFIG_UPLOAD_REMIND("z10203","insertConfigRemind.do"),
    /**
     * 上传久坐提醒配置信息
     */
    CONFIG_UPLOAD_SEDENTARY("z10205","insertConfigSedentary.do"),
    /**
     * 上传每日配置信息
     */
    CONFIG_UPLOAD_EVERYDAY("z10207","insertConfigEveryday.do"),
    /**
     * 上传闹钟配置信息
     */
    CONFIG_UPLOAD_CLOCK("z10209","insertConfigClock.do"),
    /**
     * 上传手环功能设置
     */
    CONFIG_UPLOAD_FUNCTION("insertConfigBandFunction.do","insertConfigBandFunction.do"),
    /**
     * 上传手机端提醒功能
     * */
    CONFIG_UPLOAD_APP_REMIND("insertConfigAppRemind.do","insertConfigAppRemind.do"),

    /**
     * 查询用户配置信息
     */
    CONFIG_GET_ALL("z10202","getBatchUploadAllConfig.do"),
    /**
     * 查询提醒配置信息
     */
    CONFIG_GET_REMIND("z10204","getConfigRemind.do"),
    /**
     * 查询久坐提醒配置信息
     */
    CONFIG_GET_SEDENTARY("z10206","getConfigSedentary.do"),
    /**
     * 查询每日配置信息
     */
    CONFIG_GET_EVERYDAY("z10208","getConfigEveryday.do"),
    /**
     * 查询闹钟配置信息
     */
    CONFIG_GET_CLOCK("z10210","getConfigClock.do"),
    /**
     * 查询手机端提醒信息
     * */
    CONFIG_GET_APP_REMIND("getConfigAppRemind.do","getConfigAppRemind.do"),

    /**
     * 上传运动记录
     */
    DATA_UPLOAD_RUNNING_RECORD("saveRunningRecord.do"),
    /**
     * 请求运动记录
     */
    DATA_GET_RUNNING_RECORD("getRunningRecord.do"),

    /**
     * 获取天气
     */
    WEATHER_GET_BY_GPS("z10401","getWeatherByCityNameOrLongitudeLatitude.do"),
    WEATHER_GET_BY_CITY("z10402","getWeatherByCity.do"),

    /**
     * 设备接入微信运动
     */
    HARDWARE_DEV_ACCESS_WECHAT_SPORT("z10501","insertWxSportYJ.do"),

    /**
     * 设备在微信运动中的状态
     */
    HARDWARE_DEV_STATUS_IN_WECHAT_SPORT("z10502",""),

    /**
     * 上传运动概况信息
     * */
    DATA_UPLOAD_SPORT_ST("v1/saveSportSt.do",false),
    /**
     * 请求运动概况信息
     * */
    DATA_GET_SPORT_ST("v1/querySportSt.do",false),
    /**
     * 上传运动日志信息
     * */
    DATA_UPLOAD_SPORT_DETAIL_LOG("v1/saveSportDetail.do",false),
    /**
     * 请求运动日志信息
     * */
    DATA_GET_SPORT_DETAIL_LOG("v1/querySportLog.do",false),

    /**
     * 上传睡眠数据
     * */
    DATA_UPLOAD_SLEEP_DATA("v1/saveSleepDetail.do",false),
    /**
     * 请求睡眠数据
     * */
    DATA_GET_SLEEP_DATA("v1/querySleep.do",false),

    /**
     * The false flag means the Java layout signs with the simple header-only scheme, so CheckSign
     * does not cover the body values.
     */
    DATA_UPLOAD_HEART_RATE_DATA("v1/saveHeartRate.do",false),

    DATA_GET_HEART_RATE_DATA("v1/getHeartRate.do",false),

    DATA_UPLOAD_BLOOD_PRESSURE_DATA("v1/saveBloodPressure.do",false),

    DATA_GET_BLOOD_PRESSURE_DATA("v1/getBloodPressure.do",false),

    DATA_UPLOAD_BLOOD_OXYGEN_DATA("v1/saveBloodOxygen.do",false),

    DATA_GET_BLOOD_OXYGEN_DATA("v1/getBloodOxygen.do",false),
    /**
     *  上传连续达标天数
     * */
    DATA_CONTINUITY_FINISH_TARGET("v1/continuityFinishTarget.do", false),

    /**
     * 是否能够绑定手环
     * */
    BOUND_IS_CANBUNDLING("v1/isCanBundling.do", false),
    /**
     * 绑定手环
     * */
    BOUND_BRACELET_BUNDLING("v1/braceletBundling.do", false),
    /**
     * 获取绑定信息
     * */
    BOUND_GET_USER_BUNDLINGINFO("v1/getUserBundlingInfo.do", false),
    /**
     * 解绑定
     * */
    BOUND_USER_UNBUNDLING("v1/userUnbundling.do", false),

    /**
     * 下单
     */
    DO_PAYORDER("payorder.do", true),
    /**
     * 查询余额
     * */
    DO_BALANC_EQUERY("balanceQuery.do", true),
    /**
     * 查询公交卡充值记录
     * */
    DO_BUSCARD_RECHARGE_QUERY("busCardRechargeQuery.do", true),
    /**
     * 查询用户钱包消费记录
     * */
    DO_USER_WALLET_RECORDS_QUERY("userWalletRecordsQuery.do", true),
    /**
     * 确认支付结果
     * */
    DO_CONFIRMRECHARGE("payquery.do", true),

    /**
     * Same path and flag as DO_BALANC_EQUERY, so ParamModel builds identical requests for the two
     * constants.
     */
    DO_BALANCEQUERY("balanceQuery.do" ,true),
    /**
     * 使用卡券充值
     * */
    DO_USECARDCOUPONRECHARGE("useCardCouponRecharge.do", true),

    /**
     * Same path and flag as DO_BUSCARD_RECHARGE_QUERY.
     */
    DO_BUSCARDRECHARGEQUERY("busCardRechargeQuery.do", true),

    /**
     * 检查是否有正在充值的订单
     * */
    DO_QUERY_UNFINISHED_ORDER("checkUnfinishedTrafficCardChargeOrder.do", true),
    /**
     * 公交卡充值下单
     * */
    DO_TRAFFIC_CARD_CHARGE("doTrafficCardCharge.do", true),
    /**
     * 公交卡充值确认
     * */
    DO_CONFIRM_TRAFFIC_CARD_CHARGE("confirmTrafficCardCharge.do", true),
    /**
     * 消费订单查询接口
     * */
    DO_QUERY_CONSUME_ORDER_INFO("queryConsumeOrderInfo.do", true),
    /**
     * 获取当前在线活动列表
     * */
    DO_QUERY_CURRENT_ACTIVITYLIST("queryCurrentActivityList.do", false),
    /**
     * 查询活动区域列表
     * */
    DO_QUERY_ACTIVITY_LOCATIONLIST("queryActivityLocationList.do", false),
    /**
     * 检查活动红包
     * */
    DO_CHECK_ACTIVITY_REDPACKET("checkActivityRedPacket.do", false),
    /**
     * 领取活动红包
     * */
    DO_OPEN_ACTIVITY_REDPACKET("openActivityRedPacket.do", false),
    /**
     * 获取用户卡券列表
     * */
    DO_QUERY_USER_COUPONLIST("queryUserCouponList.do", false),
    /**
     * 查询当前用户的活动状态
     * */
    DO_QUERY_USER_ACTIVITY_STATUS("queryUserActivityStatus.do", false),
    /**
     * 绑定设备
     * */
    DO_BINDBAND("bindBand.do", false),
    /**
     * 查询开卡状态
     * */
    DO_QUERYOPENCARDSTATUS("queryOpenCardStatus.do", true),
    /**
     * 开卡申请
     * */
    DO_OPENCARDAPPLY("openCardApply.do", true),
    /**
     * 发送开卡通知
     * */
    DO_SENDOPENCARDNOTICE("sendOpenCardNotice.do", true),
    /**
     * 获取开卡脚本
     * */
    DO_GETOPENCARDSCRIPT("getOpenCardScript.do", true),
    /**
     * 预下单
     * */
    DO_PREPAYORDER("v1/prePayorder.do",false),
    /**
     * The lone semicolon closes the constant list so the fields and constructors can follow.
     */
    ;

    /**
     * Stays empty for constants built without an op code.
     */
    private String op = "";
    private String subUrl = "";
    /**
     * Stays false for constants built with the first two constructors, since neither sets it.
     */
    private boolean security;

    OperateCode(String subUrl) {
        this.subUrl = subUrl;
    }

    /**
     * The OP argument becomes the body op code; security stays false.
     */
    OperateCode(String OP,String subUrl) {
        this.op = OP;
        this.subUrl = subUrl;
    }
    //isSecurity 用于区分使用简单或高级签名算法
    OperateCode(String subUrl, boolean isSecurity) {
        // op stays empty here; true selects makeJavaServerSignParamHighSecurity in
        // ParamModel.getBodyParams.
        this.subUrl = subUrl;
        security = isSecurity;
    }
    public String getOP() {
        return op;
    }
    public String getSubUrl() {
        return subUrl;
    }

    public boolean isSecurity() {
        return security;
    }

}
