/*
 * Logs a DApp-info error and resumes the waiting caller with Failure(e). This is skipped when the
 * continuation has already completed or been cancelled.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.DAppDto
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Error handler for DApp info request
 */
internal fun handleDAppInfoError(
    e: Throwable,
    continuation: CancellableContinuation<DataResult<DAppDto>>
) {
    e.printStackTrace()
    if (continuation.isActive) {
        continuation.resume(DataResult.Failure(e))
    }
}
