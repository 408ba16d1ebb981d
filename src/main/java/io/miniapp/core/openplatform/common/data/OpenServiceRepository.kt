package io.miniapp.core.openplatform.common.data

import io.miniapp.core.openplatform.common.apis.data.CustomMethodsParams
import io.miniapp.core.openplatform.miniapp.ui.BridgeError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import webview.BridgeApi

/**
 * The library's one repository: every call is handed on to the remote data source; a custom
 * method the server refuses fails with a [BridgeError], which the page is answered with.
 */
class OpenServiceRepository private constructor(
    private val remote: OpenServiceRemoteDataSource,
) : BridgeApi by remote {

    override suspend fun invokeCustomMethod(params: CustomMethodsParams): Flow<String?> =
        remote.invokeCustomMethod(params).catch { throw BridgeError.of(it) }

    companion object {
        @Volatile
        private var instance: OpenServiceRepository? = null

        /** Throws IllegalStateException before sign-in, when the server address is not set. */
        fun getInstance(): OpenServiceRepository = instance ?: synchronized(this) {
            instance ?: OpenServiceRepository(OpenServiceRemoteDataSource()).also { instance = it }
        }

        /** Drops the instance, so that the next one is built for the current server address. */
        internal fun reset() {
            instance = null
        }
    }
}
