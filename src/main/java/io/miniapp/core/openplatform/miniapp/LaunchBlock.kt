/*
 * Launches a mini app once any pending dismissal has completed. It picks the service method that
 * matches the subtype of the launch parameters. The service's callback then resumes the caller's
 * continuation with the resulting IMiniApp. Unrecognised parameter types resume with null.
 */
package io.miniapp.core.openplatform.miniapp

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlin.coroutines.resume

internal class LaunchBlock(
    private val dismissRequests: CompletableDeferred<Boolean>?,
    private val config: WebAppLaunchParameters,
    private val impl: MiniAppServiceImpl,
    private val continuation: CancellableContinuation<IMiniApp?>,
) {
    suspend fun run() {
        try {
            // Blocks the launch until an earlier dismissal completes; a null deferred skips the
            // wait.
            dismissRequests?.await()
            when (config) {
                is WebAppLaunchWithDialogParameters -> impl.launchWithDialog(config) {
                    continuation.resume(it)
                }

                is WebAppLaunchWithParentParameters -> impl.launchAndAttachTo(config) {
                    continuation.resume(
                        it,
                    )
                }

                is DAppLaunchWParameters -> impl.launchDApp(config) {
                    continuation.resume(it)
                }

                else -> continuation.resume(null)
            }
        } catch (e: Throwable) {
            // A failure while awaiting or launching resumes the caller with null instead of
            // propagating the exception.
            continuation.resume(null)
        }
    }
}
