/*
 * Tests that phone events reach the band once their reminders are on: ringing and ended calls,
 * missed calls and unread SMS read from content providers, and notifications from apps the user
 * chose. A PhoneStore provider is registered under the SMS and call-log authorities.
 * TelephonyManager broadcasts and notification-listener callbacks are raised by hand. The app's
 * reminder state is read from MTAncsCache, and what reached the band is read from the simulated
 * BSBandCore.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTAncsCache;
import com.wellevia.morethan.managers.ancs.MTAncsManager;
import com.wellevia.morethan.services.BSNotificationListenerService;
import com.wellevia.morethan.ui.dialogs.PermissionNotificationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Phone notifications to the band: calls, missed calls, SMS, other apps' notifications. */
@RunWith(RobolectricTestRunner.class)
public class BandNotificationsTest {
    /**
     * The Robolectric application, used for system services, the content resolver, broadcasts and
     * the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // Registered before each test so that inserts and queries on the sms and call-log
        // authorities resolve to PhoneStore; the permissions let the app read them.
        Robolectric.setupContentProvider(PhoneStore.class, "sms");
        Robolectric.setupContentProvider(PhoneStore.class, CallLog.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void end() {
        BandTestSupport.end();
    }

    /**
     * Sets the shadow call state first, then broadcasts the phone-state change with the number, so
     * a receiver that queries TelephonyManager sees the same state.
     */
    private void call(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** A received SMS not read yet, as the SMS provider gives it. */
    private static ContentValues unreadSms(long date) {
        // The fields follow the SMS provider's columns: read 0 is unread and type 1 is an inbox
        // message. Thread, sender and body are fixed, so only the date varies between calls.
        ContentValues sms = new ContentValues();
        sms.put("date", date);
        sms.put("thread_id", "1");
        sms.put("address", "13800138000");
        sms.put("body", "hello");
        sms.put("read", 0);
        sms.put("status", -1);
        sms.put("type", 1);
        return sms;
    }

    @Test
    public void callsMissedCallsAndSmsReachTheBand() throws Exception {
        Activity settings = BandTestSupport.deviceSettings(BandTestSupport.newAccount("1394000"), "C0:25:00:00:00:01");
        BSBandCore band = BSBandCore.getInstance(app);
        MTAncsCache kept = BandDataManager.getManager().getmCacheHandler().getAncsCache();
        // Each switch is turned on and its cached flag awaited before the next click.
        settings.findViewById(R.id.switch_Setting_Menu_Call_Alarm).performClick();
        AppTestSupport.idleUntil("call reminders on", () -> kept.isCallOpen);
        settings.findViewById(R.id.switch_Setting_Menu_Msg_Alarm).performClick();
        AppTestSupport.idleUntil("message reminders on", () -> kept.isMsgOpen);
        settings.findViewById(R.id.switch_Setting_Menu_SMS_Alarm).performClick();
        AppTestSupport.idleUntil("SMS reminders on", () -> kept.isSmsOpen);

        // Ringing must show the caller on the band, and going idle must clear it.
        call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        AppTestSupport.idleUntil("the caller on the band", () -> "13800138000".equals(band.getCallerShown()));
        call(TelephonyManager.CALL_STATE_IDLE, "13800138000");
        AppTestSupport.idleUntil("the call over on the band", () -> band.getCallerShown() == null);

        ContentValues missed = new ContentValues();
        // A new missed call in the call log. notifyChange is sent explicitly so that observers on
        // the call-log URI learn of the insert.
        missed.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        missed.put(CallLog.Calls.NEW, 1);
        missed.put(CallLog.Calls.NUMBER, "13800138000");
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, missed);
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        AppTestSupport.idleUntil("the missed call on the band", () -> band.getMissedCalls() == 1);

        Uri box = Uri.parse("content://sms/");
        // The same for an unread SMS dated now; the band's unread count must reach 1.
        app.getContentResolver().insert(box, unreadSms(System.currentTimeMillis()));
        app.getContentResolver().notifyChange(box, null);
        AppTestSupport.idleUntil("the SMS on the band", () -> band.getUnreadSms() == 1);
    }

