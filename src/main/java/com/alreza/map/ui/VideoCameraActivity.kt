/*
 * Opens a web page inside the shared web-view base activity, either through its route path or
 * through a static start call that passes the title and URL as extras.
 */
package com.alreza.map.ui

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.common.base.BaseWebViewActivity

@Route(path = "/map/remoteCamera")
class VideoCameraActivity : BaseWebViewActivity() {

    companion object{
        fun start(context: Context, title:String?, loadUrl:String?){
            val intent = Intent(context, VideoCameraActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("loadUrl", loadUrl)
            // NEW_TASK lets start run from a non-activity context, such as an application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
