// Stand-in for the uni network module's request engine (uts.sdk.modules.DCloudUniNetwork.NetworkManager):
// sends the HTTP request on a worker thread with HttpURLConnection and hands the outcome to the listener.
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uts.JSON
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

open class NetworkManager private constructor() {
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "uni-request").apply { isDaemon = true } }

    fun <T> request(options: RequestOptions<T>, listener: RequestNetworkListener<T>) {
        executor.execute {
            try {
                val connection = URL(options.url).openConnection() as HttpURLConnection
                connection.requestMethod = (options.method ?: "GET").uppercase()
                connection.connectTimeout = 60000
                connection.readTimeout = 60000
                (options.header as? kotlin.collections.Map<*, *>)?.forEach { (k, v) ->
                    connection.setRequestProperty(k.toString(), v?.toString())
                }
                val data = options.data
                if (data != null && connection.requestMethod != "GET") {
                    val body = if (data is String) data else JSON.stringify(data)
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                val status = connection.responseCode
                val stream: InputStream? = if (status >= 400) connection.errorStream else connection.inputStream
                val text = stream?.use { readAll(it) } ?: ""
                val headers = LinkedHashMap<String, String>()
                for ((name, values) in connection.headerFields) {
                    if (name != null) headers[name] = values.joinToString(",")
                }
                connection.disconnect()
                listener.onResponse(status, headers, text)
            } catch (e: Throwable) {
                listener.onFailure(e)
            }
        }
    }

    private fun readAll(input: InputStream): String {
        val out = ByteArrayOutputStream()
        input.copyTo(out)
        return String(out.toByteArray(), Charsets.UTF_8)
    }

    companion object {
        private val instance = NetworkManager()

        @JvmStatic
        fun getInstance(): NetworkManager {
            return instance
        }
    }
}
