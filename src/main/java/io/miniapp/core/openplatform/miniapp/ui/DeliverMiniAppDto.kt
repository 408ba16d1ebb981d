/*
 * Builds a coroutine block that, when run, passes the given mini app to the callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.CoroutineScope

internal fun deliverMiniAppDto(
    callback: (MiniAppDto?) -> Unit,
    app: MiniAppDto,
): suspend CoroutineScope.() -> Unit = {
    callback.invoke(app)
}
