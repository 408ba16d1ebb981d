/*
 * Launches mini apps through the MiniAppServiceImpl singleton the way a host does, either in a
 * dialog or inside a parent FrameLayout. It then checks the URL the WebView loads, how the view
 * closes, and how a launch error reaches both the error callback and the app delegate. Each test
 * signs in and installs its own RecordingDelegate on the service before launching. The params
 * helper fills in owner, context and an error callback that appends to errors. loadedUrl pumps the
 * main looper until the WebView reports a loaded URL.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.app.Dialog
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import io.miniapp.core.TestSupport
import io.miniapp.core.awaitMain
import io.miniapp.core.openplatform.miniapp.IMiniApp
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.RecordingDelegate
import io.miniapp.core.openplatform.miniapp.WebAppLaunchParameters
import io.miniapp.core.openplatform.miniapp.WebAppLaunchWithDialogParameters
import io.miniapp.core.openplatform.miniapp.WebAppLaunchWithParentParameters
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.pumpUntil
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 9, 10, 13 and 20: mini apps launched as a host launches them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MiniAppViewTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }
    private val delegate = RecordingDelegate()
    /**
     * Filled by the error callback of every params built here, as (code, message) pairs; the
     * offline test compares the whole list, so any extra error fails it.
     */
    private val errors = CopyOnWriteArrayList<Pair<Int, String?>>()

    @Before
    fun signIn() {
        assertTrue(TestSupport.signIn(activity))
        // The service is a singleton shared by all tests, while JUnit builds a new test instance
        // per test, so each test installs its own fresh delegate and sees only its own calls.
        MiniAppServiceImpl.getInstance().appDelegate = delegate
    }

    /**
     * build runs after owner, context and the error callback are set, so a test can add ids, names
     * and start params or override these; a null from build() fails the test at the !!.
     */
    private fun params(build: WebAppParameters.Builder.() -> Unit) = WebAppParameters.Builder()
        .withOwner(activity).withContext(activity).withOnErrorCallback { code, message -> errors += code to message }
        .apply(build).build()!!

    private fun launch(config: WebAppLaunchParameters): IMiniApp =
        awaitMain { MiniAppServiceImpl.getInstance().launch(config) }!!

    private fun loadedUrl(app: IMiniApp): String {
        // The cast holds for every launch in these tests. The URL is loaded later than the launch
        // returns, so the looper is pumped until Robolectric's shadow has recorded one.
        val webView = (app as DefaultWebViewFragment).constrainedWebView.webView!!
        pumpUntil { shadowOf(webView).lastLoadedUrl != null }
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun job9_launchInDialogLoadsTheLaunchUrlAndClosing() {
        val app = launch(WebAppLaunchWithDialogParameters(params { withMiniAppId("app-1"); withStartParam("s1"); withParams(mapOf("a" to "1", "b" to "x y")) }))
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        val url = loadedUrl(app)
        // In the default en configuration the URL starts with the app's address, then lang,
        // platform and a user value; only its user- prefix is checked because the rest varies.
        assertTrue(url, url.startsWith("https://apps.example.test/forecast/?lang=en&platform=Android&user=user-"))
        // startapp follows the user, theme follows startapp, and the extra params come last in map
        // order, with the space in x y encoded as %20 rather than +.
        assertTrue(url, url.contains("&startapp=s1&theme=") && url.endsWith("&a=1&b=x%20y"))
        // requestDismiss must return true; the dialog closes on a later looper pass, after which
        // the fragment's lifecycle has to be DESTROYED.
        assertTrue(app.requestDismiss(false, true, false, null))
        pumpUntil { !dialog.isShowing }
        assertEquals(Lifecycle.State.DESTROYED, (app as DefaultWebViewFragment).lifecycle.currentState)
    }

    @Test
    fun job10_attachedToParentByBotAndName_backdropTapDismisses() {
        var dismissed = 0
        val app = launch(WebAppLaunchWithParentParameters(params { withBotName("weatherbot"); withMiniAppName("forecast") }, parent, onDismiss = { dismissed++ }))
        // The parent holds two children: index 0 is the tap-to-dismiss backdrop and index 1 the
        // mini app view itself, which the click on child 0 relies on.
        assertEquals(2, parent.childCount)
        assertTrue(parent.getChildAt(1) === app)
        assertTrue(loadedUrl(app).startsWith("https://apps.example.test/forecast/?"))
        parent.getChildAt(0).performClick()
        pumpUntil { dismissed == 1 }
        // Dismissal removes both the backdrop and the view.
        assertEquals(0, parent.childCount)
    }

    @Test
    fun job13_offlineApp460ReachesHostAndClosesTheView() {
        var dismissed = false
        // The launch still returns a view; the 460 error arrives afterwards and closes it, so the
        // test waits for onDismiss instead of checking the launch result.
        val app = launch(WebAppLaunchWithParentParameters(params { withMiniAppId("app-3") }, parent, onDismiss = { dismissed = true }))
        pumpUntil(40) { dismissed }
        // The error reaches the parameters' callback and the delegate's onApiError exactly once
        // each, and the view ends up detached from its parent.
        assertEquals(listOf(460 to "mini app is offline"), errors.toList())
        assertEquals(listOf("onApiError 460, mini app is offline"), delegate.calls.toList())
        assertEquals(null, (app as DefaultWebViewFragment).parent)
    }

    @Test
    @Config(qualifiers = "fr-night")
    fun job20_themeAndLanguageInLaunchParamsAndCacheKey() {
        val params = params { withMiniAppId("app-1") }
        val url = loadedUrl(launch(WebAppLaunchWithParentParameters(params, parent)))
        assertTrue(url, url.contains("lang=fr&"))
        // The theme parameters travel URL-encoded in the launch URL; this fragment is bg_color
        // with value #1c1c1d.
        assertTrue(url, url.contains("%22bg_color%22%3A%22%231c1c1d%22"))
        assertTrue(DefaultResourcesProvider.isDark())
        // Even under fr, action_allow resolves to the English Allow.
        assertEquals("Allow", DefaultResourcesProvider.getString("action_allow"))
        // The expected key is the id, then two null parts, then system_true, in this night
        // configuration.
        assertEquals("app-1_null_null" + "system_true", params.getCacheKey())
    }

    @Test
    fun aLaunchWaitsForAPendingDismissal() {
        // pendingDismissal returns the function that completes the dismissal; until it is called,
        // a new launch stays suspended.
        val dismissed = MiniAppServiceImpl.getInstance().pendingDismissal()
        val second = CoroutineScope(Dispatchers.Main).async {
            MiniAppServiceImpl.getInstance().launch(WebAppLaunchWithParentParameters(params { withMiniAppId("app-1") }, parent))
        }
        // A full second of looper time passes, yet the launch neither completes nor adds views to
        // the parent.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        assertFalse(second.isCompleted)
        assertEquals(0, parent.childCount)
        // Completing the dismissal lets the suspended launch run, and the launch then adds the
        // backdrop and the view.
        dismissed()
        pumpUntil { second.isCompleted }
        assertEquals(2, parent.childCount)
    }
}
