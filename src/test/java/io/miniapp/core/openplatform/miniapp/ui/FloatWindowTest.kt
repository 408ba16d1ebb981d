/*
 * Launches the mini app app-1 into a FrameLayout content view with a RecordingDelegate as host,
 * waits until the page has a URL, then runs ToolBarMinimizeAction. The web view then sits in the
 * single floating window in GlobalState.registry, and the fragment is hidden. Tapping the window's
 * click mark moves the same web view back, empties the registry, shows the fragment and adds
 * onMaximize after onMinimization. The close button empties the registry and leads to onDismiss.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import io.miniapp.core.R
import io.miniapp.core.TestSupport
import io.miniapp.core.awaitMain
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.RecordingDelegate
import io.miniapp.core.openplatform.miniapp.WebAppLaunchWithParentParameters
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.pumpUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import webview.GlobalState

/** Job 19: the tool bar's minimise shows the page in the floating window; a tap restores, the close button closes. */
@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }
    private val host = RecordingDelegate()
    private var dismissed = false

    private fun launch(): DefaultWebViewFragment {
        TestSupport.signIn(activity)
        MiniAppServiceImpl.getInstance().appDelegate = host
        val params = WebAppParameters.Builder().withOwner(activity).withContext(activity).withMiniAppId("app-1").build()!!
        val app = awaitMain {
            MiniAppServiceImpl.getInstance().launch(WebAppLaunchWithParentParameters(params, parent, onDismiss = { dismissed = true }))
        } as DefaultWebViewFragment
        // Pumps the main looper until the web view reports a URL, so minimising acts on a loaded
        // page.
        pumpUntil { app.constrainedWebView.webView?.url != null }
        // The action object is invoked directly as a function.
        ToolBarMinimizeAction(app)()
        return app
    }

    /**
     * single() fails the test unless exactly one floating window is registered.
     */
    private fun floatWindow() = GlobalState.registry.single()

    @Test
    fun minimiseThenTapRestores() {
        val app = launch()
        val webView = app.constrainedWebView.webView!!
        assertFalse(app.isShown)
        // assertSame shows the same web view instance was moved into the window's webContainer.
        assertSame(floatWindow().findView(R.id.webContainer), webView.parent)
        assertEquals(listOf("onMinimization"), host.calls)

        floatWindow().findView(R.id.clickMarkView).performClick()
        assertTrue(GlobalState.registry.isEmpty())
        assertSame(app.constrainedWebView, webView.parent)
        assertTrue(app.isShown)
        assertEquals(listOf("onMinimization", "onMaximize"), host.calls)
    }

    @Test
    fun theCloseButtonClosesTheApp() {
        launch()
        floatWindow().findView(R.id.closeButton).performClick()
        // The close is awaited through the onDismiss flag before the registry is checked.
        pumpUntil { dismissed }
        assertTrue(GlobalState.registry.isEmpty())
    }
}
