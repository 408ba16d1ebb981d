/*
 * Drives the JavaScript bridge of a launched mini app from the page side and checks what the host
 * delegate receives and what the page gets back. Each test launches app-1 into a FrameLayout, then
 * calls postEvent on the object registered as MiniAppBridge, as the page's script would. Replies
 * are read by parsing the receiveEvent scripts recorded by the ScriptsWebView shadow. A custom
 * method is offered to the delegate first and reaches the server only when the host gives no
 * answer, which the server's request log shows. Dialogs the bridge opens are answered by clicking
 * their buttons. Permission and file requests go through the WebChromeClient the library
 * installed.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import io.miniapp.core.TestSupport
import io.miniapp.core.awaitMain
import io.miniapp.core.openplatform.miniapp.DataResult
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.RecordingDelegate
import io.miniapp.core.openplatform.miniapp.WebAppLaunchWithParentParameters
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.pumpUntil
import org.json.JSONObject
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import webview.WebAppBridgeHandler

/** Jobs 15-18: the page's script calls the bridge object, the host is a RecordingDelegate. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageBridgeTest.ScriptsWebView::class])
class PageBridgeTest {
    /** Keeps every script the library evaluates in the page, where ShadowWebView keeps the last. */
    @Implements(WebView::class)
    class ScriptsWebView : ShadowWebView() {
        /**
         * Grows for the whole test; answers re-reads it every time, so earlier replies stay
         * visible and await can pick the nth.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // The script is only recorded, never run, and the callback is never invoked, so the
            // library gets no value back from any evaluation.
            scripts += script
        }
    }

    /**
     * Its request log lets a test prove that a call never reached the server.
     */
    private val server = TestSupport.server
    private val delegate = RecordingDelegate()
    /**
     * Set by the launch's onDismiss callback; the data-send test waits for it.
     */
    private var dismissed = false
    private lateinit var activity: ComponentActivity
    private lateinit var app: DefaultWebViewFragment
    private lateinit var webView: WebView

    @Before
    fun launchApp1() {
        assertTrue(TestSupport.signIn())
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        MiniAppServiceImpl.getInstance().appDelegate = delegate
        val params = WebAppParameters.Builder().withOwner(activity).withContext(activity).withMiniAppId("app-1").build()!!
        // The trailing lambda is the onDismiss callback.
        app = awaitMain { MiniAppServiceImpl.getInstance().launch(WebAppLaunchWithParentParameters(params, parent) { dismissed = true }) } as DefaultWebViewFragment
        webView = app.constrainedWebView.webView!!
        // Tests begin only after the WebView has loaded the launch URL.
        pumpUntil { shadowOf(webView).lastLoadedUrl != null }
    }

    /** What the page's script does: window.MiniAppBridge.postEvent(type, data). */
    private fun post(type: String, data: String?) =
        (shadowOf(webView).getJavascriptInterface("MiniAppBridge") as WebAppBridgeHandler).postEvent(type, data)

    /** The data of each window.receiveEvent(name, data) the page was sent. */
    private fun answers(name: String) = Shadow.extract<ScriptsWebView>(webView).scripts
        .filter { it.contains("receiveEvent(\"$name\", ") }
        .map { it.substringAfter("receiveEvent(\"$name\", ").dropLast(1).let { data -> if (data == "null") null else JSONObject(data) } }

    /**
     * n counts from 1 over every reply with this name since the test began, so the second reply to
     * the same event is await(name, 2).
     */
    private fun await(name: String, n: Int = 1): JSONObject? {
        pumpUntil { answers(name).size >= n }
        return answers(name)[n - 1]
    }

    /**
     * The req_id keys the reply, so replies are matched by id rather than arrival order. params
     * travels as a JSON string inside the request; a null params leaves the key out, because
     * JSONObject.put with null removes the mapping.
     */
    private fun invoke(id: String, method: String, params: String?): JSONObject {
        post("web_app_invoke_custom_method", JSONObject().put("req_id", id).put("method", method).put("params", params).toString())
        pumpUntil { answers("invoke_custom_method").any { it!!.getString("req_id") == id } }
        return answers("invoke_custom_method").first { it!!.getString("req_id") == id }!!.getJSONObject("result")
    }

    /**
     * Clicks a button on the latest AlertDialog Robolectric has seen, which is the one the bridge
     * just opened.
     */
    private fun click(button: Int) = ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()

    @Test
    fun job15_customMethodsRunOnTheServerAfterTheHostDeclines() {
        // setStorageValue answers with the string true as its data, and the later get returns the
        // stored value, so storage lasts across calls for this user and app.
        assertEquals("true", invoke("1", "setStorageValue", """{"key":"city","value":"Oslo"}""").getString("data"))
        val got = invoke("2", "getStorageValue", """{"key":"city"}""")
        assertEquals(listOf(200, "SUCCESS", "Oslo"), listOf(got.getInt("code"), got.getString("message"), got.getString("data")))
        // getStorageKeys answers with a JSON array held in a string, so the check looks for the
        // quoted key.
        assertTrue(invoke("3", "getStorageKeys", null).getString("data").contains("\"city\""))
        // The delegate sees every method with its raw params string, in call order, before the
        // server answers; a missing params shows as null.
        assertEquals(
            listOf("callCustomMethod setStorageValue, {\"key\":\"city\",\"value\":\"Oslo\"}", "callCustomMethod getStorageValue, {\"key\":\"city\"}", "callCustomMethod getStorageKeys, null"),
            delegate.calls,
        )
    }

    @Test
    fun menuMethodsClickTheMenuAndAHostAnswerKeepsTheServerOut() {
        // Counted before the calls, so an equal count at the end proves that neither call reached
        // the server.
        val requests = server.requests().size
        // openFeedback is answered with code 200 and shows up in the delegate's calls as a
        // FEEDBACK menu click, not as a custom method.
        assertEquals(200, invoke("1", "openFeedback", null).getInt("code"))
        // With text set, the host answers getStorageKeys itself.
        delegate.text = "from host"
        assertEquals("from host", invoke("2", "getStorageKeys", null).getString("data"))
        assertEquals(listOf("onMenuButtonClick FEEDBACK", "callCustomMethod getStorageKeys, null"), delegate.calls)
        assertEquals(requests, server.requests().size)
    }

    @Test
    fun aMethodTheServerRefusesIsAnsweredWithABridgeError() {
        // The page gets code 404, the refusal message and empty data.
        val error = invoke("1", "deleteEverything", "{}")
        assertEquals(listOf(404, "unknown method", ""), listOf(error.getInt("code"), error.getString("message"), error.getString("data")))
    }

    @Test
    fun job16_shareLinkForThePageAndSharingTheApp() {
        val url = invoke("1", "generateShareLink", """{"from":"page"}""").getString("url")
        // The short URL is the server base URL plus s/ and a code.
        val code = url.removePrefix(server.baseUrl() + "s/")
        // The share holds the page's from field plus app_id, which the library added for the
        // running app.
        assertEquals(mapOf("app_id" to "app-1", "from" to "page"), (awaitMain { MiniAppServiceImpl.getInstance().getShareInfo(code) } as DataResult.Success).data)
        // The fragment's own share info names the app by type, id and title.
        val info = awaitMain { app.getShareInfo() }!!
        assertEquals(listOf("miniapp", "app-1", "Forecast"), listOf(info.type, info.id, info.title))
        invoke("2", "share", null)
        // Creating the link comes before the delegate is told, so the test waits on the prefix of
        // the last call before matching the eight-character code and the app's title.
        pumpUntil { delegate.calls.lastOrNull()?.startsWith("shareLink") == true }
        assertTrue(delegate.calls.last(), Regex("shareLink ${Regex.escape(server.baseUrl())}s/\\w{8}, Forecast").matches(delegate.calls.last()))
    }

    @Test
    fun aShareLinkWithBadParamsOrRefusedIsAnswered() {
        // Both requests are answered with status 400; the refused one also carries the message bad
        // share.
        assertEquals(400, invoke("1", "generateShareLink", null).getInt("status"))
        val refused = invoke("2", "generateShareLink", """{"app_id":"none"}""")
        assertEquals(listOf(400, "bad share"), listOf(refused.getInt("status"), refused.getString("message")))
    }

    @Test
    fun job17_qrCodePhoneWriteAccessAndSentData() {
        // The delegate's text becomes the scan result that is sent to the page.
        delegate.text = "qr text"
        post("web_app_open_scan_qr_popup", """{"text":"Scan a ticket"}""")
        assertEquals("qr text", await("open_scan_qr_popup")!!.getString("result"))
        // After the result, scan_qr_popup_closed follows with null data.
        assertEquals(null, await("scan_qr_popup_closed"))
        post("web_app_request_phone", null)
        assertTrue(await("request_phone")!!.getBoolean("result"))
        post("web_app_request_write_access", null)
        // Write access opens an AlertDialog: accepting gives result true, and declining the second
        // request gives false in the second reply.
        click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(await("request_write_access")!!.getBoolean("result"))
        post("web_app_request_write_access", null)
        click(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(await("request_write_access", 2)!!.getBoolean("result"))
        // The two write-access requests together add a single requestPeerMessageAccess call.
        assertEquals(listOf("scanQrCodeForResult Scan a ticket", "requestPhoneNumberToPeer", "requestPeerMessageAccess"), delegate.calls)
        // Sending data closes the mini app, which the onDismiss flag shows.
        post("web_app_data_send", """{"data":"done"}""")
        pumpUntil { dismissed }
    }

    @Test
    fun everyOtherHostCallAnswersThePage() {
        // Returned as text by the calls that answer with text, here the biometry token update.
        delegate.text = "token-2"
        post("web_app_check_write_access", null)
        post("web_app_send_message", """{"content":"hi"}""")
        post("web_app_attach", """{"action":"pay","payload":"p1"}""")
        post("web_app_biometry_get_info", null)
        post("web_app_biometry_update_token", """{"token":"t1","reason":"sign"}""")
        post("web_app_biometry_open_settings", null)
        post("web_app_share", """{"link":"https://example.test/x","text":null}""")
        post("web_app_switch_inline_query", """{"query":"q","chat_types":["users","groups"]}""")
        // Only these five replies are awaited; open_settings, share and switch_inline_query are
        // checked only through their delegate calls.
        val names = listOf("check_write_access", "send_message", "attach", "biometry_get_info", "biometry_update_token")
        // Four replies carry true and the token update carries token-2, the delegate's text.
        assertEquals(listOf(true, true, true, true, "token-2"), names.map { await(it)!!.get("result") })
        assertEquals(
            listOf(
                "checkPeerMessageAccess", "sendMessageToPeer hi", "attachWithAction pay, p1", "canUseBiometryAuth",
                "updateBiometryToken t1, sign", "openBiometrySettings", "shareLink https://example.test/x, null",
                "switchInlineQuery q, [users, groups]",
            ),
            delegate.calls,
        )
        // With answer null the page still gets a reply, whose result is null or absent.
        delegate.answer = null
        post("web_app_check_write_access", null)
        assertTrue(await("check_write_access", 2)!!.isNull("result"))
    }

    @Test
    fun job18_permissionsGrantedOrDeniedAndTheFileChooser() {
        val chrome = shadowOf(webView).webChromeClient
        // The app already holds CAMERA, so once the page's request is accepted in the dialog, no
        // system permission prompt is needed.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val camera = Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(camera)
        // The dialog's message is the resource name without its android.webkit.resource. prefix.
        assertEquals("VIDEO_CAPTURE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        click(AlertDialog.BUTTON_POSITIVE)
        pumpUntil { camera.answer != null }
        assertEquals("granted", camera.answer)

        val microphone = Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        chrome.onPermissionRequest(microphone)
        click(AlertDialog.BUTTON_POSITIVE)
        // Without RECORD_AUDIO granted, accepting the dialog makes the library ask the activity
        // for the permission.
        pumpUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        pumpUntil { microphone.answer != null }
        assertEquals("denied", microphone.answer)

        var picked: List<Uri>? = null
        // onShowFileChooser returns true when the library takes the request and starts an activity
        // for result. A result carrying one data URI reaches the callback as a one-item list.
        assertTrue(chrome.onShowFileChooser(webView, { picked = it?.toList() }, Chooser()))
        val photo = Uri.parse("content://files/photo.png")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        pumpUntil { picked != null }
        assertEquals(listOf(photo), picked)

        // A result with no single file, as when several are picked, still answers the page.
        var answered = false
        chrome.onShowFileChooser(webView, { answered = it == null }, Chooser())
        // An empty Intent carries no data URI; the callback must receive null.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        pumpUntil { answered }
    }

    /** A page's camera or microphone request, as the WebView hands it to its chrome client. */
    private class Request(private val resource: String) : PermissionRequest() {
        /**
         * Records whether the library called grant or deny; null until one of them is called.
         */
        var answer: String? = null
        override fun getOrigin(): Uri = Uri.parse("https://apps.example.test/")
        override fun getResources() = arrayOf(resource)
        override fun grant(resources: Array<out String>?) { answer = "granted" }
        override fun deny() { answer = "denied" }
    }

    /**
     * Params for picking a single image, with capture off and no title or filename hint.
     */
    private class Chooser : FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }
}
