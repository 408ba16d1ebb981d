/*
 * Logs a batch-get failure, then resumes the caller with Failure(e), unless the continuation has
 * already completed or been cancelled.
 */
package io.miniapp.core.openplatform.miniapp

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Error handler for batch get Mini Apps
 */
internal fun handleBatchGetError(
    e: Throwable,
    continuation: CancellableContinuation<DataResult<List<MiniAppInfo>>>
) {
    e.printStackTrace()
    if (continuation.isActive) {
        continuation.resume(DataResult.Failure(e))
    }
}
