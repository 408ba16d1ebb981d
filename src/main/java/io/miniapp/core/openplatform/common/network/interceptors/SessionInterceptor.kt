/*
 * Attaches a bearer token from AuthManager to each request, and holds a request until a shared
 * background refresh finishes when there is no token or the server answers 401. The lock, the
 * tokenRefreshed condition and the refreshing flag let concurrent callers start only one refresh
 * coroutine. All callers wait on the condition, and the coroutine clears the flag and signals them
 * once refreshToken returns or throws. Requests with an "auth" path segment skip the wait.
 */
package io.miniapp.core.openplatform.common.network.interceptors

import io.miniapp.core.openplatform.AuthManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SessionInterceptor : Interceptor {
    private val lock = ReentrantLock()
    private val tokenRefreshed: Condition = lock.newCondition()
    private var refreshing = false

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Matches whole path segments only, so /v1/auth/login counts but /v1/authorize does not.
        val isAuthRequest = originalRequest.url.pathSegments.contains("auth")

        val accessToken = getAccessToken()
        if (accessToken != null) {
            val newRequest = originalRequest.newBuilder()
                .header("Authorization", "Bearer $accessToken")
                .build()
            val response = chain.proceed(newRequest)
            return handleUnauthorized(response, originalRequest, chain)
        }

        return if (!isAuthRequest) {
            waitForTokenAndProceed(originalRequest, chain)
        } else {
            chain.proceed(originalRequest)
        }
    }

    private fun getAccessToken(): String? {
        return if (AuthManager.isAuthenticated()) {
            AuthManager.getAccessToken()
        } else {
            null
        }
    }

    /** Starts a single shared token refresh and waits up to 30 seconds for it before retrying. */
    private fun waitForTokenAndProceed(originalRequest: Request, chain: Interceptor.Chain): Response {
        lock.lock()
        try {
            // The first caller that finds no refresh running launches the coroutine, and later
            // callers only wait on the condition.
            if (!refreshing) {
                refreshing = true
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        AuthManager.refreshToken()
                    } catch (e: Exception) {
                        // A failed refresh still wakes the waiting requests below
                    }
                    lock.lock()
                    try {
                        refreshing = false
                        tokenRefreshed.signalAll()
                    } finally {
                        lock.unlock()
                    }
                }
            }

            try {
                // await releases the lock while it waits, which lets the coroutine take the lock
                // to signal. After 30 seconds the request goes ahead with whatever token is stored
                // at that point.
                tokenRefreshed.await(30, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                // When interrupted, the request is sent unchanged, without an Authorization
                // header.
                return chain.proceed(originalRequest)
            }
        } finally {
            lock.unlock()
        }

        val newToken = AuthManager.getAccessToken()
        val newRequest = originalRequest.newBuilder()
            .header("Authorization", "Bearer $newToken")
            .build()
        return chain.proceed(newRequest)
    }

    private fun handleUnauthorized(response: Response, originalRequest: Request, chain: Interceptor.Chain): Response {
        if (response.code == 401 && !originalRequest.url.pathSegments.contains("auth")) {
            response.close()
            AuthManager.invalidateToken()
            // Passing originalRequest means the retried call gets the refreshed token in place of
            // the rejected one.
            return waitForTokenAndProceed(originalRequest, chain)
        }
        return response
    }
}
