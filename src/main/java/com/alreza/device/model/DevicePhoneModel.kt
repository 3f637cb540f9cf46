package com.alreza.device.model

import java.io.Serializable

/** One entry of a device's phone book: its number, name and picture ("0" or empty none, "1".."9" a built-in one, else a picture id). */
class DevicePhoneModel : Serializable {
    var phoneNum: String? = ""
    var name: String? = ""
    var image: String? = ""
}
