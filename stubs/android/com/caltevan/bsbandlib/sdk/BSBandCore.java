/*
 * Stand-in for the band (a device): the wristband, its Bluetooth LE link and its secure element.
 * The SDK (BSBandSDKManager) talks to the band only through this class. The stand-in keeps the band's
 * state (settings, clock, user info, alarms, switches, screens) and answers reads with what was written.
 * Recorded sport, sleep and health data are handed over in the band's own frames (old protocol frames of
 * 12 bytes, health records of 8 bytes), which the SDK's parsers decode. The secure element is
 * BSBandSecureElement. What the wearer did (recordSport, recordSleep, recordHealth, pressButton), which
 * bands are in range (putInRange) and what the card holds (secureElement) come from a test's or a try's
 * own call. Results reach the SDK on the main looper, as Bluetooth callbacks are handed on there.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltevan.bsbandlib.exception.BSBandException;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BSBandCore {

    /**
     * The stand-in band's manufacturer id, device type and firmware version, as its device info gives them.
     * The type is one of the models with a transit card in the secure element (the app's TFT types).
     */
    public static final int MANUFACTURER_ID = 0x5744;
    public static final int DEVICE_TYPE = 91;
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 2;

    /** The 16 bytes a band advertises (reversed) as its incomplete list of 128-bit service UUIDs. */
    static final byte[] cipherKey = {
            0x57, 0x4c, 0x56, 0x2d, 0x42, 0x41, 0x4e, 0x44,
            0x2d, 0x53, 0x54, 0x41, 0x4e, 0x44, 0x49, 0x4e
    };

    private static final long SLOT_MS = 10 * 60 * 1000L;
    private static final int FRAME_LENGTH = 12;

    public enum BandMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE_CMD
    }

    private static BSBandCore instance = null;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The band's secure element (the transit card). */
    public final BSBandSecureElement secureElement = new BSBandSecureElement();

    BSDevFuncManager.BSDevFunc devFunc = null;
    BSBluetoothDevice pendingDevice = null;
    BSBluetoothDevice device = null;
    boolean connected = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectionCallback connectionCallback;
    private BluetoothAdapter.LeScanCallback scanCallback = null;
    /** Bands in range: address -> name, rssi. */
    private final Map<String, Object[]> inRange = new LinkedHashMap<>();

    // ---- the band's state ----
    private byte[] authCode = null;
    private BSBandInfo bandInfo;
    private BSUserInfo userInfo;
    private BSSleepAlarm[] alarmArray;
    private long clockOffset = 0;
    private TimeZone timeZone = TimeZone.getTimeZone("GMT");
    private boolean ancsCall = false;
    private boolean ancsSms = false;
    private int missedCalls = 0;
    private int unreadSms = 0;
    private String callerShown = null;
    private boolean disconnectAlarm = false;
    private BSDisconnectAlarmMode disconnectAlarmMode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
    private boolean locBroadcast = false;
    private int locLow = 100;
    private int locHigh = 1000;
    private byte locPower = 0;
    private final UUID locUuid = UUID.fromString("fda50693-a4e2-4fb1-afcf-c6eb07647825");
    private BSRaiseAwake raiseAwake;
    private BSDeviceDisplay display;
    private BSUndisturbedSetting undisturbed = null;
    private boolean sportsTargetOn = false;
    private int sportsTarget = 10000;
    private String customizedWord = "";
    private boolean customizedWordOn = false;
    private boolean weChatOn = false;
    private BSActivityNotification lastNotification = null;
    private BandMode mode = BandMode.MODE_NORMAL_CMD;
    private BSRemoteEventListener remoteEventListener = null;
    private int todaySteps = 0;
    private int todayCalorieTenths = 0;
    private int todayDistance = 0;
    private long todayStart = 0;
    /** Recorded data: sport slots by time {steps, calorie tenths, distance in m}, sleep sections, health records. */
    private final TreeMap<Long, int[]> sportSlots = new TreeMap<>();
    private final TreeMap<Long, int[]> sleepSections = new TreeMap<>();
    private final List<byte[]> healthRecords = new ArrayList<>();

    private BSBandCore() {
        resetState();
    }

    public static synchronized BSBandCore getInstance(Context context) {
        if (instance == null) {
            instance = new BSBandCore();
        }
        return instance;
    }

    private void resetState() {
        authCode = null;
        ancsCall = false;
        ancsSms = false;
        missedCalls = 0;
        unreadSms = 0;
        callerShown = null;
        disconnectAlarm = false;
        disconnectAlarmMode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
        locBroadcast = false;
        undisturbed = null;
        sportsTargetOn = false;
        sportsTarget = 10000;
        customizedWord = "";
        customizedWordOn = false;
        weChatOn = false;
        lastNotification = null;
        bandInfo = new BSBandInfo();
        bandInfo.setBatteryLevel(80);
        bandInfo.setSportOpen(false);
        bandInfo.setSportStartTime(9);
        bandInfo.setSportEndTime(18);
        bandInfo.setSportInterval(60);
        bandInfo.setSportRepeat(new boolean[]{true, true, true, true, true, false, false});
        bandInfo.setSleepOpen(false);
        bandInfo.setSleepHour(7);
        bandInfo.setSleepMinute(0);
        bandInfo.setSleepRepeat(new boolean[]{true, true, true, true, true, true, true});
        userInfo = new BSUserInfo(170, 60, 25, 1, 70, 90);
        alarmArray = new BSSleepAlarm[2];
        for (int i = 0; i < alarmArray.length; i++) {
            alarmArray[i] = new BSSleepAlarm(false, 7, 0, new boolean[7]);
        }
        raiseAwake = new BSRaiseAwake(7, 0, 21, 0, false);
        BSDeviceDisplay.ScreenDisplay[] screens = new BSDeviceDisplay.ScreenDisplay[8];
        for (int i = 0; i < screens.length; i++) {
            screens[i] = new BSDeviceDisplay.ScreenDisplay(i);
            screens[i].setEnable(true);
        }
        display = new BSDeviceDisplay(1, screens);
    }

    private BSDevFuncManager.BSDevFunc makeDevFunc(String address) {
        BSDevFuncManager.BSDevFunc func = new BSDevFuncManager.BSDevFunc();
        func.manufacturerId = MANUFACTURER_ID;
        func.deviceType = DEVICE_TYPE;
        func.verMajor = VERSION_MAJOR;
        func.verMinor = VERSION_MINOR;
        // The band gives its address as six bytes, read as twelve hex digits.
        func.bleAddress = address.replace(":", "");
        func.dfuType = 0;
        func.supportsSe = true;
        func.supportsSitAlarm = true;
        func.sleepAlarmSupported = true;
        func.sleepAlarmInBandInfo = true;
        func.sleepAlarmArraySupported = true;
        func.sleepAlarmArraySize = alarmArray.length;
        func.supportsHealthData = true;
        func.supportsRestingHeartRate = true;
        func.supportsBloodPressure = true;
        func.supportsBloodOxygen = true;
        func.supportsSportsSleepSync = true;
        func.supportsSportsSleepDataV2 = false;
        func.supportsAncs = true;
        func.supportsRemoteMode = true;
        func.supportsDisconnectAlarm = true;
        func.supportsLocBroadcast = true;
        func.supportsRaiseAwake = true;
        func.supportsDisplaySelection = true;
        func.supportsReset = true;
        func.supportsUndisturbed = true;
        func.supportsSportsTarget = true;
        func.supportsCustomWord = true;
        return func;
    }

    boolean init(ConnectionCallback callback, BSBandCache cache) {
        this.connectionCallback = callback;
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    // ================= what the wearer and the surroundings do (a test's or a try's calls) =================

    /** A band with this name and address is now in range (advertising). */
    public synchronized void putInRange(String name, String address, int rssi) {
        inRange.put(address, new Object[]{name, rssi});
        if (scanCallback != null) {
            advertise(scanCallback, address);
        }
    }

    /** The band at this address is out of range; a connection to it drops. */
    public synchronized void leaveRange(String address) {
        inRange.remove(address);
        if (connected && device != null && address.equals(device.getmAddress())) {
            dropLink(true);
        }
    }

    /** The wearer's activity in one 10-minute slot that starts at slotStart. */
    public synchronized void recordSport(long slotStart, int steps, int calorieTenths, int distanceMeters) {
        long start = slotStart / 60000L * 60000L;
        sportSlots.put(start, new int[]{steps, calorieTenths, distanceMeters});
        if (start >= startOfToday()) {
            todaySteps += steps;
            todayCalorieTenths += calorieTenths;
            todayDistance += distanceMeters;
        }
    }

    /** A night's sleep: the band's motion values, one every 200 s from start. */
    public synchronized void recordSleep(long start, int... motions) {
        sleepSections.put(start / 60000L * 60000L, motions.clone());
    }

    /** A health reading the band took. */
    public synchronized void recordHealth(long time, BSHealthData.BSHealthType type, int first, int second, int third) {
        long seconds = time / 1000L;
        healthRecords.add(new byte[]{
                (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds,
                (byte) type.ordinal(), (byte) first, (byte) second, (byte) third});
    }

    /** The wearer presses the band's button. In remote mode this is a remote event. */
    public void pressButton() {
        final BSRemoteEventListener listener = remoteEventListener;
        if (connected && mode == BandMode.MODE_REMOTE_CMD && listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRemoteEvent(BSRemoteMode.RemoteEvent.REMOTE_EVENT_TAKE_PHOTO);
                }
            });
        }
    }

    /** What the band shows or holds, for a look at it. */
    public synchronized String getCallerShown() {
        return callerShown;
    }

    public synchronized int getMissedCalls() {
        return missedCalls;
    }

    public synchronized int getUnreadSms() {
        return unreadSms;
    }

    public synchronized BSActivityNotification getLastNotification() {
        return lastNotification;
    }

    public synchronized BandMode getMode() {
        return mode;
    }

    public synchronized int getBatteryLevel() {
        return bandInfo.getBatteryLevel();
    }

    // ================= the BLE link =================

    boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    synchronized boolean startScanBleDev(BluetoothAdapter.LeScanCallback callback) {
        if (!isBluetoothEnabled() || callback == null) {
            return false;
        }
        scanCallback = callback;
        for (String address : new ArrayList<>(inRange.keySet())) {
            advertise(callback, address);
        }
        return true;
    }

    synchronized void stopScanBleDev() {
        scanCallback = null;
    }

    private void advertise(final BluetoothAdapter.LeScanCallback callback, String address) {
        Object[] band = inRange.get(address);
        final BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        final int rssi = (Integer) band[1];
        byte[] name = ((String) band[0]).getBytes(Charset.forName("UTF-8"));
        final byte[] record = new byte[62];
        int i = 0;
        record[i++] = 0x02;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = 0x11;
        record[i++] = 0x06;
        for (int k = 15; k >= 0; k--) {
            record[i++] = cipherKey[k];
        }
        int nameLen = Math.min(name.length, record.length - i - 2);
        record[i++] = (byte) (nameLen + 1);
        record[i++] = 0x09;
        System.arraycopy(name, 0, record, i, nameLen);
        post(new Runnable() {
            @Override
            public void run() {
                if (scanCallback == callback) {
                    callback.onLeScan(bluetoothDevice, rssi, record);
                }
            }
        });
    }

    synchronized boolean connect(BSBluetoothDevice target) {
        if (!isBluetoothEnabled() || target == null) {
            return false;
        }
        final Object[] band = inRange.get(target.getmAddress());
        if (band == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    connectionCallback.onFailToConnect();
                }
            });
            return true;
        }
        pendingDevice = new BSBluetoothDevice((String) band[0], target.getmAddress(), (Integer) band[1]);
        checkDeviceType();
        return true;
    }

    /** Reads the band's device info (type, version, functions) and hands it to the SDK. */
    synchronized void checkDeviceType() {
        BSBluetoothDevice target = pendingDevice != null ? pendingDevice : device;
        if (target == null) {
            return;
        }
        devFunc = makeDevFunc(target.getmAddress());
        final BSDevFuncManager.BSDevFunc func = devFunc;
        post(new Runnable() {
            @Override
            public void run() {
                connectionCallback.onCheckDevType(func);
            }
        });
    }

    /**
     * The bind/verify payload: 6 ASCII digits the band shows, then the 16-byte auth code. The band keeps
     * the code of its latest binding (the wearer confirms a new binding on the band).
     */
    synchronized void sendAuthCode(byte[] cmd) {
        if (pendingDevice == null || cmd == null || cmd.length != 22) {
            post(new Runnable() {
                @Override
                public void run() {
                    connectionCallback.onFailToConnect();
                }
            });
            return;
        }
        callerShown = new String(cmd, 0, 6, Charset.forName("US-ASCII"));
        authCode = Arrays.copyOfRange(cmd, 6, 22);
        device = pendingDevice;
        pendingDevice = null;
        connected = true;
        mode = BandMode.MODE_NORMAL_CMD;
        post(new Runnable() {
            @Override
            public void run() {
                connectionCallback.onConnect();
            }
        });
    }

    synchronized boolean disconnect() {
        if (!connected && pendingDevice == null) {
            return false;
        }
        dropLink(connected);
        return true;
    }

    synchronized void disconnectWithCallback() {
        dropLink(true);
    }

    private void dropLink(boolean report) {
        connected = false;
        device = null;
        pendingDevice = null;
        mode = BandMode.MODE_NORMAL_CMD;
        remoteEventListener = null;
        secureElement.setOpen(false);
        if (report) {
            post(new Runnable() {
                @Override
                public void run() {
                    connectionCallback.onDisconnect();
                }
            });
        }
    }

    BluetoothDevice getConnectedDevice() {
        BSBluetoothDevice d = device;
        return d == null ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(d.getmAddress());
    }

    BSBluetoothDevice.BSDeviceStatus getDeviceStatus() {
        if (connected) {
            return BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED;
        }
        return pendingDevice != null ? BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING
                : BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
    }

    BandMode getCommandMode() {
        return mode;
    }

    /** Raw writes on the OTA characteristics; the stand-in band has no such update path. */
    boolean sendBytes(byte[] data, boolean withResponse, BluetoothGattCharacteristic characteristic) throws BSBandException {
        if (!connected) {
            throw new BSBandException("band is not connected");
        }
        return false;
    }

    // ================= secure element =================

    boolean setDeviceOpen(boolean open, int timeout) {
        return connected && secureElement.setOpen(open);
    }

    void setDeviceOpenAsync(final boolean open, final int timeout, final FlagCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean res = setDeviceOpen(open, timeout);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFlag(status(res), res && open);
                    }
                });
            }
        });
    }

    ArrayList<Byte> readInfoBytes(int timeout) {
        return connected ? secureElement.atr() : null;
    }

    void readInfoBytesAsync(final int timeout, final RawDataCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Byte> atr = readInfoBytes(timeout);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRawData(status(atr != null), atr);
                    }
                });
            }
        });
    }

    ArrayList<Byte> sendCommand(ArrayList<Byte> apdu, int timeout) {
        return connected ? secureElement.transmit(apdu) : null;
    }

    void sendCommandAsync(final ArrayList<Byte> apdu, final int timeout, final DataCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Byte> res = sendCommand(apdu, timeout);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onData(status(res != null), res);
                    }
                });
            }
        });
    }

    // ================= settings =================

    synchronized void readBandInfo(boolean withBattery, final BandInfoCallback callback) {
        final BSBandInfo copy = connected ? copyOf(bandInfo) : null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onBandInfo(status(copy != null), copy);
            }
        });
    }

    synchronized void writeBandInfo(BSBandInfo info, boolean withAlarm, final AlarmStatusCallback callback) {
        final boolean ok = connected && info != null;
        if (ok) {
            int battery = bandInfo.getBatteryLevel();
            bandInfo = copyOf(info);
            bandInfo.setBatteryLevel(battery);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAlarmResult(status(ok));
            }
        });
    }

    private static BSBandInfo copyOf(BSBandInfo from) {
        BSBandInfo to = new BSBandInfo();
        to.setBatteryLevel(from.getBatteryLevel());
        to.setSportOpen(from.isSportOpen());
        to.setSportStartTime(from.getSportStartTime());
        to.setSportEndTime(from.getSportEndTime());
        to.setSportInterval(from.getSportInterval());
        to.setSportRepeat(from.getSportRepeat() == null ? null : from.getSportRepeat().clone());
        to.setSleepOpen(from.isSleepOpen());
        to.setSleepHour(from.getSleepHour());
        to.setSleepMinute(from.getSleepMinute());
        to.setSleepRepeat(from.getSleepRepeat() == null ? null : from.getSleepRepeat().clone());
        return to;
    }

    synchronized void writeUserInfo(BSUserInfo info, final UserInfoWriteCallback callback) {
        final boolean ok = connected && info != null;
        if (ok) {
            userInfo = info;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status(ok));
            }
        });
    }

    synchronized void readUserInfo(final UserInfoCallback callback) {
        final BSUserInfo info = connected ? userInfo : null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status(info != null), info);
            }
        });
    }

    synchronized void setSleepAlarm(int index, BSSleepAlarm alarm, final SleepAlarmWriteCallback callback) {
        final boolean ok = connected && alarm != null && index >= 0 && index < alarmArray.length;
        if (ok) {
            alarmArray[index] = alarm;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSleepAlarmWritten(ok ? EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED : failedOr(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS));
            }
        });
    }

    synchronized void getSleepAlarm(final int index, final SleepAlarmCallback callback) {
        final boolean ok = connected && index >= 0 && index < alarmArray.length;
        final BSSleepAlarm alarm = ok ? alarmArray[index] : null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSleepAlarm(ok ? EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED : failedOr(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS), index, alarm);
            }
        });
    }

    synchronized void setDeviceTime(final GeneralStatusCallback callback) {
        final boolean ok = connected;
        if (ok) {
            clockOffset = 0;
            timeZone = TimeZone.getDefault();
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onGeneralResult(status(ok));
            }
        });
    }

    synchronized void getDeviceTime(final TimeSyncCallback callback) {
        final boolean ok = connected;
        final long time = System.currentTimeMillis() + clockOffset;
        final TimeZone zone = timeZone;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onTime(status(ok), ok ? time : 0, ok ? zone : null);
            }
        });
    }

    synchronized void queryReminderStatus(final FlagsCallback callback) {
        final boolean ok = connected;
        final boolean call = ancsCall;
        final boolean sms = ancsSms;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onDualFlag(status(ok), call, sms);
            }
        });
    }

    synchronized void setReminder(final boolean call, final boolean sms, final AncsSwitchCallback callback) {
        final boolean ok = connected;
        if (ok) {
            ancsCall = call;
            ancsSms = sms;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAncsSwitch(status(ok), call, sms);
            }
        });
    }

    synchronized void sendMissedCalls(int count, final MissedCallCallback callback) {
        final boolean ok = connected;
        if (ok) {
            missedCalls = count;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMissedCallsSent(status(ok));
            }
        });
    }

    /** An SMS notice: the band shows that count of new messages. */
    synchronized void sendUnreadSms(int count, final SmsNoticeCallback callback) {
        final boolean ok = connected;
        if (ok) {
            unreadSms = count;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSmsNoticeSent(status(ok));
            }
        });
    }

    /** The unread SMS count changed. */
    synchronized void notifySmsCount(int count, final UnreadSmsCallback callback) {
        final boolean ok = connected;
        if (ok) {
            unreadSms = count;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onUnreadSmsSent(status(ok));
            }
        });
    }

    /** Stops showing an incoming call. */
    synchronized void clearDisplay(final ClearDisplayCallback callback) {
        final boolean ok = connected;
        if (ok) {
            callerShown = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status(ok));
            }
        });
    }

    /** Shows an incoming call from this name. */
    synchronized void sendDisplayName(String name, final CallNoticeCallback callback) {
        final boolean ok = connected;
        if (ok) {
            callerShown = name;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCallNoticeShown(status(ok));
            }
        });
    }

    synchronized void readLocBroadcast(final LocBroadcastCallback callback) {
        final boolean ok = connected;
        final boolean en = locBroadcast;
        final int low = locLow;
        final int high = locHigh;
        final byte power = locPower;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLocBroadcast(status(ok), en, low, high, power, locUuid);
            }
        });
    }

    synchronized void writeLocBroadcast(final boolean en, final int low, final int high, final byte power, final LocBroadcastWriteCallback callback) {
        final boolean ok = connected;
        if (ok) {
            locBroadcast = en;
            locLow = low;
            locHigh = high;
            locPower = power;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLocBroadcastWritten(status(ok), en, low, high, power);
            }
        });
    }

    synchronized void setDisconnectAlarmSwitch(final boolean on, final BSDisconnectAlarmMode alarmMode, final BSSetDisconnectAlarmSwitchListener listener) {
        final boolean ok = connected;
        if (ok) {
            disconnectAlarm = on;
            disconnectAlarmMode = alarmMode;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetDisconnectAlarmSwitch(status(ok), on, alarmMode);
            }
        });
    }

    synchronized void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener) {
        final boolean ok = connected;
        final boolean on = disconnectAlarm;
        final BSDisconnectAlarmMode alarmMode = disconnectAlarmMode;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDisconnectAlarmSwitch(status(ok), on, alarmMode);
            }
        });
    }

    synchronized void setRaiseAwake(BSRaiseAwake settings, final BSSetRaiseAwakeListener listener) {
        final boolean ok = connected && settings != null;
        if (ok) {
            raiseAwake = settings;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetRaise2AwakeSetting(status(ok));
            }
        });
    }

    synchronized void getRaiseAwake(final BSGetRaiseAwakeListener listener) {
        final BSRaiseAwake settings = connected ? raiseAwake : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetRaise2AwakeSetting(status(settings != null), settings);
            }
        });
    }

    synchronized void setDisplaySelection(BSDeviceDisplay selection, final BSSetDisplaySelectionListener listener) {
        final boolean ok = connected && selection != null;
        if (ok) {
            display = selection;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetDisplaySelection(status(ok));
            }
        });
    }

    synchronized void getDisplaySelection(final BSGetDisplaySelectionListener listener) {
        final BSDeviceDisplay selection = connected ? display : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDisplaySelection(status(selection != null), selection);
            }
        });
    }

    /** Factory reset: settings back to their defaults, recorded data and binding cleared. */
    synchronized void resetDevice(final BSResetDeviceListener listener) {
        final boolean ok = connected;
        if (ok) {
            resetState();
            sportSlots.clear();
            sleepSections.clear();
            healthRecords.clear();
            todaySteps = 0;
            todayCalorieTenths = 0;
            todayDistance = 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onResetDevice(status(ok));
            }
        });
    }

    synchronized void getUndisturbedSetting(final BSGetUndisturbedSettingListener listener) {
        final boolean ok = connected;
        final BSUndisturbedSetting setting = undisturbed;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetUndisturbedSetting(status(ok), setting);
            }
        });
    }

    synchronized void setUndisturbedSetting(BSUndisturbedSetting setting, final BSSetUndisturbedSettingListener listener) {
        final boolean ok = connected;
        if (ok) {
            undisturbed = setting;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetUndisturbedSetting(status(ok));
            }
        });
    }

    synchronized void setSportsTargetAlarm(boolean on, int target, final BSSetSportsTargetAlarmListener listener) {
        final boolean ok = connected;
        if (ok) {
            sportsTargetOn = on;
            sportsTarget = target;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetSportsTargetAlarm(status(ok));
            }
        });
    }

    synchronized void getSportsTargetAlarm(final BSGetSportsTargetAlarmListener listener) {
        final boolean ok = connected;
        final boolean on = sportsTargetOn;
        final int target = sportsTarget;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSportsTargetAlarm(status(ok), on, target);
            }
        });
    }

    synchronized void setCustomizedWord(String word, Charset charset, final BSSetCustomizedWordListener listener) {
        final boolean ok = connected && word != null;
        if (ok) {
            customizedWord = new String(word.getBytes(charset), charset);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetCustomizedWord(status(ok));
            }
        });
    }

    synchronized void setCustomizedWordEnable(boolean on, final BSSetCustomizedWordEnableListener listener) {
        final boolean ok = connected;
        if (ok) {
            customizedWordOn = on;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetCustomizedWordEnable(status(ok));
            }
        });
    }

    synchronized void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener listener) {
        final boolean ok = connected;
        final boolean on = customizedWordOn;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetCustomizedWordEnable(status(ok), on);
            }
        });
    }

    synchronized void getWeChatAddress(final BSOnGetWeChatAddressListener listener) {
        final BSBluetoothDevice d = connected ? device : null;
        post(new Runnable() {
            @Override
            public void run() {
                byte[] mac = null;
                if (d != null) {
                    String[] parts = d.getmAddress().split(":");
                    mac = new byte[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        mac[i] = (byte) Integer.parseInt(parts[i], 16);
                    }
                }
                listener.onGetWeChatBleAddress(mac);
            }
        });
    }

    synchronized void switchWeChat(final boolean open, final BSOnWeChatSwitchListener listener) {
        final boolean ok = connected;
        if (ok) {
            weChatOn = open;
        }
        final boolean now = weChatOn;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSwitchWeChat(ok, now);
            }
        });
    }

    synchronized void checkWeChatSwitch(final BSOnWeChatSwitchListener listener) {
        final boolean ok = connected;
        final boolean now = weChatOn;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCheckWeChatSwitch(ok, now);
            }
        });
    }

    synchronized void pushActivityNotification(BSActivityNotification notification, final BSPushActivityNotificationListener listener) {
        final boolean ok = connected && notification != null;
        if (ok) {
            lastNotification = notification;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPushActivityNotification(status(ok));
            }
        });
    }

    synchronized void enterRemoteMode(final BSRemoteMode.RemoteMode remoteMode, final BSEnterRemoteModeListener enterListener,
                                      BSRemoteEventListener eventListener) {
        final boolean ok = connected;
        if (ok) {
            mode = BandMode.MODE_REMOTE_CMD;
            remoteEventListener = eventListener;
        }
        post(new Runnable() {
            @Override
            public void run() {
                enterListener.onEnterRemoteMode(status(ok), ok ? remoteMode : null);
            }
        });
    }

    synchronized void exitRemoteMode(final BSExitRemoteModeListener listener) {
        final boolean ok = connected;
        mode = BandMode.MODE_NORMAL_CMD;
        remoteEventListener = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onExitRemoteMode(status(ok));
            }
        });
    }

    /**
     * Puts the band into its update (DFU) mode: it drops the link and advertises as the update target.
     */
    synchronized void enterUpdateMode(final UpdateModeCallback callback) {
        final boolean ok = connected;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateMode(status(ok));
            }
        });
        if (ok) {
            String address = device.getmAddress();
            String[] parts = address.split(":");
            int last = (Integer.parseInt(parts[parts.length - 1], 16) + 1) & 0xff;
            String dfuAddress = address.substring(0, address.lastIndexOf(':') + 1) + String.format("%02X", last);
            String[] dfuParts = dfuAddress.split(":");
            String dfuName = "DM" + dfuParts[dfuParts.length - 3] + dfuParts[dfuParts.length - 2] + dfuParts[dfuParts.length - 1];
            inRange.remove(address);
            dropLink(true);
            putInRange(dfuName, dfuAddress, -50);
        }
    }

    // ================= recorded data =================

    synchronized void getShowingSportData(final CountsCallback callback) {
        final boolean ok = connected;
        if (startOfToday() != todayStart) {
            todayStart = startOfToday();
            todaySteps = 0;
            todayCalorieTenths = 0;
            todayDistance = 0;
            for (Map.Entry<Long, int[]> slot : sportSlots.tailMap(todayStart).entrySet()) {
                todaySteps += slot.getValue()[0];
                todayCalorieTenths += slot.getValue()[1];
                todayDistance += slot.getValue()[2];
            }
        }
        final int steps = todaySteps;
        final int calorie = todayCalorieTenths / 10;
        final int distance = todayDistance;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCountsResult(status(ok), ok ? steps : -1, ok ? calorie : -1, ok ? distance : -1);
            }
        });
    }

    /** Clears the realtime (today's) counters. */
    synchronized void clearActualSport(final ClearActualSportCallback callback) {
        final boolean ok = connected;
        if (ok) {
            todayStart = startOfToday();
            todaySteps = 0;
            todayCalorieTenths = 0;
            todayDistance = 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status(ok));
            }
        });
    }

    /** Clears the recorded sport and sleep data (old protocol). */
    synchronized void clearSportsSleep(final ClearSportsSleepCallback callback) {
        final boolean ok = connected;
        if (ok) {
            sportSlots.clear();
            sleepSections.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status(ok));
            }
        });
    }

    /** Clears recorded data of one type: 1 sports, 2 sleep, 3 health. */
    synchronized void clearData(int type, final BSClearDataListener listener) {
        final boolean ok = connected && type >= 1 && type <= 3;
        if (ok) {
            if (type == BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_SPORTS) sportSlots.clear();
            if (type == BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_SLEEP) sleepSections.clear();
            if (type == BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_HEALTH) healthRecords.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onClearData(status(ok));
            }
        });
    }

    /** Sport and sleep records in the old protocol's frames, decoded by BSOldProtocolDataParser. */
    synchronized void getSportsData(final SportsSleepDataCallback callback) {
        if (!connected) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSportsData(failedOr(null), null, null, null);
                }
            });
            return;
        }
        List<byte[]> groups = new ArrayList<>();
        for (Map.Entry<Long, int[]> section : sleepSections.entrySet()) {
            groups.add(mark((byte) 0xfd));
            groups.add(bcdTime(section.getKey() + SLOT_MS));
            int[] motions = section.getValue();
            for (int i = 0; i < motions.length; i += 3) {
                byte[] group = new byte[6];
                for (int k = 0; k < 3 && i + k < motions.length; k++) {
                    group[k * 2] = (byte) (motions[i + k] >> 8);
                    group[k * 2 + 1] = (byte) motions[i + k];
                }
                groups.add(group);
            }
        }
        long next = -1;
        for (Map.Entry<Long, int[]> slot : sportSlots.entrySet()) {
            if (slot.getKey() != next) {
                groups.add(mark((byte) 0xfe));
                groups.add(bcdTime(slot.getKey() + SLOT_MS));
            }
            int[] v = slot.getValue();
            groups.add(new byte[]{(byte) (v[0] >> 8), (byte) v[0], (byte) (v[1] >> 8), (byte) v[1], (byte) (v[2] >> 8), (byte) v[2]});
            next = slot.getKey() + SLOT_MS;
        }
        if (groups.size() % 2 != 0) {
            groups.add(new byte[6]);
        }
        final BSOldProtocolDataParser parser = new BSOldProtocolDataParser(groups.size() / 2, FRAME_LENGTH);
        for (int i = 0; i < groups.size(); i += 2) {
            byte[] frame = new byte[FRAME_LENGTH];
            System.arraycopy(groups.get(i), 0, frame, 0, 6);
            System.arraycopy(groups.get(i + 1), 0, frame, 6, 6);
            parser.addFrame(frame);
        }
        final boolean ok = parser.parseFrames();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSportsData(status(ok), parser.getSportsDataList(), parser.getSleepDataList(), parser.getSleepResult());
            }
        });
    }

    /** The newer (V2) sport and sleep transfer: the stand-in band doesn't speak it. */
    void getSportsData(boolean clear, final BSGetSportsDataListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
            }
        });
    }

    void getSleepData(boolean clear, final BSGetSleepDataListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
            }
        });
    }

    /** Health records, sent in 20-byte packets and put together by BSHealthDataParser. */
    synchronized void getHealthData(boolean clear, final BSGetHealthDataListener listener) {
        if (!connected) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onGetHealthData(failedOr(null), null);
                }
            });
            return;
        }
        final BSHealthDataParser parser = new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        byte[] all = new byte[healthRecords.size() * BSHealthDataParser.PACKET_LENGTH];
        for (int i = 0; i < healthRecords.size(); i++) {
            System.arraycopy(healthRecords.get(i), 0, all, i * BSHealthDataParser.PACKET_LENGTH, BSHealthDataParser.PACKET_LENGTH);
        }
        parser.setTotalLength(all.length);
        for (int i = 0; i < all.length; i += 20) {
            parser.addOrigData(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
        }
        final boolean ok = parser.parseData(BSHealthDataParser.PACKET_LENGTH);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetHealthData(status(ok), ok ? new BSHealthDataCollector(parser.getData()) : null);
                }
            }
        });
    }

    // ================= helpers =================

    private static byte[] mark(byte b) {
        byte[] m = new byte[6];
        Arrays.fill(m, b);
        return m;
    }

    private static byte bcd(int v) {
        return (byte) (((v / 10) << 4) | (v % 10));
    }

    private static byte[] bcdTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int year = c.get(Calendar.YEAR);
        return new byte[]{bcd(year / 100), bcd(year % 100), bcd(c.get(Calendar.MONTH) + 1),
                bcd(c.get(Calendar.DAY_OF_MONTH)), bcd(c.get(Calendar.HOUR_OF_DAY)), bcd(c.get(Calendar.MINUTE))};
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private EnumCmdStatus status(boolean ok) {
        return ok ? EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED : failedOr(null);
    }

    /** Not connected: the command fails; connected: the given status. */
    private EnumCmdStatus failedOr(EnumCmdStatus whenConnected) {
        return connected && whenConnected != null ? whenConnected : EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_FAILED;
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    // ================= callbacks =================

    interface ConnectionCallback {
        void onConnect();

        void onFailToConnect();

        void onCheckDevType(BSDevFuncManager.BSDevFunc info);

        void onDisconnect();

        void onReset();
    }

    interface FlagCallback {
        void onFlag(EnumCmdStatus status, boolean open);
    }

    interface RawDataCallback {
        void onRawData(EnumCmdStatus status, ArrayList<Byte> data);
    }

    interface DataCallback {
        void onData(EnumCmdStatus status, ArrayList<Byte> data);
    }

    interface BandInfoCallback {
        void onBandInfo(EnumCmdStatus status, BSBandInfo info);
    }

    interface AlarmStatusCallback {
        void onAlarmResult(EnumCmdStatus status);
    }

    interface UserInfoWriteCallback {
        void onResult(EnumCmdStatus status);
    }

    interface UserInfoCallback {
        void onResult(EnumCmdStatus status, BSUserInfo info);
    }

    interface SleepAlarmWriteCallback {
        void onSleepAlarmWritten(EnumCmdStatus status);
    }

    interface SleepAlarmCallback {
        void onSleepAlarm(EnumCmdStatus status, int id, BSSleepAlarm sleepAlarm);
    }

    interface GeneralStatusCallback {
        void onGeneralResult(EnumCmdStatus status);
    }

    interface TimeSyncCallback {
        void onTime(EnumCmdStatus status, long utc, TimeZone timeZone);
    }

    interface FlagsCallback {
        void onDualFlag(EnumCmdStatus status, boolean call, boolean sms);
    }

    interface AncsSwitchCallback {
        void onAncsSwitch(EnumCmdStatus status, boolean call, boolean sms);
    }

    interface MissedCallCallback {
        void onMissedCallsSent(EnumCmdStatus status);
    }

    interface SmsNoticeCallback {
        void onSmsNoticeSent(EnumCmdStatus status);
    }

    interface UnreadSmsCallback {
        void onUnreadSmsSent(EnumCmdStatus status);
    }

    interface ClearDisplayCallback {
        void onResult(EnumCmdStatus status);
    }

    interface CallNoticeCallback {
        void onCallNoticeShown(EnumCmdStatus status);
    }

    interface LocBroadcastCallback {
        void onLocBroadcast(EnumCmdStatus status, boolean en, int low, int high, byte power, UUID uuid);
    }

    interface LocBroadcastWriteCallback {
        void onLocBroadcastWritten(EnumCmdStatus status, boolean en, int low, int high, byte power);
    }

    interface UpdateModeCallback {
        void onUpdateMode(EnumCmdStatus status);
    }

    interface SportsSleepDataCallback {
        void onSportsData(EnumCmdStatus status, List<BSSportsData> sportsList, List<BSSleepDataOld> sleepOriList, BSSleepAlgoData sleepData);
    }

    interface CountsCallback {
        void onCountsResult(EnumCmdStatus status, int step, int heat, int distance);
    }

    interface ClearActualSportCallback {
        void onResult(EnumCmdStatus status);
    }

    interface ClearSportsSleepCallback {
        void onResult(EnumCmdStatus status);
    }
}
