// Stand-in for the UTS runtime's Android bridge (io.dcloud.uts.UTSAndroid): the page's Activity and the app
// Context that the runtime hands to modules, JS typeof for values crossing the bridge, and the system
// permission check (answered from the permissions the app holds: no dialog is shown here).
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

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

    /** success(true, all) when every permission is held, else failure(doNotAskAgain, the ones held). */
    @JvmStatic
    fun requestSystemPermission(context: Activity, requestPermissions: UTSArray<String>,
                                success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
                                failure: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit,
                                showRequestPermissionTip: Boolean = false) {
        val granted = UTSArray<String>()
        var doNotAskAgain = false
        for (permission in requestPermissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else if (!context.shouldShowRequestPermissionRationale(permission)) {
                doNotAskAgain = true
            }
        }
        if (granted.size == requestPermissions.size) success(true, granted) else failure(doNotAskAgain, granted)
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
