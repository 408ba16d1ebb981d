// Runs the example host app under Robolectric (this machine's Android host) against the stand-in
// server, and prints what the mini app view loaded. It asserts nothing.
package example

import android.os.Looper
import io.miniapp.core.openplatform.miniapp.ui.DefaultWebViewFragment
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.OpenPlatformServer

@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        val server = OpenPlatformServer.start()
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        activity.showForecast(server.baseUrl())
        val deadline = System.currentTimeMillis() + 30_000
        var loaded: String? = null
        while (loaded == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
            val view = (0 until activity.layout.childCount).map(activity.layout::getChildAt)
                .filterIsInstance<DefaultWebViewFragment>().firstOrNull()
            loaded = view?.constrainedWebView?.webView?.url
        }
        println("mini app loaded: $loaded")
        server.stop()
    }
}
