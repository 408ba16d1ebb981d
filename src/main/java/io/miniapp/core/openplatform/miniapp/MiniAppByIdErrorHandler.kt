/*
 * Logs a failed by-id lookup and completes the caller with Failure(e). If the continuation is no
 * longer active, the error is only printed.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Error handler for Mini App by ID service
 */
internal fun handleMiniAppByIdError(
    e: Throwable,
    continuation: CancellableContinuation<DataResult<MiniAppDto>>
) {
    e.printStackTrace()
    if (continuation.isActive) {
        continuation.resume(DataResult.Failure(e))
    }
}
