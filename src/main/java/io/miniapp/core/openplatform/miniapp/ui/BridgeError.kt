package io.miniapp.core.openplatform.miniapp.ui

/**
 * A failed page request, answered to the page with [errorCode] and [errorMessage].
 */
class BridgeError(val errorCode: Code, val errorMessage: String?) : Throwable(errorMessage) {
    enum class Code(val value: Int) {
        INVALID_PARAMS(400),
        NOT_SUPPORTED(404),
        INTERNAL(500),
    }
}
