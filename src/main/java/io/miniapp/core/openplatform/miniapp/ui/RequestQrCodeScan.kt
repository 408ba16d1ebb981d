/*
 * Runs a QR scan through the app delegate, returns the scanned text, then closes the proxy.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl

internal suspend fun DefaultWebViewFragment.requestQrCodeScan(text: String) {
    val result = MiniAppServiceImpl.getInstance().appDelegate?.scanQrCodeForResult(this, text)
    // A missing delegate or a null scan result is sent as an empty string.
    proxyProvider?.returnQrCodeResult(result ?: "")
    proxyProvider?.close()
}
