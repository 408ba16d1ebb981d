/*
 * Asks the app delegate for peer phone access and returns the answer through proxyProvider.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl

internal suspend fun DefaultWebViewFragment.requestPhoneAccess() {
    val granted = MiniAppServiceImpl.getInstance().appDelegate?.requestPhoneNumberToPeer(this)
    // A missing delegate yields null, which is reported as false.
    proxyProvider?.returnPhoneAccess(granted == true)
}
