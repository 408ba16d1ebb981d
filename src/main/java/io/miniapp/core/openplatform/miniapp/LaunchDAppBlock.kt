/*
 * Asks the service for a mini app bound to the configured dApp, passes it to the callback, and
 * returns it.
 */
package io.miniapp.core.openplatform.miniapp

internal class LaunchDAppBlock(
    private val impl: MiniAppServiceImpl,
    private val parameters: WebAppParameters,
    private val config: DAppLaunchWParameters,
    private val callback: (IMiniApp) -> Unit,
) {
    suspend fun run() = impl.createMiniApp(parameters, dApp = config.dApp).also(callback)
}
