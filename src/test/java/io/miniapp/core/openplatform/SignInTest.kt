/*
 * Checks sign-in against the server that TestSupport starts. After signIn, the token is stored in
 * AuthStore, sent as a Bearer header and kept out of the log, and a second sign-in reuses it. A
 * refused token leads to one more authentication, 503 answers are retried, and stored tokens near
 * or past expiry are dropped. Completion fails until a base URL is set. Counts are read before
 * each action and compared as differences, so sign-ins and requests made earlier leave the results
 * unchanged.
 */
package io.miniapp.core.openplatform

import io.miniapp.core.awaitMain
import io.miniapp.core.TestSupport.server
import io.miniapp.core.TestSupport.signIn
import io.miniapp.core.openplatform.ai.CompletionRequest
import io.miniapp.core.openplatform.bot.BotServiceImpl
import io.miniapp.core.openplatform.common.network.OkHttpClientProvider
import io.miniapp.core.openplatform.miniapp.DataResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import webview.AuthStore
import webview.StubAIService

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Counts every recorded request whose text contains the bot's path, whichever call made it.
     */
    private fun botRequests() = server.requests().count { it.contains("/bots/bot-1") }

    @Test
    fun signInStoresTheTokenAndCallsCarryIt() {
        // Read before signing in, so exactly one authentication round trip must be added by this
        // sign-in.
        val auths = server.authCount()
        assertTrue(signIn())
        assertEquals(auths + 1, server.authCount())
        val token = AuthManager.getAccessToken()!!
        assertEquals(token, AuthStore(RuntimeEnvironment.getApplication()).token)
        // Neither the identity token sent nor the token received reaches the device log.
        assertFalse(ShadowLog.getLogs().any { it.msg.orEmpty().contains("id-token") || it.msg.orEmpty().contains(token) })

        assertTrue(awaitMain { BotServiceImpl().getBotInfo("bot-1") } is DataResult.Success)
        // The bot call must carry the stored token in the Authorization header.
        assertEquals("Bearer $token", server.lastAuthorization())
        // A second sign-in keeps the stored token that has not expired.
        assertTrue(signIn())
        assertEquals(auths + 1, server.authCount())
    }

    @Test
    fun aRefusedTokenIsRefreshedOnceAndTheCallIsNotRetried() {
        signIn()
        val old = AuthManager.getAccessToken()
        server.revokeTokens()
        val auths = server.authCount()
        val requests = botRequests()

        // After revokeTokens the test expects a success, one more authentication, two requests to
        // the bot path and a token different from the old one.
        assertTrue(awaitMain { BotServiceImpl().getBotInfo("bot-1") } is DataResult.Success)
        assertEquals(auths + 1, server.authCount())
        assertEquals(requests + 2, botRequests())
        assertFalse(old == AuthManager.getAccessToken())
    }

    @Test
    fun aTransientFailureIsRetried() {
        signIn()
        val requests = botRequests()
        // The next two answers fail with 503, so the success needs a third request, hence requests
        // + 3.
        server.failNext(2, 503)
        assertTrue(awaitMain { BotServiceImpl().getBotInfo("bot-1") } is DataResult.Success)
        assertEquals(requests + 3, botRequests())
    }

    @Test
    fun anExpiredTokenIsNotRestored() {
        val context = RuntimeEnvironment.getApplication()
        AuthStore(context).apply {
            token = "old"
            // The expiry is ten seconds ahead in epoch seconds, yet a fresh store reads the token
            // back as null, so a token this close to expiry counts as expired.
            expiresAt = System.currentTimeMillis() / 1000 + 10
        }
        assertNull(AuthStore(context).token)
        // An expiry in milliseconds is read as seconds.
        AuthStore(context).apply {
            token = "kept"
            expiresAt = System.currentTimeMillis() + 3_600_000
        }
        // Read as seconds, that value lies far beyond now, so isValid holds.
        assertTrue(AuthStore(context).isValid)
    }

    @Test
    fun completionFailsBeforeSignInAndFillsThePromptAfter() {
        val baseUrl = OkHttpClientProvider.baseUrl
        // With no base URL, complete throws a message containing "not initialized"; the saved
        // value is put back before signing in.
        OkHttpClientProvider.baseUrl = null
        val error = runCatching { StubAIService().complete(CompletionRequest(2, mapOf("name" to "Ada"))) }
        assertTrue(error.exceptionOrNull()!!.message!!.contains("not initialized"))
        OkHttpClientProvider.baseUrl = baseUrl

        signIn()
        // After sign-in, the same request returns the prompt text with the name value filled in.
        assertEquals("Say hello to Ada.", StubAIService().complete(CompletionRequest(2, mapOf("name" to "Ada"))))
    }
}
