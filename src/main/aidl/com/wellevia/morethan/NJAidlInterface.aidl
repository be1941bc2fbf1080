// NJAidlInterface.aidl
package com.wellevia.morethan;

import com.wellevia.morethan.aidl.DeviceInfo;

// 提供给其他应用的手环接口（AidlService 实现）
interface NJAidlInterface {
    // 搜索手环，返回已绑定和搜索到的设备
    List<DeviceInfo> getDeviceInfoList();

    // 当前设备是否已连接
    boolean queryBluetoothState();

    // 连接并验证设备，成功返回 0，失败返回 -1
    int connectBluetoothDevice(in DeviceInfo device);

    // 向手环安全芯片发送 APDU 指令，返回应答
    byte[] transiveAPDU(in byte[] command);

    // 关闭安全芯片通道
    void closeSEChannel();

    // 断开未绑定的设备
    void disconnectBluetoothDevice();
}
