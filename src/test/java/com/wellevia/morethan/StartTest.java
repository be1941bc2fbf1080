package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellevia.morethan.ui.activities.IndicatorPageActivity;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aCleanInstallShowsTheGuideThenTheLoginEntry() throws Exception {
        AppTestSupport.server();
        Activity launcher = AppTestSupport.launch();
        Activity guide = AppTestSupport.show(AppTestSupport.nextScreen(launcher));
        assertTrue(guide instanceof IndicatorPageActivity);
        assertTrue(launcher.isFinishing());

        View next = guide.findViewById(R.id.btn_next);
        assertEquals(View.GONE, next.getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(IndexLoginActivity.class.getName(), AppTestSupport.nextScreen(guide).getComponent().getClassName());
    }
}
