package webview

import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import org.json.JSONObject

/**
 * Answers the page's requests (see "Page bridge" in the README): the answer to `web_app_x` is the
 * event `x` with `{"result": …}`.
 */
class ProxyProvider(
    private val webApp: WebAppBridgeHandler,
    private val resourcesProvider: IResourcesProvider,
) {
    fun returnPhoneAccess(granted: Boolean) = returnResult("request_phone", granted)

    fun returnQrCodeResult(text: String) = returnResult("open_scan_qr_popup", text)

    fun close() = webApp.sendEvent("scan_qr_popup_closed", null)

    fun returnSendMessageAccess(allowed: Boolean?) = returnResult("request_write_access", allowed == true)

    /** Answers the custom method request [reqId] with [result], the JSON object processRequest gives. */
    fun returnCustomMethodResult(reqId: String, result: String) =
        webApp.sendEvent("invoke_custom_method", JSONObject().put("req_id", reqId).put("result", JSONObject(result)))

    /** Answers the page's request [name] (its type without `web_app_`) with [result]; null stays null. */
    fun returnResult(name: String, result: Any?) = webApp.sendEvent(name, JSONObject().put("result", JSONObject.wrap(result)))
}
