/*
 * Shows the details of one V3LocationMsg: the sender's name, the message picture, the avatar, and
 * a formatted address. start puts the message into the Intent, and initViews, the hook
 * BaseMeRootActivity provides, reads it back and fills the views. If no message is found, the
 * screen closes.
 */
package com.alreza.chat.ui.msg

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.alreza.chat.R
import com.alreza.common.base.BaseMeRootActivity
import com.alreza.common.db.model.V3LocationMsg
import com.alreza.common.group.ImageController
import com.alreza.common.group.MessageController
import com.alreza.common.widget.CircleImageView

class ImageMsgActivity : BaseMeRootActivity() {
    override fun getContentLayoutId(): Int {
        return R.layout.activity_chat_image_msg
    }

    private lateinit var imageController: ImageController


    override fun initViews() {
        imageController = ImageController.getInstance(this)
        titleView.setText(R.string.map_ctrl_fun_baojing_detial)
        // Read back as a Serializable from the same "msg" key that start writes.
        locationMsg = intent.getSerializableExtra("msg") as V3LocationMsg
        val model = locationMsg
        if (model == null) {
            finish()
            return
        }
        val action = model.action
        // A null action keeps the layout's default heading. Only the value 49 switches it to the
        // other string.
        if (action != null && action == 49) {
            findViewById<TextView>(R.id.tv_title).setText(R.string.map_ctrl_fun_red_line_pic)
        }
        findViewById<TextView>(R.id.tv_name).text = model.Name
        imageController.loadImage(model.img, findViewById<ImageView>(R.id.iv_image))
        imageController.loadImage(model.ImgID, findViewById<CircleImageView>(R.id.iv_head))
        // MessageController builds the address text, which is then put into the
        // tip_msg_main_location template.
        val text = String.format(
                getString(R.string.tip_msg_main_location),
                MessageController.getAddress(model)
        )
        findViewById<TextView>(R.id.tv_addr).text = text

    }

    /**
     * This is a property, so it is initialized at construction, and its place after initViews in
     * the file does not affect the order.
     */
    private var locationMsg: V3LocationMsg? = null

    companion object {
        @JvmStatic
        fun start(activity: Activity?, msg: V3LocationMsg?) {
            // With no activity or no message, nothing is started.
            if (activity == null || msg == null) return
            val intent = Intent(activity, ImageMsgActivity::class.java)
            // V3LocationMsg goes through the Intent as a Serializable extra under "msg", the key
            // initViews reads.
            intent.putExtra("msg", msg)
            activity.startActivity(intent)
        }
    }


}
