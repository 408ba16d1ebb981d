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
    /**
     * Hosts whose links name a mini app or DApp: https://{host}/{bot}/{name} or ?app={id}, and
     * ?dapp={id}; ?startapp= and the other query parameters are passed to the app.
     */
    val linkHosts: Set<String> = emptySet(),
    /** Query parameters, name to value, that mark any link as one the library opens itself. */
    val linkQueryParams: Map<String, String> = emptyMap(),
)
