package io.miniapp.core.openplatform.miniapp

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import io.miniapp.bridge.BridgeProvider
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.common.network.error.MiniAppXError
import io.miniapp.core.openplatform.miniapp.ui.DefaultResourcesProvider
import io.miniapp.core.openplatform.miniapp.ui.DefaultWebViewFragment
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException
import webview.MoshiProvider

/**
 * The mini app service a host calls, after sign-in. Each lookup runs on the main scope and returns
 * when the server has answered.
 */
@Keep
class MiniAppServiceImpl private constructor() {

    /** The host's delegate; the library calls it for what only the host can do. */
    var appDelegate: IAppDelegate? = null

    var appConfig: AppConfig? = null

    /** The host's texts and theme; DefaultResourcesProvider when null. */
    var resourcesProvider: IResourcesProvider? = null

    private val repository by lazy(RepositoryProvider)

    private val mainScope = MainScope()

    /** Completed when the last mini app that began to close is gone; a launch waits for it. */
    private var dismissRequests: CompletableDeferred<Boolean>? = null

    fun scope(): CoroutineScope = mainScope

    /**
     * Shows the mini app or DApp [config] describes and returns it once shown; null when it cannot
     * be launched. A launch waits until a mini app that is closing is gone.
     */
    suspend fun launch(config: WebAppLaunchParameters): IMiniApp? =
        suspendCancellableCoroutine { continuation ->
            scope().launch {
                LaunchBlock(dismissRequests, config, this@MiniAppServiceImpl, continuation).run()
            }
        }

    internal suspend fun launchWithDialog(config: WebAppLaunchWithDialogParameters, callback: (IMiniApp?) -> Unit) {
        launchWithDialogCallback(config.parameters, config, callback)
    }

    internal suspend fun launchAndAttachTo(config: WebAppLaunchWithParentParameters, callback: (IMiniApp) -> Unit) {
        LaunchAndAttachBlock(config, this, config.parameters, callback).run()
    }

    internal suspend fun launchDApp(config: DAppLaunchWParameters, callback: (IMiniApp) -> Unit) {
        LaunchDAppBlock(this, config.parameters, config, callback).run()
    }

    /**
     * Opens [url], met in a view with the settings [params]. An [isInternal] link is looked up and
     * the DApp or mini app it names launched in a new view (a link naming neither opens outside the
     * app); any other url opens as a DApp page in a new view. True when a view was launched.
     */
    suspend fun launchDApp(params: WebAppParameters, url: String, isInternal: Boolean): Boolean {
        if (isInternal) return resolveLink(url, OpenUrlCallback(params, url, this))
        createMiniApp(params.copy(url = url, isDApp = true, dAppDto = null))
        return true
    }

    /**
     * The parameters that launch the DApp or mini app the link [url] names, with the host's
     * settings; the link's start parameter and query parameters go over [startParams] and [params].
     * Null when the link names neither: it is then opened outside the app.
     */
    suspend fun getWebAppParameters(
        context: Context,
        owner: LifecycleOwner,
        url: String,
        actionBarBuilder: ((() -> Unit), (() -> Unit)) -> Pair<FrameLayout.LayoutParams, View>,
        onErrorCallback: (Int, String?) -> Unit,
        peer: Peer,
        bridgeProvider: BridgeProvider,
        params: Map<String, String> = emptyMap(),
        startParams: String? = null,
        type: Int = TYPE_SIMPLE_WEB_VIEW_BUTTON,
        useWeChatStyle: Boolean = true,
        useModalStyle: Boolean = false,
        useCustomNavigation: Boolean = false,
        isSystem: Boolean = false,
        useCache: Boolean = true,
        autoExpand: Boolean = false,
    ): WebAppParameters? = suspendCancellableCoroutine { continuation ->
        scope().launch {
            val callback = WebParametersCallback(
                context, url, owner, actionBarBuilder, onErrorCallback, continuation, useWeChatStyle, type,
                useModalStyle, useCustomNavigation, isSystem, useCache, autoExpand, startParams,
                this@MiniAppServiceImpl, params, peer, bridgeProvider,
            )
            if (!resolveLink(url, callback)) continuation.resume(null)
        }
    }

    /**
     * Looks up what the link [url] names and hands it to [callback], returning its answer: the mini
     * app of path /{bot}/{name} or of ?app={id}, the DApp of ?dapp={id} (null when not found), the
     * start parameter ?startapp= and the link's other query parameters.
     */
    internal suspend fun resolveLink(
        url: String,
        callback: (MiniAppDto?, DAppDto?, String?, Map<String, String>?) -> Boolean,
    ): Boolean {
        val uri = Uri.parse(url)
        val path = uri.pathSegments
        val appId = uri.getQueryParameter(LINK_APP)
        val miniApp = when {
            path.size == 2 -> getMiniApp(path[0], path[1])
            appId != null -> (getMiniAppInfo(appId) as? DataResult.Success)?.data
            else -> null
        }
        val dApp = uri.getQueryParameter(LINK_DAPP)?.let { (getDAppInfo(it) as? DataResult.Success)?.data }
        val params = (uri.queryParameterNames - setOf(LINK_APP, LINK_DAPP, LINK_START) - getQueryParamMap().keys)
            .associateWith { uri.getQueryParameter(it) ?: "" }
        return callback(miniApp, dApp, uri.getQueryParameter(LINK_START), params)
    }

