// Stand-in for the uni network module's response listener (uts.sdk.modules.DCloudUniNetwork): decodes the
// response body to the requested type (text for String, parsed JSON otherwise, text when it is not JSON) and
// calls the request's success or fail on the main thread, as uni.request does.
package uts.sdk.modules.DCloudUniNetwork

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.lang.reflect.Type

open class RequestNetworkListener<T>(val options: RequestOptions<T>, val type: Type, val clzName: String) {

    fun onResponse(statusCode: Int, headers: kotlin.collections.Map<String, String>, body: String) {
        val data: Any? = if (clzName == String::class.java.name) body else parse(body)
        @Suppress("UNCHECKED_CAST")
        val result = RequestSuccess(data as T?, statusCode, headers)
        post { options.success?.invoke(result) }
    }

    fun onFailure(error: Throwable) {
        val fail = RequestFail(600009, "request:fail " + error.toString())
        post { options.fail?.invoke(fail) }
    }

    private fun parse(body: String): Any? {
        val start = body.trimStart()
        if (!start.startsWith("{") && !start.startsWith("[")) {
            return body
        }
        return try {
            Gson().fromJson<Any>(body, type) ?: body
        } catch (e: Throwable) {
            body
        }
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
