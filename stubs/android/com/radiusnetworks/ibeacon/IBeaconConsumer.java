/*
 * Replacement for the iBeacon library the app imports (com.radiusnetworks.ibeacon, a modified fork that
 * no registry serves), written from its callers in the app, not from the library's source.
 */
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

/**
 * The side that binds to the beacon task service through {@link IBeaconManager#bind(IBeaconConsumer)}.
 * The manager binds and unbinds through the consumer's own bindService/unbindService, and, once the
 * service is connected, calls {@link #onIBeaconServiceConnect()} and then {@link #onBindServiceSuccess(IBinder)}
 * (both on the main thread).
 */
public interface IBeaconConsumer {

    /** The service is connected; the notifiers can be set now. */
    void onIBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int mode);

    /** A message from the beacon side. Nothing in this replacement sends one. */
    void onReceiveBeaconMsg(Message msg);

    /** Gives the connected service's binder, so the consumer can send it messages. */
    void onBindServiceSuccess(IBinder service);
}
