package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caltevan.bsbandlib.exception.BSBandException;
import com.caltevan.bsbandlib.log.BSLog;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BSZhuoShengDfuManager extends BSDfuBaseManager {

    /**
     * Single instance handed out by createManager. clearInstance and releaseResources both clear
     * it, so the next createManager call builds a fresh manager.
     */
    private static BSZhuoShengDfuManager sInstance = null;

    private final boolean useNewProtocol = false;


    /**
     * Set by ParseFirmwarePackageTask. unpackDir is the sibling folder "<package name>-Content"
     * that the zip is extracted into, and binFile and stackFile are the app and stack images found
     * there by the names given in manifest.json.
     */
    private File unpackDir, manifestFile, binFile, stackFile;

    public static final String UUID_OTA_NOTIFICATIONCHAR = "0000fd02-0000-1000-8000-00805f9b34fb";
    public static final String UUID_OTA_WRITECHAR = "0000fd01-0000-1000-8000-00805f9b34fb";
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902). Writing
     * ENABLE_NOTIFICATION_VALUE to it on fd02 turns on the band's OTA notifications.
     */
    public static final String UUID_OTA_NOTIFICATION = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Connection that every write goes through once isAfterZSUpdateStack is set;
     * retryConnectToDevice replaces it with the new connection after a stack update.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * Filled in onServicesDiscovered. mOtaCtrlCharacteristic and mOtaNotificationCharacteristic
     * both refer to fd02, which carries control packets out and replies in, while
     * mOtaCharacteristic is fd01 for firmware data.
     */
    public BluetoothGattCharacteristic mOtaNotificationCharacteristic, mOtaCtrlCharacteristic, mOtaCharacteristic;

    /**
     * Progress denominator: the app file length, plus the stack file length when there is one,
     * e.g. 60000 + 100000 = 160000 bytes. SendVersionTask resets it to the app length alone when
     * it falls back to sending only the app.
     */
    private long totalLength;

    /**
     * notifyValueChanged writes crcError before the volatile crcReplied, so SendCrcTask sees the
     * error once it reads crcReplied as true.
     */
    private boolean crcError;
    private volatile boolean crcReplied;
    /**
     * Set once the stack part is accepted and the link is being remade. From then on writes use
     * this class's own sendBytes, and a version report starts the app part directly.
     */
    public boolean isAfterZSUpdateStack;
    private boolean hasStackFile;
    /**
     * Set by buildOTAByte when the stack version differs, so that a successful CRC leads to
     * reconnecting instead of finishing.
     */
    private boolean isNeedUpdateStack;

    /**
     * The header is the first 16 bytes of the image being sent. Each control packet is a command
     * byte (0x01 version, 0x02 code size, 0x03 CRC) followed by header bytes 0-7, 8-11 and 12-15
     * respectively, so ctrlVersionBytes[i] starts as header[i-1].
     */
    private byte[] headerBytes = new byte[16];
    private byte[] ctrlVersionBytes = new byte[9];
    private byte[] ctrlCodeSizeBytes = new byte[5];
    private byte[] ctrlCrcBytes = new byte[5];

    private byte[] fileBuffer = null;
    /**
     * Timestamps that let at most one reconnect scan (lastRetryTime) and one service discovery
     * (lastConnectTime) start per 10 seconds.
     */
    private long lastRetryTime;
    private long lastConnectTime;
    /**
     * Versions that buildOTAByte reads from the image header: byte 2 is boot, byte 3 is stack and
     * bytes 4-6 are app. appBootVersion and appStackVersion come from appVersion[3] and
     * appVersion[2].
     */
    byte[] stackVersion = new byte[1];
    byte[] appVersion = new byte[4];
    byte[] bootVersion = new byte[1];
    byte[] appBootVersion = new byte[1];
    byte[] appStackVersion = new byte[1];

    /**
     * Versions from the band's 0x10 0x01 report: byte 4 is root, byte 5 is stack, bytes 6-8 are
     * app, and bytes 8 and 9 are extra flags B and A, which buildOTAByte copies back into the
     * version packet.
     */
    byte[] recvStackVersion = new byte[1];
    byte[] recvAppVersion = new byte[4];
    byte[] recvRootVersion = new byte[1];
    byte[] recvExtraFlagA = new byte[1];
    byte[] recvExtraFlagB = new byte[1];
    /**
     * Address the band had before the stack update; retryConnectToDevice scans for it with its
     * last octet incremented.
     */
    public String macAddress;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Firmware bytes counted as sent, added up over the stack and app parts, for the progress
     * percentage.
     */
    long sentBytes = 0;

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BSLog.debug(logTag, "onCharacteristicRead------------------->");
        }
        // Only notifications from fd02 are parsed as OTA replies; anything else is just logged.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BSLog.debug(logTag, "onCharacteristicChanged---------------->");
            final byte[] data = characteristic.getValue();
            if (TextUtils.equals(UUID_OTA_NOTIFICATIONCHAR, characteristic.getUuid().toString())) {
                BSLog.debug(logTag, BSLog.formatBytes(data, "onCharacteristicChanged --->"));
                notifyValueChanged(data);
            } else {
                BSLog.debug(logTag, BSLog.formatBytes(data, "recv Ori"));
            }
        }
        // On a successful connect, service discovery starts at most once per 10 seconds, so
        // repeated connect events do not restart it. A disconnect after the stack update closes
        // the old GATT and rescans for the device; other disconnects are only logged.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BSLog.info(logTag, "onConnectionStateChange--->status=" + status + " newState = " + newState + " GATT_SUCCESS = " + BluetoothGatt.GATT_SUCCESS + " STATE_CONNECTED = " + BluetoothProfile.STATE_CONNECTED + " STATE_DISCONNECTED = " + BluetoothProfile.STATE_DISCONNECTED);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (System.currentTimeMillis() - lastConnectTime > 10 * 1000) {
                    lastConnectTime = System.currentTimeMillis();
                    // 开启发现服务
                    boolean result = mBluetoothGatt.discoverServices();
                    BSLog.info(logTag, "Attempting to start service discovery:" + result);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (isAfterZSUpdateStack) {
                    BSLog.debug(logTag, "after updatestack retryconnct--->");
                    mBluetoothGatt.close();
                    retryConnectToDevice();
                }
            }
        }

        // Checks every service for fd01 and fd02 and keeps the matching characteristics.
        // Notifications are enabled 5 seconds later on the main thread, but enableNotification
        // only acts when isAfterZSUpdateStack is set, so otherwise the posted task does nothing.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BSLog.info(logTag, "onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> listService = gatt.getServices();
                for (BluetoothGattService service : listService) {
                    BSLog.info(logTag, "----- service uuid : " + service.getUuid().toString());
                    List<BluetoothGattCharacteristic> listChara = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : listChara) {
                        BSLog.info(logTag, "        chara uuid : " + characteristic.getUuid().toString());
                        if (TextUtils.equals(characteristic.getUuid().toString(), UUID_OTA_WRITECHAR)) {
                            BSLog.debug(logTag, "---ZhuoSheng OTA CHAR------------------------->");
                            mOtaCharacteristic = characteristic;
                        } else if (TextUtils.equals(characteristic.getUuid().toString(), UUID_OTA_NOTIFICATIONCHAR)) {
                            BSLog.debug(logTag, "---ZhuoSheng OTA Notification CHAR------------->");
                            mOtaCtrlCharacteristic = characteristic;
                            mOtaNotificationCharacteristic = characteristic;
                            //启动app_OTA_Notification
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BSLog.debug(logTag, "afterupdatestack enableNotification()------> isAfterZSUpdateStack = " + isAfterZSUpdateStack);
                                    enableNotification();
                                }
                            }, 5 * 1000);
                        }
                    }
                }
            }
        }

        // A successful write sets writeFinished, which ends the busy-wait in sendBytes. A failed
        // write leaves it false, so sendBytes gives up after 3 seconds.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BSLog.info(logTag, "onCharacteristicWrite status=" + status + " " + BSLog.formatBytes(characteristic.getValue(), "value"));
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeFinished = true;
            }
        }
    };

    /**
     * Drops the singleton without deleting files, unlike releaseResources.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    /**
     * Double-checked locking: only the first call creates the manager, and later calls return the
     * same instance whatever context they pass.
     */
    public static BSZhuoShengDfuManager createManager(Context mContext) {
        if (sInstance == null) {
            synchronized (BSZhuoShengDfuManager.class) {
                if (sInstance == null) {
                    sInstance = new BSZhuoShengDfuManager(mContext);
                }
            }
        }
        return sInstance;
    }

    private BSZhuoShengDfuManager(Context context) {
        super(context);
    }

    /**
     * ParseFirmwarePackageTask unzips the file set here. It must be set before the band's version
     * report arrives, or the task reports DFU_ERR_FILE_IS_WRONG.
     */
    public void setDownLoadFile(File downloadFile){
        this.firmwareFile = downloadFile;
    }


    /**
     * Binds the shared BSBandCore. Its executor runs every task here, and its sendBytes carries
     * the writes made before a stack update.
     */
    @Override
    protected void initBandCore() {
        bandCore = BSBandCore.getInstance(context);
    }

    /**
     * Returns false without any callback for a null listener, and reports DFU_ERR_SDK_IS_DESTROIED
     * when bandCore is gone. Otherwise it clears both stack flags from any earlier run and only
     * enables fd02 notifications; the band's replies in notifyValueChanged drive the rest. It
     * returns true even when the descriptor write is skipped because the GATT or characteristic is
     * unset.
     */
    @Override
    public synchronized boolean startDfu(OnDfuManagerListener listener) {
        if (listener != null) {
            BSLog.verbose(logTag,"---OPEN OTA Notification --->>");
            this.listener = listener;
            if (bandCore == null) {
                this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return false;
            }
            this.listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_PREPARING);
            BSLog.verbose(logTag,"---OPEN OTA Notification --->>");
            isNeedUpdateStack = false;
            isAfterZSUpdateStack = false;
            writeNotificationDescriptor();
            return true;
        }
        return false;
    }

    /**
     * Called from the delayed task in onServicesDiscovered; it enables notifications only on the
     * link remade after a stack update.
     */
    public void enableNotification() {
        if (isAfterZSUpdateStack) {
            writeNotificationDescriptor();
        }
    }

    /**
     * Enables notifications both locally with setCharacteristicNotification and on the band with
     * the CCCD write; onCharacteristicChanged needs both. Returns silently if the GATT or the fd02
     * characteristic is unset.
     */
    private void writeNotificationDescriptor() {
        if (mBluetoothGatt == null || mOtaNotificationCharacteristic == null)
            return;

        mBluetoothGatt.setCharacteristicNotification(mOtaNotificationCharacteristic, true);
        BluetoothGattDescriptor descriptor = mOtaNotificationCharacteristic.getDescriptor(UUID.fromString(UUID_OTA_NOTIFICATION));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Deletes the downloaded package and its unpacked folder, drops the loaded image and clears
     * the singleton.
     */
    @Override
    protected void releaseResources() {

        if (firmwareFile != null && firmwareFile.exists()) {
            FileUtil.deleteFileCleanly(firmwareFile);
        }

        if (firmwareFile != null && firmwareFile.exists()) {
            FileUtil.deleteFileCleanly(firmwareFile);
        }

        if (unpackDir != null && unpackDir.exists()) {
            FileUtil.deleteFileCleanly(unpackDir);
        }

        fileBuffer = null;

        sInstance = null;
    }

    //处理fd02通知中的OTA应答
    public void notifyValueChanged(byte[] data) {
        // Only replies starting with 0x10 are handled, and byte 1 picks the step. 0x01 is a
        // version report, 0x02 with byte 2 equal to 0x55 starts SendCrcTask, and 0x03 carries the
        // CRC verdict, where 0x55 means accepted. A packet too short for the bytes its case reads
        // is ignored.
        if (data == null || data.length < 2) return;
        BSLog.debug(logTag, BSLog.formatBytes(data, "notifyValueChanged--->"));
        if (data[0] == 0x10) {
            switch (data[1]) {
                case 0x01:
                    // The version report needs bytes up to index 9. recvAppVersion takes bytes
                    // 6-8, so byte 8 goes into both recvAppVersion[2] and recvExtraFlagB.
                    if (data.length < 10) break;
                    recvRootVersion[0] = data[4];
                    recvStackVersion[0] = data[5];
                    System.arraycopy(data, 6, recvAppVersion, 0, 3);
                    recvExtraFlagA[0] = data[9];
                    recvExtraFlagB[0] = data[8];
                    BSLog.debug(logTag, "isAfterUpdateStack222 = " + isAfterZSUpdateStack);
                    //升级APP的时候需要使用新的版本信息
                    if (isAfterZSUpdateStack) {
                        // After the stack update the package is already unpacked and checked, so
                        // the app image is loaded at once instead of parsing the package again.
                        prepareFirmware(false);
                        return;
                    }
                    // First report of a run: unpacking and checking the package is handed to the
                    // executor, off the GATT callback thread.
                    bandCore.executor.execute(new ParseFirmwarePackageTask());
                    break;
                case 0x02:
                    if (data.length > 2 && data[2] == 0x55) {
                        bandCore.executor.execute(new SendCrcTask());
                    }
                    break;
                case 0x03:
                    if (data.length < 3) break;
                    if (data[2] == 0x55) {
                        // After the stack part SendCrcTask goes on to the app part, so nothing
                        // is finished yet.
                        if (!isNeedUpdateStack)
                            listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
                    } else {
                        // A rejected CRC is reported here; SendCrcTask sees crcError after
                        // crcReplied is set and just returns.
                        crcError = true;
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                    }
                    crcReplied = true;
                    break;
            }
        }
    }

    //需要使用新的版本信息去比较
    public boolean buildOTAByte() {

        // Needs a loaded image of at least 16 bytes; a shorter one makes arraycopy throw. Builds
        // the three control packets from the header, then decides on the first non-zero version
        // part, in the order boot, stack, app. For that part, every other version field in the
        // version packet is replaced by the band's current value, so only that part changes.
        // Returns false when boot is equal (with an error) or stack is equal (silently); the app
        // case returns true.
        if (fileBuffer == null || fileBuffer.length == 0) return false;

        boolean result = true;
        System.arraycopy(fileBuffer, 0, headerBytes, 0, 16);
        if (headerBytes.length != 16) return result;
        ctrlVersionBytes[0] = 0x01;
        ctrlCodeSizeBytes[0] = 0x02;
        ctrlCrcBytes[0] = 0x03;
        //system copy file头
        System.arraycopy(headerBytes, 0, ctrlVersionBytes, 1, 8);
        System.arraycopy(headerBytes, 8, ctrlCodeSizeBytes, 1, 4);
        System.arraycopy(headerBytes, 12, ctrlCrcBytes, 1, 4);

        bootVersion[0] = headerBytes[2];
        BSLog.info(logTag, "boot_version：" + String.format("%02x", bootVersion[0]));
        stackVersion[0] = headerBytes[3];
        BSLog.info(logTag, "stack_version：" + String.format("%02x", stackVersion[0]));
        // Only three app bytes are copied and appVersion[3] is written nowhere, so it stays zero,
        // and appBootVersion with it.
        System.arraycopy(headerBytes, 4, appVersion, 0, 3);
        BSLog.info(logTag, "app_version：" + String.format("%02x", appVersion[1]) + String.format("%02x", appVersion[0]));
        appBootVersion[0] = appVersion[3];
        BSLog.info(logTag, "app_boot：" + String.format("%02x", appBootVersion[0]));
        appStackVersion[0] = appVersion[2];
        BSLog.info(logTag, "app_stack：" + String.format("%02x", appStackVersion[0]));


        BSLog.debug(logTag, "\n" + BSLog.formatBytes(appVersion, "app_version =") + "\n" + BSLog.formatBytes(recvAppVersion, "recv_app_version =")
                + " \nBoot_version[0] = " + String.format("%02x", appStackVersion[0])
                + " \nrecv_root_version[0] = " + String.format("%02x", recvRootVersion[0])
                + " \nStack_version[0] = " + String.format("%02x", stackVersion[0])
                + " \nrecv_stack_version[0] = " + String.format("%02x", recvStackVersion[0]));

        // Boot image: fields 4-8 of the version packet (stack, app and flags) take the band's
        // values. For example, a header with boot 02 and stack 05, sent to a band reporting stack
        // 07, goes out with stack 07, so only boot changes. An equal boot version is reported as a
        // wrong file.
        if (bootVersion[0] != 0) {
            if (bootVersion[0] != recvRootVersion[0]) {
                if (bootVersion[0] < recvRootVersion[0]) {
                    BSLog.debug(logTag, "Be careful, Press Start will update to an older root version.");
                } else {
                    BSLog.debug(logTag, "Root version unequal,Press Start to update root.");
                }
                ctrlVersionBytes[4] = recvStackVersion[0];
                ctrlVersionBytes[5] = recvAppVersion[0];
                ctrlVersionBytes[6] = recvAppVersion[1];
                ctrlVersionBytes[7] = recvExtraFlagB[0];
                ctrlVersionBytes[8] = recvExtraFlagA[0];
            } else {
                BSLog.debug(logTag, "You need not to ota");
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                result = false;
            }
            return result;
        }

        // Stack image: the root and app fields take the band's values and isNeedUpdateStack is
        // set, so the manager reconnects for the app part after the CRC. An equal stack version
        // returns false with no error, which lets SendVersionTask fall back to the app image when
        // the package has a stack file.
        if (stackVersion[0] != 0) {
            if (stackVersion[0] != recvStackVersion[0]) {
                if (stackVersion[0] < recvStackVersion[0]) {
                    BSLog.debug(logTag, "Be careful, Press Start will update to an older stack version.");
                } else {
                    BSLog.debug(logTag, "\nStack version unequal,Press Start to update stack.");
                }
                ctrlVersionBytes[3] = recvRootVersion[0];
                ctrlVersionBytes[5] = recvAppVersion[0];
                ctrlVersionBytes[6] = recvAppVersion[1];
                ctrlVersionBytes[7] = recvExtraFlagB[0];
                ctrlVersionBytes[8] = recvExtraFlagA[0];

                isNeedUpdateStack = true;
                BSLog.debug(logTag, "isNeedUpdateStack = " + isNeedUpdateStack);
            } else {
                BSLog.debug(logTag, "You need not to ota stack,Stack_version is same");
                isNeedUpdateStack = false;
                result = false;
            }
            return result;
        }

        isNeedUpdateStack = false;

        BSLog.debug(logTag, "isNeedUpdateStack ===>" + isNeedUpdateStack);
        // The first two app bytes are compared as one number, byte 0 high. Java bytes are signed,
        // so a byte of 0x80 or more counts as negative here. Whatever the result, the root and
        // stack fields take the band's values and the method returns true, so the app is sent even
        // when the versions match.
        if ((appVersion[0] << 8) + appVersion[1] != 0) {
            if ((appVersion[0] << 8) + appVersion[1] != (recvAppVersion[0] << 8) + recvAppVersion[1]) {
                if ((appVersion[0] << 8) + appVersion[1] < (recvAppVersion[0] << 8) + recvAppVersion[1]) {
                    BSLog.debug(logTag, "Be careful, You will update to an older app version.");
                } else {
                    BSLog.debug(logTag, "App Version unequal.");
                }
                BSLog.debug(logTag, "App_in_boot[0] = " + appBootVersion[0] + " recv_root_version[0] = " + recvRootVersion[0] + " App_in_stack = " + String.format("%02x", appStackVersion[0]) + " App_in_stack[0] = " + String.format("%02x", recvStackVersion[0]));
                ctrlVersionBytes[3] = recvRootVersion[0];
                ctrlVersionBytes[4] = recvStackVersion[0];
            } else {
                ctrlVersionBytes[3] = recvRootVersion[0];
                ctrlVersionBytes[4] = recvStackVersion[0];
                BSLog.debug(logTag, "You need not to ota,appversion is new");
            }
        } else {
            ctrlVersionBytes[3] = recvRootVersion[0];
            ctrlVersionBytes[4] = recvStackVersion[0];
            BSLog.debug(logTag, "You need not to ota");
        }
        BSLog.debug(logTag, BSLog.formatBytes(ctrlVersionBytes, "mOtaCtrlVersion--->"));
        BSLog.debug(logTag, BSLog.formatBytes(ctrlCodeSizeBytes, "mOtaCtrlCodeSize--->"));
        BSLog.debug(logTag, BSLog.formatBytes(ctrlCrcBytes, "mOtaCtrlCrc--->"));
        return result;
    }

    /**
     * Loads the stack image when isUpdateStack is true, otherwise the app image, into fileBuffer,
     * which every later task reads. An unreadable file is reported as DFU_ERR_FILE_IS_WRONG and
     * the run stops.
     */
    private void prepareFirmware(boolean isUpdateStack) {

        if (isUpdateStack) {
            fileBuffer = readFileBytes(stackFile);
        } else {
            fileBuffer = readFileBytes(binFile);
        }
        BSLog.debug(logTag, "isUpdateStack = " + isUpdateStack + " mFileBuffer--->" + (fileBuffer == null ? "null" : "size=" + fileBuffer.length));

        if (fileBuffer == null) {
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
            return;
        }
        bandCore.executor.execute(new SendVersionTask());
    }

    /**
     * Sends the version packet and then the code-size packet over fd02, stopping at the first
     * failed write, and only then queues FlushDataTask. Writes go through bandCore.sendBytes on
     * the first link. Once isAfterZSUpdateStack is set they go through this class's sendBytes,
     * which writes on the mBluetoothGatt link that retryConnectToDevice opened.
     */
    private class SendVersionTask implements Runnable {
        @Override
        public void run() {
            if (bandCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            } else {
                boolean isBuildSuccess = buildOTAByte();
                // Stack version already matches, so the app image replaces the stack image,
                // totalLength drops to the app length and the packets are rebuilt from the new
                // header. If the build still fails, nothing is sent and no error is reported here
                // apart from any that buildOTAByte reported itself.
                if (!isBuildSuccess && hasStackFile && !isNeedUpdateStack) {
                    BSLog.debug(logTag, "stack version same only update app");
                    fileBuffer = readFileBytes(binFile);
                    totalLength = binFile.length();
                    isBuildSuccess = buildOTAByte();
                }
                boolean isSetupTrue = false;
                if (isBuildSuccess) {
                    BSLog.debug(logTag, BSLog.formatBytes(ctrlVersionBytes, "send otacrtlVersion--->isAfterZSUpdateStack=" + isAfterZSUpdateStack));
                    if (isAfterZSUpdateStack) {
                        isSetupTrue = sendBytes(ctrlVersionBytes, mOtaCtrlCharacteristic);
                    } else {
                        try {
                            isSetupTrue = bandCore.sendBytes(ctrlVersionBytes, false, mOtaCtrlCharacteristic);
                        } catch (BSBandException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isSetupTrue) {
                        BSLog.debug(logTag, BSLog.formatBytes(ctrlCodeSizeBytes, "send OtaCtrlCodeSize--->"));
                        if (isAfterZSUpdateStack) {
                            isSetupTrue = sendBytes(ctrlCodeSizeBytes, mOtaCtrlCharacteristic);
                        } else {
                            try {
                                isSetupTrue = bandCore.sendBytes(ctrlCodeSizeBytes, false, mOtaCtrlCharacteristic);
                            } catch (BSBandException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!isSetupTrue) {
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                    } else {
                        BSLog.debug(logTag, "RunCmdVersionInformation isSucceed--->" + isSetupTrue);
                        bandCore.executor.execute(new FlushDataTask());
                    }
                }
            }
        }
    }

    /**
     * Streams the image payload. On the first link, sendFirmwareData reports a failure itself.
     * After the stack update it does not, and sentBytes is set to the stack file length instead,
     * putting the progress count back to the stack part alone.
     */
    private class FlushDataTask implements Runnable {
        @Override
        public void run() {
            BSLog.debug(logTag, "size = " + fileBuffer.length);

            if (bandCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            } else {
                boolean isSucceed = sendFirmwareData();
                BSLog.debug(logTag, "flushdata isSucceed = " + isSucceed);
                if (!isSucceed) {
                    if (isAfterZSUpdateStack) sentBytes = stackFile.length();
                }
            }
        }
    }

    /**
     * Sends the CRC packet, then waits up to 10 seconds for notifyValueChanged to set crcReplied.
     * crcReplied is cleared before the write so that a verdict from an earlier round is not taken
     * for this one.
     */
    private class SendCrcTask implements Runnable {
        @Override
        public void run() {
            if (bandCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            } else {
                BSLog.debug(logTag, BSLog.formatBytes(ctrlCrcBytes, "send mOtaCtrlCrc--->"));
                boolean isCrcSent = false;
                crcReplied = false;
                if (isAfterZSUpdateStack) {
                    isCrcSent = sendBytes(ctrlCrcBytes, mOtaCtrlCharacteristic);
                } else {
                    try {
                        isCrcSent = bandCore.sendBytes(ctrlCrcBytes, false, mOtaCtrlCharacteristic);
                    } catch (BSBandException e) {
                        e.printStackTrace();
                    }
                }
                if (!isCrcSent) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                    return;
                }
                // The band answers the CRC through a notification (0x10 0x03); its verdict is
                // awaited before the update is reported finished or goes on to the app.
                long sendTime = System.currentTimeMillis();
                while (!crcReplied && (System.currentTimeMillis() - sendTime) <= 10 * 1000) {
                }
                // No verdict within 10 seconds counts as a failed update.
                if (!crcReplied) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                    return;
                }
                // notifyValueChanged already reported the rejected CRC; the flag is cleared so the
                // next round starts clean.
                if (crcError) {
                    crcError = false;
                    return;
                }
                BSLog.debug(logTag, "RunCmdCRC isSucceed--->" + true);
                // With no stack part pending, the run is finished and isAfterZSUpdateStack is
                // cleared for the next run. After a stack part, the flags switch to the app phase
                // and the link is closed and remade to the device's incremented address; the next
                // version report then sends the app image.
                if (!isNeedUpdateStack) {
                    isAfterZSUpdateStack = false;
                    listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
                } else {
                    isAfterZSUpdateStack = true;
                    isNeedUpdateStack = false;
                    BSLog.debug(logTag, "stack升级成功 开始升级app ---> retryConnect2UpdateDfu = " + incrementMacAddress(macAddress));
                    mBluetoothGatt.close();
                    retryConnectToDevice();
                }
            }
        }
    }

    /**
     * Unzips the package next to itself and reads manifest.json. manifest.application.bin_file
     * names the app image and init_packet_data.firmware_md5 gives its MD5, and an optional
     * stack_file object gives stack_ota_file and stack_ota_md5. A missing file, an MD5 mismatch,
     * an unzip failure or a JSON error caught below each end the run with DFU_ERR_FILE_IS_WRONG.
     */
    private class ParseFirmwarePackageTask implements Runnable {
        @Override
        public void run() {
            if (firmwareFile == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            BSLog.debug(logTag, "firmwarePkg=" + firmwareFile.getAbsolutePath() + " " + firmwareFile.exists());
            if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.isFile()) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            // For example, fw.zip unpacks into fw.zip-Content in the same folder.
            unpackDir = new File(firmwareFile.getParentFile().getAbsolutePath() + "/" + firmwareFile.getName() + "-Content");
            BSLog.debug(logTag, "mDfuPkg--->" + unpackDir.getAbsolutePath() + " " + unpackDir.exists() + " " + unpackDir.isDirectory());

            try {
                boolean unpackSuccess = FileUtil.unpackZip(firmwareFile, unpackDir);
                if (!unpackSuccess) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                manifestFile = FileUtil.searchFile(unpackDir, "manifest.json", true);
                if (manifestFile == null) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                String strJson = FileUtil.readFileStringContent(manifestFile);
                if (TextUtils.isEmpty(strJson)) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                // getJSONObject throws when manifest, application or init_packet_data is missing,
                // and the catch below turns that into DFU_ERR_FILE_IS_WRONG.
                JSONObject jApp = new JSONObject(strJson).getJSONObject("manifest").getJSONObject("application");
                String md5 = jApp.getJSONObject("init_packet_data").optString("firmware_md5", "");
                String bin_file = jApp.optString("bin_file");
                BSLog.debug(logTag, "config md5 = " + md5 + " bin_file = " + bin_file);
                binFile = FileUtil.searchFile(unpackDir, bin_file, true);
                if (binFile == null) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                boolean matchMd5 = FileUtil.checkFileMD5(binFile, md5);
                if (!matchMd5) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                // Progress restarts from zero for the whole package; the stack length is added
                // below so both parts share one percentage.
                sentBytes = 0;
                totalLength = binFile.length();
                BSLog.debug(logTag, "dfufile leng = " + totalLength);
                //stack文件
                JSONObject jo_stack_file = jApp.optJSONObject("stack_file");
                hasStackFile = false;
                if (jo_stack_file != null) {
                    String stack_ota_file = jo_stack_file.optString("stack_ota_file");
                    String stack_ota_md5 = jo_stack_file.optString("stack_ota_md5");
                    BSLog.debug(logTag, "stack_ota_file = " + stack_ota_file + " stack_ota_md5");
                    // An empty stack_ota_file name is treated as having no stack part.
                    if (!TextUtils.isEmpty(stack_ota_file)) {
                        stackFile = FileUtil.searchFile(unpackDir, stack_ota_file, true);
                        if (stackFile == null) {
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }
                        matchMd5 = FileUtil.checkFileMD5(stackFile, stack_ota_md5);
                        if (!matchMd5) {
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }
                        totalLength += stackFile.length();
                        hasStackFile = true;
                    } else {
                        hasStackFile = false;
                    }
                } else {
                    hasStackFile = false;
                }
                BSLog.debug(logTag, "mTotalDfuFileLength = " + totalLength / 1024 + " KB");
                //解压出来的固件部分
                prepareFirmware(hasStackFile);

            } catch (Exception e) {
                e.printStackTrace();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
        }
    }


    /**
     * Skips the 16-byte header, which travels in the control packets, and writes the rest to fd01
     * in 20-byte pieces, with a shorter final piece copied to its exact size: 16 + 45 bytes give
     * writes of 20, 20 and 5. Stops at the first failed write and reports progress after each
     * successful one.
     */
    private boolean sendFirmwareData() {

        if (bandCore == null) {
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            return false;
        }

        boolean result = false;

        InputStream input = new ByteArrayInputStream(fileBuffer);
        byte[] bytes = new byte[20];
        int len = 0;
        try {
            input.skip(16);
            while ((len = input.read(bytes)) != -1) {
                if (len != 20) {
                    byte[] mLastBytes = new byte[len];
                    System.arraycopy(bytes, 0, mLastBytes, 0, len);
                    BSLog.debug(logTag, BSLog.formatBytes(mLastBytes, "sendLastData--->"));
                    if (isAfterZSUpdateStack) {
                        result = sendBytes(mLastBytes, mOtaCharacteristic);
                    } else {
                        result = bandCore.sendBytes(mLastBytes, false, mOtaCharacteristic);
                    }
                } else {
                    BSLog.debug(logTag, BSLog.formatBytes(bytes, "sendData--->"));
                    if (isAfterZSUpdateStack) {
                        result = sendBytes(bytes, mOtaCharacteristic);
                    } else {
                        result = bandCore.sendBytes(bytes, false, mOtaCharacteristic);
                    }
                }
                BSLog.debug(logTag, "sendBytes result = " + result);
                if (result) {
                    // sentBytes grows by the 20-byte buffer size on each write. The percentage is
                    // ceil(sentBytes / totalLength * 100), capped at 100: with totalLength 1000,
                    // 340 gives 34 and 341 gives 35.
                    sentBytes += bytes.length;
                    int percent = (int) Math.min(Math.ceil(1.0f * sentBytes / totalLength * 100), 100);
                    listener.onDfuProgress(percent);
                } else {
                    break;
                }
            }
            input.close();
        } catch (IOException e) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                }
            }
        } catch (BSBandException e) {
            e.printStackTrace();
        }

        // Failure is reported as DFU_ERR_DFU_ERROR only on the first link; after the stack update
        // the false result goes back to FlushDataTask unreported. Success returns true, and the
        // run then waits for the band's 0x10 0x02 reply.
        if (!result && !isAfterZSUpdateStack) {
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
            return false;
        } else {
            BSLog.debug(logTag, "FLUSH DATA RESULT = " + result);
            return result;
        }

    }

    /**
     * Reads a whole file into memory in 1 KB blocks and logs its first 16 bytes when it is longer
     * than 16. Returns null for a missing path or a directory, and also when reading fails before
     * the array is built, because errors are caught and not rethrown.
     */
    private byte[] readFileBytes(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            buffer = out.toByteArray();

            BSLog.debug(logTag, "parseDfuFile---> buffer.length = " + buffer.length);
            StringBuffer sbBuffer = new StringBuffer();
            if (buffer.length > 16) {
                for (int i = 0; i < 16; i++) {
                    sbBuffer.append(String.format("%02x", buffer[i]) + " ");
                }
                BSLog.debug(logTag, "New DfuFile BEGIN 16 BYTES--> " + sbBuffer.toString());
            }

            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 其他异常不向外抛出，返回已读到的内容
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    /**
     * Reconnects after the stack update by LE scanning for the device at macAddress with its last
     * octet plus one. Calls within 10 seconds of the last accepted one do nothing, so SendCrcTask
     * and a disconnect event arriving close together start only one scan.
     */
    private void retryConnectToDevice() {

        long retryConnectSpace = System.currentTimeMillis() - lastRetryTime;
        BSLog.debug(logTag, "retryConnect2UpdateDfu macAddress = " + incrementMacAddress(macAddress)
                + " retryConnectSpace = " + retryConnectSpace);
        if (retryConnectSpace > 10 * 1000) {
            lastRetryTime = System.currentTimeMillis();
            // The BluetoothManager and adapter are fetched once, on the first reconnect.
            if (bluetoothManager == null || bluetoothAdapter == null) {
                bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            bluetoothAdapter.startLeScan(new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    BSLog.debug(logTag, "retryConnect2UpdateDfu scandevice---> address = " + device.getAddress());
                    // Scan results for other devices are ignored. The first match stops the scan
                    // and opens a GATT connection with autoConnect false and the same
                    // gattCallback, whose connect handler then rediscovers services.
                    if (TextUtils.equals(device.getAddress(), incrementMacAddress(macAddress))) {
                        bluetoothAdapter.stopLeScan(this);
                        BSLog.debug(logTag, "device.connectGatt---> address = " + device.getAddress());
                        mBluetoothGatt = device.connectGatt(context, false, gattCallback);
                    }
                }
            });
        }
    }

    /**
     * Set by onCharacteristicWrite on success and polled by sendBytes.
     */
    private boolean writeFinished = false;

    /**
     * Writes one value to the given characteristic over mBluetoothGatt and busy-waits up to 3
     * seconds for onCharacteristicWrite to report success. Returns false for null or empty data,
     * or on timeout, so a rejected write shows up only as a timeout.
     */
    public boolean sendBytes(byte[] data, BluetoothGattCharacteristic mSendCharacteristic) {
        BSLog.info(logTag, "sendBytes");
        if (data == null || data.length == 0) {
            return false;
        }
        BSLog.info(logTag, BSLog.formatBytes(data, "Send"));
        long sendTime = System.currentTimeMillis();
        writeFinished = false;
        mSendCharacteristic.setValue(data);
        mBluetoothGatt.writeCharacteristic(mSendCharacteristic);
        while (!writeFinished && (System.currentTimeMillis() - sendTime) <= 3 * 1000) {
        }
        boolean isSendFinish = writeFinished;
        BSLog.debug(logTag, "isSendFinish = " + isSendFinish);
        return isSendFinish ? true : false;
    }

    // 地址最后一段加一（FF 回绕为 00）
    private String incrementMacAddress(String address) {
        // Returns null for null or very short input. Only the last octet changes, with no carry
        // into the others: "11:22:33:44:55:0F" gives "11:22:33:44:55:10", and "…:FF" gives "…:00".
        // The new octet is written as upper-case hex over the old two characters.
        if (address == null || address.length() < 3) {
            return null;
        }
        int lastIndex = address.lastIndexOf(":");
        byte macLow = (byte) (Integer.parseInt(address.substring(lastIndex + 1, address.length()), 16) & 0xff);
        if (macLow == (byte) 0xff) {
            macLow = 0;
        } else {
            macLow = (byte) (macLow + 1 & 0xff);
        }
        String addr = String.format("%02X", macLow);
        char[] addrs = address.toCharArray();
        char[] macs = addr.toCharArray();
        System.arraycopy(macs, 0, addrs, lastIndex + 1, macs.length);
        return new String(addrs);
    }

}
