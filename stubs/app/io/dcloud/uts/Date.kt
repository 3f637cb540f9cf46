// Stand-in for the UTS runtime's Date (io.dcloud.uts.Date): a JS Date as milliseconds since the epoch.
package io.dcloud.uts

open class Date(private val time: Long = System.currentTimeMillis()) {

    fun valueOf(): Number {
        return time
    }

    companion object {
        fun now(): Number {
            return System.currentTimeMillis()
        }
    }
}
