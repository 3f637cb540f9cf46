/*
 * Offers QQ and WeChat sign-in plus a handoff to account login, and ends both social paths with
 * the app's quick-login request. For QQ, loginQq starts the SDK login, onActivityResult forwards
 * the result to qqListener, and setQqToken and fetchQqUserInfo lead to loginToServer. For WeChat,
 * the activity registers wxListener with WXEntryActivity and sends an auth request. The callback
 * then runs twice on background threads: first "wx_sso" exchanges the code for a token, then
 * "wx_oauth" fetches the profile and calls loginToServer. Both paths store identifiers in
 * dataManager, handleLoginResult opens Main on success, and every step shares one loading dialog
 * through showLoading.
 */
package com.alreza.xiaojian.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.koushikdutta.async.future.SimpleFuture
import com.koushikdutta.async.http.AsyncHttpResponse
import com.tencent.connect.UserInfo
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.account.AccountHelper
import com.alreza.common.model.user.LoginInfo
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.BaseUiQQListener
import com.alreza.common.utils.HashUtils
import com.alreza.common.utils.LogUtils
import com.alreza.common.widget.ProgressingDialog
import com.alreza.locate1.wxapi.WXEntryActivity
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder

class LoginActivity : BaseMeActivity() {

    /**
     * Future returned by loginQuick, overwritten on every loginToServer call.
     */
    private var loginFuture: SimpleFuture<Any>? = null

    /**
     * Receives QQ login results forwarded from onActivityResult; the token must be applied before
     * fetchQqUserInfo, because that method checks the session and openId.
     */
    private val qqListener = object : BaseUiQQListener() {

        /**
         * 授权成功回调函数
         */
        override fun onSuccess(response: JSONObject) {
            // setQqToken catches its own errors and does not stop the flow; fetchQqUserInfo then
            // rechecks the session and reports failure if no token was set.
            setQqToken(response)
            fetchQqUserInfo()
        }


        override fun onFailure(error: String) {
            showToast(getString(R.string.tip_unknown_error))
            LogUtils.info(tag, error)
        }

        override fun onError(uiError: UiError) {
            super.onError(uiError)

            showToast(getString(R.string.tip_unknown_error))
            LogUtils.info(tag, String.format("error msg:%s, detail:%s", uiError.errorMessage, uiError.errorDetail))
        }

        override fun onCancel() {
            super.onCancel()
        }

        override fun onComplete(response: Any) {
            super.onComplete(response)
        }
    }

    private var tencent: Tencent? = null
    private var wxApi: IWXAPI? = null
    private val tag = "LoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.xj_activity_login)

        // userController is lateinit and must be assigned here, before any click can reach
        // loginToServer.
        userController = AccountHelper.getInstance(this)

