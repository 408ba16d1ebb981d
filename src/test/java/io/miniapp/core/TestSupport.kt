package io.miniapp.core

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import io.miniapp.core.openplatform.OpenPlatformPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.OpenPlatformServer

/** The stand-in server, started once, and what the tests share. */
object TestSupport {
    val server: OpenPlatformServer by lazy { OpenPlatformServer.start() }

    /** Signs in to the stand-in server as a host does. */
    fun signIn(): Boolean = awaitMain {
        OpenPlatformPlugin.signIn(RuntimeEnvironment.getApplication(), server.baseUrl(), "verifier", "id-token")
    }

    /** Runs [block] on the main thread, idling the main looper until it ends (Robolectric's paused looper). */
    fun <T> awaitMain(timeoutMillis: Long = 30_000, block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.Main.immediate).async { block() }
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!result.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }
}
