/*
 * Bridges a DAppDto flow to a suspended caller: the first DApp emitted resumes the continuation
 * wrapped in Success.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.DAppDto
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

/**
 * Collector for DApp info
 */
internal class DAppInfoCollector(
    private val continuation: CancellableContinuation<DataResult<DAppDto>>
) : FlowCollector<DAppDto> {
    override suspend fun emit(value: DAppDto) {
        emitDApp(value)
    }

    suspend fun emitDApp(dApp: DAppDto) {
        // After the first resume isActive turns false, so any further emission is dropped rather
        // than resuming again.
        if (continuation.isActive) {
            continuation.resume(DataResult.Success(dApp))
        }
    }
}
