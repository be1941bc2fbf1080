/*
 * Shows the discovery web page in a WebView with pull-to-refresh and an error screen. initData
 * builds the page address by appending the cached user token, and initUI writes a token cookie for
 * that address before loading it. The WebViewClient switches between the error layout and the
 * WebView, stops the refresh spinner and records when a load finished. It also sends navigations
 * elsewhere: two fixed addresses leave the WebView, the bare base address stays, and anything else
 * opens in WebviewDiscoveryActivity. Refreshes requested by the base class reload the page only
 * after an hour without one.
 */
package com.wellevia.morethan.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.WebviewDiscoveryActivity;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingRedPacketsMapActivity;
import com.wellevia.morethan.ui.widgets.MySwipeRefreshLayout;
import com.wellevia.morethan.ui.widgets.OnScrollWebView;
import com.wellevia.morethan.utils.AppVerUtil;

/**
 * Discovery fragment
 */
public class TabDiscoveryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Ends in "token=", so appending the token gives the full page address.
     * shouldOverrideUrlLoading compares against this bare string without the token.
     */
    private final String discoveryUrl = AppVerUtil.getBaseWebviewURL()+"find/find.html?token=";

    private OnScrollWebView webView;
    private String loadedUrl;
    /**
     * Milliseconds of the last finished load or refresh check. Because it starts at 0, the first
     * refreshIfStale sees more than an hour elapsed and reloads, unless onPageFinished has already
     * set it.
     */
    private long lastRefreshTime = 0;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout errorLayout;
    /**
     * Set by onReceivedError and cleared by onPageStarted. It stops onPageFinished from showing
     * the WebView over the error layout after a failed load.
     */
    private boolean loadError;
    WebViewClient webViewClient =  new WebViewClient(){
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogTool.LogE_DEBUG(TAG, "onReceivedError--->");
            loadError = true;
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);
            // The token cookie is rewritten only when the finished page shares scheme, host and
            // port with the discovery address, so other sites never get it.
            if (isDiscoveryHost(url)) {
                synCookies(getContext(), url);
            }
            LogTool.LogE_DEBUG(TAG, "onPageFinished--->" + url +",cookieStr="+cookieStr);
            dismissProgressDialog();
            // Refresh staleness is measured from the last completed load.
            lastRefreshTime = System.currentTimeMillis();
            swipeRefreshLayout.setRefreshing(false);
            if (!loadError) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogTool.LogE_DEBUG(TAG, "onPageStarted--->"+url);
            // The spinner shows for every page start, including reloads started by tapping the
            // error layout.
            swipeRefreshLayout.setRefreshing(true);
            errorLayout.setVisibility(View.GONE);
            loadError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogTool.LogE_DEBUG(TAG, "shouldOverrideUrlLoading--->" + url);
            // This one fixed address goes to an external browser through ACTION_VIEW. Returning
            // true stops the WebView from loading it.
            if (TextUtils.equals(url, "http://promo.example/h.hVCmtk?cv=lirWZFbLviz&sm=655875")) {
                //用ACTION_VIEW调用系统的外部浏览器
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            }else if(TextUtils.equals(url,"http://morethan.example/url/join_activity")) {
                //红包地图
                Intent intent = new Intent(getActivity(), TFTMarketingRedPacketsMapActivity.class);
                startActivity(intent);
                return true;
            }else if(TextUtils.equals(url, discoveryUrl)){
                return false;
            }
            // Every other navigation opens in a separate activity, which keeps this tab on the
            // discovery page.
            Intent intent = new Intent(getActivity(), WebviewDiscoveryActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            return true;
        }
    };

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tab_discovery;
    }

    @Override
    protected void initData() {
        // If the cached token is null, string concatenation appends the text "null".
        loadedUrl = discoveryUrl + BandDataManager.getManager().getmCacheHandler().getUserCache().token;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initUI() {
        initToolBar(getString(R.string.发现), false, null);
        swipeRefreshLayout = (MySwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        webView = (OnScrollWebView) mView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        // LOAD_NO_CACHE makes each load and reload fetch fresh content instead of cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        errorLayout = (RelativeLayout) mView.findViewById(R.id.layout_web_load_error);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry tap does nothing while no network is available, and the error layout
                // stays visible.
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    webView.reload();
                }
            }
        });
        // The cookie is written before loadUrl so that the first request already carries the
        // token.
        synCookies(getContext(), loadedUrl);
        webView.loadUrl(loadedUrl);
    }

    @Override
    protected void afterInitView() {

    }

    @Override
    public void setGlobalCallback(FragmentActionListener mFragActionCallback) {
    }

    @Override
    public void refreshFragment(Message msg) {
        LogTool.LogE_DEBUG(TAG, "refreshFragment--->" + "TabDiscoveryFragment");
        refreshIfStale();
    }

    @Override
    public void onEventStatus(MTStatusEvent event) {

    }

    @Override
    public void onEventCmd(MTCmdEvent event) {

    }

    private boolean isDiscoveryHost(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(discoveryUrl);
        Uri target = Uri.parse(url);
        return TextUtils.equals(base.getScheme(), target.getScheme())
                && TextUtils.equals(base.getHost(), target.getHost())
                && base.getPort() == target.getPort();
    }

    private void refreshIfStale() {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour. The timestamp is reset even when no reload
        // happens. For example, after a load at minute 0, a check at minute 50 resets it, and a
        // check at minute 100 then sees 50 minutes elapsed and does not reload.
        if ((System.currentTimeMillis() - lastRefreshTime) > 60 * 60 * 1000
                && webView != null) {
            webView.reload();
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    public void synCookies(Context context, String url) {
        // Runs only while the fragment is attached, because it relies on a valid context. Removing
        // session cookies before writing the token cookie clears any older session cookies for
        // every site.
        if(this.isAdded()) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();// 移除
            cookieManager.setCookie(url, "token=" + BandDataManager.getManager().getmCacheHandler().getUserCache().token);
            // sync pushes the cookie change to persistent storage.
            // CookieSyncManager.createInstance must run first so that getInstance returns an
            // instance.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads whatever the page's staleness; onPageFinished then turns the
        // spinner off.
        if(webView != null)
        webView.reload();
    }
}
