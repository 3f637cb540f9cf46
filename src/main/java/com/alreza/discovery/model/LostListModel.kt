package com.alreza.discovery.model

import java.io.Serializable

/** A page of lost-person notices and the cursor of the next page. */
class LostListModel : Serializable {
    var data: List<LostModel>? = null
    var lastTime: String? = null

    class LostModel : Serializable {
        /** The pictures' addresses, comma-separated. */
        var img: String? = null
        var name: String? = null
        var sex: Int = 0
        var lTime: String? = null
        var lAddr: String? = null
        var content: String? = null
        var phone: String? = null
        /** The address of the notice's page, for sharing. */
        var share: String? = null
    }
}
