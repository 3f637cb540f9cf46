// Stand-in for the UTS runtime's Map (io.dcloud.uts.Map): a JS Map kept in insertion order.
package io.dcloud.uts

open class Map<K, V> : LinkedHashMap<K, V>() {

    fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }

    fun has(key: K): Boolean {
        return containsKey(key)
    }
}
