/*
 * Hands the first MiniAppDto a flow emits to a caller suspended on a lookup by id, wrapped in
 * DataResult.Success.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

/**
 * Collector for Mini App by ID
 */
internal class MiniAppByIdCollector(
    private val continuation: CancellableContinuation<DataResult<MiniAppDto>>
) : FlowCollector<MiniAppDto> {
    override suspend fun emit(value: MiniAppDto) {
        emitMiniAppById(value)
    }

    suspend fun emitMiniAppById(miniApp: MiniAppDto) {
        // The isActive guard makes only the first value count. Values emitted after completion or
        // cancellation are ignored.
        if (continuation.isActive) {
            continuation.resume(DataResult.Success(miniApp))
        }
    }
}
