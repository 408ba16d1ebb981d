/*
 * Creates a mini app in the service scope using the dialog config.
 */
package io.miniapp.core.openplatform.miniapp

internal suspend fun MiniAppServiceImpl.launchWithDialogCallback(
    parameters: WebAppParameters,
    config: WebAppLaunchWithDialogParameters,
    callback: (IMiniApp?) -> Unit
): IMiniApp? {
    val miniApp = this.createMiniApp(parameters, this.scope(), config.dialogConfig)
    // The callback receives the same possibly null result that is then returned.
    callback(miniApp)

    return miniApp
}
