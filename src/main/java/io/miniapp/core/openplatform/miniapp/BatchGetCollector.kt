/*
 * Turns the first MiniAppResponse a flow emits into the waiting caller's result. Each item is
 * mapped to MiniAppInfo, and the continuation resumes with Success.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.MiniAppResponse
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import webview.PeerParamsMapper
import kotlin.coroutines.resume

/**
 * Collector for batch get Mini Apps
 */
internal class BatchGetCollector(
    private val continuation: CancellableContinuation<DataResult<List<MiniAppInfo>>>
) : FlowCollector<MiniAppResponse> {
    override suspend fun emit(value: MiniAppResponse) {
        emitBatch(value)
    }

    suspend fun emitBatch(response: MiniAppResponse) {
        // Once resumed, the continuation is no longer active, so later emissions or a cancelled
        // caller are skipped instead of resuming twice.
        if (continuation.isActive) {
            // A null items list stays null and is passed to Success as is.
            val miniApps = response.items?.map { PeerParamsMapper.toMiniAppInfo(it) }
            continuation.resume(DataResult.Success(miniApps))
        }
    }
}
