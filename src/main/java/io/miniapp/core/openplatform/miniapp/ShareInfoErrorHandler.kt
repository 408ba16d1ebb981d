/*
 * Handler for share-info flow errors, written as a collector extension, that logs the throwable
 * and fails the waiting continuation with it.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.AppShareInfoResp
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

internal class ShareInfoErrorHandler(
    private val continuation: CancellableContinuation<DataResult<Map<String, String>>>,
) {
    suspend fun FlowCollector<AppShareInfoResp>.invoke(e: Throwable) {
        e.printStackTrace()
        // Resumes only if the continuation has not already completed or been cancelled.
        if (continuation.isActive) continuation.resume(DataResult.Failure(e))
    }
}
