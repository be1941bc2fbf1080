/*
 * Drives Settings for a freshly logged-in account: the version check against the version the
 * server offers, the feedback form and the about page. Before each test, band data is cleared and
 * a new phone account is added to the server and logged in. Afterwards the server's version goes
 * back to 68 and uploads stop, so each test starts from the same state.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.ui.dialogs.AppUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Settings' version check, feedback and about, from the Mine tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private String phone;
    private Activity settings;

    @Before
    public void loggedIn() throws Exception {
        // Cleared before the login so stored data from an earlier test can't steer it.
        BandDataManager.getManager().clearAllData();
        phone = AccountTest.newPhone();
        AppTestSupport.server().addAccount(phone, "abcd1234");
        settings = AccountTest.settings(AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234"));
    }

    @After
    public void leave() throws Exception {
        // Undoes versionCheck's raise to 70, because the first click there expects 68 to count as
        // current.
        AppTestSupport.server().setAppVersion(68, "2.2.180104.0", 0, null);
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void versionCheck() throws Exception {
        settings.findViewById(R.id.item_mine_check_app_version).performClick();
        assertEquals(settings.getString(R.string.当前版本已是最新), AccountTest.alertMessage());

        // Code 70 with a minimum of 0 is newer but not required, so an optional update dialog
        // comes instead of the alert.
        AppTestSupport.server().setAppVersion(70, "2.3.0", 0, null);
        settings.findViewById(R.id.item_mine_check_app_version).performClick();
        // The dialog appears only after the check returns, so the looper is run until it does.
        AppTestSupport.idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        assertEquals(settings.getString(R.string.发现新版本_是否更新),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_message)).getText().toString());
    }

    @Test
    public void feedback() throws Exception {
        settings.findViewById(R.id.item_mine_feedback).performClick();
        Activity feedback = AppTestSupport.show(AppTestSupport.nextScreen(settings));
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("   ");
        // Three spaces count as no content.
        assertEquals(feedback.getString(R.string.反馈内容不能为空), AccountTest.toastAfterClick(feedback.findViewById(R.id.btn_submit)));

        ((EditText) feedback.findViewById(R.id.edit_content)).setText("The band could vibrate longer.");
        // The counter shows typed characters out of a cap of 1000, and the sentence is 30
        // characters long.
        assertEquals("30/1000", ((TextView) feedback.findViewById(R.id.tv_content_length)).getText().toString());
        assertEquals(feedback.getString(R.string.反馈成功_谢谢您的支持), AccountTest.toastAfterClick(feedback.findViewById(R.id.btn_submit)));
        // A successful send closes the form, and the server holds exactly this one text for the
        // account.
        assertTrue(feedback.isFinishing());
        assertEquals(Collections.singletonList("The band could vibrate longer."), AppTestSupport.server().feedback(phone));
    }

    @Test
    public void about() throws Exception {
        settings.findViewById(R.id.item_mine_about).performClick();
        Activity about = AppTestSupport.show(AppTestSupport.nextScreen(settings));
        assertEquals(about.getString(R.string.app_name_Morethan), text(about, R.id.txt_About_AppName));
        assertEquals(about.getString(R.string.应用版本) + ": 2.2.180104.0", text(about, R.id.tv_app_version));
        // The algorithm version line takes the band SDK's constant directly.
        assertEquals(about.getString(R.string.算法版本) + ": " + BSBandSDKManager.SDK_VERSION, text(about, R.id.tv_algo_version));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
