/*
 * Wraps each OkHttp call in a loop of up to maxRetries + 1 attempts, returning the first
 * successful response and retrying other failures after waiting retryDelayMillis times the attempt
 * number. Thrown exceptions are first checked by isCancelledOrInterrupted, which rethrows them at
 * once, and then by shouldRetry, which defaults to isTransientError. With the defaults, a call
 * that keeps failing is tried four times, with waits of 1, 2 and 3 seconds between tries.
 */
package io.miniapp.core.openplatform.common.network.interceptors

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.Interceptor
import okhttp3.Response

/** Retry transient failures with a linearly growing delay. */
class RetryInterceptor(
    private val maxRetries: Int = 3,
    private val retryDelayMillis: Long = 1000L,
    private val shouldRetry: (Throwable) -> Boolean = { isTransientError(it) }
) : Interceptor {

    companion object {
        /**
         * SocketTimeoutException and UnknownHostException are both IOException subclasses, so
         * every IOException counts as transient here.
         */
        fun isTransientError(throwable: Throwable): Boolean {
            return throwable is SocketTimeoutException ||
                    throwable is UnknownHostException ||
                    throwable is IOException  // Network issues
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var lastException: Exception? = null

        for (attempt in 0..maxRetries) {
            try {
                val response = chain.proceed(chain.request())

                // Success or non-retryable failure
                if (response.isSuccessful || attempt >= maxRetries || response.code == 401) {
                    return response
                }

                // Retry any other unsuccessful response
                response.close()
                sleepBeforeRetry(retryDelayMillis * (attempt + 1))

            } catch (e: Exception) {
                if (isCancelledOrInterrupted(e)) {
                    throw e
                }

                lastException = e
                if (attempt >= maxRetries || !shouldRetry(e)) {
                    break
                }

                sleepBeforeRetry(retryDelayMillis * (attempt + 1))
            }
        }

        throw lastException ?: IOException("Request failed after $maxRetries retries")
    }

    private fun sleepBeforeRetry(delayMs: Long) {
        if (delayMs > 0) {
            Thread.sleep(delayMs)
        }
    }

    private fun isCancelledOrInterrupted(throwable: Throwable): Boolean {
        return when (throwable) {
            is CancellationException -> true
            is IOException -> {
                val message = throwable.message
                message?.contains("canceled", ignoreCase = true) == true ||
                        message?.contains("interrupted", ignoreCase = true) == true
            }
            else -> false
        }
    }
}
