/*
 * Hosts three tab fragments obtained by route path and keeps them in an insertion-ordered map
 * keyed by tab key. Checking a radio button shows its fragment through a hide/show transaction.
 * While the activity is resumed, a handler polls the message controller for messages and notices.
 * The back key needs two presses within two seconds to finish the activity.
 */
package com.alreza.xiaojian.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alreza.common.base.BaseFragment
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.MessageController
import com.alreza.xiaojian.R
import kotlinx.android.synthetic.main.xj_activity_main.*

@Route(path = "/main/page")
class Main : BaseMeActivity() {

    // Tab keys are strings because they also serve as fragment tags and radio-button tags. The
    // intent's integer "index" is turned into one of these keys, so 0..2 selects a tab.
    private val TAB_DEVICE = "0"
    private val TAB_FIND = "1"
    private val TAB_ME = "2"
    // Message code shared by the scheduling calls and the removal calls for the periodic refresh.
    private val refreshWhat = 1

    private var fragmentManager: FragmentManager? = null
    private val fragmentMap = LinkedHashMap<String, Fragment>()
    private var lastBackPressTime: Long = 0
    private var currentFragment: Fragment? = null

    private lateinit var messageController: MessageController
    // Refreshes messages every 30 seconds while the activity is resumed
    private val refreshHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == refreshWhat) {
                // Clearing pending copies first keeps a single refresh queued, so repeated
                // triggers never stack into parallel loops.
                removeMessages(refreshWhat)
                messageController.requestMessages(null)
                messageController.requestNotices(null)
                sendEmptyMessageDelayed(refreshWhat, 30000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xj_activity_main)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // The first refresh runs 5 s after resume and then every 30 s. onPause removes the pending
        // message, which ends the loop.
        refreshHandler.sendEmptyMessageDelayed(refreshWhat, 5000)
    }

    override fun onPause() {
        super.onPause()
        refreshHandler.removeMessages(refreshWhat)
    }

    private fun initViews() {
        messageController = MessageController.getInstance(this)
        rb_device.setOnCheckedChangeListener(checkedListener)
        rb_find.setOnCheckedChangeListener(checkedListener)
        rb_me.setOnCheckedChangeListener(checkedListener)
        rb_device.tag = TAB_DEVICE
        rb_find.tag = TAB_FIND
        rb_me.tag = TAB_ME

        fragmentMap[TAB_DEVICE] = createFragment("/xj/device")
        fragmentMap[TAB_FIND] = createFragment("/discovery/fragment")
        fragmentMap[TAB_ME] = createFragment("/xj/me")

        addTabFragments()
        // An index outside 0..2 maps to a key with no fragment, so nothing is shown and
        // currentFragment stays null. For example, index 1 gives "1", which shows the discovery
        // fragment.
        showFragment(intent.getIntExtra("index", 0).toString())
    }

    private fun addTabFragments() {
        fragmentManager = supportFragmentManager
        val transaction = fragmentManager!!.beginTransaction()
        for ((key, value) in fragmentMap) {
            // After recreation the FragmentManager already holds fragments under these tags, so
            // those are reused instead of adding duplicates. Only missing ones are added to
            // body_frame under their key, and every tab starts hidden.
            val fragment = fragmentManager!!.findFragmentByTag(key) ?: value.also { transaction.add(R.id.body_frame, it, key) }
            // The map then refers to the fragment that is actually attached, which showFragment
            // relies on.
            fragmentMap[key] = fragment
            transaction.hide(fragment)
        }
        transaction.commit()
    }

    private fun createFragment(path: String): BaseFragment<Main> {
        // A route that yields null or a non-BaseFragment makes this cast throw.
        return ARouter.getInstance().build(path).navigation() as BaseFragment<Main>
    }

    private val checkedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only the newly checked button acts; the callback for the button being unchecked is
            // ignored.
            if (isChecked) {
                showFragment(buttonView.tag as String)
            }
        }
    }

    private fun showFragment(tab: String?) {
        val fragment = fragmentMap[tab]
        // Reselecting the shown tab does nothing.
        if (currentFragment != null && fragment == currentFragment) {
            return
        }
        val transaction = fragmentManager!!.beginTransaction()
        currentFragment?.let {
            transaction.hide(it)
        }
        fragment?.let {
            transaction.show(it)
        }
        transaction.commit()
        // The visibility hints are updated after the commit so the new tab is marked visible and
        // the old one hidden.
        fragment?.userVisibleHint = true
        currentFragment?.userVisibleHint = false
        currentFragment = fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are dropped; others go to the shown tab, which must be a
        // BaseFragment and non-null for the cast to succeed.
        data?.let {
            (currentFragment as BaseFragment<*>).handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press at time t shows a toast, and a second press before t+2000 ms
            // finishes the activity. A later press restarts the window. The back key is consumed
            // in both cases.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis()
                showToast(getString(R.string.tip_again_to_quit))
            } else {
                finish()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onFunctionClick() {
    }

}
