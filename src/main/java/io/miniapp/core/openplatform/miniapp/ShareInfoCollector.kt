/*
 * Flow collector that hands an emitted share-info response to a suspended caller as a successful
 * result holding its share-info map.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.AppShareInfoResp
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

internal class ShareInfoCollector(
    private val continuation: CancellableContinuation<DataResult<Map<String, String>>>,
) : FlowCollector<AppShareInfoResp> {
    suspend fun onShareInfo(appShareInfo: AppShareInfoResp) {
        // Only the first value resumes the caller; later emissions, or any after cancellation, are
        // dropped by the isActive check.
        if (continuation.isActive) continuation.resume(
            DataResult.Success(appShareInfo.shareInfo),
        )
    }

    override suspend fun emit(value: AppShareInfoResp) {
        onShareInfo(value)
    }
}
