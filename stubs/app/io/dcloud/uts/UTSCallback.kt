// Stand-in for the UTS runtime's JS callback handle (io.dcloud.uts.UTSCallback): a JS function handed to a
// module; fnJS caches the module's Kotlin wrapper of it.
package io.dcloud.uts

abstract class UTSCallback {
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}
