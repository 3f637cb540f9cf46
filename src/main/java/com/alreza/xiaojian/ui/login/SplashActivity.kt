/*
 * Shows a full-screen splash for two seconds and picks a map mode if none is set. It then routes
 * to Main for a logged-in user, to GuideActivity on first launch, or to the login screen chosen by
 * AppUtils.getLoginMode, and finishes itself.
 */
package com.alreza.xiaojian.ui.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.account.AccountHelper
import com.alreza.common.manager.DataManager
import com.alreza.common.utils.AppUtils
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main

class SplashActivity : BaseMeActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.xj_activity_splash)

		val decorView = window.decorView

		// Hides the status bar and lays content behind it; from Android P the window also extends
		// into the short-edge display cutout.
		val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
		decorView.systemUiVisibility = option
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			val lp = window.attributes
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
			window.attributes = lp
		}

		initMapMode()

		// Because openNextScreen finishes this activity, Back from the next screen does not return
		// to the splash.
		findViewById<ImageView>(R.id.iv_img).postDelayed({ openNextScreen() }, 2000.toLong())
	}

	private fun openNextScreen() {
		val userController = AccountHelper.getInstance(this)
		if (userController.isLoggedIn) {
			//direct access to Main
			startActivity(Intent(this@SplashActivity, Main::class.java))

		} else {
			val dataManager = DataManager.getInstance(this)
			val isFirst = dataManager.firstLaunchFlag
			// An empty firstLaunchFlag is treated as a first launch.
			if (TextUtils.isEmpty(isFirst)) {
				val intent = Intent(this, GuideActivity::class.java)
				startActivity(intent)
			} else {
				val intent: Intent
                // Login mode 0 opens LoginActivity; any other value opens LoginAccountActivity.
                intent = if (AppUtils.getLoginMode() == 0) {
                    Intent(this@SplashActivity, LoginActivity::class.java)
                } else {
                    Intent(this@SplashActivity, LoginAccountActivity::class.java)
                }

				startActivity(intent)
			}
		}

		finish()
	}

	private fun initMapMode() {
		// a mode of 0 means none has been chosen yet
		if (sun.mappal.Config.getMode() == sun.mappal.Config.MODE_NONE) {
			// MODE_GOOGLE is chosen only when mode two is both not disabled and supported;
			// otherwise MODE_AMAP is used. Because this runs only while no mode is set, an earlier
			// choice is kept.
			if (!AppUtils.isModeTwoDisabled() && AppUtils.isModeTwoSupported()) {
				sun.mappal.Config.setMode(sun.mappal.Config.MODE_GOOGLE)
			} else {
				sun.mappal.Config.setMode(sun.mappal.Config.MODE_AMAP)
			}
		}
	}

	override fun onFunctionClick() {

	}
}
