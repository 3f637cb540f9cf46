/*
 * Serializable record with integer DS and LS, defaulting to zero, and a Day string.
 */
package com.alreza.device.model

import java.io.Serializable

class SleepInfo2: Serializable {
    var DS: Int = 0
    var LS: Int = 0
    var Day: String = ""

}
