/*
 * Exercises the band SDK directly: licence handling, scanning, connecting with the app's device
 * check, syncing sport, sleep and health data, and writing and reading alarm and user settings. It
 * also reads the card through the app's APDU helper. setUp enables the shadow Bluetooth adapter
 * and takes the BSBandCore singleton, whose putInRange and record methods decide what the SDK
 * finds and reads. A licensed test must call licensed before getSDKManager, then connect before
 * any command. Every asynchronous answer lands in an AtomicReference that waitFor polls while
 * idling the main looper.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener2;
import com.caltevan.bsbandlib.listeners.BSGetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener2;
import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetUserInfoListener;
import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSDevFuncManager;
import com.caltevan.bsbandlib.sdk.BSHealthData;
import com.caltevan.bsbandlib.sdk.BSHealthDataCollector;
import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sdk.License;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.wellevia.apdu.support.model.ApduExecStatus;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadBalanceListener;
import com.wellevia.morethan.apdu.cd_tft.listener.TFT_ReadCardNoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The band SDK as the app calls it, on the band stand-in. In the app's package, as the app's listeners are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandSdkTest {
    /**
     * The one band address every test uses; tearDown takes it out of range again.
     */
    private static final String MAC = "C0:11:22:33:44:55";

    private Application app;
    private BSBandCore band;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Enabled before any SDK call, so scans and connections can run on the shadow adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = BSBandCore.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // getSDKManager returns null when no licensed init ran, as in the unlicensed test, hence
        // the check.
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        if (sdk != null) {
            sdk.disconnectDevice();
        }
        // tearDown disconnects, destroys the SDK, removes the band and clears the licence, so
        // every test starts unlicensed.
        AppTestSupport.destroyBandSdk();
        band.leaveRange(MAC);
        // Clearing the static licence keeps it from reaching the next test, which
        // withoutLicenceTheSdkRefusesToStart relies on.
        setLicense(null);
    }

    /**
     * Writes the SDK manager's static licence field by reflection; passing null removes it.
     */
    private static void setLicense(License license) throws Exception {
        Field field = BSBandSDKManager.class.getDeclaredField("sLicense");
        field.setAccessible(true);
        field.set(null, license);
    }

    /**
     * Builds a licence for this app's package and the given maker id, then installs it. initSDK
     * with no licence stream is expected to succeed on it.
     */
    private void licensed(int manufacturerId) throws Exception {
        License license = License.bhSdkLicense();
        license.setVersion(1);
        license.setPlatform("Android");
        license.setPackageNames(Arrays.asList(app.getPackageName()));
        license.setManufacturerIds(Arrays.asList(manufacturerId));
        setLicense(license);
        assertTrue(BSBandSDKManager.initSDK(app, null));
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 20 ms each time, so at most about
     * 6 s of sleep. Callbacks posted to the main looper run only during idle. Fails with "no
     * answer" if nothing was set.
     */
    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 300 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", result.get());
    }

    /** Connects through the SDK with the app's device check; returns how the connection ended. */
    private String connect(BSBandSDKManager sdk) throws InterruptedException {
        // waitFor stops at the first non-null value, but a later callback would still overwrite
        // it.
        final AtomicReference<String> result = new AtomicReference<>();
        sdk.connectDeviceWithCheck(MAC, new BSConnectDeviceListener2() {
            @Override
            public void onRequestCheckDevice(BSDevFuncManager.BSDevFunc func, BSDeviceConnectCheckListener listener) {
                // Always reports the check as passed, with a fixed value, so the outcome depends
                // only on the licence and the band.
                listener.onDeviceConnectChecked(true, "00112233445566778899AABBCCDDEEFF");
            }

            @Override
            public void onConnectSucceed() {
                result.set("connected");
            }

            @Override
            public void onFailedToConnect() {
                result.set("failed");
            }

            @Override
            public void onDisconnect() {
                result.set("disconnected");
            }

            @Override
            public String onReuqestVerificationCode() {
                // Returns the same code whenever the SDK asks for one.
                return "123456";
            }
        });
        waitFor(result);
        return result.get();
    }

    @Test
    public void withoutLicenceTheSdkRefusesToStart() {
        // With no licence installed, init fails both with no stream and with an arbitrary 8-byte
        // stream, and no manager exists afterwards.
        assertFalse(BSBandSDKManager.initSDK(app, null));
        assertFalse(BSBandSDKManager.initSDK(app, new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5, 6, 7, 8})));
        assertNull(BSBandSDKManager.getSDKManager());
    }

    @Test
    public void scanFindsTheBandAndConnectWithCheckSucceeds() throws Exception {
        licensed(BSBandCore.MANUFACTURER_ID);
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        // Names the shadow device as well as the band, since the scan result's name is checked
        // below.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setName("MT-Band");
        band.putInRange("MT-Band", MAC, -60);

        final AtomicReference<BSBluetoothDevice> found = new AtomicReference<>();
        // startScanDevice returns whether the scan started; the callback stores each device it
        // reports.
        assertTrue(sdk.startScanDevice(device -> found.set(device)));
        waitFor(found);
        // The scan is stopped before connecting.
        sdk.stopScanDevice();
        assertEquals(MAC, found.get().getmAddress());
        assertEquals("MT-Band", found.get().getmName());

        assertEquals("connected", connect(sdk));
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED, sdk.checkDeviceConnStatus());
        // After connecting, the device info reports the band's own type constant.
        assertEquals(BSBandCore.DEVICE_TYPE, sdk.getDeviceInfo().getDeviceType());
    }

    @Test
    public void aBandOfAnUnlicensedMakerIsDisconnected() throws Exception {
        // With a licence for a different maker id, the listener reports a disconnect rather than a
        // failure to connect.
        licensed(BSBandCore.MANUFACTURER_ID + 1);
        band.putInRange("MT-Band", MAC, -60);
        assertEquals("disconnected", connect(BSBandSDKManager.getSDKManager()));
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED,
                BSBandSDKManager.getSDKManager().checkDeviceConnStatus());
    }

    @Test
    public void syncReturnsTheRecordedSportSleepAndHealth() throws Exception {
        licensed(BSBandCore.MANUFACTURER_ID);
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        band.putInRange("MT-Band", MAC, -60);
        assertEquals("connected", connect(sdk));

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 10, 8, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Two sport records ten minutes (600000 ms) apart from this morning time. The first
        // record's timestamp and the second record's values are checked below.
        long morning = day.getTimeInMillis();
        band.recordSport(morning, 500, 300, 380);
        band.recordSport(morning + 600000L, 900, 520, 700);

        // 23:00: 30 min awake, then four cycles of light and deep sleep, light again, then up.
        day.set(2026, Calendar.DECEMBER, 9, 23, 0, 0);
        // The night starts at 23:00 the day before the morning used above.
        long night = day.getTimeInMillis();
        List<Integer> motions = new ArrayList<>();
        // 9 values of awake motion, cycling through 120, 200 and 80.
        for (int i = 0; i < 9; i++) motions.add(new int[]{120, 200, 80}[i % 3]);
        for (int c = 0; c < 4; c++) {
            // Each cycle is 18 light values cycling 15, 25, 10 and 30, then 12 deep values cycling
            // 0, 1, 2 and 0.
            for (int i = 0; i < 18; i++) motions.add(new int[]{15, 25, 10, 30}[i % 4]);
            for (int i = 0; i < 12; i++) motions.add(new int[]{0, 1, 2, 0}[i % 4]);
        }
        for (int i = 0; i < 18; i++) motions.add(new int[]{15, 25, 10, 30}[i % 4]);
        for (int i = 0; i < 9; i++) motions.add(new int[]{150, 300, 90}[i % 3]);
        // 156 values in all (9 + 4 × (18 + 12) + 18 + 9), copied to an int array for recordSleep.
        int[] values = new int[motions.size()];
        for (int i = 0; i < values.length; i++) values[i] = motions.get(i);
        band.recordSleep(night, values);

        band.recordHealth(morning, BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE, 72, 0, 0);
        band.recordHealth(morning + 60000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE, 135, 85, 0);
        band.recordHealth(morning + 120000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN, 98, 0, 0);

        // The app's listener: a subclass of its own whose four-argument method the SDK finds and calls.
        final AtomicReference<Object[]> synced = new AtomicReference<>();
        sdk.getSportsAndSleepData(new BSGetSportsAndSleepDataListener() {
            @Override
            public void onGetSportsAndSleepData(EnumCmdStatus status, List<BSSportsData> list, BSSleepAlgoData algo) {
            }

            // Only this method fills synced, and the three-argument one is left empty, so a
            // timed-out wait means the SDK never called this one.
            public void onGetSportsAndSleepDataWithOriData(EnumCmdStatus status, List<BSSportsData> list,
                                                           List<Object> ori, BSSleepAlgoData algo) {
                synced.set(new Object[]{status, list, ori, algo});
            }
        });
        waitFor(synced);
        assertEquals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, synced.get()[0]);
        @SuppressWarnings("unchecked")
        List<BSSportsData> sports = (List<BSSportsData>) synced.get()[1];
        // Both records come back, in the order they were recorded.
        assertEquals(2, sports.size());
        assertEquals(morning, sports.get(0).getTimestamp());
        assertEquals(900, sports.get(1).getQuantity());
        // The 520 recorded with the second walk comes back as 52.0 kcal, a tenth of it.
        assertEquals(52.0f, sports.get(1).getkCalorie(), 0.001f);
        assertEquals(700, sports.get(1).getDistance_m());

        BSSleepAlgoData sleep = (BSSleepAlgoData) synced.get()[3];
        // Sleep is expected to run from 2000 s to 29200 s after 23:00, that is 27200 s or 7 h 33
        // min 20 s. Deep sleep is 2000 s for each of the four cycles, 8000 s in all.
        assertEquals(night + 2000 * 1000L, sleep.getGotoSleepPoint());
        assertEquals(night + 29200 * 1000L, sleep.getGetUpPoint());
        assertEquals(4 * 2000 * 1000L, sleep.getDeepSleepTime());
        // Deep, light and awake time must add up exactly to the span from falling asleep to
        // getting up.
        assertEquals(sleep.getGetUpPoint() - sleep.getGotoSleepPoint(),
                sleep.getDeepSleepTime() + sleep.getLightSleepTime() + sleep.getWakeupTime());
        List<BSSleepAlgoOriData> stages = sleep.getListSleepData();
        // The stage list must start with falling asleep and end with getting up.
        assertEquals(BSSleepAlgoOriData.BSSleepState.BSSleepStateGotoSleep, stages.get(0).getStatus());
        assertEquals(BSSleepAlgoOriData.BSSleepState.BSSleepStateGetUp, stages.get(stages.size() - 1).getStatus());

        final AtomicReference<BSHealthDataCollector> health = new AtomicReference<>();
        // Only the collector is kept; the status is ignored.
        sdk.getHealthData((status, collector) -> health.set(collector));
        waitFor(health);
        // Index 0 of each list is the single reading recorded for its type.
        assertEquals(72, health.get().getHeartRateDatas().get(0).getHeartRate());
        assertEquals(135, health.get().getBloodPressureDatas().get(0).getSystolicPressure());
        assertEquals(85, health.get().getBloodPressureDatas().get(0).getDiastolicPressure());
        assertEquals(98, health.get().getBloodOxygenDatas().get(0).getBloodOxygen());
    }

    @Test
    public void settingsWrittenReadBackFromTheBand() throws Exception {
        licensed(BSBandCore.MANUFACTURER_ID);
        final BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        band.putInRange("MT-Band", MAC, -60);
        assertEquals("connected", connect(sdk));

        final AtomicReference<EnumCmdStatus> set = new AtomicReference<>();
        // Index 1 is the second alarm; the seven flags turn the first five days on and the last
        // two off.
        sdk.setSleepAlarmSettingByIndex(1, new BSSleepAlarm(true, 6, 45, new boolean[]{true, true, true, true, true, false, false}),
                status -> set.set(status));
        waitFor(set);
        assertEquals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, set.get());
        final AtomicReference<BSSleepAlarm> alarm = new AtomicReference<>();
        // Only the by-index callback stores the alarm; the other two callbacks stay empty.
        sdk.getSleepAlarmSettingByIndex(1, new BSGetSleepAlarmListener2() {
            @Override
            public void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm sleepAlarm) {
                alarm.set(sleepAlarm);
            }

            @Override
            public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] sleepAlarms) {
            }

            @Override
            public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm) {
            }
        });
        waitFor(alarm);
        assertEquals(6, alarm.get().getmSleepAlarmHour());
        assertEquals(45, alarm.get().getmSleepAlarmMinute());
        assertTrue(alarm.get().isSleepAlarmOpen());

        // The reference is reset before each reuse; otherwise waitFor would return at once on the
        // previous status.
        set.set(null);
        // The sit alarm is on from 10 to 17, repeats on the first, third and fifth days, with
        // interval 45. All of these are read back below.
        sdk.setSitAlarmSetting(new BSSitAlarm(true, 10, 17, new boolean[]{true, false, true, false, true, false, false}, 45),
                status -> set.set(status));
        waitFor(set);
        final AtomicReference<BSSitAlarm> sit = new AtomicReference<>();
        sdk.getSitAlarmSetting((status, sitAlarm) -> sit.set(sitAlarm));
        waitFor(sit);
        assertTrue(sit.get().isSportAlarmOpen());
        assertEquals(10, sit.get().getmStartTimeOfSportAlarm_24H());
        assertEquals(17, sit.get().getmEndTimeOfSportAlarm_24H());
        assertEquals(45, sit.get().getmSportInterval());
        assertTrue(Arrays.equals(new boolean[]{true, false, true, false, true, false, false}, sit.get().getmSportAlarmRepeat_week()));

        BSUserInfo user = new BSUserInfo(180, 75, 35, 1, 75, 95);
        set.set(null);
        sdk.setUserInfoSetting(user, status -> set.set(status));
        waitFor(set);
        final AtomicReference<BSUserInfo> read = new AtomicReference<>();
        // The cast gives the lambda this listener type.
        sdk.getUserInfoSetting((BSGetUserInfoListener) (status, info) -> read.set(info));
        waitFor(read);
        // The band must give back the very object that was written, not an equal copy.
        assertSame(user, read.get());
    }

    @Test
    public void theCardGivesItsBalanceAndNumber() throws Exception {
        licensed(BSBandCore.MANUFACTURER_ID);
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        band.putInRange("MT-Band", MAC, -60);
        assertEquals("connected", connect(sdk));
        // The card number and balance are set on the band's secure element before any read.
        band.secureElement.setCardNo("5100123456789012");
        band.secureElement.setBalance(12345);

        // As in a new process: no card helper made yet with another test's SDK (FeedbackActivity makes one).
        java.lang.reflect.Field made = TFT_ApduHelper.class.getDeclaredField("instance");
        made.setAccessible(true);
        made.set(null, null);
        // Created after the reset, so the helper is bound to this test's sdk.
        TFT_ApduHelper helper = TFT_ApduHelper.createHelper(sdk);
        final AtomicReference<Integer> balance = new AtomicReference<>();
        helper.readBalance((status, amount) -> {
            // Only a successful read sets balance; any other status leaves it null, and waitFor
            // then fails.
            if (status == ApduExecStatus.CMD_EXEC_STATUS_SUCCEED) balance.set(amount);
        }, true);
        waitFor(balance);
        assertEquals(12345, (int) balance.get());

        final AtomicReference<String> cardNo = new AtomicReference<>();
        // String.valueOf turns a null number into "null", so the wait still ends and the assertion
        // below fails instead.
        helper.readCardNo((status, no) -> cardNo.set(String.valueOf(no)), true);
        waitFor(cardNo);
        assertEquals("5100123456789012", cardNo.get());
    }
}
