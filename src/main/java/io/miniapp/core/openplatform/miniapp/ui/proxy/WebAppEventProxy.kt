/*
 * Turns the page's bridge events into fragment actions and host delegate calls, and sends answers
 * back to the page. onEvent parses the event data once and picks a branch by event type; the
 * fragment handles plain UI events itself, while requests that need an answer run as coroutines in
 * the owner's lifecycleScope and reply through the fragment's proxy. Custom methods go to the
 * menu, then the host, then the server.
 */
package io.miniapp.core.openplatform.miniapp.ui.proxy

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.openplatform.miniapp.ui.DefaultWebViewFragment
import io.miniapp.core.openplatform.miniapp.ui.MenuInterceptor
import io.miniapp.core.openplatform.miniapp.ui.finishSendWebViewData
import io.miniapp.core.openplatform.miniapp.ui.processRequest
import io.miniapp.core.openplatform.miniapp.ui.requestPhoneAccess
import io.miniapp.core.openplatform.miniapp.ui.requestQrCodeScan
import io.miniapp.core.openplatform.miniapp.ui.showSendMessageAccessDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * Carries out the events the page posts to the mini app view (see "Page bridge" in the README);
 * each answer goes back through the fragment's proxyProvider.
 */
internal class WebAppEventProxy(
    private val context: Context,
    private val resourcesProvider: IResourcesProvider,
    private val fragment: DefaultWebViewFragment,
    private val owner: LifecycleOwner,
    private val parameters: WebAppParameters,
) {
    /**
     * Read on each use, so a delegate set or cleared later is seen; while it is null the branches
     * that use it do nothing.
     */
    private val delegate get() = MiniAppServiceImpl.getInstance().appDelegate
    /**
     * Also read on each use; while it is null, answers are dropped.
     */
    private val proxy get() = fragment.proxyProvider

    /** [eventData] is a JSON object, or null for an event without data. */
    fun onEvent(eventType: String, eventData: String?) {
        // A null payload becomes an empty object, so the opt lookups below return their defaults:
        // "" from optString, null from optText.
        val data = JSONObject(eventData ?: "{}")
        // An event type with no branch here is ignored.
        when (eventType) {
            "web_app_ready" -> fragment.hideLoading()
            "web_app_close" -> fragment.requestDismiss(true, true, false, null)
            "web_app_invoke_custom_method" -> launch { invokeCustomMethod(data) }
            "web_app_open_scan_qr_popup" -> launch { fragment.requestQrCodeScan(data.optString("text")) }
            "web_app_request_phone" -> launch { fragment.requestPhoneAccess() }
            "web_app_request_write_access" -> delegate?.let { fragment.showSendMessageAccessDialog(it) }
            "web_app_data_send" -> fragment.finishSendWebViewData()
            "web_app_share" -> delegate?.shareLink(fragment, data.optText("link"), data.optText("text"))
            "web_app_switch_inline_query" -> delegate?.switchInlineQuery(
                fragment, data.optString("query"), data.optJSONArray("chat_types")?.let { types ->
                    List(types.length()) { types.getString(it) }
                }.orEmpty()
            )
            "web_app_check_write_access" -> answer("check_write_access") { delegate?.checkPeerMessageAccess(fragment) }
            "web_app_send_message" -> answer("send_message") { delegate?.sendMessageToPeer(fragment, data.optText("content")) }
            "web_app_attach" -> answer("attach") {
                // A missing action or payload is sent as "".
                delegate?.attachWithAction(fragment, data.optString("action"), data.optString("payload"))
            }
            "web_app_biometry_get_info" -> answer("biometry_get_info") { delegate?.canUseBiometryAuth(fragment) }
            "web_app_biometry_update_token" -> answer("biometry_update_token") {
                // A missing token or reason is passed as null.
                delegate?.updateBiometryToken(fragment, data.optText("token"), data.optText("reason"))
            }
            "web_app_biometry_open_settings" -> delegate?.openBiometrySettings(fragment)
        }
    }

    /**
     * A menu method clicks its menu item; any other goes to the host's callCustomMethod, and
     * when the host does not take it, to the server through processRequest.
     */
    private suspend fun CoroutineScope.invokeCustomMethod(data: JSONObject) {
        // A missing method is "", which neither the interceptor nor the host is likely to match,
        // so it goes to the server.
        val method = data.optString("method")
        val params = data.optText("params")
        // The host's pair counts only when its first is true, and its second becomes the data. A
        // null delegate, a null pair or a false first falls through to processRequest, and the
        // coroutine suspends until cont is resumed. An absent mini app id is passed as an empty
        // string.
        val result = if (MenuInterceptor(method, fragment)()) success(null)
        else delegate?.callCustomMethod(fragment, method, params)?.takeIf { it.first }?.let { success(it.second) }
            ?: suspendCancellableCoroutine { cont ->
                launch { fragment.processRequest(method, params, fragment.miniAppId ?: "", cont) }
            }
        // req_id lets the page match this answer to its call.
        proxy?.returnCustomMethodResult(data.optString("req_id"), result)
    }

    /**
     * For example, success("x") gives {"code":200,"message":"SUCCESS","data":"x"}, and
     * success(null) drops the data key, because org.json's put removes a key whose value is null.
     */
    private fun success(data: String?) = JSONObject().put("code", 200).put("message", "SUCCESS").put("data", data).toString()

    /**
     * name is the event type without web_app_. result may suspend, so it runs inside the launched
     * coroutine, not on the caller's stack.
     */
    private fun answer(name: String, result: suspend () -> Any?) = launch { proxy?.returnResult(name, result()) }

    /** Runs [block] on the main thread until the view is destroyed. */
    private fun launch(block: suspend CoroutineScope.() -> Unit) = owner.lifecycleScope.launch(fragment.scopeContext, block = block)

    /** The string at [name], or null when it is missing or null. */
    private fun JSONObject.optText(name: String): String? = if (isNull(name)) null else optString(name)
}
