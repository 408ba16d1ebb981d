/*
 * On a failed flow, resumes the waiting caller with null instead of an exception, then prints the
 * stack trace.
 */
package io.miniapp.core.openplatform.miniapp.ui

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<String?>.handleTextError(
    err: Throwable,
    continuation: CancellableContinuation<String?>
) {
    continuation.resume(null)
    err.printStackTrace()
}
