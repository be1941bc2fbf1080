/*
 * Drives the app's band scenarios in Robolectric tests: it creates accounts on the test server and
 * calls its API over HTTP, puts bands in range and records sleep on them, logs in through the real
 * login screen and walks on to later screens, and tears the process-wide state down again. Screens
 * built by open(), MACs added by bandInRange() and the service started by login() are held in
 * static fields so that end() can close, remove and stop them. Every test is expected to finish
 * with end() or restart(), because the next login() licenses the SDK and starts a band service
 * again.
 */
package com.wellevia.morethan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.managers.ancs.MTAncsManager;
import com.wellevia.morethan.services.BandMainService;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.account.LoginActivity;
import com.wellevia.morethan.utils.NetUtil;
import com.wellevia.morethan.utils.WelleviaUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the band jobs' tests share: a logged-in user behind the SDK licence with the band service
 * running, the screens they open, and putting all of it down again so the next test starts clean
 * (the band service, BraceletManager, the SDK and EventBus are process-wide).
 */
public final class BandTestSupport {
    public static final String PASSWORD = "pass1234";
    /**
     * Every controller open() built, in opening order; returnTo() finds screens here and end()
     * destroys them newest first.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Set by login() and put back to null by end(), so end() skips stopping a service when no
     * login happened.
     */
    private static BandMainService service;
    /**
     * MACs bandInRange() placed, so end() can take each out of range; a MAC added twice is sent
     * leaveRange twice.
     */
    private static final List<String> bands = new ArrayList<>();
    /**
     * Never reset by end(), so numbers stay distinct across the tests of one run.
     */
    private static int accounts;

    private BandTestSupport() {
    }

    /** A new account's phone number. */
    public static String newAccount(String phonePrefix) throws Exception {
        // For example, prefix "555" with accounts at 7 gives "555007"; after 999 the suffix grows
        // to four digits.
        String phone = phonePrefix + String.format("%03d", accounts++);
        AppTestSupport.server().addAccount(phone, PASSWORD);
        return phone;
    }

    /** The account binds the band from another phone (through the server, as the app does). */
    public static void boundElsewhere(String phone, String mac) throws Exception {
        String token = tokenElsewhere(phone);
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF", and the device
        // type is sent as text.
        JSONObject bind = new JSONObject().put("macAddr", mac.replace(":", "")).put("deviceType", String.valueOf(BSBandCore.DEVICE_TYPE))
                .put("authCode", "0123456789ABCDEF0123456789ABCDEF");
        call(token, "v1/braceletBundling.do", bind);
    }

    /** The account's token on the server, logging in as another phone would. */
    public static String tokenElsewhere(String phone) throws Exception {
        // The server is given NetUtil.md5 of PASSWORD, not the plain password.
        JSONObject login = new JSONObject().put("user_name", phone).put("passwd", NetUtil.md5(PASSWORD));
        // A reply without a data object makes getJSONObject throw JSONException rather than return
        // null.
        return call(null, "userLogin.do", login).getJSONObject("data").getString("token");
    }

    /** One call to the server's API, as a client; its answer. */
    public static JSONObject call(String token, String op, JSONObject body) throws Exception {
        // Every operation is sent under /api/ on the test server, with the token in Authorization
        // only when one is given.
        HttpURLConnection http = (HttpURLConnection) new URL(AppTestSupport.server().url() + "/api/" + op).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        http.setDoOutput(true);
        if (token != null) {
            http.setRequestProperty("Authorization", token);
        }
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole reply at once; an empty reply throws
            // NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A new account, logged in through the login screen; returns the main screen it opens. */
    public static Activity loginNewUser(String phonePrefix) throws Exception {
        return login(newAccount(phonePrefix));
    }

    /** Logs the account in through the login screen; returns the main screen it opens. */
    public static Activity login(String phone) throws Exception {
        // The phone has been up a while (the host's clock starts at 0 in each test).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // The user has allowed what the main screens ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app's task is the one in front, as Android lists it.
        Application app = RuntimeEnvironment.getApplication();
        // A single running task whose top activity is HealthMainActivity, so code asking
        // ActivityManager for the front task sees the app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HealthMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        AppTestSupport.licenseBandSdk();
        // Kept so end() can stop scanning and destroy this service.
        service = AppTestSupport.startBandService();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_account)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(PASSWORD);
        // The click starts the next screen as an intent; nextScreen reads that intent and open()
        // builds it, so the returned activity is whatever the login screen started.
        login.findViewById(R.id.btn_login).performClick();
        return open(AppTestSupport.nextScreen(login));
    }

