/*
 * Keeps at most one mini app in a single floating window, with its web view held weakly and its
 * web app id, where -1 means nothing is shown. show first force-dismisses the current app, records
 * the new one, moves the web view out of its old parent into the window layout and wires the close
 * and mask clicks. The window is left either through dismiss, which lets the app veto and then
 * clears everything, or through restore, which resumes the web view and maximizes the app.
 */
package webview

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import io.miniapp.core.R
import io.miniapp.core.openplatform.miniapp.IMiniApp
import java.lang.ref.WeakReference

object MiniAppFloatWindow {
    private var miniApp: IMiniApp? = null
    private var webViewRef = WeakReference<WebView?>(null)
    private var webAppId = -1

    private fun reset() {
        // If a WebView is held, detach it from its parent without destroying it
        if (webViewRef.get() != null) {
            detachWebView()
        }
        // State is cleared only after detaching, since detachWebView reads webViewRef.
        miniApp = null
        webAppId = -1
        webViewRef = WeakReference(null)

        removeFloatWindow()
    }

    fun dismiss(force: Boolean, isSmoothClose: Boolean) {
        var force = force

        // The app's requestDismiss result replaces force; with no app shown, force is used as
        // passed, so dismiss(false, ...) then does nothing.
        miniApp?.let {
            force = it.requestDismiss(force, isSmoothClose, true, null)
        }
        if (force) {
            reset()
        }
    }

    /**
     * Show the floating window for the given app and webView.
     */
    fun show(activity: Activity, app: IMiniApp, webView: WebViewConfig?, introWord: String?, floatingWindowWidth: Int?, floatingWindowHeight: Int?) {
        // Showing the app that is already shown returns early, so the window is not rebuilt.
        if (app == miniApp) {
            return
        }
        dismiss(true, true)

        miniApp = app
        // A missing web view leaves the id at -1, so isShowingWebApp stays false for every id.
        webAppId = webView?.getWebAppId() ?: -1
        webViewRef = WeakReference(webView)

        val config = WindowConfig(0).apply {
            isEnabled = false
        }

        // Android refuses to add a view that already has a parent, so the web view is removed from
        // its old layout first.
        detachWebView()

        val floatWindowBuilder = FloatWindowBuilder
            .create(activity)
            .layout(R.layout.layout_window_message)
            .animationStyle(R.style.FloatWindowAnimStyle)
            .config(config)
            .gravity(Gravity.END or Gravity.BOTTOM)
            .offset(DisplayUtils.toPixelsInt(120))


        if (floatingWindowWidth != null && floatingWindowHeight != null) {
            val container = floatWindowBuilder.findView(R.id.floatContainer)
            container.layoutParams = container.layoutParams.apply {
                this.width = DisplayUtils.toPixelsInt(floatingWindowWidth)
                this.height = DisplayUtils.toPixelsInt(floatingWindowHeight)
            }

            // The web container gets four times the window size; with the pivot set to 0,0 below,
            // any scale applied to it shrinks toward its top-left corner.
            val webContainer = floatWindowBuilder.findView(R.id.webContainer)
            webContainer.layoutParams = webContainer.layoutParams.apply {
                this.width = DisplayUtils.toPixelsInt(floatingWindowWidth) * 4
                this.height = DisplayUtils.toPixelsInt(floatingWindowHeight) * 4
            }
        }

        val iconImageView = floatWindowBuilder.findView(R.id.imageView) as ImageView

        if (webView != null) {
            val container = floatWindowBuilder.findView(R.id.webContainer) as FrameLayout
            container.pivotX = 0f
            container.pivotY = 0f
            container.addView(webView)
        }
        // The close button dismisses at once without the smooth close, while the mask view
        // restores the app.
        floatWindowBuilder
            .setClickListener(R.id.closeButton, { floatWindow: FloatWindowBuilder, v: View? -> onCloseClick(floatWindow, v) })
            .setClickListener(R.id.clickMarkView, { floatWindow: FloatWindowBuilder, v: View? -> onMaskClick(floatWindow, v) }).show()
    }

    private fun onCloseClick(floatWindow: FloatWindowBuilder, view: View?) {
        dismiss(true, false)
    }

    private fun onMaskClick(floatWindow: FloatWindowBuilder, view: View?) {
        restore()
    }

    /**
     * Whether the floating window is showing the web app with the given id.
     */
    fun isShowingWebApp(webAppId: Int): Boolean {
        // The -1 check keeps a query for -1 from matching the empty state.
        return this.webAppId != -1 && webAppId == this.webAppId
    }

    /**
     * Whether the floating window is showing the given app.
     */
    fun isShowingApp(app: IMiniApp?): Boolean {
        return app != null && app == miniApp
    }

    /**
     * Restore this webView from floating window to full screen activity.
     */
    fun restore(): Boolean {
        var res = false
        if (null != miniApp) {
            // The web view is taken out of the window and resumed before the app is maximized; the
            // call returns false and changes nothing when no app is shown.
            detachWebView()
            webViewRef.get()?.onResume()

            miniApp?.maximize()

            miniApp = null
            webAppId = -1
            webViewRef = WeakReference(null)

            removeFloatWindow()
            res = true
        }
        return res
    }

    /**
     * Remove the floating window view.
     */
    fun removeFloatWindow() {
        FloatWindowBuilder.remove()
    }

    /**
     * Remove webView from it's parent view.
     */
    fun detachWebView() {
        val wv = webViewRef.get()
        // Does nothing when the web view has been collected or has no parent; a parent that is not
        // a ViewGroup is skipped.
        if (wv?.parent != null) {
            (wv.parent as? ViewGroup)?.removeView(wv)
        }
    }
}
