/*
 * Launches the web view that matches a resolved URL. If a DApp record is present it wins, even
 * when a mini app record is also present. With a mini app record alone, that mini app is launched.
 * With neither, the URL is passed to UrlHandler. Each launch copies the context, owner, error
 * callback and action bar builder from the launch config. The result is true only when a mini app
 * was created.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import webview.UrlHandler

internal class OpenUrlCallback(
    private val launchConfig: WebAppParameters,
    private val url: String,
    private val service: MiniAppServiceImpl,
) : (MiniAppDto?, DAppDto?, String?, Map<String, String>?) -> Boolean {

    override fun invoke(
        miniApp: MiniAppDto?,
        miniDApp: DAppDto?,
        startParam: String?,
        params: Map<String, String>?,
    ): Boolean {
        // This initial value is returned only when both records are null, so it is then false.
        var isBot = miniApp != null
        // With no record the URL is opened, and the method then returns false.
        if (miniApp == null && miniDApp == null) UrlHandler.openUrl(launchConfig.context, url)

        if (miniDApp != null) {
            // A DApp launch uses the DApp's own URL. The bridge provider is null when appConfig or
            // its factory is absent. A null from build() returns false, and nothing is created.
            val parameters = WebAppParameters.Builder()
                .withContext(launchConfig.context)
                .withOwner(launchConfig.owner)
                .withUrl(miniDApp.url)
                .withDAppDto(miniDApp)
                .withIsDApp(true)
                .withOnErrorCallback(launchConfig.onErrorCallback)
                .withBridgeProvider(
                    service.appConfig?.bridgeProviderFactory?.buildBridgeProvider(
                        botId = miniDApp.id,
                        botName = MiniAppServiceImpl.defaultBotName(),
                        mUrl = miniDApp.url
                    )
                )
                .withType(TYPE_SIMPLE_WEB_VIEW_BUTTON)
                .withActionBarBuilder(launchConfig.actionBarBuilder)
                .build() ?: return false

            service.createMiniApp(parameters, service.scope())
            isBot = true
        } else if (miniApp != null) {
            // A mini app launch carries the start param, the extra params and the peer. It builds
            // its bridge provider with no URL.
            val parameters = WebAppParameters.Builder()
                .withContext(launchConfig.context)
                .withOwner(launchConfig.owner)
                .withOnErrorCallback(launchConfig.onErrorCallback)
                .withMiniAppDto(miniApp)
                .withStartParam(startParam)
                .withParams(params)
                .withBridgeProvider(
                    service.appConfig?.bridgeProviderFactory?.buildBridgeProvider(
                        botId = miniApp.id,
                        botName = MiniAppServiceImpl.defaultBotName(),
                        mUrl = null
                    )
                )
                .withType(TYPE_SIMPLE_WEB_VIEW_BUTTON)
                .withPeer(launchConfig.peer)
                .withActionBarBuilder(launchConfig.actionBarBuilder)
                .build() ?: return false

            service.createMiniApp(parameters, service.scope())
            isBot = true
        }
        // True only after createMiniApp has run in one of the two branches.
        return isBot
    }
}
