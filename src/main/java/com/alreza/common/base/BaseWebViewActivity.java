/*
 * Shows a titled web page inside the shared header screen and can share that page through an
 * action sheet. start and startWithShare pack the title, URL and share data into intent extras.
 * onCreate reads them and finishes at once if the title or URL is empty; otherwise it configures
 * the WebView and its client, then loads the URL. The client hands some URL schemes and hosts to
 * other apps or reloads them with extra headers, and settles SSL errors by build channel. Sharing
 * runs from the share sheet to submitShare, which asks the server for a link and then passes it
 * either to ShareUtils directly or to shareImage, which first fetches a bitmap.
 */
package com.alreza.common.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.R;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.group.ImageController;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.DownloadUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.ProgressWebView;
import com.alreza.common.widget.actionsheet.AndroidActionSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseWebViewActivity extends BaseMeActivity {
    ProgressWebView webView;
    TextView shareView;
    private String title;
    private String loadUrl;
    private String name;
    private String content;
    private String picUrl;
    /**
     * Analytics page key, picked in onCreate by matching the title against three string resources.
     * It stays null when none match, and that value is still passed to onPageStart and onPageEnd.
     */
    private String pageName;
    private View.OnClickListener shareClickListener = view -> onShareClick(view);

    /**
     * Receives the outcome of the link share started from the type 2 branch of submitShare.
     * Success shows a toast and logs an analytics event, an error shows a failure toast, and
     * cancel does nothing.
     */
    private IUiListener shareListener = new IUiListener() {

        @Override
        public void onComplete(Object arg0) {
            ToastUtils.show(BaseWebViewActivity.this,getString(R.string.ctrl_ok));
            MobclickAgent.onEvent(BaseWebViewActivity.this, "V6_ACTION_LOC_NEWS_SUS");
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtils.show(BaseWebViewActivity.this,getString(R.string.ctrl_failed));
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context. No isShare extra is set, so
     * the share view defaults to hidden.
     */
    public static void start(Context context, String title, String loadUrl) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("loadUrl", loadUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * canShare only controls whether the share view is visible. name, content and picUrl are read
     * back only by the sharing path.
     */
    public static void startWithShare(Context context, String title, String loadUrl, String name, String content, String picUrl, boolean canShare) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("name", name);
        intent.putExtra("content", content);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("isShare", canShare);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private class JavascriptBridge {
        @JavascriptInterface
        public void onClickFeedback() {

        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        loadUrl = getIntent().getStringExtra("loadUrl");
        // Both extras are required. Returning before the content is inflated leaves webView null,
        // which is why the pause, resume and destroy callbacks check it.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(loadUrl)) {
            finish();
            return;
        }
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        picUrl = getIntent().getStringExtra("picUrl");
        boolean isShare = getIntent().getBooleanExtra("isShare", false);
        // Attaches the page layout to the base container, so that layout must provide the webview
        // and tv_share ids looked up below.
        getLayoutInflater().inflate(R.layout.base_web_view, container, true);

        // The title is compared with localized strings, so the analytics key depends on the exact
        // resource text for the current locale.
        if (title.equals(getString(R.string.ctrl_sign_tip))) {
            pageName = "ACTION_FOUND_INTEGRAL_CENTER_FAQs";
        } else if (title.equals(getString(R.string.ctrl_vip_charges))) {
            pageName = "ACTION_ME_SET_VIP_DISCLAIMER";
        } else if (title.equals(getString(R.string.ctrl_red_packet_loc))) {
            pageName = "ACTION_ME_SET_REDBAD_FAQs";
        }

        webView = (ProgressWebView) findViewById(R.id.webview);
        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setVisibility(isShare ? View.VISIBLE : View.GONE);
        shareView.setOnClickListener(shareClickListener);
        titleView.setText(title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends a space, "alreza/" and the app version name to the default user agent, so the
        // server can tell in-app requests apart from a normal browser.
        webSettings.setUserAgentString(String.format("%s alreza/%s", webSettings.getUserAgentString(), AppUtils.getVersionName(this)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // If the activity's WebView field is not set, returning false leaves the load to
                // the WebView itself.
                if (BaseWebViewActivity.this.webView == null) return false;
                // Whitelist help link: search for how to protect the app on this device model
                if (url.startsWith("http://whitelist.example")) {
                    // Builds a search query from the device model and OS version. The search
                    // engine depends on AppUtils.isChina, and the result opens in this same view.
                    String mUrl;
                    if (AppUtils.isChina()) {
                        mUrl = "http://www.baidu.com/s?wd=" + AppUtils.getDeviceModel() + "安卓" + AppUtils.getOsVersion() + "设置受保护应用";
                    } else {
                        mUrl = "http://www.google.com.hk/search?&q=" + AppUtils.getDeviceModel() + "Android " + AppUtils.getOsVersion() + " whiteList";
                    }
                    BaseWebViewActivity.this.webView.loadUrl(mUrl);
                    return true;
                }
                // Payment scheme URLs are handed to the system with ACTION_VIEW so an installed
                // app can open them. Returning true stops the WebView from loading them itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }

                // Pages on this payment host are reloaded with a Referer header added. True is
                // returned because the load has already been issued here.
                if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://merchant.example");
                    webView.loadUrl(url, extraHeaders);
                    return true;
                }

                // Tries to open the external app for these schemes. If starting the activity
                // throws, a dialog offers to open a download page instead. Either way the URL is
                // consumed.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(BaseWebViewActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                BaseWebViewActivity.this.webView.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                // Only builds whose channel reads "google" get a dialog: the positive button
                // proceeds and the negative button cancels. Every other channel cancels the load
                // outright.
                if ("google".equals(WalleChannelReader.getChannel(BaseWebViewActivity.this))) {
                    DialogBuilder builder = new DialogBuilder(BaseWebViewActivity.this);
                    builder.setTitle(getString(R.string.tips));
                    builder.setMessage("The website's security certificate is not trusted!");
                    builder.setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onPositiveClick(DialogBuilder dialog) {
                            dialog.dismiss();
                            sslErrorHandler.proceed();
                        }

                        @Override
                        public void onNegativeClick(DialogBuilder dialog) {
                            dialog.dismiss();
                            sslErrorHandler.cancel();
                        }
                    });
                } else {
                    sslErrorHandler.cancel();
                }
            }
        });
        // Exposes JavascriptBridge to page scripts under the name "alreza"; only its
        // @JavascriptInterface methods can be called from the page.
        webView.addJavascriptInterface(new JavascriptBridge(), "alreza");
        // Downloads the page triggers are sent to DownloadUtils, and only the URL is used; the
        // other arguments are ignored.
        webView.setDownloadListener(
                (url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
        webView.loadUrl(loadUrl);

        // Replaces the base class listener on the back control, so taps now finish the activity
        // directly instead of going through BaseMeActivity.onClick.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadUtils.download(BaseWebViewActivity.this,url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView history. Only when there is no history
        // left does the default handling run and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause and resumed before super.onResume, each
        // guarded because onCreate may have finished before binding it.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and its children removed inside try. destroy sits in finally so
        // it still runs if that cleanup throws.
        super.onDestroy();
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.removeAllViews();
                webView.removeView(webView);
            } catch (Exception e) {
                LogUtils.debug("BaseWebViewActivity", "destroy exception", e);
            } finally {
                if (webView != null) webView.destroy();
            }
        }
    }

    private void onShareClick(View view) {
        showShareSheet();
    }

    /**
     * The sheet shows two items. Their position, not their text, decides the share type passed to
     * submitShare.
     */
    void showShareSheet() {
        AndroidActionSheetFragment.createBuilder(getSupportFragmentManager())
                .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                .setTitle(getString(R.string.ctrl_loc_news_way)).setTag("BaseWebViewActivity")
                .setColor(getResources().getColor(R.color.main_blue))
                .setItems(new String[]{getString(R.string.ctrl_loc_news_qq), getString(R.string.ctrl_loc_news_wechat)})
                .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // Tapping the first item (which = 0) gives type 2, a link share with
                        // picUrl as its image. Tapping the second (which = 1) gives type 3, an
                        // image share through shareImage.
                        final int shareType = which == 0 ? 2 : 3;
                        submitShare(shareType);
                    }
                }).show();
    }

    private void submitShare(final int shareType) {
        // Sends name, the share type, the fixed value 1, title and loadUrl. The "Url" field of the
        // JSON reply becomes the link that gets shared.
        ApiClient.getInstance(this).requestShare(name, shareType, 1, title, loadUrl, new ResponseCallback() {
            @Override
            public void onSuccess(Exception err, AsyncHttpResponse response, int status, Object data, String msgId, String msg) {
                // The response data is cast to JSONObject, so the server reply must be a JSON
                // object for this path.
                handleResult(err, response, status, (JSONObject) data, msgId, msg);
            }

            public void handleResult(Exception err, AsyncHttpResponse response, int status, JSONObject data, String msgId, String msg) {
                // Both success and failure clear the progress indicator before acting on the
                // result.
                showProgress(false);
                if (status == ResponseCallback.OK) {
                    if (shareType == 3) {
                        shareImage(data.optString("Url"));
                    } else if (shareType == 2) {
                        // Double-brace initialization creates an anonymous ArrayList holding only
                        // picUrl, which is null when no picUrl extra was supplied.
                        ShareUtils.share(BaseWebViewActivity.this, false, content, title, new ArrayList<String>() {{
                            add(picUrl);
                        }}, data.optString("Url"), shareListener);
                    }
                } else {
                    ToastUtils.show(BaseWebViewActivity.this,getString(R.string.ctrl_failed));
                }
            }

            @Override
            public void onFailure(Exception err, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
                showProgress(false);
                ToastUtils.show(BaseWebViewActivity.this,errorMsg);
            }
        });
    }

    private void shareImage(final String imageUrl) {
        // Loads picUrl as a bitmap and shares it with the returned link once it is ready. The
        // analytics event below is logged as soon as the load is requested, not when the share
        // completes.
        ImageController.with(this).load(picUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                ShareUtils.share(BaseWebViewActivity.this, false, content, title, imageUrl, bitmap);
            }
        });
        MobclickAgent.onEvent(this, "V6_ACTION_LOC_NEWS_SUS");
    }

    @Override
    public void onFunctionClick() {

    }
}
