/*
 * Serializable contact entry whose DevicePhoneGroupModel getters return SL, NL and IL unchanged,
 * so callers read phone, name and image without knowing this layout.
 */
package com.alreza.device.model

import java.io.Serializable

/**
 * SL: phone number, NL: name, IL: image.
 */
class DevicePhone10Model: Serializable, DevicePhoneGroupModel {

    var SL: String = ""

    var NL: String = ""


    /**
     * 默认没有头像
     */
    var IL: String = ""

    override fun getPhoneStr(): String {
        return SL
    }

    override fun getNameStr(): String {
        return NL
    }

    override fun getImageStr(): String {
        return IL
    }
}
