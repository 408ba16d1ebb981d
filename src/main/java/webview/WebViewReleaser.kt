package webview

import android.webkit.WebView

/**
 * Destroys the web views that closed mini apps leave behind.
 */
object WebViewReleaser {
    private val webViews = mutableListOf<WebView>()

    fun add(webView: WebView) {
        webViews.add(webView)
    }

    fun release() {
        webViews.forEach { it.destroy() }
        webViews.clear()
    }
}
