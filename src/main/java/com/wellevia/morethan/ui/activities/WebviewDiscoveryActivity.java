/*
 * Hosts a web page, passed in through the url extra, with a progress bar, a tap-to-retry error
 * view and a toolbar title that follows the page. Before loading, synCookies replaces session
 * cookies with a token cookie for that url, so the page is requested with the current user's
 * token. The WebViewClient turns two known addresses into native actions and lets the WebView load
 * everything else. Back navigation, from the toolbar or the system key, steps through web history
 * before closing the screen.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingRedPacketsMapActivity;

public class WebviewDiscoveryActivity extends BaseActivity {

    //点击购买的URL
    public static final String BUY_BAND_URL = "http://shop.example/buy_band";
    //点击进入活动的页面URL
    public static final String ACTIVITY_RED_PACKET_MAP_URL = "http://app.example/url/join_activity";

    /**
     * Target address taken from the intent. It is null when the intent or the extra is missing.
     */
    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_webview_discovery;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    @Override
    protected void initUI() {
        // Placeholder title until onReceivedTitle replaces it with the page's own title.
        initTitle(getString(R.string.详情), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.webprogressBar);
        errorLayout = (RelativeLayout)findViewById(R.id.layout_web_load_error);

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying without a network would fail again at once, so the tap is ignored while
                // offline.
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    webView.reload();
                }
            }
        });

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are fetched fresh on each load instead of from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogTool.LogE_DEBUG(TAG, "shouldOverrideUrlLoading--->" + url);
                // Returning true tells the WebView not to load the address itself. Only the two
                // known addresses are handled natively; any other returns false and loads in
                // place.
                if (TextUtils.equals(url, ACTIVITY_RED_PACKET_MAP_URL)) {
                    Intent intent = new Intent(WebviewDiscoveryActivity.this, TFTMarketingRedPacketsMapActivity.class);
                    startActivity(intent);
                }else if (TextUtils.equals(url, BUY_BAND_URL)) {
                    // The buy page is handed to whichever app handles ACTION_VIEW for that
                    // address, instead of being shown in this WebView.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(BUY_BAND_URL);
                    intent.setData(content_url);
                    startActivity(intent);
                }else {
                    return false;
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                LogTool.LogE_DEBUG(TAG, "onPageFinished--->" + url + ",title = " + view.getTitle());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogTool.LogE_DEBUG(TAG, "onPageStarted ---> title = " + view.getTitle() + "url=" + url);
                // Each new load hides the error view again, which is how a retry from the error
                // view brings the page back.
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogTool.LogD(TAG, "onReceivedError,errorCode=" + errorCode + ",description = " + description + ",failingUrl=" + failingUrl);
                // The error view replaces the WebView until the next page starts loading.
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every update and hidden at 100, so each new load brings it
                // back.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                LogTool.LogE_DEBUG(TAG, "onReceivedTitle--->" + title);
                // A blank title keeps the previous toolbar text. The replacement toolbar repeats
                // the same history-first back handling.
                if (!TextUtils.isEmpty(title)) {
                    initTitle(title, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }
        });

        // Cookies are set before loadUrl so that the first request already carries the token.
        synCookies(this, url);
        loadUrl(url);
    }

    public void loadUrl(String url) {
        if (webView!=null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            finish();
        }
    }

    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies from earlier pages are cleared first. The current user's token is then
        // set for this url and synced.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url,"token=" + BandDataManager.getManager().getmCacheHandler().getUserCache().token);
        CookieSyncManager.getInstance().sync();
    }
}
