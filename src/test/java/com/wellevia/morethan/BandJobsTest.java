/*
 * Tests the band jobs from login through to the server: binding through the scan screen, refusal
 * of a band bound to another account, unbinding from the device settings, and syncing band records
 * into the local database, up to the server and onto the today screen. Records are put on the
 * simulated BSBandCore before login, so the first connect and sync carries them. Checks read the
 * app's caches through BandDataManager, the server through BandTestSupport.call with the user's
 * token, and the screens through their views. Waits go through AppTestSupport.idleUntil.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSHealthData;
import com.caltevan.bsbandlib.sdk.BSHealthDataCollector;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.ui.activities.BindActivity;
import com.wellevia.morethan.ui.activities.ScanDeviceActivity;
import com.wellevia.morethan.utils.DataUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The band jobs: scan and bind, refusal, unbind, sync, the today screen. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
    @After
    public void end() {
        BandTestSupport.end();
    }

    /** From the today screen: a pull opens the scan, a tap on the band listed opens the binding. */
    private static Activity bindFromTodayScreen(Activity main, String name) throws Exception {
        // The caller is logged in with no band bound; the next screen after the pull is checked to
        // be the scan.
        BandTestSupport.pull(main.findViewById(R.id.pullScroll_Tab_Current_Data));
        Activity scan = BandTestSupport.open(AppTestSupport.nextScreen(main));
        assertTrue(scan instanceof ScanDeviceActivity);
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.recyclerview);
        // Exactly one row is expected, for the one band in range, and its name must match before
        // the row is tapped.
        AppTestSupport.idleUntil("the band listed", () -> list.getChildCount() == 1);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        list.getChildAt(0).performClick();
        return BandTestSupport.open(AppTestSupport.nextScreen(scan));
    }

    @Test
    public void scanAndBind() throws Exception {
        Activity main = BandTestSupport.loginNewUser("1391000");
        BandTestSupport.bandInRange("MT-Band", "C0:22:00:00:00:01");
        Activity bind = bindFromTodayScreen(main, "MT-Band");
        // BindActivity finishes itself once binding ends, and its result code tells whether it
        // succeeded.
        AppTestSupport.idleUntil("the band bound", bind::isFinishing);
        assertEquals(BindActivity.BAND_BOUND_SUCCESS, shadowOf(bind).getResultCode());
        MTDeviceCache device = BandDataManager.getManager().getmCacheHandler().getDeviceCache();
        assertTrue(device.isBound(0));
        assertTrue(device.isConnected(0));
        // The cache keeps the address without colons: C0:22:00:00:00:01 becomes C02200000001.
        assertEquals("C02200000001", device.macAddress);
        BandTestSupport.returnTo(main);
        // Back on the today screen, the pull header shows R.string.下拉同步手环 now that a band is
        // bound.
        assertEquals(Arrays.asList(main.getString(R.string.下拉同步手环)),
                BandTestSupport.texts(main.findViewById(R.id.pullScroll_Tab_Current_Data), R.id.pulltorefresh_header_text));
    }

    @Test
    public void bandStatusFollowsEachStatusEventAsPosted() throws Exception {
        BandTestSupport.loginNewUser("1391006");
        // Events and expected CUR_BAND_STATUS values are paired by index. The event's name is the
        // assertion message, so a failure names its step.
        MTStatusEvent.MTEventStatusType[] events = {MTStatusEvent.MTEventStatusType.EVENT_STATUS_SEARCHING,
                MTStatusEvent.MTEventStatusType.EVENT_STATUS_CONNECTING, MTStatusEvent.MTEventStatusType.EVENT_STATUS_CONNECTED,
                MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_START, MTStatusEvent.MTEventStatusType.EVENT_STATUS_SYNC_FINISH};
        int[] status = {1, 2, 0, 3, 0};
        for (int i = 0; i < events.length; i++) {
            // The status is read right after post with no idling, so the test relies on the
            // subscriber having run inside post.
            EventBus.getDefault().post(new MTStatusEvent(events[i]));
            assertEquals(events[i].name(), status[i], BraceletManager.getManager().CUR_BAND_STATUS);
        }
    }

    @Test
    public void aBandBoundToAnotherAccountIsRefused() throws Exception {
        // The band is bound to a first account on the server; a second, new user then tries to
        // bind it.
        BandTestSupport.boundElsewhere(BandTestSupport.newAccount("1391001"), "C0:22:00:00:00:02");
        Activity main = BandTestSupport.loginNewUser("1391002");
        BandTestSupport.bandInRange("Other-Band", "C0:22:00:00:00:02");
        Activity bind = bindFromTodayScreen(main, "Other-Band");
        TextView info = (TextView) bind.findViewById(R.id.txt_Bind_Info);
        // The binding screen must show the refusal text, and the local cache must not record the
        // band as bound.
        AppTestSupport.idleUntil("the refusal", () -> info.getText().toString().equals(bind.getString(R.string.该手环已被其他用户绑定)));
        assertFalse(BandDataManager.getManager().getmCacheHandler().getDeviceCache().isBound(0));
    }

    @Test
    public void unbindFromTheDeviceSettings() throws Exception {
        String phone = BandTestSupport.newAccount("1391003");
        BandTestSupport.boundElsewhere(phone, "C0:22:00:00:00:03");
        BandTestSupport.bandInRange("My-Band", "C0:22:00:00:00:03");
        // Plain login with no sync wait. The band is bound on the server and in range, so the app
        // reconnects by itself, which the next wait checks.
        Activity main = BandTestSupport.login(phone);
        MTDeviceCache device = BandDataManager.getManager().getmCacheHandler().getDeviceCache();
        AppTestSupport.idleUntil("the band reconnected", () -> device.isConnected(0));
        ((RadioButton) main.findViewById(R.id.radioBtn_Sport_Tab_Mine)).performClick();
        // Idles so the Mine page is shown before its band item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_mine_band).performClick();
        Activity settings = BandTestSupport.open(AppTestSupport.nextScreen(main));
        View syncNow = settings.findViewById(R.id.tv_Frag_Setting_Refresh_Now);
        // Waits for the sync-now view, so that unbinding starts only after the sync that runs on
        // connecting.
        AppTestSupport.idleUntil("the sync after connecting", () -> syncNow.getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.layout_Setting_Bind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that confirms the unbind.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil("the band unbound", () -> !device.isBound(0));
        assertEquals(settings.getString(R.string.解绑成功), ShadowToast.getTextOfLatestToast());
        // The server's binding info for this user must show bound as false.
        JSONObject info = BandTestSupport.call(BandDataManager.getManager().getmCacheHandler().getUserCache().token,
                "v1/getUserBundlingInfo.do", new JSONObject());
        assertFalse(info.getJSONObject("data").getBoolean("bound"));
        // The unbind must also leave the band disconnected in the SDK.
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED, BSBandSDKManager.getSDKManager().checkDeviceConnStatus());
    }

    @Test
    public void syncIntoTheDatabaseAndUpToTheServer() throws Exception {
        // Records go on the band before any login, so they are waiting when the first sync runs.
        BSBandCore band = BSBandCore.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // The sport slot is the later of today's start and one hour ago, rounded down to ten
        // minutes (600000 ms). At 14:37 that gives 13:30, and at 00:25 it gives 00:00, so the
        // record always falls within today.
        long slot = Math.max(DataUtil.getDateStartTimeStamp(now), now - 3600000L) / 600000L * 600000L;
        band.recordSport(slot, 700, 400, 500);
        // The night is anchored one hour before today's start; the sleep start asserted below is
        // 2000 s after that anchor.
        long night = DataUtil.getDateStartTimeStamp(now) - 3600000L;
        BandTestSupport.recordNight(band, night);
        // Heart rate, blood pressure and blood oxygen are taken 2 min, 1 min and 30 s ago. For
        // blood pressure the second value is the diastolic one, as the later check for 82 shows.
        band.recordHealth(now - 120000L, BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE, 75, 0, 0);
        band.recordHealth(now - 60000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE, 128, 82, 0);
        band.recordHealth(now - 30000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN, 97, 0, 0);
        String phone = BandTestSupport.newAccount("1391004");
        BandTestSupport.boundElsewhere(phone, "C0:22:00:00:00:04");
        BandTestSupport.bandInRange("My-Band", "C0:22:00:00:00:04");
        BandTestSupport.loginAndSync(phone);
        BandDataManager data = BandDataManager.getManager();
        // The single slot holds 700 steps, so today's total must equal it.
        assertEquals(700, data.getCurSportStep());
        assertEquals(75, data.sqlGetlastHeartRateData().getHeart_rate());
        assertEquals(82, data.sqlGetlastBloodPressureData().getDiastolicPressure());
        assertEquals(97, data.sqlGetLastBloodOxygenData().getBlood_oxygen());
        assertEquals(night + 2000 * 1000L, data.sqlGetSleepDataByTime(now).getmGotoSleepPoint());
        final AtomicReference<BSHealthDataCollector> left = new AtomicReference<>();
        // The band is asked for its health records after the sync; an empty heart-rate list shows
        // that no heart-rate record is left on the band.
        BSBandSDKManager.getSDKManager().getHealthData((status, collector) -> left.set(collector));
        AppTestSupport.idleUntil("the band's health records", () -> left.get() != null);
        assertTrue(left.get().getHeartRateDatas().isEmpty());

        // Waits, with a limit of 40 passed to BandTestSupport.idleUntil, until blood oxygen has
        // nothing left to upload, then checks that the other kinds have nothing left either.
        BandTestSupport.idleUntil("the uploads", 40, () -> data.checkBloodOxygenDataNeedUpload() == null);
        assertNull(data.checkSportDetailDataNeedUpload());
        assertNull(data.sqlCheckSleepDataChanged());
        assertNull(data.checkHeartDateDataNeedUpload());
        assertNull(data.checkBloodPressureDataNeedUpload());
        String token = data.getmCacheHandler().getUserCache().token;
        JSONObject st = BandTestSupport.call(token, "v1/querySportSt.do", new JSONObject()).getJSONObject("data");
        assertEquals(700, st.getInt("total_step"));
        JSONObject sleep = BandTestSupport.call(token, "v1/querySleep.do", new JSONObject()).getJSONObject("data");
        // The server keeps seconds, so the expected value is the local sleep start in ms divided
        // by 1000.
        assertEquals((night + 2000 * 1000L) / 1000, sleep.getJSONArray("sleep_list").getJSONObject(0).getJSONObject("sleep_total").getLong("begin_time"));
        JSONObject bo = BandTestSupport.call(token, "v1/getBloodOxygen.do", new JSONObject()).getJSONObject("data");
        assertEquals(97, bo.getJSONArray("bloodOxygenList").getJSONObject(0).getInt("bloodOxygen"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void todayScreenShowsTheDayAndPullSyncs() throws Exception {
        String phone = BandTestSupport.newAccount("1391005");
        long today = DataUtil.getDateStartTimeStamp(System.currentTimeMillis());
        JSONArray days = new JSONArray();
        // Two past days are saved on the server, each starting 10 hours (36000000 ms) after that
        // day's start and given in seconds. For d = 1 that is 10:00 yesterday.
        for (int d = 1; d <= 2; d++) {
            days.put(new JSONObject().put("step", 6500).put("calorie", 300).put("distance", 4000)
                    .put("begin_time", (today - d * 86400000L + 36000000L) / 1000).put("duration", 600).put("type", 1));
        }
        // The days are uploaded with a token obtained outside the app, so the app sees them from
        // the server's history.
        BandTestSupport.call(BandTestSupport.tokenElsewhere(phone), "v1/saveSportDetail.do", new JSONObject().put("sport_log", days));
        BandTestSupport.boundElsewhere(phone, "C0:22:00:00:00:05");
        BSBandCore band = BandTestSupport.bandInRange("My-Band", "C0:22:00:00:00:05");
        long now = System.currentTimeMillis();
        // The same slot rule as in the sync test: the later of today's start and one hour ago,
        // rounded down to ten minutes.
        long slot = Math.max(today, now - 3600000L) / 600000L * 600000L;
        band.recordSport(slot, 1500, 700, 1100);
        BandTestSupport.recordNight(band, today - 3600000L);
        band.recordHealth(now - 120000L, BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE, 75, 0, 0);
        band.recordHealth(now - 60000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE, 128, 82, 0);
        band.recordHealth(now - 30000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN, 97, 0, 0);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Network location is enabled before login so the app has a provider to ask; the fix
        // itself comes later.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Activity main = BandTestSupport.loginAndSync(phone);
        TextView steps = (TextView) main.findViewById(R.id.txt_Current_Steps_Center);
        AppTestSupport.idleUntil("today's steps", () -> steps.getText().toString().equals("1500"));
        // Only the part after the colon, the duration, is compared.
        assertEquals("5h20'", ((TextView) main.findViewById(R.id.tv_light_sleep_time)).getText().toString().split(":")[1]);
        // Heart rate, blood pressure as diastolic/systolic, and blood oxygen, in the order their
        // views appear.
        assertEquals(Arrays.asList("75", "82/128", "97"), BandTestSupport.texts(main.findViewById(R.id.layoutHealthData), R.id.tv_value));
        // 2 matches the two past days saved on the server.
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_attain_count)).getText().toString());

        Location beijing = new Location(LocationManager.NETWORK_PROVIDER);
        beijing.setLatitude(39.92);
        beijing.setLongitude(116.44);
        // A simulated fix gives the app a location to ask the weather for; the wait ends when the
        // weather text contains the air-quality string.
        shadowOf(location).simulateLocation(beijing);
        TextView weather = (TextView) main.findViewById(R.id.txt_Tab_Current_Weather);
        AppTestSupport.idleUntil("the weather", () -> weather.getText().toString().contains(main.getString(R.string.空气质量)));

        // A second slot ten minutes after the first adds 500 steps, so the pull's sync must take
        // the total from 1500 to 2000.
        band.recordSport(slot + 600000L, 500, 200, 300);
        BandTestSupport.pull(main.findViewById(R.id.pullScroll_Tab_Current_Data));
        AppTestSupport.idleUntil("the steps after the pull", () -> steps.getText().toString().equals("2000"));
    }
}
