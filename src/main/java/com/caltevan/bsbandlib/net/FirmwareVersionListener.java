package com.caltevan.bsbandlib.net;

/**
 * 固件版本请求结果（在执行请求的线程上回调）
 */
public interface FirmwareVersionListener {

    /**
     * 服务器已应答，结果见 request.resultCode 及各字段
     */
    void onRequestFinished(BaseRequest request);

    /**
     * 没有得到应答
     *
     * @param errCode HTTP 状态码，连接失败或应答无法解析时为 -1
     */
    void onRequestOccurError(int errCode);
}
