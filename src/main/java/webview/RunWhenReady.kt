package webview

import android.webkit.WebView

/** Runs [block] on the web view's thread once it has handled what is already queued. */
fun runWhenReady(webView: WebView, block: () -> Unit) {
    webView.post(block)
}
