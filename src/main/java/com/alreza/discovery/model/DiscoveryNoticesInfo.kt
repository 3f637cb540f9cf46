/*
 * Serializable container pairing a list of notice entries with a lastTime string; each nested
 * entry extends BaseDiscoveryInfo with description, time, mode and several string fields.
 */
package com.alreza.discovery.model

import java.io.Serializable

class DiscoveryNoticesInfo : Serializable {
    var data: List<DiscoveryNoticeInfo> = mutableListOf()
    var lastTime: String? = null

    class DiscoveryNoticeInfo : BaseDiscoveryInfo() {

        var desc: String? = null
        var time: String? = null
        var mode: Int = 0

        var SWXId: String? = ""
        var SWXPath: String? = ""
        var H5Title: String? = ""
        var shareImg: String? = null
        /**
         * Prints only desc and time, then appends the superclass's toString output.
         */
        override fun toString(): String {
            return "DiscoveryNoticeInfo{" +
                    "desc='" + desc + '\''.toString() +
                    ", time='" + time + '\''.toString() +
                    "} " + super.toString()
        }
    }
}
