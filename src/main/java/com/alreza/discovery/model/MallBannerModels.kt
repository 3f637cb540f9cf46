/*
 * Serializable wrapper for a nullable banner list plus an integer stay.
 */
package com.alreza.discovery.model

import java.io.Serializable

class MallBannerModels : Serializable {
    var data: List<MallBannerModel>? = null
    var stay = 0

}
