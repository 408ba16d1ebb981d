package io.miniapp.core

import android.content.Context
import android.os.Looper
import io.miniapp.core.openplatform.OpenPlatformPlugin
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.OpenPlatformServer

/** The stand-in server, started once, and main-looper helpers for tests. */
object TestSupport {
    val server: OpenPlatformServer by lazy { OpenPlatformServer.start() }

    /** Signs in to the stand-in server as a host does. */
    fun signIn(context: Context = RuntimeEnvironment.getApplication()): Boolean =
        awaitMain { OpenPlatformPlugin.signIn(context, server.baseUrl(), "verifier", "id-token") }
}

/** Runs the main looper, moving its clock on, until [done] or the deadline. */
fun pumpUntil(seconds: Long = 30, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Runs [block] on the main dispatcher and returns its result, pumping the main looper meanwhile. */
fun <T> awaitMain(seconds: Long = 30, block: suspend CoroutineScope.() -> T): T {
    var result: Result<T>? = null
    CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
    pumpUntil(seconds) { result != null }
    return result!!.getOrThrow()
}
