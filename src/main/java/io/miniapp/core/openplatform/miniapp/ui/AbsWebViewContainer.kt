/*
 * Builds a web view with JavaScript and DOM storage enabled and routes its page, error,
 * permission, fullscreen, window-close and file-chooser callbacks to methods a subclass
 * implements. Loading goes through loadUrl, which records the URL so link checks compare hosts
 * against it. The bridge object should be set with setEventHandle before loadUrl, because an added
 * JavaScript interface appears to the page only from its next load. A main-frame error the
 * subclass accepts closes the mini app through dismissAnimated and then onPageClosed.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LifecycleOwner
import io.miniapp.bridge.BridgeProvider
import io.miniapp.core.openplatform.miniapp.IMiniApp
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import webview.ActivityResultHelper
import webview.WebAppBridgeHandler
import webview.WebViewConfig

/**
 * Creates the mini app's web view and passes what happens in it to the open methods.
 */
internal abstract class AbsWebViewContainer(context: Context) {

    /**
     * Assigned once in init; the private setter keeps callers from swapping the web view the
     * clients are attached to.
     */
    var webView: WebViewConfig? = null
        private set

    /** The bridge object the page calls; set with [setEventHandle]. */
    var webApp: WebAppBridgeHandler? = null
        private set

    /**
     * Only loadUrl updates this, so redirects and link clicks inside the page leave the host
     * comparison on the first loaded URL.
     */
    private var loadUrl: String? = null

    /**
     * Asks the subclass again on every read.
     */
    val customNavigation: Boolean get() = isCustomNavigation()

    init {
        // Client and ChromeClient are inner classes, so each callback reaches this container's
        // overrides.
        webView = WebViewConfig(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = Client()
            webChromeClient = ChromeClient()
        }
    }

    abstract fun onWebViewAttached(canLockOrientation: Boolean)
    abstract fun getOwner(): LifecycleOwner?
    abstract fun getMiniApp(): IMiniApp
    abstract fun getBridgeProvider(): BridgeProvider?
    abstract fun isNativeMode(): Boolean
    abstract fun getCacheKey(): String?
    abstract fun getCacheData(): String
    abstract fun isCustomNavigation(): Boolean
    abstract fun getConfig(): WebAppParameters?
    abstract fun onPermissionRequest(request: PermissionRequest, hasFaceId: Boolean)
    abstract fun shouldOverrideUrlLoading(url: String, request: WebResourceRequest?, returnLocal: Boolean): Boolean
    abstract fun onPageStarted(view: WebView?)
    /**
     * Return true to close the mini app through dismissAnimated and then onPageClosed.
     */
    abstract fun isMainFrameError(url: String, errorCode: Int, description: String): Boolean
    abstract fun dismissAnimated(complete: () -> Unit)
    abstract fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?)
    abstract fun onHideCustomView()

    /**
     * Receives "" when WebView reports no URL.
     */
    open fun setPageFinished(url: String) {}

    /**
     * Called both when the page closes its window and after a failed main-frame load is dismissed.
     */
    open fun onPageClosed(view: WebView?) {}

    /** Tells the container the web view is in place; [canLockOrientation] when its page is loaded. */
    fun attachWebView(canLockOrientation: Boolean) = onWebViewAttached(canLockOrientation)

    /** Makes [handle] the page's bridge object. */
    fun setEventHandle(handle: WebAppBridgeHandler?) {
        webApp = handle
        // A null handle clears webApp without removing an interface that was already added.
        handle?.let { webView?.addJavascriptInterface(it, WebAppBridgeHandler.NAME) }
    }

    fun loadUrl(url: String) {
        // Stored before loading, so the host check already applies to the first navigation from
        // this page.
        loadUrl = url
        webView?.loadUrl(url)
    }

    fun getLoadUrl(): String? = loadUrl

    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Qualified so it calls the container's hook and not WebViewClient's own method of the
            // same name.
            this@AbsWebViewContainer.onPageStarted(view)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            setPageFinished(url ?: "")
        }

        // A link the page follows off the loaded page's host, other than a redirect, is not shown here.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            shouldOverrideUrlLoading(
                request?.url?.toString() ?: "", request,
                request != null && request.isForMainFrame && !request.isRedirect &&
                    request.url.host != loadUrl?.let { Uri.parse(it).host },
            )

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // A page that cannot load closes the mini app.
            val url = request?.url?.toString() ?: return
            // Subframe errors are ignored. A null error is passed as code 0 with an empty
            // description.
            if (request.isForMainFrame && isMainFrameError(url, error?.errorCode ?: 0, error?.description?.toString() ?: "")) {
                dismissAnimated { onPageClosed(view) }
            }
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest?) {
            // Requests from the page always arrive with hasFaceId false.
            request?.let { onPermissionRequest(it, false) }
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            this@AbsWebViewContainer.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            this@AbsWebViewContainer.onHideCustomView()
        }

        override fun onCloseWindow(window: WebView?) {
            onPageClosed(window)
        }

        /**
         * Returns false, telling WebView that no chooser was shown, when either argument is null.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?,
        ): Boolean = ActivityResultHelper.showFileChooser(filePathCallback ?: return false, fileChooserParams ?: return false)
    }
}
