/*
 * Handles a failed DApp launch by stopping the loading state, turning the throwable into a code
 * and message, and passing both to the caller's error callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl

internal suspend fun DefaultWebViewFragment.collectorDAppLaunchUrlErrorHandler(throwable: Throwable) {
    setLoading(false)
    val miniAppError = MiniAppServiceImpl.getInstance().parseApiErrorFromThrowable(throwable)

    // Code 460 also closes and destroys the fragment and navigates up. The error callback still
    // runs after that.
    if (miniAppError.code == 460) {
        hideAndDestroy(
            navigateUp = true, sendCallback = true
        )
    }
    webAppParameters?.onErrorCallback?.invoke(miniAppError.code, miniAppError.error)
    throwable.printStackTrace()
}
