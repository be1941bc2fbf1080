// DeviceInfo.aidl
package com.wellevia.morethan.aidl;

// 手环设备信息，实现见 com.wellevia.morethan.aidl.DeviceInfo
parcelable DeviceInfo;
