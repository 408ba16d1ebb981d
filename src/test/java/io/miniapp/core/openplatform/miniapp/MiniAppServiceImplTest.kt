/*
 * Exercises the MiniAppServiceImpl singleton against the server after a sign-in before each test.
 * It covers lookups by id, by bot and app name, in a batch, of a DApp, and of share data by short
 * code. Unknown ids give a Failure or null, and getMiniApp also reports the 404 to the host
 * delegate.
 */
package io.miniapp.core.openplatform.miniapp

import io.miniapp.core.awaitMain
import io.miniapp.core.TestSupport.signIn
import io.miniapp.core.openplatform.common.data.OpenServiceRepository
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MiniAppServiceImplTest {
    private val service = MiniAppServiceImpl.getInstance()

    @Before
    fun setUp() {
        signIn()
    }

    @Test
    fun miniAppInfoByIdAndByBotAndName() {
        val byId = awaitMain { service.getMiniAppInfo("app-1") } as DataResult.Success
        assertEquals("forecast", byId.data!!.identifier)
        // getMiniApp returns the bare data instead of a DataResult, equal to the lookup by id.
        assertEquals(byId.data, awaitMain { service.getMiniApp("weatherbot", "forecast") })
    }

    @Test
    fun anUnknownMiniAppGivesNullAndReachesTheHost() {
        val host = RecordingDelegate()
        // The delegate is set on the shared singleton, so it is cleared at the end to keep it out
        // of later tests.
        service.appDelegate = host
        assertNull(awaitMain { service.getMiniApp("weatherbot", "no-such-app") })
        assertEquals(listOf("onApiError 404, mini app not found"), host.calls)
        assertTrue(awaitMain { service.getMiniAppInfo("no-such-app") } is DataResult.Failure)
        service.appDelegate = null
    }

    @Test
    fun batchInfoKeepsTheKnownIdsInOrder() {
        val result = awaitMain { service.batchGetMiniApps(listOf("app-2", "nope", "app-1")) } as DataResult.Success
        // nope is dropped, and the known ids keep the order they were asked in.
        assertEquals(listOf("app-2", "app-1"), result.data!!.map { it.id })
        assertEquals("weatherbot", result.data!![1].botName)
    }

    @Test
    fun dAppInfo() {
        val result = awaitMain { service.getDAppInfo("dapp-1") } as DataResult.Success
        assertEquals("Swap", result.data!!.title)
    }

    @Test
    fun shareInfoByCode() {
        val link = awaitMain {
            OpenServiceRepository.getInstance().generateShareLink(mapOf("app_id" to "app-1", "start" to "x")).first()
        }
        // The code is the last path segment of the short URL that generateShareLink returns, and
        // reading it back must give the same parameters.
        val code = link.shortUrl.substringAfterLast("/")
        val result = awaitMain { service.getShareInfo(code) } as DataResult.Success
        assertEquals(mapOf("app_id" to "app-1", "start" to "x"), result.data)
        assertTrue(awaitMain { service.getShareInfo("unknown") } is DataResult.Failure)
    }
}
