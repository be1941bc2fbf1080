/*
 * Starts the app as a fresh install and checks where the launcher leads. It shows the guide once
 * and then the login entry, or the main screen when a login token is stored. When the server
 * offers version code 70 it shows an update dialog, optional or forced according to the minimum
 * code given with it. Band data is cleared before each test, and the server goes back to offering
 * 68 afterwards.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.presenter.AppUpdatePresenter;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.IndicatorPageActivity;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.ui.dialogs.AppUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() throws Exception {
        AppTestSupport.server();
        BandDataManager.getManager().clearAllData();
    }

    @After
    public void serverVersionBack() throws Exception {
        AppTestSupport.server().setAppVersion(68, "2.2.180104.0", 0, null);
    }

    @Test
    public void aCleanInstallShowsTheGuideOnceThenTheLoginEntry() throws Exception {
        Activity launcher = AppTestSupport.launch();
        Activity guide = AppTestSupport.show(AppTestSupport.nextScreen(launcher));
        assertTrue(guide instanceof IndicatorPageActivity);
        // The launcher finishes once it has handed on.
        assertTrue(launcher.isFinishing());

        View next = guide.findViewById(R.id.btn_next);
        // The guide's next button stays hidden until the last page is shown.
        assertEquals(View.GONE, next.getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Runs the page-change work the jump posted, which shows the button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(IndexLoginActivity.class.getName(), AppTestSupport.nextScreen(guide).getComponent().getClassName());

        // The next start goes straight to the login entry.
        assertEquals(IndexLoginActivity.class.getName(),
                AppTestSupport.nextScreen(AppTestSupport.launch()).getComponent().getClassName());
    }

    @Test
    public void withATokenTheStartGoesToTheMainScreen() throws Exception {
        // What a login leaves on the phone.
        BandDataManager.getManager().setBandUserToken("token-of-an-earlier-login");
        // Matches the version code 68 the server offers after each reset.
        BandDataManager.getManager().setCurAppVersion(68);
        Intent next = AppTestSupport.nextScreen(AppTestSupport.launch());
        assertEquals(HealthMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndCanBeLeftForLater() throws Exception {
        // 70 is above the current 68 and the minimum of 60 is not, so the update is offered but
        // not forced.
        AppTestSupport.server().setAppVersion(70, "2.3.0", 60, null);
        Activity launcher = AppTestSupport.launch();
        AppUpdateDialog dialog = updateDialog();
        assertEquals(launcher.getString(R.string.发现新版本_是否更新), text(dialog, R.id.tv_update_message));
        assertEquals(launcher.getString(R.string.下次再说), text(dialog, R.id.tv_left));

        // Leaving it for later dismisses the dialog, and the start goes on to the guide as on a
        // clean install.
        dialog.findViewById(R.id.tv_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(IndicatorPageActivity.class.getName(), AppTestSupport.nextScreen(launcher).getComponent().getClassName());
    }

    @Test
    public void belowTheMinimumTheUpdateIsForcedAndAPackageNotSignedLikeTheAppIsNotInstalled() throws Exception {
        // With a minimum of 69, above the current 68, the update becomes required and the left
        // button turns into exit.
        AppTestSupport.server().setAppVersion(70, "2.3.0", 69, null);
        Activity launcher = AppTestSupport.launch();
        AppUpdateDialog dialog = updateDialog();
        assertEquals(launcher.getString(R.string.当前版本过低_必须升级后才能使用), text(dialog, R.id.tv_update_message));
        assertEquals(launcher.getString(R.string.退出), text(dialog, R.id.tv_left));

        dialog.findViewById(R.id.tv_right).performClick();
        // The file lands under the presenter's path, its name carrying the version name 2.3.0
        // written with underscores.
        File apk = new File(AppUpdatePresenter.APK_DOWNLOAD_PATH, "MoreThan_2_3_0.apk");
        AppTestSupport.idleUntil("the download", () -> launcher.getString(R.string.下载完成).equals(text(dialog, R.id.tv_title)));
        assertTrue(apk.isFile());
        // The install step comes half a second later; the served file is no package of this app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The package check fails after the download: the dialog stays up with the retry message,
        // and the file is deleted.
        assertEquals(launcher.getString(R.string.请检查手机网络等原因之后重试), text(dialog, R.id.tv_update_message));
        assertFalse(apk.exists());
        assertTrue(dialog.isShowing());
        // Drains every started activity; none may carry ACTION_VIEW.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(launcher).getNextStartedActivity();
        }
        assertNull(started);
    }

    private static AppUpdateDialog updateDialog() throws InterruptedException {
        // Both conditions are needed, because the latest dialog can be an earlier one or one not
        // yet shown.
        AppTestSupport.idleUntil("the update dialog",
                () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AppUpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AppUpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
