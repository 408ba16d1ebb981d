/*
 * Tests link handling in a launched mini app, with AppConfig naming links.example.test as the link
 * host and open=app as a marking query parameter. follow hands a URL to the page's WebViewClient
 * as a tapped main-frame link, and true means the view took it over. A link naming a bot's app
 * opens that app in a dialog, and DApp parameters win over the app. A link that resolves to
 * nothing, or a link to another host, leaves through a VIEW intent. The app's own pages and file
 * or blob URLs stay in the view. Other schemes and marked links go first to the delegate's
 * launchScheme and open outside only when it answers false. getWebAppParameters turns a link from
 * the host into launch parameters.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import io.miniapp.bridge.BridgeProvider
import io.miniapp.core.TestSupport
import io.miniapp.core.awaitMain
import io.miniapp.core.openplatform.miniapp.AppConfig
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.Peer
import io.miniapp.core.openplatform.miniapp.RecordingDelegate
import io.miniapp.core.openplatform.miniapp.WebAppLaunchWithParentParameters
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.pumpUntil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 12: links met in a mini app's page (followed as the WebView asks its client) or handed by the
 * host, resolved on the stand-in server and launched; and the links that open elsewhere.
 */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }
    private val service = MiniAppServiceImpl.getInstance()
    private val delegate = RecordingDelegate()
    /**
     * The application's shadow, used to read the started intents in order.
     */
    private val started = shadowOf(activity.application)

    @Before
    fun setUp() {
        assertTrue(TestSupport.signIn(activity))
        service.appDelegate = delegate
        // Config and delegate live on the shared service, so tearDown resets both.
        service.appConfig = AppConfig(linkHosts = setOf("links.example.test"), linkQueryParams = mapOf("open" to "app"))
    }

    @After
    fun tearDown() {
        service.appConfig = null
        service.appDelegate = null
    }

    private fun launch(params: WebAppParameters) =
        awaitMain { service.launch(WebAppLaunchWithParentParameters(params, parent)) } as DefaultWebViewFragment

    private fun loadedUrl(app: DefaultWebViewFragment): String {
        val webView = app.constrainedWebView.webView!!
        // The URL may be loaded only after launch returns, so this pumps until the shadow records
        // one.
        pumpUntil { shadowOf(webView).lastLoadedUrl != null }
        return shadowOf(webView).lastLoadedUrl
    }

    /** The page of mini app app-1, loaded. */
    private fun page(): WebView {
        val app = launch(WebAppParameters.Builder().withOwner(activity).withContext(activity).withMiniAppId("app-1").build()!!)
        loadedUrl(app)
        return app.constrainedWebView.webView!!
    }

    /** The page follows [url], a tap on a link; true when the view took it over. */
    private fun WebView.follow(url: String) = webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        // Shaped like a tap on a link: main frame, user gesture, GET, no redirect and no headers.
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /** The view the latest dialog shows. */
    private fun shownView(): DefaultWebViewFragment {
        pumpUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The launched app is the first child of the dialog's content view, and the cast fails the
        // test if it is anything else.
        return (ShadowDialog.getLatestDialog() as Dialog).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as DefaultWebViewFragment
    }

    private fun nextIntent(): Intent {
        // peek waits without consuming, then nextStartedActivity takes that same intent off the
        // queue.
        pumpUntil { started.peekNextStartedActivity() != null }
        return started.nextStartedActivity
    }

    @Test
    fun job12_aMiniAppLinkInThePageLaunchesTheApp() {
        // The path weatherbot/forecast names the bot and its app, and startapp and ref must reach
        // the new app's URL.
        assertTrue(page().follow("https://links.example.test/weatherbot/forecast?startapp=s1&ref=x"))
        val url = loadedUrl(shownView())
        // The URL is the failure message; startapp must sit between other parameters, with ref
        // last.
        assertTrue(url, url.startsWith("https://apps.example.test/forecast/?") && url.contains("&startapp=s1&") && url.endsWith("&ref=x"))
    }

    @Test
    fun job12_aLinkTheHostHandsInGivesTheParametersToLaunch() {
        val params = awaitMain {
            // app=app-1 in the query picks the app by id, and the params map must later show up at
            // the end of the loaded URL.
            service.getWebAppParameters(
                activity, activity, "https://links.example.test/?app=app-1&startapp=s2",
                { _, _ -> FrameLayout.LayoutParams(-1, 100) to View(activity) }, { _, _ -> },
                Peer("user-1", null, null), object : BridgeProvider {}, params = mapOf("a" to "1"),
            )
        }!!
        assertEquals("forecast", params.miniAppDto!!.name)
        val url = loadedUrl(launch(params))
        // &a=1 at the end shows the extra params follow startapp.
        assertTrue(url, url.contains("&startapp=s2&") && url.endsWith("&a=1"))
    }

    @Test
    fun aDAppWinsOverAMiniAppWhenBothResolve() {
        // Both names resolve, yet the dialog shows the DApp, and only one dialog opens.
        assertTrue(page().follow("https://links.example.test/weatherbot/forecast?dapp=dapp-1"))
        val view = shownView()
        assertTrue(view.webAppParameters.isDApp)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("https://dapp.example.test/swap?dapp_id=dapp-1", loadedUrl(view))
    }

    @Test
    fun aLinkThatNamesNothingOpensOutsideTheApp() {
        // nothing names no app of weatherbot, so the link leaves through ACTION_VIEW with its URL
        // unchanged and no dialog.
        assertTrue(page().follow("https://links.example.test/weatherbot/nothing"))
        val intent = nextIntent()
        assertEquals(Intent.ACTION_VIEW to "https://links.example.test/weatherbot/nothing", intent.action to intent.dataString)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun otherHttpLinksOpenInTheBrowserWhileTheAppsOwnFileAndBlobUrlsStay() {
        val page = page()
        for (url in listOf("file:///android_asset/a.html", "blob:https://apps.example.test/1", "https://apps.example.test/forecast/more")) {
            // false lets the web view load these URLs itself.
            assertFalse(url, page.follow(url))
        }
        // A link to another host is taken over and opened as a browsable VIEW intent, and exactly
        // one intent is started.
        assertTrue(page.follow("https://news.example.test/today"))
        val intent = nextIntent()
        assertEquals("https://news.example.test/today", intent.dataString)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun otherSchemesAndMarkedLinksGoToTheHostFirstThenOutside() {
        val page = page()
        // With answer still true the delegate accepts tel:123, so after a second of looper time no
        // activity has been started.
        assertTrue(page.follow("tel:123"))
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        assertNull(started.nextStartedActivity)

        // The delegate now declines, so the link falls back to a VIEW intent.
        delegate.answer = false
        assertTrue(page.follow("mailto:a@example.test"))
        assertEquals("mailto:a@example.test", nextIntent().dataString)
        // Marked by the host's query parameters, with one path segment: a deep-link page.
        assertTrue(page.follow("https://links.example.test/weatherbot?open=app"))
        assertEquals("https://links.example.test/weatherbot?open=app", nextIntent().dataString)
        // All three links reached launchScheme in order, including those that then opened outside.
        assertEquals(listOf("tel:123", "mailto:a@example.test", "https://links.example.test/weatherbot?open=app"),
            delegate.calls.filter { it.startsWith("launchScheme") }.map { it.removePrefix("launchScheme ") })
    }
}