    /** An app the user installed. */
    private void installed(String pkg, String label) {
        // nonLocalizedLabel gives the app a label without resources; it is the name matched in the
        // apps list.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** In the apps list (opened from the device settings), the user ticks the app and saves. */
    private static void choose(Activity settings, String label) throws Exception {
        settings.findViewById(R.id.layout_Setting_3rd_App_Alarm).performClick();
        Intent open = AppTestSupport.nextScreen(settings);
        Activity apps = BandTestSupport.open(open);
        ListView list = (ListView) apps.findViewById(R.id.list_Other_Apps);
        // Waits until the list shows the label, then finds its row by the label's index among the
        // row texts, which relies on the laid-out children being in that order.
        AppTestSupport.idleUntil("the installed apps", () -> BandTestSupport.texts(list, R.id.txt_Other_App_Name).contains(label));
        int row = BandTestSupport.texts(list, R.id.txt_Other_App_Name).indexOf(label);
        list.getChildAt(row).findViewById(R.id.check_Other_App).performClick();
        ((Toolbar) apps.findViewById(R.id.include_toolbar)).getMenu().performIdentifierAction(R.id.menu_Setting_Save, 0);
        // Robolectric does not pass results between Activities by itself, so the list's result
        // code is handed to the settings screen by hand, and the looper is idled to process it.
        shadowOf(settings).receiveResult(open, shadowOf(apps).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAppChosenInTheListNotifiesTheBandAndTheChoiceIsKept() throws Exception {
        installed("com.example.chat", "Chat");
        installed("com.example.maps", "Maps");
        Activity settings = BandTestSupport.deviceSettings(BandTestSupport.newAccount("1394001"), "C0:25:00:00:00:02");
        MTAncsCache kept = BandDataManager.getManager().getmCacheHandler().getAncsCache();
        // Message reminders on: the app has no notification access yet and asks for it.
        settings.findViewById(R.id.switch_Setting_Menu_Msg_Alarm).performClick();
        AppTestSupport.idleUntil("message reminders on", () -> kept.isMsgOpen);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionNotificationDialog);
        ask.findViewById(R.id.btn_Notification_Permission_OK).performClick();
        // The OK button starts the notification-listener settings screen for a result; its Intent
        // is kept so it can be answered later.
        Intent access = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MTAncsManager.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.getAction());
        // The user grants it; the system binds the app's listener.
        ComponentName listener = new ComponentName(app, BSNotificationListenerService.class);
        // Access is granted as the system would grant it. The component is written to
        // enabled_notification_listeners and its onBind binder is registered for bindService, both
        // before RESULT_OK is delivered, so a bind made on that result gets the binder.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        ServiceController<BSNotificationListenerService> system = Robolectric.buildService(BSNotificationListenerService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindService(listener,
                system.get().onBind(new Intent(BSNotificationListenerService.ACTION_INNER_APP_BIND)));
        shadowOf(settings).receiveResult(access, Activity.RESULT_OK, null);
        // create runs after the result, then the looper is idled so the service and the settings
        // screen finish their pending work.
        system.create();
        shadowOf(Looper.getMainLooper()).idle();

        choose(settings, "Chat");
        assertTrue(kept.appPkgNames.contains("com.example.chat"));
        // With SMS reminders on and two unread messages, a notification from Chat shows the band
        // the unread count.
        settings.findViewById(R.id.switch_Setting_Menu_SMS_Alarm).performClick();
        // Two unread SMS with date 0, so the expected unread count is 2.
        PhoneStore.put("sms", unreadSms(0));
        PhoneStore.put("sms", unreadSms(0));
        BSBandCore band = BSBandCore.getInstance(app);
        // Maps is installed but not chosen, so its notification must leave the band's count at 0.
        system.get().onNotificationPosted(new StatusBarNotification("com.example.maps", "com.example.maps", 1, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, band.getUnreadSms());
        // A notification from the chosen Chat package must send the unread count of 2 to the band.
        system.get().onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), System.currentTimeMillis()));
        AppTestSupport.idleUntil("the notice on the band", () -> band.getUnreadSms() == 2);

        // The app starts again (its settings read back), and the user adds Maps: both are kept.
        BandDataManager.getManager().initLocal2Cache();
        choose(settings, "Maps");
        // What a restart reads: the app's preferences file.
        Field context = BandDataManager.class.getDeclaredField("context");
        context.setAccessible(true);
        File prefs = new File(((Context) context.get(BandDataManager.getManager())).getDataDir(), "shared_prefs/MoreThan_SharedPreferences.xml");
        String saved = new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8);
        // The file text is the assertion message, and both package names must appear in it.
        assertTrue(saved, saved.contains("com.example.chat") && saved.contains("com.example.maps"));
    }
}
