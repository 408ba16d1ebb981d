package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep
import io.miniapp.bridge.BridgeProviderFactory

/**
 * The host's settings for the mini app service.
 */
@Keep
data class AppConfig(
    val bridgeProviderFactory: BridgeProviderFactory? = null,
    val defaultBotId: String? = null,
    val defaultBotName: String? = null,
)
