/*
 * Builds a flow catch handler for mini app info requests. It logs the cause and parses it into an
 * API error, hides and destroys the fragment on code 460, reports the code and message, and then
 * passes null to the callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import kotlinx.coroutines.flow.FlowCollector

internal fun miniAppInfoError(
    fragment: DefaultWebViewFragment,
    callback: (MiniAppDto?) -> Unit,
): suspend FlowCollector<MiniAppDto>.(Throwable) -> Unit = { cause ->
    cause.printStackTrace()
    val error = MiniAppServiceImpl
        .getInstance()
        .parseApiErrorFromThrowable(cause)
    if (error.code == 460) {
        fragment.hideAndDestroy(true, true)
    }
    fragment.webAppParameters?.onErrorCallback?.invoke(
        error.code, error.error,
    )
    callback.invoke(null)
}
