// Stand-in for the UTS runtime's Android bridge (io.dcloud.uts.UTSAndroid): the page's Activity and the app
// Context that the runtime hands to modules, and JS typeof for values crossing the bridge.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    private var uniActivity: Activity? = null

    /** The runtime records the Activity its page instance renders in (see component.UTSComponent). */
    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    @JvmStatic
    fun getUniActivity(): Activity? {
        return uniActivity
    }

    @JvmStatic
    fun getAppContext(): Context? {
        return uniActivity?.applicationContext
    }

    @JvmStatic
    fun `typeof`(value: Any?): String {
        return when (value) {
            null -> "object"
            is String, is Char -> "string"
            is Number -> "number"
            is Boolean -> "boolean"
            is Function<*> -> "function"
            else -> "object"
        }
    }
}
