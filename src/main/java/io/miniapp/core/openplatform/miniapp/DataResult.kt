package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

/**
 * The outcome of a service call: the value, or the error that stopped it.
 */
@Keep
sealed class DataResult<out T> {
    data class Success<out T>(val data: T?) : DataResult<T>()

    data class Failure(val error: Throwable) : DataResult<Nothing>()
}
