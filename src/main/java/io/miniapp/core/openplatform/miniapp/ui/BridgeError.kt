package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl

/**
 * A failed page request, answered to the page with [errorCode] and [errorMessage].
 */
class BridgeError(val errorCode: Code, val errorMessage: String?) : Throwable(errorMessage) {
    enum class Code(val value: Int) {
        INVALID_PARAMS(400),
        NOT_SUPPORTED(404),
        INTERNAL(500),
    }

    companion object {
        /** The page's error for a failed server call: the server's code (else INTERNAL) and message. */
        fun of(throwable: Throwable): BridgeError {
            val error = MiniAppServiceImpl.getInstance().parseApiErrorFromThrowable(throwable)
            return BridgeError(Code.entries.firstOrNull { it.value == error.code } ?: Code.INTERNAL, error.error)
        }
    }
}
