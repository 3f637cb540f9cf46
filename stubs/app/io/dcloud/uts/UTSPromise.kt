// Stand-in for the UTS runtime's Promise (io.dcloud.uts.UTSPromise) and its toDeferred bridge to coroutines.
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val deferred = CompletableDeferred<T>()

    init {
        try {
            executor({ value -> deferred.complete(value) }, { reason -> reject(reason) })
        } catch (e: Throwable) {
            deferred.completeExceptionally(e)
        }
    }

    private fun reject(reason: Any?) {
        deferred.completeExceptionally(reason as? Throwable ?: UTSError(reason?.toString()))
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> {
    return deferred
}
