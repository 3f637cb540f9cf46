/*
 * Shows the app's fixed official chat screen, titled with AppRecord.appVersion followed by "官方".
 * start passes the isOfficial flag as an Intent extra, and initViews reads it back. When the flag
 * is true, the ll_66 panel is shown, the launcher icon becomes the avatar, and taps on the panel
 * go to NewUserClickListener.
 */
package com.alreza.chat.ui.msg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.alreza.chat.R
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.widget.CircleImageView

class FzdChatActivity : BaseMeActivity() {
    companion object {
        /**
         * The flag goes under key "66", which initViews reads back. Both keys must stay
         * the same.
         */
        fun start(act:Activity,isOfficial: Boolean) {
            act.startActivity(Intent(act, FzdChatActivity::class.java)
                    .putExtra("66", isOfficial))
        }
    }

    override fun onFunctionClick() {
    }

    private var isOfficial: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(R.layout.activity_chat_fzd, container, true)
        initViews()
    }


    private fun initViews() {
        // A missing extra counts as false, so the panel keeps whatever visibility the layout gives
        // it.
        isOfficial = intent.getBooleanExtra("66", false)
        titleView.text = AppRecord.appVersion + "官方"
        if (isOfficial) {
            findViewById<LinearLayout>(R.id.ll_66).visibility = View.VISIBLE
            findViewById<CircleImageView>(R.id.iv_img).setImageResource(R.mipmap.ic_launcher)
            findViewById<LinearLayout>(R.id.ll_66).setOnClickListener(NewUserClickListener)
        }
    }


}
