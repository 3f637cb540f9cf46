/*
 * Banner entry that adds an image URL to the fields inherited from MallBaseModel.
 */
package com.alreza.discovery.model

import java.io.Serializable

class MallBannerModel : MallBaseModel(), Serializable {
    var imgUrl: String? = null

}
