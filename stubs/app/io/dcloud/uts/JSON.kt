// Stand-in for the UTS runtime's JSON (io.dcloud.uts.JSON): JSON.stringify over gson.
package io.dcloud.uts

import com.google.gson.GsonBuilder

object JSON {
    private val gson = GsonBuilder().serializeNulls().create()

    fun stringify(value: Any?): String {
        return gson.toJson(value)
    }
}
