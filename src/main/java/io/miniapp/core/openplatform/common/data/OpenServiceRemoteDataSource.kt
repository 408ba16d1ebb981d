/*
 * Fetches mini-app, DApp, bot, auth, launch and share data for the bridge layer by turning each
 * BridgeApi call into a request on a Retrofit OpenServiceApi. Each method wraps one api call in a
 * cold flow builder, so no request is made until the returned flow is collected, and collecting it
 * again repeats the request. Each flow emits at most one value, and an exception from the api call
 * reaches the collector instead of being caught here.
 */
package io.miniapp.core.openplatform.common.data

import io.miniapp.core.openplatform.common.apis.data.AppInviteDto
import io.miniapp.core.openplatform.common.apis.data.AppShareInfoResp
import io.miniapp.core.openplatform.common.apis.data.AuthParams
import io.miniapp.core.openplatform.common.apis.data.BotDto
import io.miniapp.core.openplatform.common.apis.data.CustomMethodsParams
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.InlineButtonCallbackParams
import io.miniapp.core.openplatform.common.apis.data.LaunchDAppDto
import io.miniapp.core.openplatform.common.apis.data.LaunchMiniAppDto
import io.miniapp.core.openplatform.common.apis.data.LaunchParams
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppResponse
import io.miniapp.core.openplatform.common.apis.data.VerifierDto
import io.miniapp.core.openplatform.common.network.OkHttpClientProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import webview.BridgeApi
import webview.OpenServiceApi

class OpenServiceRemoteDataSource : BridgeApi {

    /**
     * The Retrofit service is built once when this class is constructed and is shared by every
     * method below.
     */
    private val api = OkHttpClientProvider
        .retrofitFactory()
        .create(OpenServiceApi::class.java)
    override suspend fun auth(
        verifier: String,
        idToken: String
    ): Flow<VerifierDto> = flow{
        // The id token is sent inside a map under the key "id_token", next to the verifier.
        val response = api.auth(
            AuthParams(
                verifier,
                mapOf("id_token" to idToken)
            )
        )
        emit(response)
    }


    override suspend fun getBotInfo(botIdOrName: String): Flow<BotDto> = flow {
        val response = api.getBotInfo(botIdOrName)
        emit(response)
    }

    override suspend fun inlineCallback(
        params: InlineButtonCallbackParams
    ): Flow<Unit> = flow {
        // Any response body is discarded; the flow only signals completion by emitting Unit.
        api.inlineButtonCallback(params)
        emit(Unit)
    }

    override suspend fun requestLaunchInfo(
        params: LaunchParams
    ): Flow<LaunchMiniAppDto> = flow {
        val response = api.requestLaunchInfo(params)
        emit(response)
    }

    override suspend fun requestMiniApp(appId: String): Flow<MiniAppDto> = flow {
        val response = api.getMiniAppInfo(appId)
        emit(response)
    }

    override suspend fun requestMiniApp(
        appName: String,
        botIdOrName: String
    ): Flow<MiniAppDto> = flow {
        // The service takes the bot identifier first and the app name second, the reverse of this
        // method's parameters.
        val response = api.getMiniAppByName(
            botIdOrName,
            appName
        )
        emit(response)
    }

    override suspend fun batchRequestMiniApp(appIds: List<String>): Flow<MiniAppResponse> = flow {
        val response = api.batchRequestMiniApp(appIds)
        emit(response)
    }

    override suspend fun requestDApp(dAppId: String): Flow<DAppDto> = flow {
        val response = api.getDAppInfo(dAppId)
        emit(response)
    }

    override suspend fun invokeCustomMethod(
        params: CustomMethodsParams
    ): Flow<String?> = flow {
        val response = api.invokeCustomMethod(params)
        // Only the result field is emitted, and it may be null.
        emit(response.result)
    }

    override suspend fun requestDAppLaunchUrl(
        url: String,
        id: String
    ): Flow<LaunchDAppDto> = flow {
        // Named arguments keep url and id from being swapped, since both are strings.
        val response = api.requestDAppLaunchUrl(
            url = url,
            id = id
        )
        emit(response)
    }

    override suspend fun generateShareLink(
        params: Map<String, String>
    ): Flow<AppInviteDto> = flow {
        val response = api.generateShareLink(params)
        emit(response)
    }

    override suspend fun getAppInfoByShareCode(
        code: String
    ): Flow<AppShareInfoResp> = flow {
        val response = api.getAppInfoByShareCode(code)
        emit(response)
    }
}
