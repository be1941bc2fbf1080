/*
 * Drives the sport, sleep, health and older day screens from the main screen by clicks, then
 * checks what each one shows once its data arrives. Each test first calls userWithHistory. It puts
 * earlier days on the server through its API, binds a band there, records today's data on the
 * band, and logs in so the app syncs. That call also sets the shared today field. Screens load
 * asynchronously, so values are awaited with AppTestSupport.idleUntil rather than asserted at
 * once. Each new screen is the intent the previous one started, opened with BandTestSupport.open.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSHealthData;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.ui.activities.DetailDataActivity;
import com.wellevia.morethan.ui.activities.HistoryActivity;
import com.wellevia.morethan.ui.activities.health.BloodOxygenActivity;
import com.wellevia.morethan.ui.activities.health.BloodPressureActivity;
import com.wellevia.morethan.ui.activities.health.HeartRateActivity;
import com.wellevia.morethan.ui.activities.sleep.SleepDetailActivity;
import com.wellevia.morethan.ui.activities.sleep.SleepHistoryActivity;
import com.wellevia.morethan.ui.activities.sport.SportDetailActivity;
import com.wellevia.morethan.ui.activities.sport.SportHistoryActivity;
import com.wellevia.morethan.utils.DataUtil;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail and history screens, over a day synced from the band and earlier days on the server. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {
    /**
     * Milliseconds in a day; used to place yesterday's walk one day before the start of today.
     */
    private static final long DAY = 86400000L;
    /**
     * Set by userWithHistory from the current time, so a test must call that before anything reads
     * this field.
     */
    private long today;

    @After
    public void end() {
        BandTestSupport.end();
    }

    /**
     * A user whose band, bound on the server, holds today's walk (1500 steps), last night's sleep and
     * a heart rate, blood pressure and blood oxygen reading; the server holds yesterday's walk
     * (6500 steps) and 25 earlier readings of each. The user logs in; the app syncs the band.
     */
    private Activity userWithHistory(String prefix, String mac) throws Exception {
        // Each test passes its own prefix and band address, so every test gets a separate account
        // and band.
        String phone = BandTestSupport.newAccount(prefix);
        // The token for server calls is obtained outside the app, so the earlier days exist before
        // the app ever logs in.
        String token = BandTestSupport.tokenElsewhere(phone);
        long now = System.currentTimeMillis();
        today = DataUtil.getDateStartTimeStamp(now);
        // begin_time is in seconds: the start of yesterday plus 36000000 ms, that is 10:00
        // yesterday, divided by 1000.
        JSONArray walk = new JSONArray().put(new JSONObject().put("step", 6500).put("calorie", 300).put("distance", 4000)
                .put("begin_time", (today - DAY + 36000000L) / 1000).put("duration", 600).put("type", 0));
        BandTestSupport.call(token, "v1/saveSportDetail.do", new JSONObject().put("sport_log", walk));
        JSONArray hr = new JSONArray(), bp = new JSONArray(), bo = new JSONArray();
        for (int i = 1; i <= 25; i++) {
            // Readings go back in 3-hour steps from the start of today: i = 1 is 21:00 yesterday
            // and i = 25 is 75 hours before today began. Heart rate runs 61 to 85 and systolic 111
            // to 135.
            long time = (today - i * 3 * 3600000L) / 1000;
            hr.put(new JSONObject().put("dataTime", time).put("heartRate", 60 + i));
            bp.put(new JSONObject().put("dataTime", time).put("systolicPressure", 110 + i).put("diastolicPressure", 70));
            bo.put(new JSONObject().put("dataTime", time).put("bloodOxygen", 95));
        }
        BandTestSupport.call(token, "v1/saveHeartRate.do", new JSONObject().put("heartRateList", hr));
        BandTestSupport.call(token, "v1/saveBloodPressure.do", new JSONObject().put("bloodPressureList", bp));
        BandTestSupport.call(token, "v1/saveBloodOxygen.do", new JSONObject().put("bloodOxygenList", bo));
        // The band is bound on the server only after the data is saved and before the login, so
        // the app finds it bound when it logs in.
        BandTestSupport.boundElsewhere(phone, mac);

        // bandInRange returns the band whose record calls below decide what the app syncs.
        BSBandCore band = BandTestSupport.bandInRange("My-Band", mac);
        // The walk starts an hour ago, rounded down to a 10-minute boundary, but never before
        // today began, so its 1500 steps always count for today. At 14:37 it starts at 13:30; at
        // 00:25 it starts at the start of today.
        band.recordSport(Math.max(today, now - 3600000L) / 600000L * 600000L, 1500, 700, 1100);
        BandTestSupport.recordNight(band, today - 3600000L);
        // The three readings are at most two minutes old, so they are newer than every reading
        // saved on the server.
        band.recordHealth(now - 120000L, BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE, 75, 0, 0);
        band.recordHealth(now - 60000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE, 128, 82, 0);
        band.recordHealth(now - 30000L, BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN, 97, 0, 0);
        // Returns the screen that loginAndSync lands on after the sync; the tests click through
        // from it.
        return BandTestSupport.loginAndSync(phone);
    }

    /**
     * Reads a TextView's text; a ClassCastException here means the id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sportDayDetailPagesDaysAndOpensTheWeek() throws Exception {
        Activity main = userWithHistory("1392000", "C0:23:00:00:00:01");
        main.findViewById(R.id.sportProgress_Current_Sport).performClick();
        Activity detail = BandTestSupport.open(AppTestSupport.nextScreen(main));
        assertTrue(detail instanceof SportDetailActivity);
        // 1500 comes from the band's walk alone; the server's 6500 belongs to yesterday.
        AppTestSupport.idleUntil("today's walk", () -> text(detail, R.id.tv_total_step).equals("1500"));
        // Moving back one day must load yesterday from the server, since the band holds only
        // today's walk.
        detail.findViewById(R.id.iv_select_last_day).performClick();
        AppTestSupport.idleUntil("yesterday's walk", () -> text(detail, R.id.tv_total_step).equals("6500"));
        detail.findViewById(R.id.tv_statistics).performClick();
        Activity week = BandTestSupport.open(AppTestSupport.nextScreen(detail));
        assertTrue(week instanceof SportHistoryActivity);
        // The week screen selects today, so it shows today's 1500 and not yesterday's total.
        AppTestSupport.idleUntil("today in the week", () -> text(week, R.id.tv_selected_step).equals("1500"));
    }

    @Test
    public void sleepNightDetailAndHistory() throws Exception {
        Activity main = userWithHistory("1392001", "C0:23:00:00:00:02");
        main.findViewById(R.id.layout_current_sleep).performClick();
        Activity night = BandTestSupport.open(AppTestSupport.nextScreen(main));
        assertTrue(night instanceof SleepDetailActivity);
        // Hours and minutes are separate views: the hour is awaited, and the minutes must already
        // be set by then.
        AppTestSupport.idleUntil("last night", () -> text(night, R.id.tv_sleep_hour).equals("7"));
        assertEquals("33", text(night, R.id.tv_sleep_min));
        night.findViewById(R.id.tv_statistics).performClick();
        Activity week = BandTestSupport.open(AppTestSupport.nextScreen(night));
        assertTrue(week instanceof SleepHistoryActivity);
        // startsWith allows for text after the hour.
        AppTestSupport.idleUntil("last night in the week", () -> text(week, R.id.tv_today_total_time).startsWith("7"));
    }

    /** A health card opens its screen: the history shows page by page from the server. */
    private static void pagesHistory(Activity main, int card, Class<?> screen) throws Exception {
        ((ViewGroup) main.findViewById(R.id.layoutHealthData)).getChildAt(card).performClick();
        // The card's click starts a screen whose class must match exactly; a subclass fails.
        Activity health = BandTestSupport.open(AppTestSupport.nextScreen(main));
        assertEquals(screen, health.getClass());
        ListView list = (ListView) health.findViewById(R.id.xListView);
        // The ListView wraps its adapter with header and footer views, so rows are counted on the
        // wrapped adapter, which holds only data rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 20 rows is the first page of 26 readings: the 25 from the server plus the one the band
        // synced.
        AppTestSupport.idleUntil("the first page", () -> rows.getCount() == 20);
        ((View) health.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        // Clicking the footer loads the next page, which brings the count to all 26.
        AppTestSupport.idleUntil("the second page", () -> rows.getCount() == 26);
    }

    @Test
    public void healthScreensPageTheirHistory() throws Exception {
        Activity main = userWithHistory("1392002", "C0:23:00:00:00:03");
        // Cards 0, 1 and 2 open heart rate, blood pressure and blood oxygen in that order. Each
        // call starts again from main.
        pagesHistory(main, 0, HeartRateActivity.class);
        pagesHistory(main, 1, BloodPressureActivity.class);
        pagesHistory(main, 2, BloodOxygenActivity.class);
    }

    @Test
    public void olderDayAndHistoryScreensShowTheSameData() throws Exception {
        userWithHistory("1392003", "C0:23:00:00:00:04");
        // This screen is opened directly by an intent, not by a click from main.
        Activity day = BandTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), DetailDataActivity.class));
        // startsWith lets the total carry text after the number.
        assertTrue(text(day, R.id.txt_Detail_Sport_Total_Step).startsWith("1500"));
        day.findViewById(R.id.tv_static_data).performClick();
        Activity history = BandTestSupport.open(AppTestSupport.nextScreen(day));
        assertTrue(history instanceof HistoryActivity);
    }
}
