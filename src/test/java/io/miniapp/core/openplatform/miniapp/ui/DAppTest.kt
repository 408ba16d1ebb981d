/*
 * Launches DApps through MiniAppServiceImpl from a plain activity that signs in before each test.
 * A known DApp loads the URL from the server's launch endpoint in its fragment's web view, with
 * one dialog shown. An unknown DApp reports 404 through the error callback, hides the progress bar
 * and stays resumed. Four 460 answers report 460 once and destroy the fragment.
 */
package io.miniapp.core.openplatform.miniapp.ui

import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import io.miniapp.core.TestSupport
import io.miniapp.core.awaitMain
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.miniapp.DAppLaunchWParameters
import io.miniapp.core.openplatform.miniapp.DataResult
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.pumpUntil
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 11: a DApp launched as a host launches it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DAppTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val service = MiniAppServiceImpl.getInstance()
    /**
     * Collects the (code, message) pairs that each launch's error callback reports.
     */
    private val errors = CopyOnWriteArrayList<Pair<Int, String?>>()

    @Before
    fun signIn() {
        assertTrue(TestSupport.signIn(activity))
    }

    private fun launch(dApp: DAppDto): DefaultWebViewFragment {
        val params = WebAppParameters.Builder().withOwner(activity).withContext(activity)
            .withOnErrorCallback { code, message -> errors += code to message }.build()!!
        // The cast makes the test fail if launch returns anything other than a
        // DefaultWebViewFragment.
        return awaitMain { service.launch(DAppLaunchWParameters(params, dApp)) } as DefaultWebViewFragment
    }

    private fun swap() = (awaitMain { service.getDAppInfo("dapp-1") } as DataResult.Success).data!!

    @Test
    fun job11_theDAppsRedirectLoadsInItsOwnView() {
        val webView = launch(swap()).constrainedWebView.webView!!
        // The URL may be loaded only later, so the main looper is pumped until the shadow records
        // one.
        pumpUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://dapp.example.test/swap?dapp_id=dapp-1", shadowOf(webView).lastLoadedUrl)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The launch request carries a url query parameter that starts with https.
        assertTrue(TestSupport.server.requests().any { it.startsWith("GET /api/v1/dapps/dapp-1/launch?url=https") })
    }

    @Test
    fun aFailedLaunchReachesTheCallbackAnd460ClosesTheView() {
        // dapp-x is unknown to the server; only the id and URL are given, and the other fields are
        // null.
        val unknown = launch(DAppDto("dapp-x", null, "https://dapp.example.test/x", null, null, null, null, null, null, null))
        pumpUntil { errors.isNotEmpty() }
        assertEquals(listOf(404 to "dapp not found"), errors.toList())
        assertFalse(unknown.progressBarLayout.isVisible)
        assertEquals(Lifecycle.State.RESUMED, unknown.lifecycle.currentState)

        // Cleared so the next assertion sees only the second launch's errors.
        errors.clear()
        val swap = swap()
        // The next four answers are 460, and errors must then hold exactly one 460 entry.
        TestSupport.server.failNext(4, 460)
        val offline = launch(swap)
        pumpUntil { offline.lifecycle.currentState == Lifecycle.State.DESTROYED }
        assertEquals(listOf(460 to "unavailable"), errors.toList())
    }
}
