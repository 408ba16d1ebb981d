package webview

import android.content.Context
import android.webkit.JavascriptInterface
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import io.miniapp.core.openplatform.miniapp.ui.DefaultWebViewFragment
import org.json.JSONObject

/**
 * The object the page's script calls (as window.MiniAppBridge), and the way back to the page.
 */
class WebAppBridgeHandler(
    private val context: Context,
    private val resourcesProvider: IResourcesProvider,
    private val fragment: DefaultWebViewFragment,
) {
    /** The page posts an event of [eventType] with its JSON [eventData]. */
    @JavascriptInterface
    fun postEvent(eventType: String, eventData: String?) {
        fragment.runOnUi { fragment.eventProxy?.onEvent(eventType, eventData) }
    }

    /** Hands the event [name] with [data] to the page's window.receiveEvent. */
    fun sendEvent(name: String, data: JSONObject?) {
        fragment.runOnUi {
            fragment.constrainedWebView.webView?.evaluateJavascript(
                "window.receiveEvent && window.receiveEvent(${JSONObject.quote(name)}, ${data ?: "null"})", null
            )
        }
    }

    companion object {
        const val NAME = "MiniAppBridge"
    }
}