    /**
     * Shows the mini app of [parameters] in a dialog themed [dialogConfig], on [scope]; with [dApp]
     * it shows that DApp.
     */
    fun createMiniApp(
        parameters: WebAppParameters,
        scope: CoroutineScope = scope(),
        dialogConfig: Int = android.R.style.Theme_Translucent_NoTitleBar,
        dApp: DAppDto? = null,
    ): IMiniApp {
        val dialog = Dialog(parameters.context, dialogConfig)
        val miniApp = DefaultWebViewFragment(
            context = parameters.context,
            lifecycleOwner = parameters.owner,
            webAppParameters = dApp?.let { parameters.copy(url = it.url, isDApp = true, dAppDto = it) } ?: parameters,
            parent = null,
            resourcesProvider = resourcesProvider ?: DefaultResourcesProvider,
            onDismiss = SheetDismissListener(dialog::dismiss),
        )
        dialog.setOnCancelListener { miniApp.dismiss() }
        miniApp.prepare()
        dialog.setContentView(miniApp)
        scope.launch {
            dialog.show()
            miniApp.show()
        }
        return miniApp
    }

    /** Marks a mini app as closing; the returned callback tells that it is gone. */
    internal fun pendingDismissal(): () -> Unit =
        DismissingCallback(CompletableDeferred<Boolean>().also { dismissRequests = it })

    /** The hosts whose links name a mini app or DApp: the host's AppConfig.linkHosts. */
    fun getLinkConfig(): Set<String> = appConfig?.linkHosts.orEmpty()

    /** The query parameters that mark a link the library handles itself: AppConfig.linkQueryParams. */
    fun getQueryParamMap(): Map<String, String> = appConfig?.linkQueryParams.orEmpty()

    /** The mini app [appName] of the bot [botIdOrName]; null when it cannot be had. */
    suspend fun getMiniApp(botIdOrName: String, appName: String): MiniAppDto? =
        suspendCancellableCoroutine { continuation ->
            scope().launch {
                repository.requestMiniApp(appName, botIdOrName)
                    .catch { handleMiniAppError(this@MiniAppServiceImpl, it, continuation) }
                    .collect(MiniAppCollector(continuation))
            }
        }

    suspend fun getMiniAppInfo(appId: String): DataResult<MiniAppDto> =
        suspendCancellableCoroutine { continuation ->
            scope().launch {
                repository.requestMiniApp(appId)
                    .catch { handleMiniAppByIdError(it, continuation) }
                    .collect(MiniAppByIdCollector(continuation))
            }
        }

    suspend fun batchGetMiniApps(appIds: List<String>): DataResult<List<MiniAppInfo>> =
        suspendCancellableCoroutine { continuation ->
            scope().launch {
                repository.batchRequestMiniApp(appIds)
                    .catch { handleBatchGetError(it, continuation) }
                    .collect(BatchGetCollector(continuation))
            }
        }

    suspend fun getDAppInfo(dAppId: String): DataResult<DAppDto> =
        suspendCancellableCoroutine { continuation ->
            scope().launch {
                repository.requestDApp(dAppId)
                    .catch { handleDAppInfoError(it, continuation) }
                    .collect(DAppInfoCollector(continuation))
            }
        }

    /** What a share link's code stands for. */
    suspend fun getShareInfo(code: String): DataResult<Map<String, String>> =
        suspendCancellableCoroutine { continuation ->
            scope().launch {
                val errorHandler = ShareInfoErrorHandler(continuation)
                repository.getAppInfoByShareCode(code)
                    .catch { with(errorHandler) { invoke(it) } }
                    .collect(ShareInfoCollector(continuation))
            }
        }

    fun handleError(throwable: Throwable) {
        parseApiErrorFromThrowable(throwable)
    }

    /**
     * The API error behind [throwable]: the server's error body {code, error} when it sent one.
     * Every error parsed here is reported to the host's IAppDelegate.onApiError.
     */
    fun parseApiErrorFromThrowable(throwable: Throwable): MiniAppXError {
        val error = when (throwable) {
            is MiniAppXError -> throwable
            is HttpException -> throwable.response()?.errorBody()?.string()
                ?.let { runCatching { MoshiProvider.moshi.adapter(MiniAppXError::class.java).fromJson(it) }.getOrNull() }
                ?: MiniAppXError(throwable.code(), throwable.message())
            else -> MiniAppXError(-1, throwable.message)
        }
        appDelegate?.onApiError(error.code, error.error)
        return error
    }

    /** The host's [params] with the link's [customParams] over them. */
    fun mergeParams(customParams: Map<String, String>?, params: Map<String, String>): Map<String, String>? =
        params + customParams.orEmpty()

    companion object {
        private const val LINK_APP = "app"
        private const val LINK_DAPP = "dapp"
        private const val LINK_START = "startapp"

        @Volatile
        private var instance: MiniAppServiceImpl? = null

        fun getInstance(): MiniAppServiceImpl = instance ?: synchronized(this) {
            instance ?: MiniAppServiceImpl().also { instance = it }
        }

        fun defaultBotId(): String? = getInstance().appConfig?.defaultBotId

        fun defaultBotName(): String? = getInstance().appConfig?.defaultBotName
    }
}
