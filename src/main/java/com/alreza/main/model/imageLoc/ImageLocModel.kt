/*
 * Serializable holder of five nullable strings, each starting as an empty string.
 */
package com.alreza.main.model.imageLoc

import java.io.Serializable

class ImageLocModel : Serializable {
    var ShareID: String? = ""
    var Url: String? = ""
    var Title: String? = ""
    var ImgUrl: String? = ""
    var Content: String? = ""
}
