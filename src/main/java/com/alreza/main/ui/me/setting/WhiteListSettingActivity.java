/*
 * Shows a web page that walks the user through system settings (battery, auto-start, app details,
 * notifications) and turns special links on that page into native setting screens. onCreate makes
 * a WhiteListHelper and then calls initViews, which reads the "from" extra to pick which header
 * button to show, sets up the WebView and loads a page keyed by device maker and OS release. The
 * WebView client catches links that begin with "tosetting" and passes them to the helper, while
 * every other link loads in the view as usual. The lifecycle methods pass pause and resume on to
 * the WebView and tear it down when the activity is destroyed.
 */
package com.alreza.main.ui.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.WhiteListHelper;
import com.alreza.common.widget.ProgressWebView;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

@Route(path = "/main/setting/whiteList")
public class WhiteListSettingActivity extends BaseMainActivity implements View.OnClickListener {

    private WhiteListHelper whiteListHelper;
    ProgressWebView webView;
    private int fromSource;

    /**
     * The sourceType goes into the "from" extra; 0 shows the main-screen button and any other
     * value shows the back button.
     */
    public static void start(Activity context, int sourceType) {
        context.startActivity(new Intent(context, WhiteListSettingActivity.class)
                .putExtra("from", sourceType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_white_list);
        // The helper must exist before initViews, because the WebView client set up there calls it
        // when a setting link is clicked.
        whiteListHelper = new WhiteListHelper(this);
        initViews();
    }

    private void initViews() {
        // When the extra is absent the default 0 applies, so the main-screen entry is shown.
        fromSource = getIntent().getIntExtra("from", 0);
        if (fromSource == 0) {
            findViewById(R.id.tv_main).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_main).setOnClickListener(this);
        } else {
            findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            findViewById(R.id.ib_back).setOnClickListener(this);
        }
        webView = findViewById(R.id.webview);
        final WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // JavaScript must be on for the page scripts and for the "alreza" bridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, a secure page may not load insecure subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The page receives the default agent string with an app tag and the app's version name
        // appended.
        settings.setUserAgentString(String.format("%s examplecorp/%s", settings.getUserAgentString(),
                AppUtils.getVersionName(this)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Page scripts see this object as "alreza"; its only method has an empty body.
        webView.addJavascriptInterface(new FeedbackJsInterface(), "alreza");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webView == null) {
                    return false;
                }
                // Links of the form "tosetting:<code>" open the matching system setting page
                if (url.startsWith("tosetting")) {
                    // For "tosetting:4" the split gives ["tosetting", "4"], so strings[1] is "4"
                    // and the auto-start setting opens.
                    String[] strings = url.split(":");
                    switch (strings[1]) {
                        case "2":
                            whiteListHelper.openBatterySetting();
                            break;
                        case "4":
                            whiteListHelper.openAutoStartSetting();
                            break;
                        case "6":
                            whiteListHelper.openAppDetailSetting(WhiteListSettingActivity.this);
                            break;
                        case "7":
                            whiteListHelper.openNotificationSetting(WhiteListSettingActivity.this);
                            break;
                        default:
                            break;
                    }
                    // Returning true stops the WebView from loading the link itself, even when the
                    // code matches no case.
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The device manufacturer and Android release go in as query parameters, so the page
        // served can match this device.
        String oemAddress = String.format("http://app.examplecorp.example/mobile/whitelist/check.html?sjcs=%s&azbbint=%s&mb=1&v=3",
                Build.MANUFACTURER, Build.VERSION.RELEASE);
        webView.loadUrl(oemAddress);
        // This replaces the listener set on ib_back in the branch above; both paths end in
        // finish().
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.tv_main) {
            openMainActivity(this);
        }
    }

    private class FeedbackJsInterface {

        @JavascriptInterface
        public void onClickFeedback() {
        }

    }

    @Override
    protected void onPause() {
        // Passes the activity pause on to the WebView so it can pause its own work.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Loading stops and children are detached first; destroy sits in finally so it still runs
        // if those steps throw.
        super.onDestroy();
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.removeAllViews();
                webView.removeView(webView);
            } catch (Exception e) {

            } finally {
                if (webView != null) {
                    webView.destroy();
                }
            }
        }
    }
}
