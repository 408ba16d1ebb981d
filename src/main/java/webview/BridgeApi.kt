/*
 * Declares the platform calls the library makes: sign-in, bot and mini app lookups, launches,
 * custom methods and share links. Each call is a suspend function that returns a Flow of the
 * matching server DTO.
 */
package webview

import io.miniapp.core.openplatform.common.apis.data.AppInviteDto
import io.miniapp.core.openplatform.common.apis.data.AppShareInfoResp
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
import kotlinx.coroutines.flow.Flow

/**
 * The platform's data source. Each call returns a cold Flow: the request is sent when it is
 * collected, and a failed call throws into the collector.
 */
interface BridgeApi {
    /**
     * Exchanges a verifier name and an ID token for a VerifierDto.
     */
    suspend fun auth(verifier: String, idToken: String): Flow<VerifierDto>

    suspend fun getBotInfo(botIdOrName: String): Flow<BotDto>

    /**
     * The Flow's values carry no data; collecting it only tells whether the call succeeded.
     */
    suspend fun inlineCallback(params: InlineButtonCallbackParams): Flow<Unit>

    suspend fun requestLaunchInfo(params: LaunchParams): Flow<LaunchMiniAppDto>

    suspend fun requestMiniApp(appId: String): Flow<MiniAppDto>

    /**
     * Looks the app up by its name under a bot, not by its id.
     */
    suspend fun requestMiniApp(appName: String, botIdOrName: String): Flow<MiniAppDto>

    /**
     * One response covers all the ids given.
     */
    suspend fun batchRequestMiniApp(appIds: List<String>): Flow<MiniAppResponse>

    suspend fun requestDApp(dAppId: String): Flow<DAppDto>

    /**
     * The emitted result may be null.
     */
    suspend fun invokeCustomMethod(params: CustomMethodsParams): Flow<String?>

    /**
     * Takes url before id, while OpenServiceApi.requestDAppLaunchUrl takes id first.
     */
    suspend fun requestDAppLaunchUrl(url: String, id: String): Flow<LaunchDAppDto>

    suspend fun generateShareLink(params: Map<String, String>): Flow<AppInviteDto>

    /**
     * Resolves a code from a share link back to the app it names.
     */
    suspend fun getAppInfoByShareCode(code: String): Flow<AppShareInfoResp>
}
