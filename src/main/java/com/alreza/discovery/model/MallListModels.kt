/*
 * Serializable holder for a nullable list of MallListModel items with a lastTime string.
 */
package com.alreza.discovery.model

import java.io.Serializable

class MallListModels : Serializable {
    var data: List<MallListModel>? = null
    var lastTime: String? = null
}
