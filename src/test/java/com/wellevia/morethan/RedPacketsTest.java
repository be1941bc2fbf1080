/*
 * Drives the app under Robolectric against a stub server to check coupons and marketing red
 * packets. Each test starts from freshStart, which resets the app and the marketing helper's
 * static state, grants location and camera, turns Bluetooth on and registers a new account. leave
 * tears down the hosted task service and the server's marketing data. Tests that need a running
 * activity call runningActivity before logging in, because it also hosts the task service; after
 * login, taskServiceStarted makes Android report that service as running. Helpers deliver GPS
 * fixes, orientation readings and BLE adverts the way the platform would.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.pay.helper.TFTMarketingActivityHelper;
import com.wellevia.morethan.services.WelleviaTaskService;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.pay.DiscountCouponActivity;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingRedPacketsMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

/**
 * Coupons and red packets: the coupon list; a red-packet activity the server names, from the main
 * screen's dialog to its map, a place found by GPS or by an iBeacon, the AR red packet and the
 * notice of a red packet nearby. The test hosts the app's task service as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RedPacketsTest {
    /**
     * Seconds in a day. The server's times are in seconds, so now is millis / 1000 and offsets
     * such as now + 30 * DAY stay in one unit.
     */
    private static final long DAY = 86400;
    /**
     * Marketing activity id on the stub server; runningActivity registers both places and the
     * expiry under it.
     */
    private static final int ACTIVITY = 1001;
    /**
     * Id of the GPS place. The AR screen must receive this value as location_id, and it is the
     * only place holding a red packet.
     */
    private static final int PLACE = 501;
    /**
     * Id of the beacon place; runningActivity gives it no red packet, so its map shows the
     * no-packet toast.
     */
    private static final int BEACON = 502;
    /**
     * The beacon place declares this UUID, and the advert in redPacketNoticeFromABeacon carries
     * it, so the scanned beacon matches that place.
     */
    private static final String BEACON_UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";

    private Application app;
    private StubServer server;
    private String phone;
    /**
     * Set only by hostTaskService; it stays null in couponList and aNewUsersTicket, which is why
     * leave checks it.
     */
    private ServiceController<WelleviaTaskService> taskService;

    @Before
    public void freshStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.server();
        BandDataManager.getManager().clearAllData();
        // A new app process: no screen open, no marketing state of an earlier run.
        MoreThanApplication.getApp().quitApp(false);
        // Static fields outlive a test within one JVM, so the helper is dropped and the
        // first-start flag is set back as a new process would have them.
        TFTMarketingActivityHelper.helper = null;
        TFTMarketingActivityHelper.isFirstStartService = true;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // BLE scanning needs an enabled adapter; redPacketNoticeFromABeacon waits for the app to
        // register a scan callback.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Without this sensor, getDefaultSensor(TYPE_ORIENTATION) in turn() would find nothing to
        // report from.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // A fresh number for each test, so accounts, coupons and marketing state on the server
        // never carry over between tests.
        phone = AccountTest.newPhone();
        server.addAccount(phone, "abcd1234");
    }

    @After
    public void leave() throws Exception {
        if (taskService != null) {
            // The hosted service is destroyed, and AccountTest.aWhile runs, before the server's
            // marketing data is cleared.
            taskService.destroy();
            AccountTest.aWhile();
        }
        // Clearing here means the next test starts with no running activity unless it calls
        // runningActivity.
        server.clearMarketing();
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void couponList() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Four coupons: 1 and 2 unused and valid for 30 more days, 3 with coupon_status 1, and 4
        // whose end_time passed a day ago. Only 1 and 2 should be listed.
        server.addCoupon(phone, coupon(1, 10, 1001, 0, now + 30 * DAY, ""));
        // The only coupon with a URL; tapping its row must open that URL.
        server.addCoupon(phone, coupon(2, 20, 1002, 0, now + 30 * DAY, "https://shop.example/band"));
        server.addCoupon(phone, coupon(3, 5, 1001, 1, now + 30 * DAY, ""));
        server.addCoupon(phone, coupon(4, 8, 1001, 0, now - DAY, ""));
        Activity main = AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234");
        main.findViewById(R.id.radioBtn_Sport_Tab_Mine).performClick();
        // Idling lets the Mine tab build its views before its coupon item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_mine_coupon).performClick();
        Activity coupons = AppTestSupport.show(AppTestSupport.nextScreen(main));
        RecyclerView list = coupons.findViewById(R.id.recyclerview);
        // The list fills only after the server replies, so the wait is for the first bound row.
        AppTestSupport.idleUntil("the coupons", () -> list.getChildCount() > 0);
        assertEquals("used and expired ones left out", 2, list.getAdapter().getItemCount());
        // Row 0 is coupon 1 (amount 10, coupon_type 1001, no URL). Its tap only shows a toast.
        assertEquals("10", text(list.getChildAt(0), R.id.tv_coupon_amount));
        assertEquals(coupons.getString(R.string.充值交通卡才能使用哦), AccountTest.toastAfterClick(list.getChildAt(0)));
        // Row 1 is coupon 2; its tap starts an activity whose data is the coupon_url.
        list.getChildAt(1).performClick();
        assertEquals("https://shop.example/band", shadowOf(coupons).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewUsersTicket() throws Exception {
        // This number has no account yet; registration below creates it on the stub server.
        String newPhone = AccountTest.newPhone();
        Activity login = AccountTest.loginScreen();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = AppTestSupport.show(AppTestSupport.nextScreen(login));
        AccountTest.type(register, R.id.edit_mobile, newPhone);
        register.findViewById(R.id.tv_send_code).performClick();
        // The stub server keeps the code it would have sent by SMS, and the test reads it back
        // from there.
        AppTestSupport.idleUntil("the SMS code", () -> server.smsCode(newPhone) != null);
        AccountTest.type(register, R.id.edit_code, server.smsCode(newPhone));
        AccountTest.type(register, R.id.pwd_edit, "abcd1234");
        AccountTest.type(register, R.id.edit_nick_name, "Tester");
        register.findViewById(R.id.btn_register).performClick();
        Activity first = AppTestSupport.show(AppTestSupport.nextScreen(register));
        // A ticket the server gave the new account.
        server.addCoupon(newPhone, coupon(7, 30, 1002, 0, System.currentTimeMillis() / 1000 + 30 * DAY, ""));
        // The first screen after registering has three pages. Each Next click gets a second of
        // looper time, and the third click leads on to the main screen.
        for (int page = 0; page < 3; page++) {
            first.findViewById(R.id.btn_Setting_UserInfo_Next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Activity main = AppTestSupport.show(AppTestSupport.nextScreen(first));
        // The wait also requires btn_check_ticket, so a different latest dialog does not end it
        // early.
        AppTestSupport.idleUntil("the ticket", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_check_ticket) != null);
        Dialog ticket = ShadowDialog.getLatestDialog();
        // The amount of coupon 7, added after registration and before the main screen opened.
        assertEquals("30", ((TextView) ticket.findViewById(R.id.tv_coupon_amount)).getText().toString());
        ticket.findViewById(R.id.btn_check_ticket).performClick();
        assertEquals(DiscountCouponActivity.class.getName(), AppTestSupport.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void redPacketAtAPlace() throws Exception {
        // Server data and the hosted service are set up before login, so both exist when the main
        // screen first loads.
        runningActivity();
        Activity main = AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234");
        taskServiceStarted();
        // The floating red packet shows while the server has a running activity. The end of
        // redPacketNoticeFromABeacon checks that it hides once the activity is over.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_red_packet_floating).getVisibility());
        activityDialog().findViewById(R.id.btn_into_activity).performClick();
        Activity map = AppTestSupport.show(AppTestSupport.nextScreen(main));
        AMap places = ((MapView) map.findViewById(R.id.map)).getMap();
        AppTestSupport.idleUntil("the places drawn", () -> !places.getMultiPointOverlays().isEmpty());
        // Only PLACE (location_type 0) is drawn as an item; the beacon place is not among them.
        assertEquals("the GPS place", 1, places.getMultiPointOverlays().get(0).getItems().size());

        // The fix is 0.0001° north and east of PLACE at 30.66, 104.06. That is about 11.1 m north
        // and 9.6 m east, roughly 15 m away and inside the 100 m range, so the AR button leads to
        // the AR screen with location_id 501.
        fix(map, 30.6601, 104.0601);
        map.findViewById(R.id.btn_ar).performClick();
        Intent toAr = AppTestSupport.nextScreen(map);
        assertEquals(PLACE, toAr.getIntExtra("location_id", 0));
        Activity ar = AppTestSupport.show(toAr);
        // The AR screen opens with a dialog that must be confirmed before the red packet can be
        // found.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Two orientation readings, 100° and then 135°, are sent before the red packet is tapped.
        turn(100);
        turn(135);
        ar.findViewById(R.id.img_red_packet_ar).performClick();
        View share = ar.findViewById(R.id.btn_red_packet_share);
        // No package named com.tencent.mm is installed yet, so share only shows this toast.
        assertEquals(ar.getString(R.string.未检测到微信客户端), AccountTest.toastAfterClick(share));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With that package present, the share button opens the share dialog instead of the toast.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_wechat).performClick();
        TextView title = ar.findViewById(R.id.tv_red_packet_title);
        // The title changes to this reward text once the server grants the red packet's coupon.
        AppTestSupport.idleUntil("the reward", () -> "恭喜你获得10元优惠券".equals(title.getText().toString()));
        Intent shared = shadowOf(ar).getNextStartedActivity();
        // Other started activities may come first, so intents are skipped until the ACTION_SEND
        // one. It must be addressed to the installed package.
        while (!Intent.ACTION_SEND.equals(shared.getAction())) {
            shared = shadowOf(ar).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", shared.getPackage());
        // After the reward, the same share button leads to the coupon list.
        share.performClick();
        RecyclerView list = AppTestSupport.show(AppTestSupport.nextScreen(ar)).findViewById(R.id.recyclerview);
        AppTestSupport.idleUntil("the coupon won", () -> list.getChildCount() == 1);
        // Coupon 9 is the coupon addRedPacket put in PLACE; coupon() titles it "Coupon " + id.
        assertEquals("Coupon 9", text(list.getChildAt(0), R.id.tv_coupon_title));
    }

    @Test
    public void redPacketNoticeFromABeacon() throws Exception {
        runningActivity();
        AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234");
        taskServiceStarted();
        // The dialog is dismissed so later dialog lookups do not find it.
        activityDialog().dismiss();
        // The phone in a pocket (the home screen on top); a beacon of the activity comes in range.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        // The task list reports only the launcher on top, so the app is not the foreground task
        // when the beacon is seen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The advert can only be delivered through the callback the app registers, so the wait is
        // for that callback.
        AppTestSupport.idleUntil("the beacon scan", () -> !shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
        // A 30-byte advert: nine fixed header bytes, then the 16 bytes of BEACON_UUID at offsets 9
        // to 24, then five trailing bytes at 25 to 29.
        byte[] advert = new byte[30];
        System.arraycopy(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, advert, 0, 9);
        System.arraycopy(hex(BEACON_UUID.replace("-", "")), 0, advert, 9, 16);
        System.arraycopy(new byte[]{0, 10, 0, 7, (byte) 0xC5}, 0, advert, 25, 5);
        // -60 is the RSSI argument of onLeScan; the device address only identifies the sender.
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("D0:00:00:00:00:01"), -60, advert);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notice is expected for the one beacon in range.
        AppTestSupport.idleUntil("the red-packet notice", () -> shadowOf(notices).size() == 1);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);

        // Tapped while the app is open: the map, where the beacon's place has no red packet left.
        notice.contentIntent.send();
        // Idling processes the start that the notice's PendingIntent requested.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toMap = shadowOf(app).getNextStartedActivity();
        assertEquals(TFTMarketingRedPacketsMapActivity.class.getName(), toMap.getComponent().getClassName());
        Activity map = AppTestSupport.show(toMap);
        // runningActivity gave BEACON no red packet, so the AR button only toasts.
        assertEquals(map.getString(R.string.红包常有换个地方继续), AccountTest.toastAfterClick(map.findViewById(R.id.btn_ar)));

        // Tapped after the app was closed: the main screen, which shows the activity again.
        MoreThanApplication.getApp().quitApp(false);
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(HealthMainActivity.class.getName(), toMain.getComponent().getClassName());
        AppTestSupport.show(toMain);
        // The main screen shows the activity's dialog again; dismissing it leaves the screen clear
        // for the next step.
        activityDialog().dismiss();

        // The activity over: the main screen, opened again, stops the task service.
        server.clearMarketing();
        // With the server's marketing cleared, this fresh main screen finds no activity.
        Activity main = AppTestSupport.show(new Intent(app, HealthMainActivity.class));
        // The hosted service must stop itself, and the floating red packet must hide.
        AppTestSupport.idleUntil("the task service stopped", () -> shadowOf(taskService.get()).isStoppedBySelf());
        assertEquals(View.GONE, main.findViewById(R.id.img_red_packet_floating).getVisibility());
    }

    /** The server's activity: a GPS place with a red packet holding a coupon, a beacon's place with none. */
    private void runningActivity() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The activity runs for seven days from now.
        server.addMarketingActivity(ACTIVITY, "https://promo.example/1001", now + 7 * DAY);
        // location_type 0 with a latitude, longitude and 100 m range: the GPS place.
        server.addActivityLocation(ACTIVITY, "{'location_id':" + PLACE + ",'location_type':0,'latitude':30.66,'longitude':104.06,'range':100}");
        // location_type 1 with the UUID, major and minor the advert must match: the beacon place.
        server.addActivityLocation(ACTIVITY, "{'location_id':" + BEACON + ",'location_type':1,'latitude':30.67,'longitude':104.07,'range':10,"
                + "'data':{'uuid':'" + BEACON_UUID + "','major':10,'minor':7}}");
        // The only red packet, at PLACE, holding coupon 9 worth 10.
        server.addRedPacket(PLACE, coupon(9, 10, 1001, 0, now + 30 * DAY, ""));
        hostTaskService();
    }

    /**
     * Ready to do what Android does when the app starts and binds its task service: the service is
     * created, and a bind gets its binder.
     */
    private void hostTaskService() {
        // create() runs only onCreate and does not start the service. taskServiceStarted therefore
        // learns of the start from the app's own startService call.
        taskService = Robolectric.buildService(WelleviaTaskService.class).create();
        Intent bind = new Intent().setClassName(app, WelleviaTaskService.class.getName());
        // Any bindService by the app with this intent receives this instance's binder, so the app
        // talks to the service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WelleviaTaskService.class), taskService.get().onBind(bind));
    }

    /** The app has started its task service, which Android then reports running. */
    private void taskServiceStarted() throws InterruptedException {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        AppTestSupport.idleUntil("the task service started", () -> {
            // Every started-service intent is drained on each poll. running.service keeps its
            // earlier value when another service is started, so one match is enough.
            for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
                running.service = WelleviaTaskService.class.getName().equals(started.getComponent().getClassName())
                        ? started.getComponent() : running.service;
            }
            return running.service != null;
        });
        // The service is reported as running only after the app has started it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** The main screen's dialog of the running activity. */
    private static Dialog activityDialog() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The wait requires a showing dialog with btn_into_activity, so other dialogs, such as a
        // dismissed one, do not count.
        AppTestSupport.idleUntil("the activity's dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_into_activity) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A GPS fix, as the phone's location service hands it to the app and to the screen's map. */
    private void fix(Activity screen, double latitude, double longitude) {
        // Each context's LocationManager gets its own Location object carrying the same
        // coordinates.
        for (Context context : new Context[]{app, screen}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            // Both the wall time and the elapsed-realtime stamp are taken from the current clocks.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone turned to this heading (degrees). */
    private void turn(float azimuth) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // For the orientation sensor the first value is the azimuth; pitch and roll stay 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{azimuth, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds coupon JSON with single quotes and then swaps them for double quotes; begin_time is
     * 60 days before end. For example, coupon(4, 8, 1001, 0, now - DAY, "") began at now - 61 DAY
     * and ended a day ago.
     */
    private static String coupon(int id, int amount, int type, int status, long end, String url) {
        return ("{'coupon_id':" + id + ",'coupon_amount':" + amount + ",'coupon_type':" + type + ",'coupon_status':" + status
                + ",'coupon_title':'Coupon " + id + "','coupon_detail':'For a ride','coupon_url':'" + url + "','begin_time':"
                + (end - 60 * DAY) + ",'end_time':" + end + "}").replace('\'', '"');
    }

    /**
     * Two hex digits make one byte: "fd" parses to 253, and the cast gives -3. The 32 digits of
     * BEACON_UUID without dashes give 16 bytes; an odd last digit is dropped by length / 2.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Reads a TextView inside a list row rather than the activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