        findViewById<TextView>(R.id.tv_qq).setOnClickListener {
            loginQq()
        }
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            loginWeChat()
        }
        findViewById<TextView>(R.id.tv_phone).setOnClickListener {
            openAccountLogin()
        }
        findViewById<TextView>(R.id.tv_other).setOnClickListener {
            openAccountLogin()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The QQ login result comes back through this activity result, and forwarding it here is
        // how qqListener gets called.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    private fun loginQq() {
        // The Tencent instance is fetched lazily from BaseApplication and cached; the later !!
        // calls assume the application provides one.
        if (tencent == null)
            tencent = BaseApplication.getInstance().tencent

        // An already valid session is logged out rather than reused, so a second tap is needed to
        // start a fresh login.
        if (tencent!!.isSessionValid == false) {
            showLoading(true)
            tencent!!.login(this, "all", qqListener)
        } else {
            tencent!!.logout(this)
            showLoading(false)
        }
    }

    /**
     * Hides any loading dialog still open when the user returns from the QQ or WeChat client,
     * including after a QQ cancel, whose onCancel does not hide it.
     */
    override fun onResume() {
        super.onResume()

        progressDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }

    override fun onFunctionClick() {

    }

    private fun openAccountLogin() {

        startActivity(Intent(this@LoginActivity, LoginAccountActivity::class.java))
        finish()
    }

    private fun openMain() {
        startActivity(Intent(this@LoginActivity, Main::class.java))
        finish()
    }

    /**
     * Copies openid, access_token and expires_in from the login response into the Tencent
     * instance; a missing key makes getString throw, and the catch shows a toast and hides the
     * dialog.
     */
    private fun setQqToken(response: JSONObject) {
        val openId: String
        val accessToken: String
        val expiresIn: String

        try {
            openId = response.getString("openid")
            accessToken = response.getString("access_token")
            expiresIn = response.getString("expires_in")

            // All three values must be non-empty; otherwise the session is left unchanged without
            // any message.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expiresIn)) {
                tencent!!.setAccessToken(accessToken, expiresIn)
                tencent!!.openId = openId
            }
        } catch (e: Exception) {
            showToast(getString(R.string.tip_unknown_error))
            LogUtils.error(tag, "init qq openid token error ", e)
            showLoading(false)
        }

    }

    private fun fetchQqUserInfo() {
        // runOnUiThread shows the dialog at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread {
            showLoading(true)
        }

        if (tencent == null) {
            showLoading(false)
            showToast(getString(R.string.tip_unknown_error))
            return
        }

        // Needs both a valid session and an openId, which setQqToken supplies on success.
        if (tencent!!.isSessionValid && tencent!!.qqToken.openId != null) {

            val qqToken = tencent!!.qqToken
            val info = UserInfo(this, qqToken)
            info.getUserInfo(object : BaseUiQQListener() {
                override fun onSuccess(response: JSONObject) {

                    try {
                        val nickName = response.getString("nickname")
                        val avatarUrl = response.getString("figureurl_qq_2")
                        val openId = tencent!!.openId
                        // oid is the openId with underscores and hyphens removed, digested and
                        // encoded by HashUtils; the raw openId is kept separately as openSrcID,
                        // and the WeChat path derives its oid the same way.
                        val oid = HashUtils.encode(HashUtils.digest(openId.replace("_", "").replace("-", "")))

                        dataManager!!.setOpenSrcID(openId)
                        dataManager!!.setNickname(nickName ?: "")
                        dataManager!!.setOpenID(oid)

                        // The QQ path passes a null unionId and type "3".
                        loginToServer(oid, openId, null, "3", avatarUrl, nickName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.error(tag, "qq complete ex")
                        showToast(getString(R.string.tip_unknown_error))
                        showLoading(false)
                    }

                }

                override fun onFailure(error: String) {
                    showLoading(false)
                    showToast(getString(R.string.tip_unknown_error))
                    LogUtils.info(tag, error)
                }
            })
        } else {
            LogUtils.error(tag, "access token is invalidate")

            showLoading(false)
            showToast(getString(R.string.tip_unknown_error))
        }

    }

    /**
     * to login with wechat;use sdk which provide by wx
     */
    private fun loginWeChat() {
        // The listener is registered on every tap, even before the install check, so
        // WXEntryActivity reports to this activity's wxListener.
        WXEntryActivity.registerWXListener(wxListener)

        if (wxApi == null)
            wxApi = BaseApplication.getInstance().wxApi

        // Without the WeChat client installed, shows a hint and returns before the loading dialog
        // appears.
        if (!wxApi!!.isWXAppInstalled) {
            showToastResId(R.string.tip_install_wechat_client)
            return
        }


        showLoading(true)

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state "wx_sso" is echoed back to wxListener.onSuccess, where it selects the
        // code-for-token branch.
        req.state = "wx_sso"

        wxApi!!.sendReq(req)
    }

    private val wxListener = object : WXEntryActivity.WXListener {

        override fun onCancel() {
            showLoading(false)
            showToast(getString(R.string.tip_oauth_cancel))
        }

        override fun onError() {
            showLoading(false)
            showToast(getString(R.string.tip_oauth_error))
        }

        // First called by WXEntryActivity with "wx_sso" and the auth code. It then calls itself
        // with "wx_oauth" and the token map from inside its own background thread, which starts
        // another thread.
        override fun onSuccess(state: String, params: Map<String, String>) {
            // An empty state ends here with a toast and leaves the loading dialog as it is.
            if (TextUtils.isEmpty(state)) {
                showToast(getString(R.string.tip_oauth_fail))
                return
            }

            runOnUiThread {
                showLoading(true)
            }


            Thread {
                var url = ""
                // Any other state leaves url empty, so URL("") throws, the exception is caught, bl
                // stays empty and nothing further happens.
                when (state) {
                    "wx_sso" ->
                        url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppRecord.wechatAppId + "&secret=" + AppRecord.sinaAppId + "&code=" + params["code"] + "&grant_type=authorization_code"
                    "wx_oauth" -> url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + params["access_token"] + "&openid=" + params["openid"]
                }

                var urlConnection: HttpURLConnection? = null
                val bl = StringBuilder()
                try {
                    val url1 = URL(url)
                    urlConnection = url1.openConnection() as HttpURLConnection
                    urlConnection.requestMethod = "GET"
                    urlConnection.connectTimeout = 15000
                    urlConnection.readTimeout = 15000
                    urlConnection.connect()

                    // Only a 200 response body is read, with lines rejoined using '\n'; any other
                    // status leaves bl empty, and parsing is skipped without a message.
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        val reader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                        var line: String? = reader.readLine()
                        while (line != null) {
                            bl.append(line + '\n')
                            line = reader.readLine()
                        }
                        reader.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect()
                }

                try {
                    // An empty body skips parsing and leaves the dialog untouched.
                    if (!TextUtils.isEmpty(bl.toString())) {
                        val jsonObject = JSONObject(bl.toString())

                        val tokenMap = HashMap<String, String>()
                        //                      exchange code for access_token
                        if (state == "wx_sso") {
                            val tokenWechat = jsonObject.getString("access_token")
                            val openId = jsonObject.getString("openid")
                            tokenMap["access_token"] = tokenWechat
                            tokenMap["openid"] = openId


                            dataManager!!.setOpenSrcID(openId)
                            // A missing unionid throws into the catch below, which hides the
                            // dialog.
                            dataManager!!.setUnionID(jsonObject.getString("unionid"))

                            val tmp = openId.replace("_", "").replace("-", "")
                            val oid = HashUtils.encode(HashUtils.digest(tmp))

                            // openID, openSrcID and unionID are stored before the second call
                            // because the "wx_oauth" branch reads them back from dataManager.
                            dataManager!!.setOpenID(oid)
                            //use access_token exchange wxUserInfo
                            onSuccess("wx_oauth", tokenMap)
                        } else if (state == "wx_oauth") {
                            val nickname = jsonObject.getString("nickname")
                            val headImgUrl = jsonObject.getString("headimgurl")

                            dataManager!!.setNickname(nickname ?: "")

                            // Runs on the background thread, using the identifiers saved in the
                            // "wx_sso" branch with type "2".
                            loginToServer(dataManager!!.openID, dataManager!!.openSrcID, dataManager!!.unionID, "2", headImgUrl, nickname)
                        }
                    }
                } catch (e: Exception) {
                    // Parse or key errors hide the dialog on the UI thread without a toast.
                    e.printStackTrace()
                    LogUtils.error(tag, "wxlistener success ex")
                    runOnUiThread {
                        showLoading(false)
                    }
                }

            }.start()
        }
    }

    //    region auth login
    /**
     * 授权登录
     */
    private fun loginToServer(openId: String, openSrcId: String, unionId: String?, type: String, headImgUrl: String, nickname: String) {
        // A null exception in onSuccess passes the server code to handleLoginResult; a non-null
        // one shows the network-failure toast.
        loginFuture = userController.loginQuick(openId, openSrcId, unionId, type, headImgUrl, nickname, object : ResponseCallback<LoginInfo>() {

            override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, code: Int,
                                     data: LoginInfo?, msg: String?, erro: String?) {
                showLoading(false)
                if (e == null) {
                    handleLoginResult(code, result, data, headImgUrl, nickname)
                } else {
                    showToast(getString(R.string.tip_login_fail_error_network))
                }
            }

            override fun onFailure(e: Exception?, result: AsyncHttpResponse?, code: Int,
                                  erroDesc: String?, erroMsg: String?, erroFix: String?) {
                // The dialog is hidden on both the success and failure callbacks.
                showToast(erroDesc)
                showLoading(false)
            }
        })
    }

    /**
     * handle the result of login
     */
    private fun handleLoginResult(ret: Int, result: AsyncHttpResponse?, data: LoginInfo?, headImgUrl: String, nickname: String) {
        LogUtils.info(tag, String.format("invoke loginQuick ret:%d", ret))

        // Codes other than these three produce only the log line above.
        when (ret) {

            ResponseCallback.ERROR_NETWORK -> showToast(getString(R.string.tip_login_fail_error_network))

            ResponseCallback.OK -> {
                showToast(getString(R.string.tip_login_success))

                // A stored head image or nickname is kept; the social profile values only fill
                // fields that are empty.
                if (TextUtils.isEmpty(dataManager!!.headImgUrl)) {
                    dataManager!!.setHeadImgUrl(headImgUrl)
                }

                if (TextUtils.isEmpty(dataManager!!.nickname)) {
                    dataManager!!.setNickname(nickname)
                }

                openMain()
            }

            ResponseCallback.ERROR_SERVER -> {
                var output = getString(R.string.tip_login_fail)
                try {
                    // The server's error text arrives URL-encoded in the "err" response header; if
                    // decoding fails, the generic tip_login_fail message stays.
                    output = URLDecoder.decode(result!!.headers()["err"], "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                showToast(output)
            }
        }
    }

    //    endregion


    private var progressDialog: ProgressingDialog? = null

    /**
     * Creates the dialog on first use and reuses it afterwards; exceptions from show or dismiss
     * are logged, not rethrown.
     */
    private fun showLoading(isOpen: Boolean) {
        try {
            if (progressDialog == null) progressDialog = ProgressingDialog(this, getString(R.string.tip_loging))

            if (isOpen) {
                progressDialog!!.show()
            } else {
                progressDialog!!.dismiss()
            }
        } catch (ex: Exception) {
            LogUtils.error("guideActivity", ex.toString())
        }
    }

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    private lateinit var userController: AccountHelper

}
