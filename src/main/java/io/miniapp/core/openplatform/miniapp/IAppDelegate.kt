package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

@Keep
interface IAppDelegate{

    /**
     * for other url schema
     */
    suspend fun launchScheme(app: IMiniApp, url: String): Boolean

    suspend fun attachWithAction(app: IMiniApp, action: String, payload: String): Boolean?
    /**
     *  choose chat type shortcut
     */
    fun switchInlineQuery(app: IMiniApp, query: String, types: List<String>)
    /**
     * Superseded by shareLink, which takes the link and the text as separate nullable arguments
     * instead of one combined string.
     */
    @Deprecated("Use shareLink instead")
    fun shareLinkOrText(app: IMiniApp, linkOrText: String)
    /**
     * Either link or text may be null, so implementations must handle a share carrying only one of
     * them, or neither.
     */
    fun shareLink(app: IMiniApp, link: String?, text: String?)

    suspend fun callCustomMethod(app: IMiniApp, method: String, params: String?): Pair<Boolean, String>?
    /**
     * qr code
     */
    suspend fun scanQrCodeForResult(app: IMiniApp, subTitle: String?): String?

    /**
     * mini app send message
     */
    suspend fun checkPeerMessageAccess(app: IMiniApp): Boolean?
    suspend fun requestPeerMessageAccess(app: IMiniApp): Boolean?
    suspend fun sendMessageToPeer(app: IMiniApp, content: String?): Boolean?
    suspend fun requestPhoneNumberToPeer(app: IMiniApp): Boolean?
    suspend fun canUseBiometryAuth(app: IMiniApp): Boolean?
    suspend fun updateBiometryToken(app: IMiniApp, token: String?, reason: String?): String?
    fun openBiometrySettings(app: IMiniApp)

    /**
     * minimization
     */
    fun onMinimization(app: IMiniApp)

    /**
     * maximize
     */
    fun onMaximize(app: IMiniApp)
    /**
     * more button click
     * @return true: interest the button click event; false: button as default behavior
     */
    fun onMoreButtonClick(app:IMiniApp, menuTypes: List<String>): Boolean

    /**
     * menu button click
     */
    fun onMenuButtonClick(app: IMiniApp, type:String)

    /**
     * API call error
     */
    fun onApiError(code: Int, message: String?)
}
