/*
 * Replacement for the iBeacon library the app imports (com.radiusnetworks.ibeacon, a modified fork that
 * no registry serves), written from its callers in the app, not from the library's source.
 */
package com.radiusnetworks.ibeacon.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The scan interval, in seconds, that the app sends to its task service as the obj of a Messenger
 * message (what 12). It is Parcelable because a Message's obj must be, if the service runs in
 * another process.
 */
public class StartRMData implements Parcelable {

    private final int scanIntervalSeconds;

    public StartRMData(int scanIntervalSeconds) {
        this.scanIntervalSeconds = scanIntervalSeconds;
    }

    public int getScanIntervalSeconds() {
        return scanIntervalSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(scanIntervalSeconds);
    }

    public static final Parcelable.Creator<StartRMData> CREATOR = new Parcelable.Creator<StartRMData>() {
        @Override
        public StartRMData createFromParcel(Parcel in) {
            return new StartRMData(in.readInt());
        }

        @Override
        public StartRMData[] newArray(int size) {
            return new StartRMData[size];
        }
    };
}
