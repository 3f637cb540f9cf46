/*
 * Open serializable base holding mode, title, URL and SWX fields that MallBannerModel inherits.
 */
package com.alreza.discovery.model

import java.io.Serializable

open class MallBaseModel : Serializable {
    var mode: Int = 0
    open var title: String? = null
    open var H5Title: String? = null
    var url: String? = null
    var SWXId: String? = ""
    var SWXPath: String? = ""
}
