/*
 * Drives the app's screens under Robolectric against the test server and checks which web
 * addresses its web views load: the discovery tab with its token in the query and in a cookie, a
 * link from that tab opening in a detail screen, and the agreement, help and white-list guide
 * pages. Each test starts from cleared BandDataManager data and a base address under /web/ on that
 * server. Screens are reached by clicking views and then showing the Intent that
 * AppTestSupport.nextScreen gives for the current screen. served() then fetches each address, so a
 * page the app names must also exist on the server.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.ui.activities.CommonWebviewActivity;
import com.wellevia.morethan.ui.activities.WebviewDiscoveryActivity;
import com.wellevia.morethan.ui.activities.WhiteListGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** The pages the app shows in web views, at the addresses it builds from the server setting. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Base of every expected address, the server url plus "/web/", rebuilt before each test.
     */
    private String web;

    @Before
    public void freshInstall() throws Exception {
        web = AppTestSupport.server().url() + "/web/";
        // Cleared before each test as well as after, so a login or guide setting stored by an
        // earlier test cannot change which screen or address appears.
        BandDataManager.getManager().clearAllData();
    }

    @After
    public void leave() {
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void discoveryTabAndItsPages() throws Exception {
        String phone = AccountTest.newPhone();
        AppTestSupport.server().addAccount(phone, "abcd1234");
        Activity main = AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234");
        // Read after logIn, because both the discovery url and its cookie embed this token.
        String token = AccountTest.user().token;
        main.findViewById(R.id.radioBtn_Sport_Tab_Discovery).performClick();
        // Runs the work the tab click posted to the main looper, so the tab's WebView exists and
        // has loaded before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) main.findViewById(R.id.webview);
        String url = web + "find/find.html?token=" + token;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The cookie is checked for the exact page url. For a token abc, the expected value is
        // "token=abc".
        assertEquals("token=" + token, CookieManager.getInstance().getCookie(url));
        served(url);

        // A link in the page opens in the detail screen, with the token cookie.
        String link = web + "find/news.html";
        // Calling the WebViewClient directly acts as a tap on a link. True means this view did not
        // load the link itself, so the app handled it elsewhere.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent next = AppTestSupport.nextScreen(main);
        assertEquals(WebviewDiscoveryActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppTestSupport.show(next);
        assertEquals(link, shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("token=" + token, CookieManager.getInstance().getCookie(link));
    }

    @Test
    public void helpAgreementAndWhiteListGuide() throws Exception {
        Activity login = AccountTest.loginScreen();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = AppTestSupport.show(AppTestSupport.nextScreen(login));
        register.findViewById(R.id.tv_agree).performClick();
        assertEquals(web + "agreement/agreement.html", loaded(AppTestSupport.show(AppTestSupport.nextScreen(register))));

        String phone = AccountTest.newPhone();
        AppTestSupport.server().addAccount(phone, "abcd1234");
        // Logs in from the same login screen that opened the register screen.
        Activity main = AccountTest.logIn(login, phone, "abcd1234");
        main.findViewById(R.id.radioBtn_Sport_Tab_Mine).performClick();
        // Without this idle, the Mine tab's help item would not be in place to click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_mine_help).performClick();
        assertEquals(web + "commonProblem/problem.html", loaded(AppTestSupport.show(AppTestSupport.nextScreen(main))));

        // The guide is started directly with an Intent rather than reached through the app's own
        // flow.
        Activity guide = AppTestSupport.show(new Intent(main, WhiteListGuideActivity.class));
        guide.findViewById(R.id.tv_show_more).performClick();
        String url = loaded(AppTestSupport.show(AppTestSupport.nextScreen(guide)));
        // The address ends in a bare "?=" and one to three digits, for example
        // ".../phoneList.html?=12". Pattern.quote keeps the dots and "?" of the base literal.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(web + "useGuide/phoneList.html?=") + "\\d{1,3}"));
        served(url);
        assertFalse(guide.isFinishing());
        // Before this click the guide is still open. The click finishes it and stores that it
        // should not be shown again.
        guide.findViewById(R.id.tv_no_show).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(BandDataManager.getManager().isShowWhiteListGuide());
    }

    /**
     * Fails unless the screen is a CommonWebviewActivity, then returns the url its WebView last
     * loaded according to Robolectric's shadow, or null if it loaded none.
     */
    private static String loaded(Activity screen) {
        assertTrue(screen instanceof CommonWebviewActivity);
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The stand-in server answers the address. */
    private static void served(String url) throws Exception {
        // A plain GET request. Any status other than 200, such as 404 for a page the server lacks,
        // fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
