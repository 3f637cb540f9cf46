package com.alreza.discovery.controller

/** The discovery tab's controller. The tree names only its one instance (DiscoveryControllerInstanceRef). */
class DiscoveryController private constructor() {

    companion object {
        var mInstance: DiscoveryController? = null
    }
}
