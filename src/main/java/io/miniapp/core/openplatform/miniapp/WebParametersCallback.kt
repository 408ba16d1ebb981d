/*
 * Decides how a url lookup result is opened. For a found Mini App or DApp, it builds
 * WebAppParameters from the settings captured at construction and resumes the suspended caller
 * with them. The Boolean result is true only when the continuation was resumed. It is false when
 * the builder returned null or nothing was found. The Mini App path forwards every style flag, the
 * peer and the bridge provider, while the DApp path passes only context, owner, url and callbacks.
 */
package io.miniapp.core.openplatform.miniapp

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import io.miniapp.bridge.BridgeProvider
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import kotlinx.coroutines.CancellableContinuation
import webview.UrlHandler
import kotlin.coroutines.resume

/**
 * Internal callback for web app parameters
 */
internal class WebParametersCallback(
    private val context: Context,
    private val url: String,
    private val owner: LifecycleOwner,
    private val actionBarBuilder: ((() -> Unit), (() -> Unit)) -> Pair<FrameLayout.LayoutParams, View>,
    private val onErrorCallback: (Int, String?) -> Unit,
    private val continuation: CancellableContinuation<WebAppParameters>,
    private val useWeChatStyle: Boolean,
    private val type: Int,
    private val useModalStyle: Boolean,
    private val useCustomNavigation: Boolean,
    private val isSystem: Boolean,
    private val useCache: Boolean,
    private val autoExpand: Boolean,
    private val startParams: String?,
    private val service: MiniAppServiceImpl,
    private val params: Map<String, String>,
    private val peer: Peer,
    private val bridgeProvider: BridgeProvider
) : (MiniAppDto?, DAppDto?, String?, Map<String, String>?) -> Boolean {
    /**
     * The four arguments come from the lookup. startParam and customParams are combined with the
     * values given at construction.
     */
    override fun invoke(
        miniApp: MiniAppDto?,
        dApp: DAppDto?,
        startParam: String?,
        customParams: Map<String, String>?
    ): Boolean {
        // Opening the url here does not return early. With both values null, the two branches
        // below are skipped and the method ends at the final return false.
        when {
            // Neither a Mini App nor a DApp was found for the url
            miniApp == null && dApp == null -> UrlHandler.openUrl(context, url)
        }

        // A DApp wins when both are present. Its parameters are fixed at
        // TYPE_SIMPLE_WEB_VIEW_BUTTON and ignore the style, cache, start-param and params settings.
        if (dApp != null) {
            // The url comes from dApp.url, not from the url this callback was constructed with.
            val webParameters = WebAppParameters.Builder()
                .withContext(context)
                .withOwner(owner)
                .withUrl(dApp.url)
                .withDAppDto(dApp)
                .withIsDApp(true)
                .withType(TYPE_SIMPLE_WEB_VIEW_BUTTON)
                .withActionBarBuilder(actionBarBuilder)
                .withOnErrorCallback(onErrorCallback)
                .build()
            // A null build result leaves the continuation unresumed and reports false.
            if (webParameters != null) {
                continuation.resume(webParameters)
                return true
            }
            return false
        }

        // Regular Mini App
        if (miniApp != null) {
            // The lookup's startParam takes precedence over the constructor's startParams. For
            // example, lookup "a" with constructor "b" gives "a", and a null lookup value gives
            // "b". How customParams and params combine is decided by service.mergeParams.
            val webParameters = WebAppParameters.Builder()
                .withContext(context)
                .withOwner(owner)
                .withUseWeChatStyle(useWeChatStyle)
                .withType(type)
                .withUseModalStyle(useModalStyle)
                .withUseCustomNavigation(useCustomNavigation)
                .withIsSystem(isSystem)
                .withUseCache(useCache)
                .withAutoExpand(autoExpand)
                .withStartParam(startParam ?: startParams)
                .withParams(service.mergeParams(customParams, params))
                .withPeer(peer)
                .withMiniAppDto(miniApp)
                .withBridgeProvider(bridgeProvider)
                .withActionBarBuilder(actionBarBuilder)
                .withOnErrorCallback(onErrorCallback)
                .build()
            // As in the DApp branch, true is returned only after resuming.
            if (webParameters != null) {
                continuation.resume(webParameters)
                return true
            }
            return false
        }

        // Reached only when both miniApp and dApp were null, after the url was handed to
        // UrlHandler.
        return false
    }
}
