// Stand-in for the maker's separate bridge module (io.miniapp.bridge): only the members this
// library calls.
package io.miniapp.bridge

/** Builds the bridge for one bot's mini app or DApp; null when there is none. */
fun interface BridgeProviderFactory {
    fun buildBridgeProvider(botId: String?, botName: String?, mUrl: String?): BridgeProvider?
}
