// Stand-in for the UTS runtime's error type (io.dcloud.uts.UTSError): what a module throws to its JS caller.
package io.dcloud.uts

open class UTSError(message: String? = null) : RuntimeException(message)
