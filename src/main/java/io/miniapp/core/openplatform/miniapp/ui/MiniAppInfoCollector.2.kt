package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Applies the new DTO to the fragment, then notifies the caller on the main thread.
 */
internal class MiniAppInfoCollector(
    private val fragment: DefaultWebViewFragment,
    private val callback: (MiniAppDto) -> Unit
) : FlowCollector<MiniAppDto> {
    override suspend fun emit(value: MiniAppDto) {
        fragment.updateMiniAppDto(value)
        fragment.webAppParameters?.miniAppName = value.name
        fragment.webAppParameters?.miniAppId = value.id
        fragment.webAppParameters?.botName = value.botName
        fragment.webAppParameters?.botId = value.botId
        // Runs after the fragment fields are set, so the callback sees updated parameters.
        withContext(Dispatchers.Main) { callback(value) }
    }
}
