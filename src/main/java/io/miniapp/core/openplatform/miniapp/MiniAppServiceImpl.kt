package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.common.network.error.MiniAppXError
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

    fun scope(): CoroutineScope = mainScope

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
        @Volatile
        private var instance: MiniAppServiceImpl? = null

        fun getInstance(): MiniAppServiceImpl = instance ?: synchronized(this) {
            instance ?: MiniAppServiceImpl().also { instance = it }
        }

        fun defaultBotId(): String? = getInstance().appConfig?.defaultBotId

        fun defaultBotName(): String? = getInstance().appConfig?.defaultBotName
    }
}
