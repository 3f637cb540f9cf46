/*
 * Shows an account-and-password login screen. The account field is prefilled from the launching
 * intent or from stored preferences. Tapping login checks the input, shows a progress dialog and
 * calls AccountHelper.login; status 0 notifies PushManager and replaces this screen with Main. The
 * register and reset-password links both open RegisterActivity for a result. An account returned
 * with RESULT_OK is written back into the phone field, and result code 404 closes this screen. An
 * optional agreement line carries two clickable spans that open web pages.
 */
package com.alreza.xiaojian.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.base.BaseWebViewActivity
import com.alreza.common.group.account.AccountHelper
import com.alreza.common.model.user.LoginInfo
import com.alreza.common.network.http.ApiCallback
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.push.PushManager
import com.alreza.common.utils.ColorClickableSpan
import com.alreza.common.utils.DeviceUtil
import com.alreza.common.utils.LogUtils
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main
import kotlinx.android.synthetic.main.xj_activity_login_account.*

/**
 * 账号登录
 */
class LoginAccountActivity : BaseMeActivity() {
	private val tag = "LoginAccountActivity"

	override fun onFunctionClick() {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.xj_activity_login_account)
		initViews()
	}

	// Both lateinit fields are assigned only in initViews, so hideKeyboard and attemptLogin must
	// not run before onCreate has finished.
	private lateinit var userController: AccountHelper
	private lateinit var inputMethodManager: InputMethodManager
	private fun initViews() {
		userController = AccountHelper.getInstance(this)
		inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		// The intent's "account" extra takes precedence over the stored preference; if both are
		// empty the field stays blank. The `!!` below is reached only after the non-empty check.
		var account = intent.getStringExtra("account")
		if (TextUtils.isEmpty(account)) {
			account = mUserPreference.getAccount()
		}
		if (!TextUtils.isEmpty(account)) {
			et_phone.setText(account)
			et_phone.setSelection(account!!.length)
		}
		setInputFocus(et_phone, true)

		tv_reg.setOnClickListener {
			openRegister()
		}
		tv_forget.setOnClickListener {
			openResetPassword()
		}
		tv_login.setOnClickListener {
			attemptLogin()
		}

		setupAgreementText()
	}

	private fun goToMain() {
		// Finishing here removes the login screen from the back stack, so pressing back from Main
		// does not return to it.
		startActivity(Intent(this@LoginAccountActivity, Main::class.java))
		finish()
	}

	private fun openRegister() {
		val intent = Intent(this@LoginAccountActivity, RegisterActivity::class.java)
		startActivityForResult(intent, requestCodeRegister)
	}

	// onActivityResult does not branch on requestCode, so the register and reset results are
	// handled identically.
	private val requestCodeRegister = 1

	private val requestCodeReset = 2

	private fun openResetPassword() {
		// Reset uses the same RegisterActivity as registration, distinguished by extra "type" = 1
		// and carrying the currently typed account, trimmed.
		val intent = Intent(this@LoginAccountActivity, RegisterActivity::class.java)
		intent.putExtra("type", 1)
		intent.putExtra("account", et_phone.text.toString().trim())
		startActivityForResult(intent, requestCodeReset)
	}

	private fun setupAgreementText() {
		// Only bit value 2 of channelFlags matters. For example, flags 3 shows the text (3 and 2 =
		// 2), while flags 1 hides it (1 and 2 = 0). INVISIBLE still keeps the view's layout space.
		if ((AppRecord.channelFlags and 2) == 2) {//控制是否显示使用协议
			var appName = getString(R.string.app_name_fangzoudiu)
			if (AppRecord.platformId != 0) {
				appName = DeviceUtil.getAppName(this)
			} else {
				if (DeviceUtil.getStrLanguage().toLowerCase().contains("tr"))
					appName = "Uygulama"
			}


			val proTip = getString(R.string.main_login_pro_tip_new) + " "
			val permissionTip = getString(R.string.common_tip_permission_dialog_splash15, appName) + " "
			val andTip = getString(R.string.main_login_and) + " "
			val privacyLabel = getString(R.string.common_tip_permission_dialog_splash17)

			// Span offsets come from the piece lengths, and each length includes the appended
			// trailing space. For example, pieces of 2, 6 and 4 characters and a 7-character
			// privacy label put the protocol span at 2..8 and the privacy span at 12..19.
			val proLen = proTip.length
			val permissionLen = permissionTip.length
			val andLen = andTip.length
			val privacyLen = privacyLabel.length

			var spannableString = SpannableString(proTip + permissionTip + andTip + privacyLabel)

			val protocolSpan = ColorClickableSpan(
				"#47affa",
				object : ColorClickableSpan.OnSpanClickListener {
					override fun onClick(view: View) {
						// The page title is permissionTip, including its trailing space.
						BaseWebViewActivity.start(this@LoginAccountActivity, permissionTip, AppRecord.appendExtParams(AppRecord.protocolUrl))
					}
				}
			)
			spannableString.setSpan(protocolSpan, proLen, proLen + permissionLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

			val privacySpan = ColorClickableSpan(
				"#47affa",
				object : ColorClickableSpan.OnSpanClickListener {
					override fun onClick(view: View) {
						BaseWebViewActivity.start(this@LoginAccountActivity, privacyLabel, AppRecord.appendExtParams(AppRecord.privacyUrl))
					}
				}
			)
			spannableString.setSpan(privacySpan, proLen + permissionLen + andLen, proLen + permissionLen + andLen + privacyLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE)


			tv_pro.text = spannableString
			// Without LinkMovementMethod, taps on the clickable spans are not delivered.
			tv_pro.movementMethod = LinkMovementMethod.getInstance()
		} else {
			tv_pro.visibility = View.INVISIBLE
		}
	}

	private fun attemptLogin() {
		hideKeyboard()
		// The account is trimmed but the password is not, so surrounding spaces count toward its
		// length.
		var account = et_phone.text.toString()
		account = account.trim()
		var pwd = et_pwd.text.toString()
		if (TextUtils.isEmpty(account)) {
			showToast(getString(R.string.tip_input_phone_number))
			return
		}

		// Password length must be 6 to 16 inclusive; 5 or 17 characters are rejected before any
		// request is made.
		if (pwd.length <6 || pwd.length>16) {
			showToast(getString(R.string.tip_input_validate_password))
			return
		}

		showProgressWithMessage(true, getString(R.string.tip_loging))
		userController.login(account,pwd,object : ApiCallback<LoginInfo>() {
			override fun onSuccess(
				exception: Exception?,
				response: AsyncHttpResponse?,
				status: Int,
				data: LoginInfo?,
				msgId: String?,
				msg: String?
			) {
				showProgress(false)
				// On a non-zero status the progress dialog is hidden but no message is shown, and
				// the user stays on this screen.
				if (status == 0) {
					showToast(getString(R.string.tip_login_success))
					PushManager.getInstance().onLogin()
					goToMain()
				}
			}

			override fun onFailure(
				exception: Exception?,
				response: AsyncHttpResponse?,
				status: Int,
				errorMsg: String?,
				errorCode: String?,
				rawResponse: String?
			) {
				showProgress(false)
				// System and network errors both show the generic network message. Session and
				// server errors prefer the server's errorMsg and fall back to the generic failure
				// text. Any other status only hides the progress dialog.
				when (status) {
					ResponseCallback.ERROR_SYSTEM -> {
						LogUtils.error(tag, "system exception", exception)
						showToast(getString(R.string.tip_login_fail_error_network))
					}
					ResponseCallback.ERROR_NETWORK -> {
						LogUtils.error(tag, "net connection exception", exception)
						showToast(getString(R.string.tip_login_fail_error_network))
					}
					ResponseCallback.ERROR_SESSION -> {
						LogUtils.error(tag, "session exception", exception)
						showToast(if (TextUtils.isEmpty(errorMsg)) getString(R.string.tip_login_fail) else errorMsg)
					}
					ResponseCallback.ERROR_SERVER -> {
						LogUtils.error(tag, "net connection exception", exception)
						showToast(if (TextUtils.isEmpty(errorMsg)) getString(R.string.tip_login_fail) else errorMsg)
					}
				}
			}
		})
	}

	private fun hideKeyboard() {
		val softInputMode = window.attributes.softInputMode
		// The keyboard is hidden only when the window's soft-input mode is not STATE_HIDDEN and
		// some view currently holds focus, since its window token is required.
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			val focusView = currentFocus
			if (focusView != null) {
				inputMethodManager.hideSoftInputFromWindow(
					focusView.windowToken,
					InputMethodManager.HIDE_NOT_ALWAYS
				)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only the text is replaced; the cursor position is not set as it is in initViews. Result
		// code 404 is handled separately and closes this screen.
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("account")) {
			et_phone.setText(data.getStringExtra("account"))
		} else if (resultCode == 404) {
			finish()
		}
	}
}
