/*
 * Replacement for the iBeacon library the app imports (com.radiusnetworks.ibeacon, a modified fork that
 * no registry serves), written from its callers in the app, not from the library's source.
 */
package com.radiusnetworks.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitors iBeacon regions from Bluetooth LE scan results (the app ranges none).
 *
 * The LE scan runs while at least one region is monitored. Each advertisement is parsed
 * ({@link IBeacon#fromScanData}); the rest happens on the main thread:
 * - a monitored region is entered the first time one of its beacons is seen (didEnterRegion, then
 *   didDetermineStateForRegion(INSIDE)), and left when none has been seen for {@link #EXIT_TIMEOUT_MILLIS}
 *   (didExitRegion, then didDetermineStateForRegion(OUTSIDE)), checked every {@link #SCAN_PERIOD_MILLIS}.
 * Regions may be added and removed from any thread.
 *
 * {@link #bind(IBeaconConsumer)} binds the consumer to the app's task service, which the callers start
 * before binding and then drive with Messenger messages through the binder they are given.
 */
public class IBeaconManager {

    private static final String TAG = "IBeaconManager";

    /** The app's task service (an app class, bound by name). */
    private static final String TASK_SERVICE_CLASS = "com.wellevia.morethan.services.WelleviaTaskService";

    public static final long SCAN_PERIOD_MILLIS = 1000;
    public static final long EXIT_TIMEOUT_MILLIS = 10000;

    private static IBeaconManager instance;

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new IBeaconManager();
        }
        return instance;
    }

    private static class RegionState {
        boolean inside;
        long lastSeen;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<IBeaconConsumer, ServiceConnection> connections = new HashMap<IBeaconConsumer, ServiceConnection>();
    private final Map<Region, RegionState> monitoredRegions = new HashMap<Region, RegionState>();
    private RangeNotifier rangeNotifier;
    private MonitorNotifier monitorNotifier;
    private boolean active;
    private BluetoothAdapter scanningAdapter;

    private IBeaconManager() {
    }

    public void bind(final IBeaconConsumer consumer) {
        synchronized (connections) {
            if (connections.containsKey(consumer)) {
                return;
            }
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    consumer.onIBeaconServiceConnect();
                    consumer.onBindServiceSuccess(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.w(TAG, "service disconnected: " + name);
                }
            };
            Intent intent = new Intent();
            intent.setClassName(consumer.getApplicationContext(), TASK_SERVICE_CLASS);
            if (consumer.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                connections.put(consumer, connection);
            }
        }
    }

    public void unBind(IBeaconConsumer consumer) {
        ServiceConnection connection;
        synchronized (connections) {
            connection = connections.remove(consumer);
        }
        if (connection != null) {
            consumer.unbindService(connection);
        }
    }

    public synchronized void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public synchronized void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    /** Stops the ranging of every region; nothing in the app starts ranging, so no region is ranged. */
    public synchronized void stopRangedRegion() {
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        if (!monitoredRegions.containsKey(region)) {
            monitoredRegions.put(region, new RegionState());
        }
        updateScanState();
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
        updateScanState();
    }

    private void updateScanState() {
        boolean wanted = !monitoredRegions.isEmpty();
        if (wanted && !active) {
            active = true;
            startScan();
            mainHandler.postDelayed(periodTask, SCAN_PERIOD_MILLIS);
        } else if (!wanted && active) {
            active = false;
            mainHandler.removeCallbacks(periodTask);
            if (scanningAdapter != null) {
                scanningAdapter.stopLeScan(scanCallback);
                scanningAdapter = null;
            }
        }
    }

    /** Starts the LE scan unless it runs; it fails while Bluetooth is off and is retried every period. */
    private void startScan() {
        if (scanningAdapter != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.startLeScan(scanCallback)) {
            scanningAdapter = adapter;
        } else {
            Log.w(TAG, "LE scan not started");
        }
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            final IBeacon iBeacon = IBeacon.fromScanData(scanRecord, rssi);
            if (iBeacon != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onIBeaconSeen(iBeacon);
                    }
                });
            }
        }
    };

    private void onIBeaconSeen(IBeacon iBeacon) {
        List<Region> entered = new ArrayList<Region>();
        MonitorNotifier notifier;
        synchronized (this) {
            if (!active) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            for (Map.Entry<Region, RegionState> entry : monitoredRegions.entrySet()) {
                if (entry.getKey().matchesIBeacon(iBeacon)) {
                    RegionState state = entry.getValue();
                    state.lastSeen = now;
                    if (!state.inside) {
                        state.inside = true;
                        entered.add(entry.getKey());
                    }
                }
            }
            notifier = monitorNotifier;
        }
        if (notifier != null) {
            for (Region region : entered) {
                notifier.didEnterRegion(region);
                notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
            }
        }
    }

    private final Runnable periodTask = new Runnable() {
        @Override
        public void run() {
            List<Region> exited = new ArrayList<Region>();
            MonitorNotifier monitor;
            synchronized (IBeaconManager.this) {
                if (!active) {
                    return;
                }
                startScan();
                long now = SystemClock.elapsedRealtime();
                for (Map.Entry<Region, RegionState> entry : monitoredRegions.entrySet()) {
                    RegionState state = entry.getValue();
                    if (state.inside && now - state.lastSeen >= EXIT_TIMEOUT_MILLIS) {
                        state.inside = false;
                        exited.add(entry.getKey());
                    }
                }
                monitor = monitorNotifier;
                mainHandler.postDelayed(this, SCAN_PERIOD_MILLIS);
            }
            if (monitor != null) {
                for (Region region : exited) {
                    monitor.didExitRegion(region);
                    monitor.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
                }
            }
        }
    };
}
