/*
 * Declares the callbacks a web view client forwards while a page loads: start, visible, ready,
 * errors, finish, resource loads and the request and URL overrides. onPageReady, onError and
 * onPageFinished have empty defaults, so implementers override them only when needed, and the rest
 * must be implemented.
 */
package webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

interface WebViewCallback {

    /**
     * 网页开始加载
     */
    fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?)

    /**
     * 网页可见，可用于隐藏Loading页
     */
    fun onPageCommitVisible(view: WebView, url: String)

    /**
     * 网页可以点击
     */
    fun onPageReady(view: WebView?) {

    }

    /**
     * 拦截加载错误处理
     */
    fun shouldHandleError(url: String?, errorCode: Int, description: String): Boolean
    /**
     * Takes no arguments, so it carries none of the URL, code or description that
     * shouldHandleError receives.
     */
    fun onReceivedError()

    /**
     * 网页加载错误
     */
    fun onError(url: String, errorCode: Int, description: String) {

    }
    /**
     * 网页加载完成
     */
    fun onPageFinished(url: String) {

    }
    /**
     * 网页资源加载
     */
    fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest?
    ): WebResourceResponse?

    /**
     * 网页加载地址拦截
     */
    fun shouldOverrideRequest(
        view: WebView,
        request: WebResourceRequest?,
        needReplace: Boolean = false
    ): Boolean

    /**
     * 网页加载地址拦截
     */
    fun shouldOverrideUrl(
        view: WebView,
        url: String?,
        request: WebResourceRequest?,
        needReplace: Boolean = false
    ): Boolean

    /**
     * 会在页面加载过程中被多次调用, 指示资源已加载。
     */
    fun onLoadResource(view: WebView, url: String?, isMain: Boolean)
}
