package com.wellevia.morethan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.License;
import com.wellevia.morethan.services.BandMainService;
import com.wellevia.morethan.sync.DataSyncManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: the backend stand-in on the address the app's setting names, and running the
 * main looper while the app's background threads work.
 */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** The backend stand-in, started once, on the port of the morethan.server.url setting. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(URI.create(System.getProperty("morethan.server.url", "http://127.0.0.1:8080")).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (real time passes for the app's threads). */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next screen the activity starts (intents without a component, such as permission requests, skipped). */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        idleUntil("the next screen", () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            next[0] = intent;
            return intent != null;
        });
        return next[0];
    }

    /** Shows the screen the intent names, as Android would start it. */
    public static Activity show(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Hands the band SDK a licence for this app and the stand-in band's maker, as the SDK's licence file
     * would. Tests and tries of the band begin behind the licence check with this call.
     */
    public static void licenseBandSdk() throws Exception {
        License license = License.bhSdkLicense();
        license.setVersion(1);
        license.setPlatform("Android");
        license.setPackageNames(Arrays.asList(RuntimeEnvironment.getApplication().getPackageName()));
        license.setManufacturerIds(Arrays.asList(BSBandCore.MANUFACTURER_ID));
        Field field = BSBandSDKManager.class.getDeclaredField("sLicense");
        field.setAccessible(true);
        field.set(null, license);
    }

    /**
     * Ends the band SDK as a process end would: its commands still queued (a connection's delayed
     * authentication) run out and their answers are handed on first, then it is destroyed.
     */
    public static void destroyBandSdk() throws Exception {
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        if (sdk != null) {
            Field executor = BSBandSDKManager.class.getDeclaredField("executor");
            executor.setAccessible(true);
            ((java.util.concurrent.ExecutorService) executor.get(sdk)).submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            sdk.destroySDK();
        }
    }

    /**
     * Does what Android does for the app's startService of the band service: creates and starts it, and
     * hands its binder to whoever binds it (the app's BraceletManager binds once it has started).
     * Bluetooth is on.
     */
    public static BandMainService startBandService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        org.robolectric.android.controller.ServiceController<BandMainService> service =
                Robolectric.buildService(BandMainService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandMainService.class),
                service.get().onBind(new Intent(app, BandMainService.class)));
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    /**
     * Stops the app's upload schedule and, as in a new process, drops the upload manager: an upload
     * the server answers after a test's end would leave it busy for ever (the main looper's queue
     * goes with the test), and no later test's upload would start.
     */
    public static void noUploadManager() {
        DataSyncManager.getManager(RuntimeEnvironment.getApplication()).stopSchedule();
        try {
            Field instance = DataSyncManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The manifest's launcher, started as Android starts it. */
    public static Activity launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return show(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }
}
