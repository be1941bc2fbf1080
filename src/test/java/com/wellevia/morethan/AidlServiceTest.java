package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.wellevia.morethan.aidl.AidlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AidlServiceTest {

    /** Another app binds by the action; for this app type the service gives no binder and stops. */
    @Test
    public void anotherAppBindsAndIsTurnedAway() {
        Intent bind = new Intent("com.wellevia.morethan.action.AIDL").setPackage("com.wellevia.morethan");
        ServiceInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0).serviceInfo;
        assertEquals(AidlService.class.getName(), found.name);
        assertTrue(found.exported);

        AidlService service = Robolectric.buildService(AidlService.class, bind).create().get();
        assertNull(service.onBind(bind));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
