package io.miniapp.core.openplatform

import android.content.Context
import io.miniapp.core.openplatform.common.data.OpenServiceRepository
import webview.AuthStore

/**
 * Holds the access token in AuthStore and gets a new one at the auth endpoint with the
 * credentials given at sign-in.
 */
object AuthManager {
    private var store: AuthStore? = null
    private var verifier: String? = null
    private var idToken: String? = null

    internal fun init(context: Context, verifier: String, idToken: String) {
        store = AuthStore(context.applicationContext)
        this.verifier = verifier
        this.idToken = idToken
    }

    fun isAuthenticated(): Boolean = store?.isValid == true

    fun getAccessToken(): String? = store?.token

    /** Exchanges the sign-in credentials for a new token; a failed exchange throws. */
    suspend fun refreshToken() {
        val store = checkNotNull(store) { "Call OpenPlatformPlugin.signIn() first." }
        OpenServiceRepository.getInstance()
            .auth(checkNotNull(verifier), checkNotNull(idToken))
            .collect {
                store.token = it.accessToken
                store.expiresAt = it.expiresAt
            }
    }

    fun invalidateToken() {
        store?.token = null
        store?.expiresAt = null
    }
}
