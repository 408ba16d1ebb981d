/*
 * Resumes a caller waiting for a MiniAppDto with the first emitted value, unwrapped.
 * handleMiniAppError is the counterpart, which resumes with null on failure.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

/**
 * Collector for suspending service call
 */
internal class MiniAppCollector(
    private val continuation: CancellableContinuation<MiniAppDto?>
) : FlowCollector<MiniAppDto> {
    override suspend fun emit(value: MiniAppDto) {
        emitMiniApp(value)
    }

    suspend fun emitMiniApp(miniApp: MiniAppDto) {
        // Guarding on isActive stops a second emission, or a cancelled caller, from being resumed.
        if (continuation.isActive) {
            continuation.resume(miniApp)
        }
    }
}