    /** Logs in a user whose band is bound and in range; returns once the sync after connecting ended. */
    public static Activity loginAndSync(String phone) throws Exception {
        // Wall-clock time taken before login, so only a sync stamped after this call, not one left
        // in the cache, ends the wait.
        long start = System.currentTimeMillis();
        Activity main = login(phone);
        MTDataCacheHandler cache = BandDataManager.getManager().getmCacheHandler();
        AppTestSupport.idleUntil("the sync after connecting", () -> cache.mSyncTime >= start);
        return main;
    }

    /** A user with a bound band in range logs in; the app syncs; returns the device settings screen. */
    public static Activity deviceSettings(String phone, String mac) throws Exception {
        // The server binding and the band in range are set up before login, so the app finds a
        // bound band to connect to once logged in.
        boundElsewhere(phone, mac);
        bandInRange("My-Band", mac);
        Activity main = loginAndSync(phone);
        ((RadioButton) main.findViewById(R.id.radioBtn_Sport_Tab_Mine)).performClick();
        // Runs the tab switch, so item_mine_band is on screen before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_mine_band).performClick();
        Activity settings = open(AppTestSupport.nextScreen(main));
        View syncNow = settings.findViewById(R.id.tv_Frag_Setting_Refresh_Now);
        // The refresh-now view becoming visible is what marks the settings screen as idle.
        AppTestSupport.idleUntil("the settings screen idle", () -> syncNow.getVisibility() == View.VISIBLE);
        return settings;
    }

