/*
 * Serializable wrapper around a mutable list of SleepInfo2 records, empty by default.
 */
package com.alreza.device.model

import java.io.Serializable
import java.util.ArrayList

class SleepInfo2List: Serializable {

    var data:ArrayList<SleepInfo2> = arrayListOf()
}
