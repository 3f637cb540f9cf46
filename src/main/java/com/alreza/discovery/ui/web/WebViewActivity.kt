/*
 * Shows a web page in a progress WebView, with title and URL from intent extras, and lets the user
 * share that page from a bottom popup. initViews reads the extras and finishes at once if title or
 * URL is empty; otherwise it configures settings, clients and the back button, then loads the URL.
 * The title bar's function button opens the share popup, which is built on first use; each popup
 * item goes through shareClickListener to shareMedia, which sends to the chosen target. While the
 * popup is shown the window is dimmed to 0.7 alpha, and dismissal restores it to 1. Lifecycle
 * overrides forward pause and resume to the WebView, time the page for analytics, and tear the
 * WebView down on destroy.
 */
package com.alreza.discovery.ui.web

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupWindow

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.umeng.analytics.MobclickAgent
import com.alreza.common.AppRecord.MEDIA_TYPE
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.group.ImageController
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.BrowserUtils
import com.alreza.common.utils.ShareUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.ProgressWebView
import com.alreza.discovery.R

class WebViewActivity : BaseMeActivity() {
    /**
     * The share fields are filled from intent extras in initViews and read by shareMedia;
     * shareContent stays null when initViews finishes early.
     */
    private var shareTitle: String? = null
    private var shareUrl: String? = null
    private var shareContent: String? = null
    private var shareImage: String? = null
    /**
     * Stays null when initViews finishes for a missing title or URL, which is why the lifecycle
     * methods test it first.
     */
    private var webView: ProgressWebView? = null
    /**
     * Built once by createSharePopup and reused on every later showSharePopup.
     */
    private var sharePopup: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout goes into the base class's container before initViews, which looks up views
        // inside it.
        layoutInflater.inflate(R.layout.base_web_view, container, true)
        initViews()
    }

    fun initViews() {
        shareTitle = intent.getStringExtra("title")
        shareUrl = intent.getStringExtra("loadUrl")
        shareImage = intent.getStringExtra("shareImg")

        // An empty or missing title or URL closes the activity without loading anything.
        if (TextUtils.isEmpty(shareTitle)
                || TextUtils.isEmpty(shareUrl)) {
            finish()
        } else {
            shareContent = intent.getStringExtra("content")
            webView = findViewById(R.id.webview) as ProgressWebView

            titleView.text = shareTitle
            // The base class's function view becomes the share button, and its clicks arrive
            // through onFunctionClick.
            functionView.setText(getText(R.string.ctrl_share))
            functionView.visibility = View.VISIBLE

            val webSettings = webView!!.getSettings()
            webSettings.setUseWideViewPort(true)
            //设置是否开启DOM存储功能
            webSettings.setDomStorageEnabled(true)
            //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
            webSettings.setJavaScriptEnabled(true)
            //支持通过Js打开新窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
            //设置是否使用内置的缩放机制
            webSettings.setBuiltInZoomControls(true)
            webSettings.setSupportZoom(true)
            //是否显示缩放控件
            webSettings.setDisplayZoomControls(false)
            // The default cache mode serves cached content by normal HTTP rules.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
            webSettings.setLoadWithOverviewMode(false)
            // From API 21, an HTTPS page is never allowed to load HTTP subresources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            }
            // The app version is appended to the stock agent, so for version name 2.3 the agent
            // ends in " appclient/2.3".
            webSettings.setUserAgentString(String.format("%s appclient/%s", webSettings.getUserAgentString(),
                    AppUtils.getVersionName(this)))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            webView!!.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    webView!!.loadUrl(url)
                    return false
                }

                // The handler stays pending until proceed or cancel is called; passing it into
                // SslWarningCallback leaves that call to the dialog's buttons.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    // The google channel lets the user decide; other channels refuse untrusted certificates
                    if ("google" == com.meituan.android.walle.WalleChannelReader.getChannel(this@WebViewActivity)) {
                        val builder = DialogBuilder(this@WebViewActivity)
                        builder.setTitle(this@WebViewActivity.getString(R.string.tips))
                        builder.setMessage("The website's security certificate is not trusted!")
                        builder.setOnDialogClickListener(SslWarningCallback(handler)).create().show()
                    } else {
                        handler.cancel()
                    }
                }
            })
            // Downloads are not handled here; the download URL is handed to BrowserUtils.openUrl.
            webView!!.setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                    BrowserUtils.openUrl(this@WebViewActivity, url)
                }
            })
            // shareUrl is both the page loaded here and the link that is shared.
            webView!!.loadUrl(shareUrl!!)
            backLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        }
    }

    /**
     * The back key first walks the WebView's history; only when there is no earlier page does base
     * handling run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onFunctionClick() {
        showSharePopup()
    }

    /**
     * The page-end key here must match the page-start key in onResume so that the analytics timing
     * pairs up.
     */
    override fun onPause() {
        if (webView != null) {
            webView!!.onPause()
        }
        super.onPause()
        MobclickAgent.onPageEnd("ACTION_FOUND_CONTENT")
    }

    override fun onResume() {
        if (webView != null) {
            webView!!.onResume()
        }
        super.onResume()
        MobclickAgent.onPageStart("ACTION_FOUND_CONTENT")
    }

    /**
     * Teardown exceptions are swallowed, and the finally block makes sure destroy still runs after
     * stopLoading.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            try {
                webView!!.stopLoading()
                webView!!.removeAllViews()
                webView!!.removeView(webView)
            } catch (e: Exception) {

            } finally {
                if (webView != null) {
                    webView!!.destroy()
                }
            }
        }
    }

    /**
     * Shared by the five popup items: it dismisses the popup first, then maps the view id to a
     * media type; an unmatched id only dismisses.
     */
    private val shareClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (null != sharePopup) {
                sharePopup!!.dismiss()
            }
            when (v.id) {
                R.id.ll_more -> shareMedia(MEDIA_TYPE.MEDIA_SEND)
                R.id.ll_wx -> shareMedia(MEDIA_TYPE.MEDIA_WEIXIN)
                R.id.ll_wxs -> shareMedia(MEDIA_TYPE.MEDIA_WEIXINSHAR)
                R.id.ll_qzone -> shareMedia(MEDIA_TYPE.MEDIA_QZONE)
                R.id.ll_qq -> shareMedia(MEDIA_TYPE.MEDIA_QQ)
            }
        }
    }

    /**
     * The popup is anchored to the bottom of the decor view, and the window is dimmed to 0.7 until
     * the dismiss listener restores it.
     */
    fun showSharePopup() {
        if (null == sharePopup) {
            createSharePopup()
        }
        sharePopup!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        setWindowAlpha(0.7f)
    }

    private fun createSharePopup() {
        if (null == sharePopup) {
            val popupView = layoutInflater
                    .inflate(R.layout.popup_me_share, null)

            sharePopup = PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            sharePopup!!.animationStyle = R.style.popup_window_anim_style
            // Being focusable and touchable outside lets an outside tap or the back key close it,
            // and either path fires the dismiss listener.
            sharePopup!!.isFocusable = true
            sharePopup!!.isOutsideTouchable = true
            sharePopup!!.setBackgroundDrawable(BitmapDrawable())
            sharePopup!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            sharePopup!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // Restores full opacity however the popup is closed, undoing the dim applied by
            // showSharePopup.
            sharePopup!!.setOnDismissListener {
                sharePopup!!.dismiss()
                setWindowAlpha(1f)
            }

            popupView.findViewById<View>(R.id.ll_wx).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_wxs).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_qzone).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_qq).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_more).setOnClickListener(shareClickListener)
        }
    }

    /**
     * Changes the whole activity window's alpha; writing the attributes back through setAttributes
     * is what applies it.
     */
    private fun setWindowAlpha(alpha: Float) {
        val layoutParams = window.attributes
        layoutParams.alpha = alpha
        window.setAttributes(layoutParams)
    }

    private fun shareMedia(mediaType: MEDIA_TYPE) {
        // The fallback image is used only by the QQ and QZone branches; the chat branches test
        // shareImage directly.
        val shareMenuImage = if (TextUtils.isEmpty(shareImage)) "https://api.shareapp.example/images/app_logo.png" else shareImage
        when (mediaType) {
            MEDIA_TYPE.MEDIA_SEND -> {
                // A plain-text send to any app, with the title as subject and the page URL as
                // text.
                startActivity(object : Intent(Intent.ACTION_SEND) {
                    init {
                        type = "text/plain"
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                        putExtra(Intent.EXTRA_TEXT, shareUrl)
                    }
                })
            }
            // With an image, the share waits for the Bitmap to load and runs in onResourceReady;
            // without one it goes out at once with a null bitmap. The boolean is false here and
            // true for MEDIA_WEIXINSHAR.
            MEDIA_TYPE.MEDIA_WEIXIN -> if (!TextUtils.isEmpty(shareImage)) {
                ImageController.with(this).load(shareImage, object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ShareUtils.share(this@WebViewActivity, false,
                                shareContent, shareTitle, shareUrl, resource)
                    }
                })
            } else {
                ShareUtils.share(this@WebViewActivity, false,
                        shareContent, shareTitle, shareUrl, null)
            }
            MEDIA_TYPE.MEDIA_WEIXINSHAR -> if (!TextUtils.isEmpty(shareImage)) {
                ImageController.with(this).load(shareImage, object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ShareUtils.share(this@WebViewActivity, true,
                                shareContent, shareTitle, shareUrl, resource)
                    }
                })
            } else {
                ShareUtils.share(this@WebViewActivity, true,
                        shareContent, shareTitle, shareUrl, null)
            }
            // QQ and QZone take a one-element list of image URLs plus shareListener for the
            // outcome; the boolean is false for QQ and true for QZone.
            MEDIA_TYPE.MEDIA_QQ -> {
                ShareUtils.share(this@WebViewActivity, false,
                        shareContent, shareTitle, object : ArrayList<String>() {
                    init {
                        add(shareMenuImage!!)
                    }
                }, shareUrl, shareListener)
            }
            MEDIA_TYPE.MEDIA_QZONE -> {
                ShareUtils.share(this@WebViewActivity, true,
                        shareContent, shareTitle, object : ArrayList<String>() {
                    init {
                        add(shareMenuImage!!)
                    }
                }, shareUrl, shareListener)
            }
            else -> {}
        }

        // sharePopup is non-null here because shareMedia is only reached from buttons inside the
        // popup.
        sharePopup!!.dismiss()
    }

    /**
     * Outcome callbacks are moved to the UI thread to show a toast; cancelling shows nothing.
     */
    private val shareListener = object : IUiListener {
        override fun onError(uiError: UiError) {
            runOnUiThread { ToastUtils.show(this@WebViewActivity, getString(R.string.tip_share_failed)) }
        }

        override fun onComplete(result: Any) {
            runOnUiThread { ToastUtils.show(this@WebViewActivity, R.string.tip_share_success) }
        }

        override fun onCancel() {

        }
    }

    companion object
}
