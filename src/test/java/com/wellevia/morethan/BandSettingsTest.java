/*
 * Drives the device settings screens in a logged-in app with a band in range. Each change is then
 * checked in three places: the setting cache, the band as read through the SDK, and the server's
 * batch config. Once the upload is seen, BandTestSupport.restart and a new login and sync must
 * bring the same values back into the cache and onto the band. SDK reads go through fromBand,
 * dialog buttons through confirm, and server checks through call. Each test uses its own account
 * prefix and band address.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener2;
import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTSettingCache;
import com.wellevia.morethan.data.models.MTUserCache;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.SettingDailyGoalsActivity;
import com.wellevia.morethan.ui.fragments.TabSettingFragment;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.DataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Band settings: written to the band, kept, uploaded, restored at the next login. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    @After
    public void end() {
        BandTestSupport.end();
    }

    /** The slider drawn on the screen, then a finger on it at x, lifted there. */
    private static void slide(View bar, float x) {
        // The bar is drawn into a bitmap of its own size before it is touched. The finger then
        // goes down and up at the same x, at y 10, with no move in between.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Fetches the whole uploaded configuration with the account's token and returns its data
     * object.
     */
    private static JSONObject serverConfig(String token) throws Exception {
        return BandTestSupport.call(token, "getBatchUploadAllConfig.do", new JSONObject()).getJSONObject("data");
    }

    @Test
    public void dailyGoalsGoToTheBandTheServerAndComeBack() throws Exception {
        String phone = BandTestSupport.newAccount("1393000");
        // deviceSettings gives the settings screen for the new account with this band in range;
        // every click below starts from it.
        Activity settings = BandTestSupport.deviceSettings(phone, "C0:24:00:00:00:01");
        settings.findViewById(R.id.layout_Setting_Target).performClick();
        Activity goals = BandTestSupport.open(AppTestSupport.nextScreen(settings));
        assertTrue(goals instanceof SettingDailyGoalsActivity);
        // Past both ends: the goals stay within 2000..20000 steps and 4..12 hours.
        slide(goals.findViewById(R.id.jSeekBar_sport), 100000);
        // 100000 lies far past the right end and -100 past the left end, so the goals land on the
        // maximum steps and the minimum hours.
        slide(goals.findViewById(R.id.jSeekBar_sleep), -100);
        ((Toolbar) goals.findViewById(R.id.include_toolbar)).getMenu().performIdentifierAction(R.id.menu_Setting_Complete, 0);
        // The goals screen finishes once the goals are saved, so isFinishing marks the end of the
        // save.
        AppTestSupport.idleUntil("the goals saved", goals::isFinishing);
        MTUserCache user = BandDataManager.getManager().getmCacheHandler().getUserCache();
        assertEquals(20000, user.target);
        assertEquals(4, user.sleepTarget);
        AtomicReference<Integer> onBand = new AtomicReference<>();
        // The band's sports target is read back; only the target value is kept.
        BSBandSDKManager.getSDKManager().getSportsTargetAlarm((status, on, target) -> onBand.set(target));
        AppTestSupport.idleUntil("the band's goal", () -> onBand.get() != null);
        assertEquals(20000, (int) onBand.get());
        String token = user.token;
        // The upload can lag behind the save, so this waits, with a limit of 20, for walk_target
        // to reach 20000.
        BandTestSupport.idleUntil("the goals uploaded", 20,
                () -> call(() -> serverConfig(token).getJSONObject("config_everyday").getInt("walk_target") == 20000));
        // The server keeps the sleep goal in seconds: 4 hours is 14400.
        assertEquals(4 * 3600, serverConfig(token).getJSONObject("config_everyday").getInt("sleep_target"));

        // After a restart the band must be put in range again before the login and sync.
        BandTestSupport.restart();
        BandTestSupport.bandInRange("My-Band", "C0:24:00:00:00:01");
        BandTestSupport.loginAndSync(phone);
        user = BandDataManager.getManager().getmCacheHandler().getUserCache();
        assertEquals(20000, user.target);
        // Both goals must read the same after the new login as they did before the restart.
        assertEquals(4, user.sleepTarget);
    }

    /** What the band answers to a read through the SDK. */
    private static <T> T fromBand(java.util.function.Consumer<AtomicReference<T>> read) throws Exception {
        AtomicReference<T> answer = new AtomicReference<>();
        read.accept(answer);
        AppTestSupport.idleUntil("the band's answer", () -> answer.get() != null);
        return answer.get();
    }

    /**
     * Idles first so the latest dialog is showing, clicks the given button, then idles again so
     * the click's work has run.
     */
    private static void confirm(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sedentaryReminderAndSwitchesGoToTheBandTheServerAndComeBack() throws Exception {
        String phone = BandTestSupport.newAccount("1393001");
        Activity settings = BandTestSupport.deviceSettings(phone, "C0:24:00:00:00:02");
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        // kept is the cache instance at this point. The waits below read its fields directly, so
        // they rely on the app updating this same instance.
        MTSettingCache kept = BandDataManager.getManager().getmCacheHandler().getSettingCache();
        // The sedentary reminder on, then every 30 minutes.
        settings.findViewById(R.id.switch_Setting_Menu_Sit).performClick();
        AppTestSupport.idleUntil("the reminder on", () -> kept.sitAlarmSwitch);
        settings.findViewById(R.id.layout_Setting_Sit_Interval).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is set to wherever 30 sits in DataUtil's interval list, so the test does not
        // depend on that list's order.
        Dialog interval = ShadowDialog.getLatestDialog();
        ((ScrollPickerView) interval.findViewById(R.id.picker_view)).setSelectedPosition(DataUtil.getIntervalList().indexOf(30));
        interval.findViewById(R.id.btn_Setting_Save).performClick();
        AppTestSupport.idleUntil("the interval kept", () -> kept.sitAlarmInterval == 30);
        BSSitAlarm sit = fromBand(a -> sdk.getSitAlarmSetting((status, alarm) -> a.set(alarm)));
        assertTrue(sit.isSportAlarmOpen());
        // The reminder's window reads back as 9 to 21 without the test setting it.
        assertEquals(9, sit.getmStartTimeOfSportAlarm_24H());
        assertEquals(21, sit.getmEndTimeOfSportAlarm_24H());
        assertEquals(30, sit.getmSportInterval());

        // The disconnect alarm on; then the location broadcast, which asks to turn the alarms off.
        settings.findViewById(R.id.switch_Setting_Menu_Disconnect_Alarm).performClick();
        AppTestSupport.idleUntil("the disconnect alarm on", () -> kept.isDisconnectAlarmOpen);
        // Only the switch state is kept; the mode is ignored.
        assertTrue(fromBand(a -> sdk.getDisconnectAlarmSwitch((status, on, mode) -> a.set(on))));
        settings.findViewById(R.id.switch_Setting_Menu_LocBroadcast).performClick();
        // Turning the broadcast on asks for confirmation in a dialog; the positive button accepts.
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.idleUntil("the location broadcast on", () -> kept.isLocBroadcastOpen);
        // Accepting turns the disconnect alarm off in the cache and on the band, while the
        // broadcast itself comes on.
        assertFalse(kept.isDisconnectAlarmOpen);
        assertFalse(fromBand(a -> sdk.getDisconnectAlarmSwitch((status, on, mode) -> a.set(on))));
        assertTrue(fromBand(a -> sdk.getLocBroadcastSwitch((status, on) -> a.set(on))));

        // Raise to wake on: its own switch shows it.
        SwitchCompat raise = (SwitchCompat) settings.findViewById(R.id.switch_Setting_Menu_Raise_Awake);
        raise.performClick();
        AppTestSupport.idleUntil("raise to wake on", () -> kept.isRaiseAwakeOpen);
        // The raise switch shows checked, and the disconnect switch stays unchecked after the
        // broadcast turned that alarm off.
        assertTrue(raise.isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch_Setting_Menu_Disconnect_Alarm)).isChecked());
        // The location broadcast off again.
        settings.findViewById(R.id.switch_Setting_Menu_LocBroadcast).performClick();
        // No dialog is confirmed here: turning the broadcast off goes through without one.
        AppTestSupport.idleUntil("the location broadcast off", () -> !kept.isLocBroadcastOpen);

        String token = BandDataManager.getManager().getmCacheHandler().getUserCache().token;
        // Waits, with a limit of 30, for the three latest changes at once. check_time is in
        // seconds, so 30 minutes is 1800.
        BandTestSupport.idleUntil("the settings uploaded", 30, () -> call(() -> {
            JSONObject config = serverConfig(token);
            return config.getJSONObject("config_band_function").getInt("raise_awake") == 1
                    && config.getJSONObject("config_band_function").getInt("locate_broadcast") == 0
                    && config.getJSONObject("config_sedentary").getInt("check_time") == 30 * 60;
        }));
        JSONObject config = serverConfig(token);
        assertEquals(0, config.getJSONObject("config_band_function").getInt("locate_broadcast"));
        assertEquals(0, config.getJSONObject("config_remind").getInt("disconnect_remind"));
        assertEquals(1, config.getJSONObject("config_sedentary").getInt("run_status"));
        // The sedentary window is kept in seconds from midnight: 9 h is 32400 and 21 h is 75600.
        assertEquals(9 * 3600, config.getJSONObject("config_sedentary").getInt("run_daybegin"));
        assertEquals(21 * 3600, config.getJSONObject("config_sedentary").getInt("run_dayend"));

        BandTestSupport.restart();
        BandTestSupport.bandInRange("My-Band", "C0:24:00:00:00:02");
        BandTestSupport.loginAndSync(phone);
        // Read again after the new login rather than reusing kept.
        MTSettingCache restored = BandDataManager.getManager().getmCacheHandler().getSettingCache();
        assertTrue(restored.sitAlarmSwitch);
        assertEquals(30, restored.sitAlarmInterval);
        assertFalse(restored.isLocBroadcastOpen);
        assertTrue(restored.isRaiseAwakeOpen);
        assertFalse(restored.isDisconnectAlarmOpen);
        // The explicit type argument sets T to BSSitAlarm, since the lambda alone gives no type
        // for it.
        assertEquals(30, BandSettingsTest.<BSSitAlarm>fromBand(a -> BSBandSDKManager.getSDKManager().getSitAlarmSetting((status, alarm) -> a.set(alarm))).getmSportInterval());
        assertFalse(fromBand(a -> BSBandSDKManager.getSDKManager().getLocBroadcastSwitch((status, on) -> a.set(on))));
    }

    @Test
    public void alarmsGoToTheBandTheServerAndComeBack() throws Exception {
        String phone = BandTestSupport.newAccount("1393002");
        Activity settings = BandTestSupport.deviceSettings(phone, "C0:24:00:00:00:03");
        settings.findViewById(R.id.layout_Setting_Alarm).performClick();
        Activity alarms = BandTestSupport.open(AppTestSupport.nextScreen(settings));
        ListView list = (ListView) alarms.findViewById(R.id.listview);
        // The list shows three alarms before any change.
        assertEquals(3, list.getAdapter().getCount());
        // The second alarm: 06:45 on weekdays.
        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // Row 1 is opened, then the hour and minute pickers are set to positions 6 and 45.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ScrollPickerView) dialog.findViewById(R.id.hour_picker_view)).setSelectedPosition(6);
        ((ScrollPickerView) dialog.findViewById(R.id.minute_picker_view)).setSelectedPosition(45);
        // Each day box is clicked once, turning on Monday to Friday.
        for (int day : new int[]{R.id.check_Setting_Alarm_Mon, R.id.check_Setting_Alarm_Tue, R.id.check_Setting_Alarm_Wed,
                R.id.check_Setting_Alarm_Thu, R.id.check_Setting_Alarm_Fri}) {
            dialog.findViewById(day).performClick();
        }
        dialog.findViewById(R.id.btn_Setting_Save).performClick();
        MTSettingCache kept = BandDataManager.getManager().getmCacheHandler().getSettingCache();
        // clock_time is in seconds from midnight: 6 × 3600 + 45 × 60 = 24300.
        AppTestSupport.idleUntil("the alarm kept", () -> kept.sleepAlarms.contains("\"clock_time\":24300"));
        boolean[] weekdays = {true, true, true, true, true, false, false};
        // The alarm is read back from band index 1, the row that was edited.
        BSSleepAlarm onBand = fromBand(a -> BSBandSDKManager.getSDKManager().getSleepAlarmSettingByIndex(1, byIndex(a)));
        assertTrue(onBand.isSleepAlarmOpen());
        assertEquals(6, onBand.getmSleepAlarmHour());
        assertEquals(45, onBand.getmSleepAlarmMinute());
        assertTrue(Arrays.equals(weekdays, onBand.getmSleepAlarmRepeat_week()));
        // The list keeps time order, the alarm shows its days.
        List<String> shown = BandTestSupport.texts(list, R.id.tv_setting_alarm_start_time);
        // After sorting, the new 06:45 alarm comes first, ahead of both 07:00 alarms.
        assertEquals(Arrays.asList("06:45", "07:00", "07:00"), shown);
        // So row 0 now carries the weekday text of the edited alarm.
        assertEquals(alarms.getString(R.string.工作日), BandTestSupport.texts(list, R.id.tv_setting_alarm_repeat).get(0));

        String token = BandDataManager.getManager().getmCacheHandler().getUserCache().token;
        BandTestSupport.idleUntil("the alarm uploaded", 20, () -> call(() ->
                serverConfig(token).getJSONArray("config_clock").toString().contains("\"clock_time\":24300")));
        JSONArray clocks = serverConfig(token).getJSONArray("config_clock");
        // The server keeps all three alarms in band index order, not in list order. The edited one
        // is at index 1 with clock_id "1", and run_week lists its days as the digits 1 to 5.
        assertEquals(3, clocks.length());
        JSONObject clock = clocks.getJSONObject(1);
        assertEquals("1", clock.getString("clock_id"));
        assertEquals("12345", clock.getString("run_week"));
        assertEquals(1, clock.getInt("run_status"));

        BandTestSupport.restart();
        BandTestSupport.bandInRange("My-Band", "C0:24:00:00:00:03");
        BandTestSupport.loginAndSync(phone);
        // After the restart and login, band index 1 must again hold 06:45 on weekdays.
        BSSleepAlarm restored = fromBand(a -> BSBandSDKManager.getSDKManager().getSleepAlarmSettingByIndex(1, byIndex(a)));
        assertEquals(6, restored.getmSleepAlarmHour());
        assertEquals(45, restored.getmSleepAlarmMinute());
        assertTrue(Arrays.equals(weekdays, restored.getmSleepAlarmRepeat_week()));
    }

    @Test
    public void bandScreensAndDeviceInfo() throws Exception {
        Activity settings = BandTestSupport.deviceSettings(BandTestSupport.newAccount("1393003"), "C0:24:00:00:00:04");
        settings.findViewById(R.id.item_setting_band_show).performClick();
        Activity screens = BandTestSupport.open(AppTestSupport.nextScreen(settings));
        ListView list = (ListView) screens.findViewById(R.id.listview);
        // The list holds eight screens once the band's current selection has loaded.
        AppTestSupport.idleUntil("the band's screens", () -> list.getChildCount() == 8);
        // Balance and card number off.
        list.getChildAt(5).findViewById(R.id.checkbox_setting_band_show).performClick();
        // Rows 5 and 7 are unchecked; the title's right-hand item then saves, and the screen
        // finishes when done.
        list.getChildAt(7).findViewById(R.id.checkbox_setting_band_show).performClick();
        screens.findViewById(R.id.toolbar_title_right).performClick();
        AppTestSupport.idleUntil("the screens saved", screens::isFinishing);
        BSDeviceDisplay display = fromBand(a -> BSBandSDKManager.getSDKManager().getDeviceDisplaySelection((status, d) -> a.set(d)));
        boolean[] shown = new boolean[8];
        // Each screen is marked in the array by its id, so ids must fall in 0 to 7.
        for (BSDeviceDisplay.ScreenDisplay screen : display.getmDisplays()) {
            shown[screen.getId()] = screen.isEnable();
        }
        // Only ids 5 and 7 are off, matching the rows unchecked above, so the row order follows
        // the screen ids.
        assertTrue(Arrays.equals(new boolean[]{true, true, true, true, true, false, true, false}, shown));

        settings.findViewById(R.id.item_setting_device_info).performClick();
        Activity info = BandTestSupport.open(AppTestSupport.nextScreen(settings));
        // Texts are read from the whole window, taking the first match for each id.
        assertEquals("My-Band", BandTestSupport.texts(info.getWindow().getDecorView(), R.id.tv_device_name).get(0));
        assertEquals("MZ091", BandTestSupport.texts(info.getWindow().getDecorView(), R.id.tv_device_type).get(0));
        assertEquals("C0:24:00:00:00:04", BandTestSupport.texts(info.getWindow().getDecorView(), R.id.tv_device_ble).get(0));
        assertEquals("1.2", BandTestSupport.texts(info.getWindow().getDecorView(), R.id.tv_dfu_version).get(0));
    }

    @Test
    public void olderSettingsTabDoesTheSameWhenTheHostShowsIt() throws Exception {
        String phone = BandTestSupport.newAccount("1393004");
        // Here the band is bound on the server before login, and the tab is attached to the main
        // screen by hand instead of going through deviceSettings.
        BandTestSupport.boundElsewhere(phone, "C0:24:00:00:00:05");
        BandTestSupport.bandInRange("My-Band", "C0:24:00:00:00:05");
        HealthMainActivity main = (HealthMainActivity) BandTestSupport.loginAndSync(phone);
        TabSettingFragment tab = new TabSettingFragment();
        tab.setActivity(main);
        // commitNow adds the tab at once, so its views exist for the lookups below; setActivity
        // runs before that.
        main.getSupportFragmentManager().beginTransaction().add(R.id.layout_Sport_FragmentContainer, tab).commitNow();
        View syncNow = tab.getView().findViewById(R.id.tv_Frag_Setting_Refresh_Now);
        // The sync-now view becoming visible is taken to mean the tab is idle before the switch is
        // clicked.
        AppTestSupport.idleUntil("the tab idle", () -> syncNow.getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.switch_Setting_Menu_Disconnect_Alarm).performClick();
        MTSettingCache kept = BandDataManager.getManager().getmCacheHandler().getSettingCache();
        AppTestSupport.idleUntil("the disconnect alarm on", () -> kept.isDisconnectAlarmOpen);
        assertTrue(fromBand(a -> BSBandSDKManager.getSDKManager().getDisconnectAlarmSwitch((status, on, mode) -> a.set(on))));
        String token = BandDataManager.getManager().getmCacheHandler().getUserCache().token;
        // The upload counts as seen when disconnect_remind on the server reads 1.
        BandTestSupport.idleUntil("the alarm uploaded", 20, () -> call(() ->
                serverConfig(token).getJSONObject("config_remind").getInt("disconnect_remind") == 1));
    }

    /**
     * Returns a listener that fills answer only from the by-index callback; the array and
     * single-alarm callbacks do nothing.
     */
    private static BSGetSleepAlarmListener2 byIndex(AtomicReference<BSSleepAlarm> answer) {
        return new BSGetSleepAlarmListener2() {
            @Override
            public void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm alarm) {
                answer.set(alarm);
            }

            @Override
            public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] alarms) {
            }

            @Override
            public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm alarm) {
            }
        };
    }

    /**
     * A boolean supplier whose get may throw a checked exception, so server reads can run inside a
     * wait condition.
     */
    private interface Check {
        boolean get() throws Exception;
    }

    /**
     * Runs the check and rethrows any exception as an AssertionError. A failing server call then
     * fails the test inside a wait, and the lambda needs no throws clause.
     */
    private static boolean call(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
