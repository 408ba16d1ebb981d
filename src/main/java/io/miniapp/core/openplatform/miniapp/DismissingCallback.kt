/*
 * Callable that completes its deferred with true, waking any coroutine awaiting it.
 */
package io.miniapp.core.openplatform.miniapp

import kotlinx.coroutines.CompletableDeferred

internal class DismissingCallback(
    private val deferred: CompletableDeferred<Boolean>,
) : () -> Unit {
    override fun invoke() {
        deferred.complete(true)
    }
}
