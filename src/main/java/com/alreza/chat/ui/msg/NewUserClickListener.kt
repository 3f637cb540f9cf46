/*
 * Any tap opens the new_user_message page through DeviceAdder.openPage, whichever view was tapped.
 */
package com.alreza.chat.ui.msg

import android.view.View

import com.alreza.common.device.DeviceAdder

object NewUserClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        DeviceAdder.openPage(0, 0, 0, "activity", "new_user_message")
    }
}
