/*
 * Drives one screen that either registers a new account or resets a password, chosen by the "type"
 * intent extra read in initViews. In registration mode the OK button works in two stages:
 * submitForm asks AccountHelper whether the phone or mail is already taken, then
 * showPasswordFields sets passwordShown so the next click goes through submitRegister to
 * doRegister. In reset mode submitForm checks the password and code itself and ends in
 * resetPassword. Verification codes come from the server through AccountHelper or, for phones when
 * AppRecord.smsSdkEnabled is set, from SMSSDK, whose event handler carries on with the register or
 * reset step once the code is checked. A Timer-driven CountdownTask locks the code button for 60
 * seconds after each request.
 */
package com.alreza.xiaojian.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.koushikdutta.async.http.AsyncHttpResponse
import com.mob.MobSDK
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.group.account.AccountHelper
import com.alreza.common.model.user.LoginInfo
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.LogUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.common.utils.ValidationUtils
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main
import kotlinx.android.synthetic.main.xj_activity_register.*
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class RegisterActivity : BaseMeActivity() {

    /**
     * 0 selects the registration flow; any other value from the "type" extra switches the button,
     * texts and visible fields to the resetPassword flow.
     */
    private var loginType: Int = 0

    private lateinit var userController: AccountHelper
    /**
     * Passed as the country argument to every SMSSDK request and code submission.
     */
    private val countryCode = "86"
    /**
     * Epoch seconds of the last code request; CountdownTask measures its 60-second window from
     * here.
     */
    private var codeSentTime: Long = 0
    private var timer: Timer? = null
    /**
     * Set only by the SMSSDK handler when a code request reports true; submitForm then resets the
     * password without asking for a code.
     */
    private var verified: Boolean = false
    private var phoneOrMailAllowed: Boolean = false
    /**
     * Decides whether doRegister calls registerByPhone or registerByMail, and whether a code is
     * required in submitRegister.
     */
    private var isPhoneAccount: Boolean = false
    /**
     * Once true, the OK button in registration mode calls submitRegister instead of submitForm.
     */
    private var passwordShown: Boolean = false

    private var account = ""
    private var nickname = ""
    private var password = ""

    /**
     * Created lazily by initSmsSdk, so every use is guarded with isInitialized.
     */
    private lateinit var eventHandler: EventHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xj_activity_register)

        initViews()
    }

    private fun initViews() {
        userController = AccountHelper.getInstance(this)

        phoneOrMailAllowed = AppUtils.isPhoneMailAllowed()
        // An account passed in by the caller prefills the field, and submitForm still reads it
        // back from the view.
        loginType = intent.getIntExtra("type", 0)
        account = intent.getStringExtra("account") ?: ""
        if (!TextUtils.isEmpty(account)) {
            et_phone.setText(account)
        }
        et_phone.setHint(if (phoneOrMailAllowed) R.string.ctrl_phone_number_or_mail else R.string.ctrl_mail)

        // Registration mode keeps the password, nickname and code rows hidden until the account
        // has been checked as free.
        if (loginType == 0) {
            tv_ok.setOnClickListener {
                if (passwordShown) {
                    submitRegister()
                } else {
                    submitForm()
                }
            }
        } else {
            tv_title.text = getString(R.string.ctrl_forget_password)
            tv_tip_one.text = getString(R.string.xj_tip_please_input)
            tv_tip_two.text = getString(R.string.xj_tip_account_code)
            // Reset mode shows the password and code rows at once, because the OK button goes
            // straight to submitForm with no existence check.
            et_pwd.visibility = View.VISIBLE
            rl_get.visibility = View.VISIBLE
            tv_ok.setOnClickListener {

                submitForm()
            }
        }
        tv_verify.setOnClickListener { requestVerifyCode() }
        iv_back.setOnClickListener { finish() }
    }

    private fun openMainAndClose() {
        startActivity(Intent(this@RegisterActivity, Main::class.java))
        // The caller gets this custom result code, unlike the RESULT_OK paths that hand the
        // account back.
        setResult(404)
        finish()
    }

    private fun showPasswordFields(isPhoneAccount: Boolean) {
        passwordShown = true
        et_pwd.visibility = View.VISIBLE
        et_nick.visibility = View.VISIBLE
        // The parameter shadows the field, so the field is set through the explicit receiver.
        this@RegisterActivity.isPhoneAccount = isPhoneAccount
        // Phone accounts hide the code row, and submitRegister then skips the code check and sends
        // an empty code.
        rl_get.visibility = if (isPhoneAccount) View.GONE else View.VISIBLE
    }

    private fun submitForm() {
        // The account is not trimmed, so surrounding spaces reach the phone and mail validators as
        // typed.
        account = et_phone.text.toString()
        // Trimming with it <= ' ' strips spaces and control characters from both ends, not only
        // blanks.
        password = et_pwd.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.tip_phone_loc_not_emty))
            return
        }
        val code: String = et_verify.text.toString().trim { it <= ' ' }
        // Only reset mode checks the password and code here; in registration mode these fields are
        // still hidden, and submitRegister checks them later.
        if (loginType != 0) {
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(this, getString(R.string.tip_input_password))
                et_pwd.requestFocus()
                return
            }
            // The accepted length is 6 to 16 characters inclusive; for example, 5 or 17 characters
            // stop here.
            if (password.length < 6) {
                ToastUtils.show(this, getString(R.string.tip_input_validate_password))
                et_pwd.requestFocus()
                return
            }
            if (password.length > 16) {
                ToastUtils.show(this, getString(R.string.tip_input_validate_password))
                et_pwd.requestFocus()
                return
            }

            // A code that SMSSDK has already reported as verified stands in for a typed code.
            if (TextUtils.isEmpty(code) && !verified) {
                ToastUtils.show(this, getString(R.string.tip_input_the_verification_code))
                et_verify.requestFocus()
                return
            }
        }
        // A phone number counts only when phone or mail accounts are allowed; otherwise it falls
        // through to the mail check or to the error toast.
        if (ValidationUtils.isPhoneNumber(account) && phoneOrMailAllowed) {
            if (loginType == 0) {
                checkAccountExists(account, true)
            } else {
                if (verified) {
                    resetPassword(account, password, "", "")
                } else if (AppRecord.smsSdkEnabled) {
                    // A reset can be submitted without a code request from this instance, so the
                    // handler is created here if it is missing; the SDK result then comes back in
                    // initSmsSdk.
                    if (!::eventHandler.isInitialized) initSmsSdk()
                    SMSSDK.submitVerificationCode(countryCode, account, code)
                } else {
                    // Without the SDK, the typed code goes to the server together with the new
                    // password.
                    resetPassword(account, password, "", code)
                }
            }
        } else if (ValidationUtils.isEmail(account)) {
            if (loginType == 0) {
                checkAccountExists(account, false)
            } else {
                // Mail resets pass the address in the mail slot and an empty phone.
                resetPassword("", password, account, code)
            }
        } else {
            if (phoneOrMailAllowed) {
                showToastResId(R.string.main_tip_input_right_phone_email)
            } else {
                showToastResId(R.string.main_tip_input_right_email)
            }
        }
    }


    /**
     * Second stage of registration; it relies on the account that submitForm stored, not on the
     * current text of the phone field.
     */
    private fun submitRegister() {
        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.tip_phone_loc_not_emty))
            return
        }
        val code: String = et_verify.text.toString().trim { it <= ' ' }
        password = et_pwd.text.toString().trim { it <= ' ' }
        nickname = et_nick.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.tip_input_password))
            et_pwd.requestFocus()
            return
        }
        if (password.length < 6 || password.length > 16) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password))
            et_pwd.requestFocus()
            return
        }

        // Phone accounts skip the code check because their code row is hidden by
        // showPasswordFields.
        if (TextUtils.isEmpty(code) && !isPhoneAccount) {
            ToastUtils.show(this, getString(R.string.tip_input_the_verification_code))
            et_verify.requestFocus()
            return
        }
        // Removing all spaces means a nickname made only of spaces is rejected.
        if (TextUtils.isEmpty(nickname.replace(" ".toRegex(), ""))) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty))
            et_nick.requestFocus()
            return
        }

        // Phone registration sends an empty code and mail registration sends the typed one.
        if (isPhoneAccount) {
            doRegister("")
        } else {
            doRegister(code)
        }
        showProgress(true)
    }

    /**
     * The isPhoneAccount argument is only passed on to showPasswordFields when the account turns
     * out to be free.
     */
    private fun checkAccountExists(phone: String, isPhoneAccount: Boolean) {
        showProgressWithMessage(true, getString(R.string.tip_loading))
        userController.checkAccountExists(phone, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, requestType: Int, json: JSONObject?, code: String?, apiAction: String?) {
                showProgress(false)
                if (requestType == 0) {
                    try {
                        if (json != null) {
                            // Only the string "0" counts as free; any other value opens the dialog
                            // that offers to log in. A missing key throws JSONException, which is
                            // only printed, so nothing more is shown.
                            val exist = json.get("Exist").toString().trim { it <= ' ' }
                            if ("0" == exist) {
                                showPasswordFields(isPhoneAccount)
                            } else {
                                showUserExistDialog()
                            }
                        }
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                }
            }

            override fun onFailure(e: Exception?, result: AsyncHttpResponse?, requestType: Int, errorMsg: String?, url: String?, error: String?) {
                showProgress(false)
                showToast(errorMsg)
            }

        })
    }

    /**
     * Choosing login hands the account back to the caller with RESULT_OK and closes this screen;
     * cancel only closes the dialog.
     */
    private fun showUserExistDialog() {
        DialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_register_user_exist_ask))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_login))
                .setPositiveTextColor(R.color.orange)
                .setOnDialogClickListener(object : DialogBuilder.DialogClickListener {
                    override fun onPositiveClick(dialog: DialogBuilder) {
                        dialog.dismiss()
                        val intent = Intent()
                        intent.putExtra("account", account)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    override fun onNegativeClick(dialog: DialogBuilder) {
                        dialog.dismiss()
                    }

                })
                .create().show()
    }

    /**
     * Starts the countdown before the request is sent, so the button stays locked for the full
     * window whether or not sending succeeds.
     */
    private fun requestVerifyCode() {
        account = et_phone.text.toString()
        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.tip_phone_loc_not_emty))
            return
        }
        // Re-evaluated on every request, so a later phone or mail choice here overrides the one
        // made by checkAccountExists.
        isPhoneAccount = ValidationUtils.isPhoneNumber(account)
        tv_verify.isEnabled = false

        // With a request at second 1000 the task shows 60 at first, and at second 1059 the
        // remaining value 1 is no longer above 1, so the button is enabled again.
        codeSentTime = System.currentTimeMillis() / 1000
        timer = Timer("RegCk")
        timer!!.schedule(CountdownTask(), 0, 1000)

        if (isPhoneAccount) {
            if (AppRecord.smsSdkEnabled) {
                // Re-created on each request so that the handler replaced here is unregistered
                // first rather than stacked.
                initSmsSdk()
                SMSSDK.getVerificationCode(countryCode, account)
            } else {
                sendPhoneCode()
            }
        } else {
            sendMailCode()
        }
    }

    private fun sendPhoneCode() {
        // On success only a toast is shown; the code itself is typed by the user and checked later
        // by the register or reset call.
        showProgress(true)

        userController.sendPhoneVerifyCode(account, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, requestType: Int, json: JSONObject?, code: String?, apiAction: String?) {
                showProgress(false)
                if (requestType == 0) {
                    ToastUtils.show(this@RegisterActivity, getString(R.string.tip_varify_code_sending))
                } else {
                    ToastUtils.show(this@RegisterActivity, R.string.tip_request_error)
                }
            }

            override fun onFailure(e: Exception?, result: AsyncHttpResponse?, requestType: Int, errorMsg: String?, url: String?, error: String?) {
                showProgress(false)
                ToastUtils.show(this@RegisterActivity, errorMsg)
            }
        })

    }

    private fun sendMailCode() {
        showProgress(true)

        userController.sendMailVerifyCode(account, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, requestType: Int, json: JSONObject?, code: String?, apiAction: String) {
                showProgress(false)
                if (requestType == 0) {
                    // The message resource takes the mail address as its format argument.
                    ToastUtils.show(this@RegisterActivity, getString(R.string.tip_reg_help_msg_mail, account))
                } else {
                    ToastUtils.show(this@RegisterActivity, R.string.tip_request_error)
                }
            }

            override fun onFailure(e: Exception?, result: AsyncHttpResponse?, requestType: Int, errorMsg: String?, url: String?, error: String?) {
                showProgress(false)
                ToastUtils.show(this@RegisterActivity, errorMsg)
            }
        })
    }

    /**
     * Repeats the empty checks because it is also reached from the SMSSDK handler, which does not
     * pass through submitRegister.
     */
    private fun doRegister(code: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.tip_phone_loc_not_emty))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.tip_input_password))
            et_pwd.requestFocus()
            return
        }
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty))
            et_nick.requestFocus()
            return
        }

        updateProgress(false, true, "");

        if (isPhoneAccount) {
            // Both register calls pass the same fixed 0 and empty string; only a requestType of 0
            // opens Main, any other value just hides the progress.
            userController.registerByPhone(account, password, nickname, 0, "", code, object : ResponseCallback<LoginInfo>() {
                override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, requestType: Int, info: LoginInfo?, code: String?, apiAction: String?) {
                    showProgress(false)
                    if (requestType == 0) {
                        showToast(getString(R.string.tip_login_success))
                        openMainAndClose()
                    }
                }

                override fun onFailure(e: Exception?, result: AsyncHttpResponse?, requestType: Int, errorMsg: String?, url: String?, error: String?) {
                    showProgress(false)
                    showToast(errorMsg)
                }
            })
        } else {
            userController.registerByMail(account, password, nickname, 0, "", code, object : ResponseCallback<LoginInfo>() {
                override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, requestType: Int, info: LoginInfo?, code: String?, apiAction: String?) {
                    showProgress(false)
                    if (requestType == 0) {
                        showToast(getString(R.string.tip_login_success))
                        openMainAndClose()
                    }
                }

                override fun onFailure(e: Exception?, result: AsyncHttpResponse?, requestType: Int, errorMsg: String?, url: String?, error: String?) {
                    showProgress(false)
                    showToast(errorMsg)
                }
            })
        }
    }

    /**
     * The phone or mail argument is left empty depending on the account kind; callers send an
     * empty code after SMSSDK has verified the number.
     */
    private fun resetPassword(phone: String, newPassword: String, mail: String, code: String) {
        if (TextUtils.isEmpty(newPassword)) {
            showToastResId(R.string.tip_input_password)
            return
        }
        showProgress(true)

        userController.resetPassword(phone, newPassword, mail, code, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(e: Exception?, result: AsyncHttpResponse?, requestType: Int, json: JSONObject?, code: String?, apiAction: String?) {
                // On success the account goes back to the caller with RESULT_OK so it can be used
                // to log in; any other requestType leaves the screen open.
                if (requestType == 0) {
                    val intent = Intent()
                    intent.putExtra("account", account)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                showProgress(false)
            }

            override fun onFailure(e: Exception?, result: AsyncHttpResponse?, requestType: Int, errorMsg: String?, url: String?, error: String?) {
                showToast(errorMsg)

                showProgress(false)
            }
        })
    }

    private fun initSmsSdk() {
        // The SDK is initialised with the app key and secret from AppRecord before any handler is
        // registered.
        MobSDK.init(this, AppRecord.mobAppKey, AppRecord.mobAppSecret)
        if (::eventHandler.isInitialized) {
            SMSSDK.unregisterEventHandler(eventHandler)
        }
        eventHandler = object : EventHandler() {
            // SMSSDK reports both code requests and code submissions here, so one handler serves
            // registration and reset.
            override fun afterEvent(event: Int, result: Int, data: Any) {
                // 解析返回结果
                runOnUiThread {
                    LogUtils.d("SMSSDK", "$result ")
                    when (result) {
                        // event 2: verification code requested, event 3: verification code submitted
                        SMSSDK.RESULT_COMPLETE -> when (event) {
                            1 -> LogUtils.d("SMSSDK", "---")
                            SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                                var res = false
                                try {
                                    // A non-Boolean payload fails the cast and is treated as
                                    // false.
                                    res = data as Boolean
                                } catch (e: Exception) {
                                }

                                // True marks the number as verified without a typed code, hiding
                                // the code row so submitForm resets directly.
                                if (res) {
                                    verified = true
                                    rl_get.visibility = View.GONE
                                    showToast(getString(R.string.tip_verify_success))
                                } else {
                                    showToast(getString(R.string.tip_varify_code_sending))

                                    showProgress(false)
                                }
                            }
                            SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                                showToast(getString(R.string.tip_verify_success))
                                // A checked code continues whichever flow is active, with an empty
                                // code because SMSSDK has already verified it.
                                if (loginType == 0) {
                                    doRegister("")
                                } else {
                                    resetPassword(account, password, "", "")
                                }
                            }
                        }
                        SMSSDK.RESULT_ERROR -> {
                            (data as Throwable).printStackTrace()
                            when (event) {
                                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> showToast(getString(R.string.tip_verify_code_error))

                                SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                                    showToast(getString(R.string.tip_varify_code_get_failed))
                                    // A failed request ends the countdown early and unlocks the
                                    // button so the user can try again.
                                    timer!!.cancel()
                                    tv_verify.isEnabled = true
                                    tv_verify.setText(R.string.tip_verify_code_send2)
                                }
                            }

                            showProgress(false)
                        }
                    }
                }
            }
        }
        SMSSDK.registerEventHandler(eventHandler)
    }

    override fun onFunctionClick() {
    }

    override fun onDestroy() {
        // Removes the handler so SMSSDK stops calling into a finished activity.
        if (::eventHandler.isInitialized) {
            SMSSDK.unregisterEventHandler(eventHandler)
        }
        super.onDestroy()
    }

    /**
     * Runs every second from requestVerifyCode and cancels itself, either when the window ends or
     * when the activity is finishing.
     */
    private inner class CountdownTask : TimerTask() {

        override fun run() {
            // Computed on the timer thread in whole seconds, then applied on the main thread.
            val remaining = codeSentTime + 60 - System.currentTimeMillis() / 1000

            runOnUiThread {
                if (isFinishing || tv_verify == null) {
                    cancel()
                    return@runOnUiThread
                }
                if (remaining > 1) {
                    tv_verify.text = getString(R.string.tip_verify_code_send2_, remaining)
                } else {
                    tv_verify.isEnabled = true
                    tv_verify.setText(R.string.tip_verify_code_send2)
                    cancel()
                }
            }
        }
    }
}
