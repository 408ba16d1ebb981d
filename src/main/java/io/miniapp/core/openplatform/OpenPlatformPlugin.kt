package io.miniapp.core.openplatform

import android.content.Context
import androidx.annotation.Keep
import io.miniapp.core.openplatform.common.data.OpenServiceRepository
import io.miniapp.core.openplatform.common.network.OkHttpClientProvider
import webview.ActivityResultHelper

/**
 * The library's start: a host signs in before it makes any other call.
 */
@Keep
object OpenPlatformPlugin {
    /** The application whose activities get ActivityResultHelper's launchers; registered once. */
    private var registeredApplication: Context? = null

    /**
     * Points the library at the platform server [baseUrl] and signs in with the [verifier] and
     * [idToken] the host got from its sign-in service. A stored token that has not expired is kept;
     * otherwise they are exchanged for a new one, and a refused exchange throws. Returns whether
     * the library holds a valid access token. Activities the host creates from then on can
     * answer the pages' permission and file requests (ActivityResultHelper's launchers).
     */
    suspend fun signIn(context: Context, baseUrl: String, verifier: String, idToken: String): Boolean {
        if (OkHttpClientProvider.baseUrl != baseUrl) {
            OkHttpClientProvider.baseUrl = baseUrl
            OpenServiceRepository.reset()
        }
        OkHttpClientProvider.isInitialized = true
        if (registeredApplication !== context.applicationContext) {
            registeredApplication = context.applicationContext
            ActivityResultHelper.registerLifecycleCallbacks(context.applicationContext)
        }
        AuthManager.init(context, verifier, idToken)
        if (!AuthManager.isAuthenticated()) {
            AuthManager.refreshToken()
        }
        return AuthManager.isAuthenticated()
    }
}
