/*
 * Drives three band features end to end through the app's screens, against a simulated band and
 * test server: the remote camera, the firmware check with its download and update start, and the
 * hand-over to WeChat sport. Each test sets up an account and a band through BandTestSupport and
 * clicks real views. It follows the Intent each screen starts, taking it with
 * AppTestSupport.nextScreen and building the Activity with BandTestSupport.open. Waits go through
 * AppTestSupport.idleUntil, which takes a description and a condition. The @After hook hands
 * cleanup to BandTestSupport.end, the same call the other band test classes use.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.sdk.AppCredentials;
import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSDfuService;
import com.wellevia.morethan.ui.activities.DfuActivity;
import com.wellevia.morethan.ui.activities.RemotePhotoPreviewActivity;
import com.wellevia.morethan.ui.activities.RemoteTakePhotoActivity;
import com.wellevia.morethan.ui.activities.WeiXinSportHelperActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The band's remote camera, firmware update and WeChat sport. */
@RunWith(RobolectricTestRunner.class)
public class BandFeaturesTest {
    @After
    public void end() {
        BandTestSupport.end();
    }

    @Test
    public void remoteCameraTakesAPhotoWhenTheBandIsPressed() throws Exception {
        // Grants CAMERA and registers camera 0 with ShadowCamera, so the camera screen has both
        // the permission and a device to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The account is bound to the band's address on the server first, so loginAndSync finds a
        // bound band and can connect to the one put in range.
        String phone = BandTestSupport.newAccount("1395000");
        BandTestSupport.boundElsewhere(phone, "C0:26:00:00:00:01");
        BSBandCore band = BandTestSupport.bandInRange("My-Band", "C0:26:00:00:00:01");
        Activity main = BandTestSupport.loginAndSync(phone);
        // The remote-photo button on the today screen starts the camera screen; nextScreen gives
        // its Intent and open builds the Activity from it.
        main.findViewById(R.id.iv_current_remoteTakePhoto).performClick();
        Activity camera = BandTestSupport.open(AppTestSupport.nextScreen(main));
        assertTrue(camera instanceof RemoteTakePhotoActivity);
        // The preview's surface appears.
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback is told surfaceCreated by hand. The list is copied first so that a callback
        // adding or removing callbacks cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Waits for the band to report remote command mode, the state in which a press of its
        // button takes the photo.
        AppTestSupport.idleUntil("the band in camera mode", () -> band.getMode() == BSBandCore.BandMode.MODE_REMOTE_CMD);

        // One press, so exactly one photo is expected below.
        band.pressButton();
        camera.findViewById(R.id.img_preview).performClick();
        Activity preview = BandTestSupport.open(AppTestSupport.nextScreen(camera));
        assertTrue(preview instanceof RemotePhotoPreviewActivity);
        // The preview screen gets the photo paths in the PHOTO_LIST list of the DATA bundle. One
        // entry, a file that exists and a one-page pager together show that the single press saved
        // a single photo.
        ArrayList<String> photos = preview.getIntent().getBundleExtra("DATA").getStringArrayList("PHOTO_LIST");
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0)).isFile());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Leaving the camera screen must put the band back in normal command mode and finish the
        // Activity.
        camera.onBackPressed();
        AppTestSupport.idleUntil("camera mode left", () -> band.getMode() == BSBandCore.BandMode.MODE_NORMAL_CMD);
        assertTrue(camera.isFinishing());
    }

    private static String dialogText() {
        // Idles the main looper first so that a dialog posted by background work is shown with its
        // text set, then reads the message view of the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** SystemClock.sleep as on a phone: it waits (Robolectric's only moves its clock on). */
    @Implements(SystemClock.class)
    public static class WaitingSleep extends ShadowPausedSystemClock {
        /**
         * A real Thread.sleep lets other threads run during the wait. Advancing ShadowSystemClock
         * by the same millis keeps SystemClock readings in step with it, which the paused-clock
         * shadow alone only does by moving the clock.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared, so the thread can still see
                // it; the clock is advanced all the same.
                Thread.currentThread().interrupt();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        }
    }

    /**
     * Installs WaitingSleep for the whole test, so SystemClock.sleep in the update flow takes real
     * time.
     */
    @Test
    @Config(shadows = WaitingSleep.class)
    public void firmwareUpdateChecksDownloadsAndStartsTheUpdateService() throws Exception {
        // With no firmware on the server and no app credentials set, the first check must fail.
        AppTestSupport.server().clearFirmware();
        Activity settings = BandTestSupport.deviceSettings(BandTestSupport.newAccount("1395001"), "C0:26:00:00:00:02");
        // Without the maker's app id and key the check fails with the app's own message.
        settings.findViewById(R.id.layout_Setting_Firmware_Update).performClick();
        AppTestSupport.idleUntil("the check's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(settings.getString(R.string.升级失败_请稍候再试), dialogText());

        // With credentials the test makes up: the band's 1.2 is up to date, then 1.3 is offered.
        Field field = BSBandSDKManager.class.getDeclaredField("appCredentials");
        field.setAccessible(true);
        AppCredentials credentials = (AppCredentials) field.get(null);
        credentials.setAppId("test-app-id");
        credentials.setAppKey("test-app-key");
        settings.findViewById(R.id.layout_Setting_Firmware_Update).performClick();
        // With credentials set and still no firmware on the server, the check now gets the
        // up-to-date answer.
        AppTestSupport.idleUntil("up to date", () -> settings.getString(R.string.固件已是最新版本).equals(dialogText()));
        // The bytes are kept so the downloaded file can be compared with them at the end.
        byte[] file = "firmware 1.3".getBytes(StandardCharsets.UTF_8);
        AppTestSupport.server().setFirmware(BSBandCore.DEVICE_TYPE, 1, 3, null, "fw13.zip", file);
        // The file gone from the server before the update screen fetches it: the update fails with its message.
        settings.findViewById(R.id.layout_Setting_Firmware_Update).performClick();
        // The Intent is taken before the firmware is cleared, and the screen is opened only
        // afterwards, so the offer succeeds but the download cannot.
        Intent offered = AppTestSupport.nextScreen(settings);
        AppTestSupport.server().clearFirmware();
        Activity failed = BandTestSupport.open(offered);
        AppTestSupport.idleUntil("the failure", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && failed.getString(R.string.升级失败_请稍候再试).equals(dialogText()));
        // The firmware is put back so the next attempt can download it.
        AppTestSupport.server().setFirmware(BSBandCore.DEVICE_TYPE, 1, 3, null, "fw13.zip", file);
        // In update mode the band advertises as DM and its last three octets, one address up.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:26:00:00:00:03")).setName("DM000003");
        settings.findViewById(R.id.layout_Setting_Firmware_Update).performClick();
        Activity dfu = BandTestSupport.open(AppTestSupport.nextScreen(settings));
        assertTrue(dfu instanceof DfuActivity);
        // Started services are drained one by one until BSDfuService appears, because other
        // services may be queued first. getNextStartedService consumes each entry, and null means
        // none has started yet, so the condition returns false.
        AppTestSupport.idleUntil("the update service started", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (started != null && !BSDfuService.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            return started != null;
        });
        // The download lands in the app's external files directory under the server's file name,
        // and its content must equal the offered bytes.
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "fw13.zip");
        assertTrue(Arrays.equals(file, Files.readAllBytes(downloaded.toPath())));
    }

    @Test
    public void weChatSportRegistersTheBandThenHandsOverToWeChat() throws Exception {
        Activity settings = BandTestSupport.deviceSettings(BandTestSupport.newAccount("1395002"), "C0:26:00:00:00:04");
        // The server refuses first. The finally puts support back even if the wait fails, so the
        // later steps don't inherit the refusal.
        AppTestSupport.server().setWeChatSportSupported(BSBandCore.DEVICE_TYPE, false);
        try {
            settings.findViewById(R.id.layout_Setting_WeChat_Sport).performClick();
            AppTestSupport.idleUntil("not supported", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && settings.getString(R.string.当前设备暂不支持微信运动).equals(dialogText()));
        } finally {
            AppTestSupport.server().setWeChatSportSupported(BSBandCore.DEVICE_TYPE, true);
        }
        // The band's own WeChat switch, read through the SDK, is expected to be on at this point.
        assertTrue(fromBandWeChatOn());
        // Dismissed so that the dialog from the next click is the latest one; no WeChat package is
        // installed yet.
        ShadowDialog.getLatestDialog().dismiss();
        settings.findViewById(R.id.layout_Setting_WeChat_Sport).performClick();
        AppTestSupport.idleUntil("WeChat missing", () -> ShadowDialog.getLatestDialog().isShowing()
                && settings.getString(R.string.您未安装微信).equals(dialogText()));

        // Installing a package under WeChat's package name is all the app sees; the test only
        // reads the Intent that gets started, so no Activity is needed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ShadowDialog.getLatestDialog().dismiss();
        settings.findViewById(R.id.layout_Setting_WeChat_Sport).performClick();
        Activity helper = BandTestSupport.open(AppTestSupport.nextScreen(settings));
        assertTrue(helper instanceof WeiXinSportHelperActivity);
        // Three clicks on the next button walk through the helper's pages; after them an Activity
        // in WeChat's package must have been started.
        for (int page = 0; page < 3; page++) {
            helper.findViewById(R.id.btn_next).performClick();
        }
        Intent weChatOpened = shadowOf(helper).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChatOpened.getComponent().getPackageName());
    }

    private static boolean fromBandWeChatOn() throws Exception {
        // Holds null until the SDK answers, so the wait can tell no answer apart from a false one.
        AtomicReference<Boolean> on = new AtomicReference<>();
        BSBandSDKManager.getSDKManager().getWeChatSwitch(new BSOnWeChatSwitchListener() {
            @Override
            public void onCheckWeChatSwitch(boolean isSucceed, boolean isOpen) {
                on.set(isOpen);
            }

            // Only the check callback is used, because no switch is ever requested here.
            @Override
            public void onSwitchWeChat(boolean isSucceed, boolean isOpen) {
            }
        });
        AppTestSupport.idleUntil("the band's WeChat switch", () -> on.get() != null);
        // Unboxes the answer, which is only reached once the wait has seen a value.
        return on.get();
    }
}
