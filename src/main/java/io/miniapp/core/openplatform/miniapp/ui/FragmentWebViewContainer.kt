/*
 * Connects the web view container's attach, navigation, permission, close and custom-view hooks to
 * the hosting fragment. On attach it builds the bridge handler, proxy provider and event proxy,
 * and copies the web view's saved UI state into the fragment. Page start and finish keep canGoBack
 * and the loading UI in step. URL loads are sorted into local, other-scheme, mini-app link,
 * browser and in-view cases.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import io.miniapp.bridge.BridgeProvider
import io.miniapp.core.openplatform.miniapp.IMiniApp
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.openplatform.miniapp.ui.proxy.WebAppEventProxy
import io.miniapp.core.openplatform.miniapp.utils.WebViewPermissionUtils
import java.util.Locale
import webview.ActivityResultHelper
import webview.ContextHelper
import webview.ProxyProvider
import webview.UrlHandler
import webview.WebAppBridgeHandler
import webview.WebViewReleaser
import webview.runWhenReady

/**
 * Connects AbsWebViewContainer callbacks to a DefaultWebViewFragment. The config getters read
 * fragment.webAppParameters and return null, or false for native mode, when no config is set.
 */
internal class FragmentWebViewContainer(
    private val context: Context,
    private val fragment: DefaultWebViewFragment
) : AbsWebViewContainer(context) {

    /**
     * The attach flag becomes the fragment's isLoaded, and the new eventHandle is both kept on the
     * fragment and registered on the container.
     */
    override fun onWebViewAttached(canLockOrientation: Boolean) = with(fragment) {
        isLoaded = canLockOrientation
        eventHandle = WebAppBridgeHandler(this@FragmentWebViewContainer.context, resourcesProvider, this)
        this@FragmentWebViewContainer.setEventHandle(eventHandle)

        // proxyProvider is replaced only when the container has a webApp; otherwise the fragment
        // keeps its previous value.
        this@FragmentWebViewContainer.webApp?.let { webApp ->
            proxyProvider = ProxyProvider(webApp, resourcesProvider)
        }

        uiHelper.webView = this@FragmentWebViewContainer.webView
        defaultConfig()

        this@FragmentWebViewContainer.webView?.let {
            // backgroundValue takes the web view's saved bgColor, falling back to the window
            // colour, while the view itself is painted with the window colour.
            backgroundValue = it.bgColor ?: windowBackgroundColor

            it.setBackgroundColor(windowBackgroundColor)
            // Each saved field is applied only when non-null, so a fresh web view leaves the
            // fragment's current values in place.
            it.headColor?.let { headColor -> setHeight(headColor, true) }
            it.backButtonVisible?.let { visible -> setupBackButton(visible) }
            it.closingBehavior?.let { close -> setupClosingBehavior(close) }
            it.showHead?.let { head -> showHead = head }
            it.showFullscreen?.let { fullscreen ->
                isFullScreen = fullscreen
            }
            it.appSettings?.let { settings -> applyAppSettings(settings) }
            // After any saved settings are applied, the fragment's appSettings is written back
            // onto the web view.
            it.appSettings = appSettings

        }

        eventProxy = WebAppEventProxy(
            this@FragmentWebViewContainer.context,
            resourcesProvider,
            this,
            this.owner,
            webAppParameters
        )

        if (canLockOrientation) {
            invalidateViewPortHeight(true)
            refresh()
        }
    }

    override fun getOwner(): LifecycleOwner? {
        return fragment.webAppParameters?.owner
    }

    override fun getMiniApp(): IMiniApp {
        return fragment
    }

    override fun getBridgeProvider(): BridgeProvider? {
        return fragment.webAppParameters?.bridgeProvider
    }

    override fun isNativeMode(): Boolean {
        return fragment.webAppParameters?.isDApp ?: false
    }

    override fun getCacheKey(): String? {
        return fragment.webAppParameters?.getCacheId()
    }

    /**
     * Returns the parameters' getCacheKey as text; with no parameters, Kotlin's nullable toString
     * yields the string "null" rather than null.
     */
    override fun getCacheData(): String {
        return fragment.webAppParameters?.getCacheKey().toString()
    }

    override fun isCustomNavigation(): Boolean {
        return false
    }

    override fun getConfig(): WebAppParameters? {
        return fragment.webAppParameters
    }

    override fun setPageFinished(url: String) {
        // Unless customNavigation is set, progress is marked loaded and any orientation lock saved
        // on the web view is reapplied before the base handling runs.
        if (!customNavigation) {
            with(fragment) {
                progressView?.setLoaded(true)

                this@FragmentWebViewContainer.webView?.orientationLocked?.let {
                    lockOrientation(it)
                }
            }
        }
        super.setPageFinished(url)
        with(fragment) {
            invalidateViewPortHeight(true)

            hideLoading()
            updateTitle()

            // Native mode refreshes the title again once the web view is ready; otherwise
            // canGoBack is true only when the finished URL is not external.
            if (isNativeMode()) {
                this@FragmentWebViewContainer.webView?.let {
                    runWhenReady(it) {
                        updateTitle()
                    }
                }
            } else {
                canGoBack = !isExternalUri(Uri.parse(url))
            }
        }
    }

    override fun onPermissionRequest(request: PermissionRequest, hasFaceId: Boolean) {
        val launcher = ActivityResultHelper.getPermissionLauncher() ?: return

        val title = fragment.resourcesProvider
            .getString("webview_permissions_resource_title")
        val message = fragment.buildPermissionMessage(request.resources, hasFaceId)
        WebViewPermissionUtils.requestPermission(
            title,
            message,
            request,
            ContextHelper.INSTANCE.findActivity(context)!!,
            launcher
        )
    }

    override fun shouldOverrideUrlLoading(
        url: String,
        request: WebResourceRequest?,
        returnLocal: Boolean
    ): Boolean {
        try {
            val uri = Uri.parse(url)

            // file and blob URLs return false at once, with no further handling.
            if (uri.scheme?.lowercase(Locale.ROOT) == "file") return false
            if (uri.scheme?.lowercase(Locale.ROOT) == "blob") return false

            // A null scheme also counts as non-http: the host may open it, else it is opened
            // externally.
            if (!(
                        uri.scheme?.lowercase(Locale.ROOT) == "http"
                                || uri.scheme?.lowercase(Locale.ROOT) == "https"
                        )
            ) {
                // Any scheme that is not http or https, e.g. tel:, goes to openScheme on the UI
                // thread and is reported as handled.
                fragment.runOnUi { fragment.openScheme(url) }
                return true
            }
            // Links matching the service's link config open through the fragment's openLink and
            // are reported as handled.
            if (UrlHandler.isMiniAppLink(Uri.parse(url), MiniAppServiceImpl.getInstance().getLinkConfig())) {
                fragment.openLink(url, true)
                return true
            }
            // With returnLocal, remaining http(s) URLs open in the external browser instead of the
            // view.
            if (returnLocal) {
                fragment.runOnUi { UrlHandler.openInBrowser(context, url) }
                return true
            }

            // Only main-frame loads outside native mode update canGoBack; subframe loads leave it
            // unchanged.
            if (!isNativeMode()) {
                if (request?.isForMainFrame == true) {
                    fragment.canGoBack = !fragment.isExternalUri(uri)
                }
            }
        } catch (e: Exception) {

        }
        // Reached for in-view http(s) loads, and also when parsing or handling threw, since the
        // exception is swallowed.
        return false
    }

    override fun onPageClosed(view: WebView?) {
        super.onPageClosed(view)
        fragment.requestDismiss(true, true, false, null)

        WebViewReleaser.release()
    }

    override fun onPageStarted(view: WebView?) {
        // Outside native mode canGoBack is recomputed from the view's current URL, passing null
        // when the view or URL is missing; pending state is cleared in every mode.
        if (!isNativeMode()) {
            val url = view?.url
            fragment.canGoBack = !fragment.isExternalUri(
                if (view == null || url == null) null
                else Uri.parse(url)
            )
        }

        fragment.clearPendingState()
    }

    override fun isMainFrameError(url: String, errorCode: Int, description: String): Boolean {
        // An error counts as main-frame only when its URL exactly equals getLoadUrl; errorCode and
        // description are not used.
        return url == getLoadUrl()
    }

    override fun dismissAnimated(complete: () -> Unit) {
        fragment.closeAnimated(true, complete)
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // A null view is ignored; otherwise it is stored on the fragment and added at full size so
        // onHideCustomView can remove it.
        view ?: return
        fragment.customView = view
        fragment.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onHideCustomView() {
        // Removes the stored custom view if there is one and clears the reference either way.
        fragment.customView?.let { view ->
            fragment.removeView(view)
        }

        fragment.customView = null
    }
}
