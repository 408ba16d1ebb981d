/*
 * Logs a Mini App failure and passes it to service.handleError. It then resumes the caller with
 * null, so the caller sees a missing app rather than an exception.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Error handler for Mini App service
 */
internal fun handleMiniAppError(
    service: MiniAppServiceImpl,
    e: Throwable,
    continuation: CancellableContinuation<MiniAppDto?>
) {
    e.printStackTrace()
    service.handleError(e)
    if (continuation.isActive) {
        continuation.resume(null)
    }
}
