package webview

import android.content.Context
import android.webkit.WebView
import io.miniapp.core.openplatform.common.apis.data.AppSettings
import java.util.concurrent.atomic.AtomicInteger

/**
 * The mini app's WebView, holding what the page has set; a null value means the page set nothing.
 */
open class WebViewConfig(context: Context) : WebView(context) {
    var bgColor: Int? = null
    var headColor: Int? = null
    var backButtonVisible: Boolean? = null
    var closingBehavior: Boolean? = null
    var showHead: Boolean? = null
    var showFullscreen: Boolean? = null
    var appSettings: AppSettings? = null
    var orientationLocked: Boolean? = null
    var allowVerticalSwipe: Boolean? = null

    private val webAppId = ids.incrementAndGet()

    /** Identifies this web view among those the process has made. */
    fun getWebAppId(): Int = webAppId

    private companion object {
        val ids = AtomicInteger()
    }
}
