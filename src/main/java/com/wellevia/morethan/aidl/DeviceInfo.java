/*
 * Carries one band's identity and connection status across the binder as a Parcelable. Clients
 * read id, name, MAC and model through getters. The bound flag and state are package-private and
 * set only by the service, yet they are written into the parcel, so they travel with the object.
 */
package com.wellevia.morethan.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceInfo implements Parcelable{

    /**
     * Values for state; a new instance starts disconnected.
     */
    public static final int BLUETOOTH_STATE_DISCONNECTED = 10001;
    public static final int BLUETOOTH_STATE_CONNECTED = 10002;

    private String deviceId;
    private String deviceName;
    private String deviceMac;
    private String deviceModel;

    boolean bound = false;//是否绑定过
    int state = BLUETOOTH_STATE_DISCONNECTED;

    DeviceInfo(){

    }

    /**
     * Parameter order matches readFromParcel, which reads id, name, MAC and model in that order.
     */
    DeviceInfo(String deviceId, String deviceName, String deviceMac, String deviceModel){
        this.deviceId = deviceId;
        this.deviceMac = deviceMac;
        this.deviceModel = deviceModel;
        this.deviceName = deviceName;

    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // readFromParcel must read in exactly this order: four strings, then bound as 1 or 0, then
        // state.
        out.writeString(deviceId);
        out.writeString(deviceName);
        out.writeString(deviceMac);
        out.writeString(deviceModel);
        out.writeInt(bound ? 1 : 0);
        out.writeInt(state);
    }

    /**
     * A raw ClassLoaderCreator, so its overrides return Object and delegate to typed helpers.
     */
    public static final Creator<DeviceInfo> CREATOR = new ClassLoaderCreator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object createFromParcel(Parcel in, ClassLoader classLoader) {
            return readFromParcelWithLoader(in, classLoader);
        }

        @Override
        public Object[] newArray(int i) {
            return newDeviceInfoArray(i);
        }

        public DeviceInfo readFromParcelWithLoader(Parcel in, ClassLoader classLoader) {
            return new DeviceInfo();
        }

        public DeviceInfo readFromParcel(Parcel in){
            String deviceId = in.readString();
            String deviceName = in.readString();
            String deviceMac = in.readString();
            String deviceModel = in.readString();
            DeviceInfo info = new DeviceInfo(deviceId, deviceName, deviceMac, deviceModel);
            // Only the value 1 restores bound as true.
            info.bound = in.readInt() == 1;
            info.state = in.readInt();
            return info;
        }

        public DeviceInfo[] newDeviceInfoArray(int size){
            return new DeviceInfo[size];
        }
    };
}
