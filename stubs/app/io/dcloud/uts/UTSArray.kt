// Stand-in for the UTS runtime's array type (io.dcloud.uts.UTSArray): a JS-like array over ArrayList.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>() {

    fun push(vararg items: E): Number {
        for (item in items) {
            add(item)
        }
        return size
    }

    fun join(separator: String = ","): String {
        return joinToString(separator) { it?.toString() ?: "" }
    }
}