    /** Shows the screen the intent names, as Android would start it; kept until end(). */
    public static Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component, since its class name is loaded by reflection;
        // setup() then takes the activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The user comes back to this screen from the ones it opened. */
    public static void returnTo(Activity screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                // Only screens built by open() are matched; for any other activity nothing changes
                // except the looper idling.
                controller.pause().stop().restart().start().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A band of the stand-in's maker in range, named as the Bluetooth host names it. */
    public static BSBandCore bandInRange(String name, String mac) {
        // The Bluetooth adapter reports the same name for the device as the band advertises, at a
        // signal of -55.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName(name);
        BSBandCore band = BSBandCore.getInstance(RuntimeEnvironment.getApplication());
        band.putInRange(name, mac, -55);
        bands.add(mac);
        return band;
    }

    /**
     * A night the band recorded from start: 30 min awake, four cycles of 1 h light and 40 min deep
     * sleep, 1 h light, 30 min awake (motions every 200 s).
     */
    public static void recordNight(BSBandCore band, long start) {
        // Each value covers 200 s: 9 values are 30 min awake, 18 are 1 h light, 12 are 40 min
        // deep, for 156 values or 8 h 40 min in all.
        List<Integer> motions = new ArrayList<>();
        for (int i = 0; i < 9; i++) motions.add(new int[]{120, 200, 80}[i % 3]);
        // Five light hours, but the deep block only runs while c < 4, so the fifth hour is the
        // last light hour before waking.
        for (int c = 0; c < 5; c++) {
            for (int i = 0; i < 18; i++) motions.add(new int[]{15, 25, 10, 30}[i % 4]);
            for (int i = 0; c < 4 && i < 12; i++) motions.add(new int[]{0, 1, 2, 0}[i % 4]);
        }
        for (int i = 0; i < 9; i++) motions.add(new int[]{150, 300, 90}[i % 3]);
        int[] values = new int[motions.size()];
        for (int i = 0; i < values.length; i++) values[i] = motions.get(i);
        band.recordSleep(start, values);
    }

    /** AppTestSupport.idleUntil for longer: the app's uploads run one a 5 s round. */
    public static void idleUntil(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // Each attempt is one AppTestSupport.idleUntil whose AssertionError is swallowed; seconds
        // 60 gives 12 attempts, and the final call below lets its failure through (below 5
        // seconds, only that call runs).
        for (int i = 0; i < seconds / 5; i++) {
            try {
                AppTestSupport.idleUntil(what, condition);
                return;
            } catch (AssertionError notYet) {
                // wait on
            }
        }
        AppTestSupport.idleUntil(what, condition);
    }

    /** The texts of the views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        // Depth-first in child order; a non-TextView carrying the id adds nothing, but its
        // children are still searched.
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** A pull down on the view, as a finger would make it. */
    public static void pull(View view) {
        // Timestamps are relative to the shadow clock: a down at y 10, forty moves 40 px apart up
        // to 1600, and an up at t + 1700, all at x 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1600; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1700, MotionEvent.ACTION_UP, 100, 1600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app starts again on a phone where nobody is logged in (all of end(), then what the app does at start). */
    public static void restart() {
        // Closing everything first, then running the manager's start-up with no argument, leaves
        // no user logged in.
        end();
        BraceletManager.getManager().initManager(null);
    }

    /** Closes the screens, stops the band service and the SDK, and unbinds BraceletManager. */
    public static void end() {
        // Newest first, so a screen is destroyed before the screen that opened it; a controller
        // that is already destroyed throws, and that throw is ignored.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        screens.clear();
        // The band is one device for all tests: a connected one is reset (settings, records, today's
        // counts). Then Bluetooth goes off, so nothing reconnects, and the bands leave.
        BSBandSDKManager connected = BSBandSDKManager.getSDKManager();
        // The reset is only sent to a connected band, and the wait ends on any status the callback
        // reports, failed or not.
        if (connected != null && connected.checkDeviceConnStatus() == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED) {
            AtomicReference<EnumCmdStatus> reset = new AtomicReference<>();
            connected.resetDevice(reset::set);
            try {
                AppTestSupport.idleUntil("the band reset", () -> reset.get() != null);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Bluetooth is turned off before the bands leave, so nothing reconnects in between.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        for (String mac : bands) {
            BSBandCore.getInstance(RuntimeEnvironment.getApplication()).leaveRange(mac);
        }
        bands.clear();
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null) {
            service.stopScanBand();
            service.onDestroy();
            service = null;
        }
        try {
            // The SDK is destroyed only after the service that used it has stopped.
            AppTestSupport.destroyBandSdk();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        BraceletManager.getManager().destroyManager();
        MTAncsManager ancs = MTAncsManager.getManager();
        // Skipped when no notification manager was ever made.
        if (ancs != null) {
            ancs.unregistCallReceiver();
            ancs.unregistSmsReceiver();
            ancs.allow3rdAppNotification(false);
        }
        // SMS and call-log rows a test put into PhoneStore are dropped.
        PhoneStore.clear();
        // Nobody is logged in on the phone any more, and the band is idle.
        BandDataManager.getManager().clearAllData();
        // Set directly, without going through the manager's status handling.
        BraceletManager.getManager().CUR_BAND_STATUS = BraceletManager.BAND_STATUS_IDLE;
        DataSyncManager.getManager(RuntimeEnvironment.getApplication()).stopSchedule();
        try {
            // As in a new process: no bind screen started yet, no upload manager (an upload of
            // this test answered after its end would leave the old one busy for ever), no
            // notification manager (it holds the band service it was made for), no band service
            // bound.
            Field last = WelleviaUtil.class.getDeclaredField("lastStartBindTime");
            last.setAccessible(true);
            last.set(null, 0L);
            Field sync = DataSyncManager.class.getDeclaredField("instance");
            sync.setAccessible(true);
            sync.set(null, null);
            Field notices = MTAncsManager.class.getDeclaredField("mManager");
            notices.setAccessible(true);
            notices.set(null, null);
            Field bound = BraceletManager.class.getDeclaredField("bandService");
            bound.setAccessible(true);
            bound.set(BraceletManager.getManager(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the teardown posted to the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
