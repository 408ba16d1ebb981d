/*
 * Collects fetched mini app info into the fragment. It stores the app and its ids and names on the
 * fragment and its launch parameters, then requests the launch URL on the main thread and invokes
 * the callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class MiniAppInfoCollector(
    private val fragment: DefaultWebViewFragment,
    private val callback: (MiniAppDto?) -> Unit,
) : FlowCollector<MiniAppDto> {
    override suspend fun emit(value: MiniAppDto) {
        with(fragment) {
            miniAppId = value.id
            miniAppDto = value
            webAppParameters?.miniAppDto = value
            webAppParameters?.miniAppName = value.name
            webAppParameters?.miniAppId = value.id
            webAppParameters?.botName = value.botName
            webAppParameters?.botId = value.botId
            withContext(context = Dispatchers.Main) {
                // Runs after the assignments above, because requestLaunchUrl does nothing while
                // miniAppDto is null.
                requestLaunchUrl()
                callback.invoke(value)
            }
        }
    }
}
