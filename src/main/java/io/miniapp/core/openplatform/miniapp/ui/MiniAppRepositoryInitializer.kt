/*
 * Hands out the shared OpenServiceRepository instance each time a BridgeApi factory function is
 * invoked.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.data.OpenServiceRepository
import webview.BridgeApi

internal object MiniAppRepositoryInitializer : () -> BridgeApi {
    override fun invoke(): BridgeApi {
        return OpenServiceRepository.getInstance()
    }
}
