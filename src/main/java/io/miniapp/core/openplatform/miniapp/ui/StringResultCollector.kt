/*
 * Forwards an emitted string, or null, straight to the suspended caller by resuming the
 * continuation without conversion.
 */
package io.miniapp.core.openplatform.miniapp.ui

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

class StringResultCollector(
    private val continuation: CancellableContinuation<String?>,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        continuation.resume(value)
    }
}
