/*
 * Function object that returns OpenServiceRepository.getInstance() as the BridgeApi on every call.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.openplatform.common.data.OpenServiceRepository
import webview.BridgeApi

internal object RepositoryProvider : () -> BridgeApi {
    override fun invoke(): BridgeApi = OpenServiceRepository.getInstance()
}
