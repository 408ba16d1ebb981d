/*
 * Builds a flow catch handler that logs the cause, parses it as an API error and passes null to
 * the callback, without touching any fragment.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import kotlinx.coroutines.flow.FlowCollector

internal fun miniAppInfoFallback(
    callback: (MiniAppDto?) -> Unit,
): suspend FlowCollector<MiniAppDto>.(Throwable) -> Unit = { cause ->
    cause.printStackTrace()
    MiniAppServiceImpl
        .getInstance()
        .parseApiErrorFromThrowable(cause)
    callback.invoke(null)
}
