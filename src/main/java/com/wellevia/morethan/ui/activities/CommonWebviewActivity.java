/*
 * Shows one of three web pages in a WebView, picked by the string extra "TYPE" (HELP, AGREEMENT or
 * WHITE_LIST_GUIDE, with AGREEMENT as the default). initData reads the extra before initUI sets
 * the title and loads the matching URL. A progress dialog covers the wait until the page reports
 * it has finished loading.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.AppVerUtil;

import java.util.Random;

public class CommonWebviewActivity extends BaseActivity {

    private WebView webView;
    /**
     * Instance fields are initialized in textual order, so baseUrl must stay above the three URLs
     * built from it; if it were moved below them, each URL would start with "null".
     */
    private final String baseUrl = AppVerUtil.getBaseWebviewURL();

    private final String agreementUrl = baseUrl + "agreement/agreement.html";
    private final String problemUrl = baseUrl + "commonProblem/problem.html";
    private String whiteListGuideUrl = baseUrl + "useGuide/phoneList.html";

    /**
     * Overwritten by the "TYPE" extra whenever the intent carries one.
     */
    private String type = "AGREEMENT";
    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_common_webview;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            String extraType = intent.getStringExtra("TYPE");
            if(extraType != null){
                type = extraType;
            }
        }
    }

    @Override
    protected void initUI() {
        webView = (WebView)findViewById(R.id.webview);
        /*使能执行JavaScript*/
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }
        });

        // Dismissed by onPageFinished in the client set above, so it stays up until the chosen
        // page completes loading.
        showProgressDialog(getString(R.string.请稍候),false,false);

        LogTool.LogE_DEBUG(TAG,"URL_HELP = " + problemUrl + ",URL_AGREEMENT="+agreementUrl);

        // A type other than these three cases sets no title and loads no page.
        switch (type){
            case "HELP":{
                initTitle(getString(R.string.常见问题));
                loadUrl(problemUrl);
                break;
            }
            case "AGREEMENT":{
                initTitle(getString(R.string._摩赞用户使用协议));
                loadUrl(agreementUrl);
                break;
            }
            case "WHITE_LIST_GUIDE":{
                int randon = new Random().nextInt(1000);
                // Appends "?=" and a number from 0 to 999, for example ".../phoneList.html?=427",
                // so repeated opens usually request a different URL.
                whiteListGuideUrl = whiteListGuideUrl +"?="+randon;
                LogTool.LogE_DEBUG(TAG,"URL_WHITE_LIST_GUIDE = " + whiteListGuideUrl);
                initTitle(getString(R.string.使用指南));
                loadUrl(whiteListGuideUrl);
                break;
            }
        }
    }

    public void loadUrl(String url){
        // Guards against calls made before initUI has looked up the view.
        if(webView != null){
            webView.loadUrl(url);
        }
    }


}
