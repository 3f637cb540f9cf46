// Stand-in for the UTS runtime's global functions (io.dcloud.uts): timers on the main looper, array and
// object literals, JS number arithmetic and comparison on Number, JS string split/substring and console.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import android.util.Log

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private var timerIds = 0

fun setTimeout(callback: () -> Unit, timeout: Number = 0): Number {
    val id = ++timerIds
    mainHandler.postDelayed({ callback() }, timeout.toLong())
    return id
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

fun _uO(vararg entries: Pair<String, Any?>): Map<String, Any?> {
    val map = Map<String, Any?>()
    for ((key, value) in entries) {
        map.set(key, value)
    }
    return map
}

private fun isInteger(n: Number): Boolean {
    return n is Int || n is Long || n is Short || n is Byte
}

private fun fromLong(value: Long): Number {
    return if (value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) value.toInt() else value
}

fun Number.inc(): Number {
    return if (isInteger(this)) fromLong(this.toLong() + 1) else this.toDouble() + 1
}

operator fun Number.times(other: Number): Number {
    return if (isInteger(this) && isInteger(other)) fromLong(this.toLong() * other.toLong())
    else this.toDouble() * other.toDouble()
}

operator fun Number.compareTo(other: Number): Int {
    return this.toDouble().compareTo(other.toDouble())
}

fun numberEquals(a: Number?, b: Number?): Boolean {
    if (a == null || b == null) {
        return a == b
    }
    return a.toDouble() == b.toDouble()
}

fun Number.toString(radix: Number): String {
    val d = this.toDouble()
    if (d == kotlin.math.floor(d) && !d.isInfinite()) {
        return java.lang.Long.toString(d.toLong(), radix.toInt())
    }
    return d.toString()
}

fun String.split(separator: String): UTSArray<String> {
    val array = UTSArray<String>()
    if (separator.isEmpty()) {
        for (c in this) {
            array.add(c.toString())
        }
        return array
    }
    var start = 0
    while (true) {
        val at = this.indexOf(separator, start)
        if (at < 0) {
            array.add(this.substring(start, this.length))
            return array
        }
        array.add(this.substring(start, at))
        start = at + separator.length
    }
}

fun String.substring(start: Number, end: Number? = null): String {
    // JS substring: bounds are clamped to 0..length, and swapped when start > end.
    var from = kotlin.math.min(kotlin.math.max(start.toInt(), 0), length)
    var to = if (end == null) length else kotlin.math.min(kotlin.math.max(end.toInt(), 0), length)
    if (from > to) {
        val t = from; from = to; to = t
    }
    return (this as java.lang.String).substring(from, to)
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}
