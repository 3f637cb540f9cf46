/*
 * Same DevicePhoneGroupModel contract as DevicePhone10Model, but backed by PSL, PNL and PIL, each
 * defaulting to an empty string.
 */
package com.alreza.device.model

import java.io.Serializable

/**
 * PSL: phone number, PNL: name, PIL: image.
 */
class DevicePhone50Model : Serializable, DevicePhoneGroupModel {

    var PSL: String = ""

    var PNL: String = ""

    var PIL: String = ""

    override fun getPhoneStr(): String {
        return PSL
    }

    override fun getNameStr(): String {
        return PNL

    }

    override fun getImageStr(): String {
        return PIL
    }

}
