/*
 * Implements IAppDelegate for tests. Each method appends "name arg1, arg2" to calls and returns a
 * value built from answer or text, which a test may set beforehand. Boolean methods either pass
 * answer through or turn it into answer == true, and string methods return text. callCustomMethod
 * pairs answer with text, or gives null when text is null.
 */
package io.miniapp.core.openplatform.miniapp

/** A host's IAppDelegate for tests: records each call as "name arg, arg" and gives set answers. */
open class RecordingDelegate : IAppDelegate {
    /**
     * A CopyOnWriteArrayList, so calls can be appended from other threads while the test reads the
     * list.
     */
    val calls: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    /**
     * Defaults to true, so each Boolean method agrees until a test changes it.
     */
    var answer: Boolean? = true
    var text: String? = null

    private fun record(name: String, vararg args: Any?) {
        // trim drops the trailing space when there are no arguments, so a bare call records just
        // its name, for example "onMinimization".
        calls += "$name ${args.joinToString()}".trim()
    }

    override suspend fun launchScheme(app: IMiniApp, url: String) = (answer == true).also { record("launchScheme", url) }
    override suspend fun attachWithAction(app: IMiniApp, action: String, payload: String) = answer.also { record("attachWithAction", action, payload) }
    override fun switchInlineQuery(app: IMiniApp, query: String, types: List<String>) = record("switchInlineQuery", query, types)
    @Deprecated("Use shareLink instead")
    override fun shareLinkOrText(app: IMiniApp, linkOrText: String) = record("shareLinkOrText", linkOrText)
    override fun shareLink(app: IMiniApp, link: String?, text: String?) = record("shareLink", link, text)
    override suspend fun callCustomMethod(app: IMiniApp, method: String, params: String?): Pair<Boolean, String>? =
        text?.let { (answer == true) to it }.also { record("callCustomMethod", method, params) }
    override suspend fun scanQrCodeForResult(app: IMiniApp, subTitle: String?) = text.also { record("scanQrCodeForResult", subTitle) }
    override suspend fun checkPeerMessageAccess(app: IMiniApp) = answer.also { record("checkPeerMessageAccess") }
    override suspend fun requestPeerMessageAccess(app: IMiniApp) = answer.also { record("requestPeerMessageAccess") }
    override suspend fun sendMessageToPeer(app: IMiniApp, content: String?) = answer.also { record("sendMessageToPeer", content) }
    override suspend fun requestPhoneNumberToPeer(app: IMiniApp) = answer.also { record("requestPhoneNumberToPeer") }
    override suspend fun canUseBiometryAuth(app: IMiniApp) = answer.also { record("canUseBiometryAuth") }
    override suspend fun updateBiometryToken(app: IMiniApp, token: String?, reason: String?) = text.also { record("updateBiometryToken", token, reason) }
    override fun openBiometrySettings(app: IMiniApp) = record("openBiometrySettings")
    override fun onMinimization(app: IMiniApp) = record("onMinimization")
    override fun onMaximize(app: IMiniApp) = record("onMaximize")
    override fun onMoreButtonClick(app: IMiniApp, menuTypes: List<String>) = (answer == true).also { record("onMoreButtonClick", menuTypes) }
    override fun onMenuButtonClick(app: IMiniApp, type: String) = record("onMenuButtonClick", type)
    /**
     * Arguments are joined with ", ", so code 404 with message "x" records "onApiError 404, x".
     */
    override fun onApiError(code: Int, message: String?) = record("onApiError", code, message)
}
