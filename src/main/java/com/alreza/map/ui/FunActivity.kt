/*
 * Hosts a FunFragment for one member passed in the launching intent, and closes at once when no
 * member was passed. The Launcher helpers start the activity with the member and an "anim" flag
 * and apply the opening transition. onCreate reads that flag into animated, passes its inverse to
 * the fragment, and finish uses it to decide whether to play the closing transition.
 */
package com.alreza.map.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.MemberModel
import com.alreza.map.R

class FunActivity : BaseMeActivity() {

    /**
     * Set from the "anim" extra in onCreate; finish reads it later, so a false value skips the
     * closing transition.
     */
    private var animated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fun)

        val member = intent.getSerializableExtra("member")
        animated = intent.getBooleanExtra("anim", false)
        if (member == null) {
            finish()
            return
        }

        // The cast assumes the "member" extra holds a MemberModel; the fragment receives the
        // inverted flag, so animated true gives it false.
        supportFragmentManager.beginTransaction().replace(R.id.fl_fun_fragment, FunFragment.newInstance(member as MemberModel, !animated)).commit()
    }

    override fun onFunctionClick() {

    }

    public companion object Launcher {
        /**
         * This overload always sets "anim" to true, so finish will also play the closing
         * transition.
         */
        public fun start(activity: Activity, model: MemberModel?) {
            activity.startActivity(Intent(activity, FunActivity::class.java).putExtra("member", model).putExtra("anim", true))
            activity.overridePendingTransition(R.anim.activity_fun_open, R.anim.activity_main_close)
        }

        public fun start(activity: Activity, model: MemberModel?, anim: Boolean) {
            activity.startActivity(Intent(activity, FunActivity::class.java).putExtra("member", model).putExtra("anim", anim))
            activity.overridePendingTransition(R.anim.activity_fun_open, R.anim.activity_main_close)
        }
    }

    /**
     * The transition is overridden after super.finish so it replaces the exit animation for this
     * close.
     */
    override fun finish() {
        super.finish()
        if (animated) {
            overridePendingTransition(R.anim.activity_main_open, R.anim.activity_fun_close)
        }
    }
}
