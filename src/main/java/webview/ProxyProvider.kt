package webview

import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import org.json.JSONObject

/**
 * Answers the page's requests that the host decides.
 */
class ProxyProvider(
    private val webApp: WebAppBridgeHandler,
    private val resourcesProvider: IResourcesProvider,
) {
    fun returnPhoneAccess(granted: Boolean) {
        webApp.sendEvent("phone_access", JSONObject().put("status", if (granted) "sent" else "cancelled"))
    }

    fun returnQrCodeResult(text: String) {
        webApp.sendEvent("qr_result", JSONObject().put("data", text))
    }

    fun close() {
        webApp.sendEvent("qr_closed", null)
    }

    fun returnSendMessageAccess(allowed: Boolean?) {
        webApp.sendEvent("send_message_access", JSONObject().put("status", if (allowed == true) "allowed" else "cancelled"))
    }
}
