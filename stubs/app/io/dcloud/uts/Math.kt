// Stand-in for the UTS runtime's Math (io.dcloud.uts.Math): the JS Math functions that modules call.
package io.dcloud.uts

object Math {
    fun random(): Number {
        return java.lang.Math.random()
    }
}
