/*
 * Puts data on the server as another phone would upload it, logs a new account in, and opens the
 * day's sport, the night's sleep or a run. It then opens the share screen and checks the figures
 * on the card. Tapping a sharing target must write the card as a PNG on external storage and then
 * fail with the no-client toast. Tests run on a 360 by 760 dp screen and clear band data before
 * and after.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.ui.activities.running.RunningHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;

/**
 * The share screens: the card drawn from the user's data, saved as a picture and handed to the
 * sharing service, which answers as a phone without the chosen app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ShareTest {
    /**
     * Seconds, because the uploaded times are Unix seconds.
     */
    private static final long HOUR = 3600;

    @Before
    public void freshInstall() throws Exception {
        // Called for its effect only; the returned server is not kept.
        AppTestSupport.server();
        BandDataManager.getManager().clearAllData();
    }

    @After
    public void leave() {
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void aDaysSport() throws Exception {
        // A sync time of now puts the totals on today, and 3200 m of distance shows as 3.2.
        Activity main = loggedInAfter("v1/saveSportSt.do", "{'synchro_time':" + System.currentTimeMillis() / 1000
                + ",'total_step':4321,'total_distance':3200,'total_calorie':150}");
        main.findViewById(R.id.sportProgress_Current_Sport).performClick();
        Activity share = shareFrom(AppTestSupport.show(AppTestSupport.nextScreen(main)));
        assertEquals("4321", text(share, R.id.tv_step));
        assertEquals("3.2", text(share, R.id.tv_distance));
        assertEquals("150", text(share, R.id.tv_calories));
        sharedWithoutTheApp(share, R.id.layout_wechat);
    }

    @Test
    public void aNightsSleep() throws Exception {
        Calendar morning = Calendar.getInstance();
        morning.set(Calendar.HOUR_OF_DAY, 7);
        morning.set(Calendar.MINUTE, 0);
        morning.set(Calendar.SECOND, 0);
        long up = morning.getTimeInMillis() / 1000;
        // The night runs from 23:00 to 07:00: light until 01:00, deep for 3.5 hours until 04:30,
        // then light again. The type 0 segments add up to the 4.5 hours of sleep_basic, and the
        // type 1 segment to the 3.5 hours of sleep_deep.
        long sleep = up - 8 * HOUR;
        long deep = sleep + 2 * HOUR;
        long light = deep + 3 * HOUR + HOUR / 2;
        Activity main = loggedInAfter("v1/saveSleepDetail.do", "{'sleep_total':{'sleep_basic':" + (4 * HOUR + HOUR / 2)
                + ",'sleep_deep':" + (3 * HOUR + HOUR / 2) + ",'sleep_wake':0,'begin_time':" + sleep + ",'end_time':" + up
                + "},'sleep_log':[" + log(sleep, deep, 0) + "," + log(deep, light, 1) + "," + log(light, up, 0) + "]}");
        main.findViewById(R.id.layout_current_sleep).performClick();
        Activity share = shareFrom(AppTestSupport.show(AppTestSupport.nextScreen(main)));
        // Eight hours in all; the deep and light lines show 3 h 30 m and 4 h 30 m, with minutes
        // first.
        assertEquals("8", text(share, R.id.tv_sleep_hours));
        assertEquals("0", text(share, R.id.tv_sleep_mins));
        assertEquals("30m/3h", text(share, R.id.tv_deep_sleep_time));
        assertEquals("30m/4h", text(share, R.id.tv_light_sleep_time));
        sharedWithoutTheApp(share, R.id.layout_qq);
    }

    @Test
    public void aRun() throws Exception {
        // The run starts two hours ago and lasts 1800 s, which the card shows as 00:30:00. Its
        // 5000 m show as 5.00 and its 320.5 calories as 320.
        long start = System.currentTimeMillis() / 1000 - 2 * HOUR;
        // Fields common to both track points; only the time and position differ between start and
        // end.
        String node = "'node_speed':360,'node_avg_speed':360,'node_part':0,'node_longitude':";
        Activity main = loggedInAfter("saveRunningRecord.do", "{'start_time':" + start + ",'end_time':" + (start + 1800)
                + ",'avg_speed':360,'max_speed':300,'min_speed':420,'total_time':1800,'distance_m':5000,'calorie':320.5,"
                + "'details':[{'node_time':" + start + "," + node + "104.06,'node_latitude':30.67},{'node_time':" + (start + 1800)
                + "," + node + "104.07,'node_latitude':30.68}]}");
        // Emptied so the history is built without runs held in memory from an earlier test.
        RunningManager.get().mRunningDataCache.clear();
        Activity history = AppTestSupport.show(new Intent(main, RunningHistoryActivity.class));
        AccountTest.aWhile();
        ListView runs = (ListView) history.findViewById(R.id.xListView);
        // The first row after the list's headers is the only run uploaded.
        runs.getChildAt(runs.getHeaderViewsCount()).performClick();
        Activity share = shareFrom(AppTestSupport.show(AppTestSupport.nextScreen(history)));
        assertEquals("5.00", text(share, R.id.tv_distance));
        assertEquals("00:30:00", text(share, R.id.tv_times));
        assertEquals("320千卡", text(share, R.id.tv_calories));
        sharedWithoutTheApp(share, R.id.layout_sinaweibo);
    }

    /** Logs in a new account whose earlier phone uploaded this data. */
    private static Activity loggedInAfter(String path, String upload) throws Exception {
        String phone = AccountTest.newPhone();
        AppTestSupport.server().addAccount(phone, "abcd1234");
        // The upload goes through a second login from another phone, and a result of 0 is taken as
        // accepted.
        assertEquals(0, AccountTest.call(path, AccountTest.otherPhoneLogsIn(phone, "abcd1234"), upload).get("result").getAsInt());
        Activity main = AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234");
        // Lets queued work run so the main screen holds the account's data before it is used.
        AccountTest.aWhile();
        return main;
    }

    private static Activity shareFrom(Activity detail) throws Exception {
        // Lets the detail screen finish loading before its share menu is used.
        AccountTest.aWhile();
        detail.findViewById(R.id.id_menu_share).performClick();
        return AppTestSupport.show(AppTestSupport.nextScreen(detail));
    }

    private static void sharedWithoutTheApp(Activity share, int app) throws Exception {
        File card = new File(Environment.getExternalStorageDirectory(), "Wellevia/MoreThan/Share/share.png");
        // The card is absent before the tap, so a non-empty file afterwards was written by this
        // share.
        assertTrue(!card.exists());
        assertEquals(share.getString(R.string.未检测到客户端_分享失败), AccountTest.toastAfterClick(share.findViewById(app)));
        assertTrue(card.length() > 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String log(long begin, long end, int type) {
        // One sleep-log segment whose duration is end minus begin, e.g. 7200 for 23:00 to 01:00.
        return "{'begin_time':" + begin + ",'end_time':" + end + ",'duration':" + (end - begin) + ",'type':" + type + "}";
    }
}
