/*
 * Checks GPS running end to end: a login through the login screen, RunningFirstFragment in a plain
 * host, a run started, fed fixes, paused by a long press and finished, and then what the stub
 * server received and the history screens show. Each test logs in its own mobile, since uploads
 * and the server's run list are kept per account. fixes() is the only source of movement, so every
 * distance, time and pace asserted follows from fix counts; for example, 30 fixes give 29 gaps of
 * 5 s. serverHoldsRun instead places finished runs on the server through the app's own upload
 * call.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.ui.activities.account.LoginActivity;
import com.wellevia.morethan.ui.activities.running.RunningMainActivity;
import com.wellevia.morethan.ui.fragments.running.RunningFirstFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

/**
 * GPS running, from RunningFirstFragment in a host activity (the app has no place for it; the host
 * starts it, as another app would start the running screens the manifest declares). Fixes come from
 * Android's LocationManager, fed here, 5 s apart on the clock the test advances (robolectric.properties
 * has RunningManager read that clock); the clock starts at the real time.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    private Application app;
    /**
     * Latitude of the last fix; each fixes() call moves it further north. JUnit makes a new
     * instance for each test, so each test starts again at 30.0.
     */
    private double latitude = 30.0;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Runs whatever is already queued on the main looper before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void leave() {
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void aRunIsDrawnPausedResumedSavedAndUploaded() throws Exception {
        logIn("13911000001");
        ActivityController<FragmentActivity> host = hostRunningFirst();
        // The count before the run; the check at the end is relative to it.
        int runsBefore = runCount(host.get());

        host.get().findViewById(R.id.tv_setting).performClick();
        Activity settings = AppTestSupport.show(AppTestSupport.nextScreen(host.get()));
        ((SwitchCompat) settings.findViewById(R.id.switch_Running_Speed_Setting)).setChecked(true);
        settings.onBackPressed();

        Activity run = startRun(host.get());
        // 30 fixes give 29 gaps of about 11 m, about 0.32 km. Covering 11 m every 5 s is 454 s per
        // km, the 07'34" pace shown.
        fixes(30);
        AppTestSupport.idleUntil("the distance shown",
                () -> text(run, R.id.tv_running_distance).equals("0.32") && text(run, R.id.tv_pace_speed).equals("07'34\""));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // 454 s per km is slower than 6'00", which is 360 s, so the alert vibrates.
        assertNotNull("slower than the 6'00\" alert", shadowOf(vibrator).getPattern());
        pause(run);
        // Fixes during the pause are neither drawn nor counted.
        fixes(3);
        run.findViewById(R.id.layout_continue).performClick();
        fixes(20);
        AMap map = ((MapView) run.findViewById(R.id.map)).getMap();
        // 30 fixes before the pause give 29 segments and 20 after the resume give 19; no segment
        // joins the two parts.
        assertEquals(29 + 19, map.getPolylines().size());
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        finish(run);

        AppTestSupport.idleUntil("the run uploaded", () -> uploaded("13911000001").size() == 1);
        JsonObject record = JsonParser.parseString(uploaded("13911000001").get(0)).getAsJsonObject();
        // 48 gaps × 5 s = 240 s; the paused time is not counted.
        assertEquals(48 * 5, record.get("total_time").getAsLong());
        // 48 gaps × 11 m = 528 m.
        assertEquals(48 * 11, record.get("distance_m").getAsInt());
        // avg_speed is seconds per km: 240 × 1000 / 528 = 454 by integer division, the same 454 s
        // the pace showed.
        assertEquals(240 * 1000 / 528, record.get("avg_speed").getAsInt());
        // One node per counted fix, 30 + 20; the 3 paused fixes store none.
        assertEquals(30 + 20, record.getAsJsonArray("details").size());
        // Index 49 is the last node, which belongs to the part after the resume.
        assertEquals(1, record.getAsJsonArray("details").get(49).getAsJsonObject().get("node_part").getAsInt());
        // Once the server acknowledges the run, no run is left waiting to upload.
        AppTestSupport.idleUntil("marked uploaded", () -> BandDataManager.getManager().sqlCheckRunningDataNeedUpload() == null);

        // A kept run raises the count by exactly one.
        assertEquals(runsBefore + 1, runsShownOnReturn(host));
    }

    @Test
    public void aRunUnderThreeMinutesIsDropped() throws Exception {
        logIn("13911000002");
        ActivityController<FragmentActivity> host = hostRunningFirst();
        int runsBefore = runCount(host.get());
        Activity run = startRun(host.get());
        // 29 gaps × 5 s = 145 s, under the 180 s a run needs to be kept.
        fixes(30);
        pause(run);
        finish(run);

        // The count is unchanged and nothing reached the server.
        assertEquals(runsBefore, runsShownOnReturn(host));
        assertTrue(uploaded("13911000002").isEmpty());
    }

    @Test
    public void aRunResumedAndFinishedBeforeTheNextFixIsKept() throws Exception {
        logIn("13911000005");
        Activity run = startRun(hostRunningFirst().get());
        // 39 gaps × 5 s = 195 s, over 180 s, so the run is kept even though the resumed part ends
        // before any fix.
        fixes(40);
        pause(run);
        run.findViewById(R.id.layout_continue).performClick();
        pause(run);
        finish(run);
        AppTestSupport.idleUntil("the run uploaded", () -> uploaded("13911000005").size() == 1);
    }

    @Test
    public void theHistoryPagesRunsFromTheServerAndShowsOneInDetail() throws Exception {
        // Done before logIn, so the history can only come from the server.
        forgetLocalRuns();
        logIn("13911000003");
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MAY, 20, 8, 30, 0);
        // A start time whose half-day differs from that of its seconds read as milliseconds.
        Calendar misread = Calendar.getInstance();
        // Read as milliseconds, the start's seconds fall near the epoch. If that moment is in the
        // morning, start moves 12 h later, so a screen that misread the unit would print the other
        // half-day.
        misread.setTimeInMillis(start.getTimeInMillis() / 1000);
        if (misread.get(Calendar.AM_PM) == Calendar.AM) {
            start.add(Calendar.HOUR_OF_DAY, 12);
        }
        // Eleven runs a day apart, oldest first. held is the server's count after each upload: day
        // 10 gives 1 and day 0 gives 11. Waiting for each upload keeps them in order.
        for (int day = 10; day >= 0; day--) {
            serverHoldsRun("13911000003", start.getTimeInMillis() / 1000 - day * 86400, 11 - day);
        }

        ActivityController<FragmentActivity> host = hostRunningFirst();
        host.get().findViewById(R.id.tv_run_totalcount).performClick();
        Activity history = AppTestSupport.show(AppTestSupport.nextScreen(host.get()));
        ListView list = (ListView) history.findViewById(R.id.xListView);
        AppTestSupport.idleUntil("the first page", () -> rows(list) == 10);
        // The last adapter position lies past the ten rows; clicking it loads the next page, which
        // brings the 11th row.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        AppTestSupport.idleUntil("the second page", () -> rows(list) == 11);
        // The first row after the headers is the newest run, day 0, which began at start.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start.getTime()),
                ((TextView) row.findViewById(R.id.tv_running_start_time)).getText().toString());
        // distanceMeter 1500 is shown as "1.50KM".
        assertEquals("1.50KM", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());

        row.performClick();
        Activity detail = AppTestSupport.show(AppTestSupport.nextScreen(history));
        AppTestSupport.idleUntil("the route drawn", () -> detail.findViewById(R.id.map) != null
                && !((MapView) detail.findViewById(R.id.map)).getMap().getPolylines().isEmpty());
        // The detail screen prints 上午 or 下午 according to the start's own half-day.
        assertEquals(new SimpleDateFormat("MM月dd日 '" + halfDay(start) + "' HH:mm").format(start.getTime()), text(detail, R.id.tv_running_start_time));
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals(2, map.getCircles().size());
        ListView splits = (ListView) detail.findViewById(R.id.id_listview);
        assertEquals(2, splits.getAdapter().getCount() - splits.getHeaderViewsCount());

        detail.findViewById(R.id.id_menu_share).performClick();
        Activity share = AppTestSupport.show(AppTestSupport.nextScreen(detail));
        // The share screen shows the same 1.50, without the unit.
        assertEquals("1.50", text(share, R.id.tv_distance));
    }

    @Test
    public void aPauseWithoutAFixDoesNotBreakTheFinish() throws Exception {
        logIn("13911000004");
        Activity run = startRun(hostRunningFirst().get());
        fixes(3);
        pause(run);
        run.findViewById(R.id.layout_continue).performClick();
        // Only 1 s passes, less than the 5 s between fixes, so this resumed part gets no fix
        // before the next pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pause(run);
        run.findViewById(R.id.layout_continue).performClick();
        fixes(3);
        pause(run);
        finish(run);
        // The finish must still close the run screen.
        assertTrue(run.isFinishing());
    }

    private static int rows(ListView list) {
        // Only data rows are counted; header and footer views are excluded.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String halfDay(Calendar time) {
        return time.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午";
    }

    /** Logs in on the login screen as a user would, which leads to the main screen (it starts the uploads). */
    private void logIn(String mobile) throws Exception {
        // The stub server must know the account before the login button is pressed.
        AppTestSupport.server().addAccount(mobile, "secret1");
        Activity login = AppTestSupport.show(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwd_edit).findViewById(R.id.edit_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        AppTestSupport.show(AppTestSupport.nextScreen(login));
    }

    private ActivityController<FragmentActivity> hostRunningFirst() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so its views exist when the lookups below
        // run.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RunningFirstFragment()).commitNow();
        // runCount stays -1 until the fragment shows its count text.
        AppTestSupport.idleUntil("the runs counted", () -> runCount(host.get()) >= 0);
        return host;
    }

    /** The count of runs RunningFirstFragment shows ("累计跑步N次 >"), -1 before it shows one. */
    private static int runCount(Activity host) {
        String count = text(host, R.id.tv_run_totalcount);
        // For example, "累计跑步12次 >" keeps only the digits "12", giving 12; any other text gives -1.
        return count.startsWith("累计跑步") ? Integer.parseInt(count.replaceAll("[^0-9]", "")) : -1;
    }

    /** Brings the host back to the front, as when the run screen closes: the count of runs it then shows. */
    private static int runsShownOnReturn(ActivityController<FragmentActivity> host) throws InterruptedException {
        // The wait below ends only when RunningManager has replaced this list object with a new
        // one, which shows that a reload ran.
        List<DBRunning.Data> shown = RunningManager.get().mRunningDataCache;
        // Pausing and resuming the host is what the run screen's closing would do.
        host.pause().resume();
        AppTestSupport.idleUntil("the runs reloaded", () -> RunningManager.get().mRunningDataCache != shown);
        // Idling lets the fragment's text catch up with the reloaded cache.
        shadowOf(Looper.getMainLooper()).idle();
        return runCount(host.get());
    }

    /** Start, then go on in the GPS dialog (no signal reported yet), then the 3-2-1 count-down. */
    private Activity startRun(Activity host) throws Exception {
        host.findViewById(R.id.btn_start_run).performClick();
        // btn_right of the GPS dialog goes on without a signal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent next = AppTestSupport.nextScreen(host);
        assertEquals(RunningMainActivity.class.getName(), next.getComponent().getClassName());
        Activity run = AppTestSupport.show(next);
        // 4 s covers the 3-2-1 count-down before the run screen records anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return run;
    }

    /** GPS fixes 5 s apart, each 0.0001° (11.1 m) north of the last. */
    private void fixes(int count) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            // 0.0001° of latitude is about 11.1 m at any longitude; longitude stays at 104.0, so
            // only latitude changes.
            latitude += 0.0001;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(104.0);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            // 5 s of looper time passes after each fix, and the app's clock follows it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    /** Holds the pause button until its ring fills. */
    private static void pause(Activity run) {
        View button = run.findViewById(R.id.long_press_view);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press is held for 1100 ms before release; the assertion checks that the finish
        // button then shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, run.findViewById(R.id.layout_finish).getVisibility());
    }

    private static void finish(Activity run) throws InterruptedException {
        run.findViewById(R.id.layout_finish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil("the run screen closed", run::isFinishing);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> uploaded(String mobile) {
        try {
            // The IOException is rethrown unchecked so this can be called inside idleUntil
            // lambdas.
            return AppTestSupport.server().runs(mobile);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A run of 1.5 km in two parts the user's account holds (uploaded from another phone): nodes 10 s
     * and 55.5 m apart, a pause of 60 s after the 15th.
     */
    private void serverHoldsRun(String mobile, long startSeconds, int held) throws Exception {
        DBRunning.Data record = new DBRunning.Data();
        ArrayMap<Integer, List<DBRunningDetail.Data>> parts = new ArrayMap<>();
        long time = startSeconds;
        for (int part = 0; part < 2; part++) {
            List<DBRunningDetail.Data> nodes = new ArrayList<>();
            for (int i = 0; i < 15; i++) {
                DBRunningDetail.Data node = new DBRunningDetail.Data();
                node.nodeTime = time;
                // Nodes are 0.0005° (about 55.5 m) apart, counted across both parts by part * 15 +
                // i, so part 1's first node is 55.5 m past part 0's last.
                node.nodeLat = 30.0 + (part * 15 + i) * 0.0005;
                node.nodeLong = 104.0;
                // The first node of each part has speed 0.
                node.nodeSpeed = i == 0 ? 0 : 180;
                node.nodeAvgSpeed = 180;
                node.nodePart = part;
                nodes.add(node);
                // 10 s per node: part 0 runs from start to start + 140, and after the 60 s pause
                // part 1 runs from start + 210 to start + 350.
                time += 10;
            }
            parts.put(part, nodes);
            time += 60;
        }
        record.startTime = startSeconds;
        // After the loop, time is start + 420; minus 70 gives start + 350, the last node's time.
        record.endTime = time - 70;
        // 28 gaps × 10 s = 280 s, with the pause left out.
        record.totalTime = 280;
        record.distanceMeter = 1500;
        // 280 s × 1000 / 1500 m = 186.7, rounded to 187 s per km.
        record.avgSpeed = record.maxSpeed = record.minSpeed = 187;
        record.calorie = 85.5f;
        // The upload goes through the app's NetworkManager. Its callbacks are ignored; success is
        // judged by the server's count below.
        NetworkManager.getInstance().dataUploadRunning(record, parts, new ResultCallback<Integer>() {
            @Override
            public void onResponse(Integer result) {
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
        // Waiting for exactly held runs confirms this upload landed before the next one is sent.
        AppTestSupport.idleUntil("the run on the server", () -> uploaded(mobile).size() == held);
    }

    /** A fresh install has no runs: the app's database file goes (the app has no call that empties its run tables). */
    private static void forgetLocalRuns() throws Exception {
        // The field is private, so it is read by reflection to reach the context that owns the
        // database.
        Field context = BandDataManager.class.getDeclaredField("context");
        context.setAccessible(true);
        ((Context) context.get(BandDataManager.getManager())).deleteDatabase("WelleviaBeaconTools.db");
    }
}
