/*
 * Serializable holder for a list of BaseDiscoveryInfo entries, initially empty.
 */
package com.alreza.discovery.model

import java.io.Serializable

class DiscoveryGuidesInfo : Serializable {
    var data: List<BaseDiscoveryInfo> = mutableListOf()
}
