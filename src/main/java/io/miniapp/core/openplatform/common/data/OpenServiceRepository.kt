package io.miniapp.core.openplatform.common.data

import webview.BridgeApi

/**
 * The library's one repository: every call is handed on to the remote data source.
 */
class OpenServiceRepository private constructor(
    remote: OpenServiceRemoteDataSource,
) : BridgeApi by remote {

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
