/*
 * Exercises the tool bar of a mini app launched into a parent FrameLayout: the more button and its
 * sheet of menu rows, the actionShare, minimise and back actions, the close confirmation, and an
 * action bar the host builds itself. The delegate answers false by default, so the library opens
 * its own menu sheet; with answer true the host takes the tap instead. launch seeds the WebView
 * history with the launch URL and pageOpens adds pages, so back presses have history to walk. tap
 * and sheetRow press views as a user would.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.children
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 14: the tool bar, back, close and the menu, as a host's user works them. */
@RunWith(RobolectricTestRunner::class)
class ToolBarTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }
    /**
     * With answer false the host does not take the more button, so the library shows its own
     * sheet.
     */
    private val delegate = RecordingDelegate().apply { answer = false }
    private var dismissed = false
    /**
     * The menu types offered to the delegate, in this order, as onMoreButtonClick records them.
     */
    private val menu = "[FEEDBACK, PRIVACY, RELOAD, SHARE, TERMS, SHORTCUT]"

    @Before
    fun signIn() {
        assertTrue(TestSupport.signIn(activity))
        MiniAppServiceImpl.getInstance().appDelegate = delegate
    }

    private fun launch(build: WebAppParameters.Builder.() -> Unit = {}): DefaultWebViewFragment {
        val params = WebAppParameters.Builder().withOwner(activity).withContext(activity).withMiniAppId("app-1")
            .withOnErrorCallback { _, _ -> }.apply(build).build()!!
        val app = awaitMain {
            MiniAppServiceImpl.getInstance().launch(WebAppLaunchWithParentParameters(params, parent, onDismiss = { dismissed = true }))
        } as DefaultWebViewFragment
        val web = shadowOf(app.constrainedWebView.webView)
        pumpUntil { web.lastLoadedUrl != null }
        // Making the launch URL the first history entry means going back stops there, and the
        // launch page has nothing to go back to.
        web.pushEntryToHistory(web.lastLoadedUrl)
        return app
    }

    /** The page opens [url]: the WebView adds it to its history and reports it loaded. */
    private fun DefaultWebViewFragment.pageOpens(url: String) {
        shadowOf(constrainedWebView.webView).run {
            pushEntryToHistory(url)
            // The history entry and the load callbacks come before loadUrl, and idling then runs
            // whatever the callbacks posted before the next tap.
            performSuccessfulPageLoadClientCallbacks()
        }
        constrainedWebView.webView!!.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun DefaultWebViewFragment.tap(id: Int) = findViewById<View>(id).performClick()

    private fun sheetRow(type: String): View {
        val sheet = ShadowDialog.getLatestDialog()
        // The latest dialog's content holds one view group whose children are TextView rows
        // labelled by menu type; a missing label throws NoSuchElementException.
        val rows = sheet.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return rows.children.first { (it as TextView).text == type }
    }

    @Test
    fun job14_menuToTheHost_backThroughHistory_thenCloseWithConfirmation() {
        val app = launch()
        // With answer false the host is offered the menu first and then the sheet opens; picking a
        // row closes the sheet and reports that row to the host.
        app.tap(R.id.actionMore)
        assertEquals("onMoreButtonClick $menu", delegate.calls.last())
        sheetRow("FEEDBACK").performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("onMenuButtonClick FEEDBACK", delegate.calls.last())

        // With closing confirmation on, closing asks before dismissing.
        app.setupClosingBehavior(true)
        app.pageOpens("https://apps.example.test/forecast/today")
        app.pageOpens("https://apps.example.test/forecast/week")
        app.tap(R.id.actionShare)
        activity.onBackPressedDispatcher.onBackPressed()
        // With two pages above the launch page, the actionShare tap and the system back each go
        // back one page, so goBack runs twice.
        assertEquals(2, shadowOf(app.constrainedWebView.webView).goBackInvocations)

        // Back at the launch page there is no history left, so the same tap asks to close instead.
        app.tap(R.id.actionShare)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.isShowing)
        // Only one confirmation AlertDialog has been shown, so going back opened none.
        assertEquals(1, ShadowDialog.getShownDialogs().distinct().count { it is AlertDialog })
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Declining keeps the view attached to its parent.
        assertSame(parent, app.parent)

        activity.onBackPressedDispatcher.onBackPressed()
        // A back press while the confirmation shows leaves it open.
        assertTrue(confirm.isShowing)
        // Confirming dismisses the view and detaches it.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        pumpUntil { dismissed }
        assertNull(app.parent)
    }

    @Test
    fun hostTakesTheMoreButton_reloadRowReloads_minimiseTellsTheHost() {
        val app = launch()
        delegate.answer = true
        // With answer true the host takes the more button: the menu is still offered, but no
        // dialog is shown at all.
        app.tap(R.id.actionMore)
        assertEquals("onMoreButtonClick $menu", delegate.calls.last())
        assertNull(ShadowDialog.getLatestDialog())

        delegate.answer = false
        app.tap(R.id.actionMore)
        val reloads = shadowOf(app.constrainedWebView.webView).reloadInvocations
        // RELOAD is handled by the library, which reloads the WebView exactly once, and it is not
        // passed to the host as a menu click.
        sheetRow("RELOAD").performClick()
        assertEquals(reloads + 1, shadowOf(app.constrainedWebView.webView).reloadInvocations)
        assertFalse(delegate.calls.any { it.startsWith("onMenuButtonClick") })

        app.tap(R.id.actionMinimize)
        assertEquals("onMinimization", delegate.calls.last())
        webview.MiniAppFloatWindow.restore()
    }

    @Test
    fun hostBuiltActionBarGetsTheMenuAndCloseActions() {
        val bar = View(activity)
        var actions: Pair<() -> Unit, () -> Unit>? = null
        val app = launch {
            // The builder receives the menu and close actions and returns layout params with the
            // bar, here full width and 100 high.
            withActionBarBuilder { click, close -> actions = click to close; FrameLayout.LayoutParams(MATCH_PARENT, 100) to bar }
        }
        // The host's bar is the first child of the web view layout and takes the place of the
        // built-in bar, so no actionShare view exists.
        assertSame(bar, app.webViewLayout.getChildAt(0))
        assertNull(app.findViewById<View>(R.id.actionShare))
        delegate.answer = true
        // With answer true, the menu action only tells the host.
        actions!!.first()
        assertEquals("onMoreButtonClick $menu", delegate.calls.last())
        // The close action dismisses the view.
        actions!!.second()
        pumpUntil { dismissed }
        // The tap-to-dismiss backdrop goes with the view.
        assertEquals(0, parent.childCount)
    }
}
