/*
 * Declares the platform's Retrofit endpoints. Each suspend function sends one request and returns
 * the body, decoded by the converter of the Retrofit instance that creates it. Path values are
 * percent-encoded by Retrofit's default, so an id or name with a slash stays in one segment.
 */
package webview

import io.miniapp.core.openplatform.common.apis.data.AppInviteDto
import io.miniapp.core.openplatform.common.apis.data.AppShareInfoResp
import io.miniapp.core.openplatform.common.apis.data.AuthParams
import io.miniapp.core.openplatform.common.apis.data.BotDto
import io.miniapp.core.openplatform.common.apis.data.CompletionParams
import io.miniapp.core.openplatform.common.apis.data.CustomMethodsParams
import io.miniapp.core.openplatform.common.apis.data.CustomMethodsResp
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.InlineButtonCallbackParams
import io.miniapp.core.openplatform.common.apis.data.LaunchDAppDto
import io.miniapp.core.openplatform.common.apis.data.LaunchMiniAppDto
import io.miniapp.core.openplatform.common.apis.data.LaunchParams
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppResponse
import io.miniapp.core.openplatform.common.apis.data.VerifierDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The open platform server's HTTP API. Paths are relative to the base URL given at sign-in; a
 * non-2xx answer throws retrofit2.HttpException whose body is a MiniAppXError.
 */
internal interface OpenServiceApi {

    /**
     * Sends AuthParams as the JSON body.
     */
    @POST("api/v1/auth")
    suspend fun auth(@Body params: AuthParams): VerifierDto

    /**
     * The same segment takes either a bot id or a bot name.
     */
    @GET("api/v1/bots/{bot}")
    suspend fun getBotInfo(@Path("bot") botIdOrName: String): BotDto

    /**
     * No return type: the call either completes or throws, and any body is discarded.
     */
    @POST("api/v1/bots/callback")
    suspend fun inlineButtonCallback(@Body params: InlineButtonCallbackParams)

    @POST("api/v1/miniapps/launch")
    suspend fun requestLaunchInfo(@Body params: LaunchParams): LaunchMiniAppDto

    /**
     * Looks an app up by id; getMiniAppByName below looks it up by bot and name.
     */
    @GET("api/v1/miniapps/{id}")
    suspend fun getMiniAppInfo(@Path("id") appId: String): MiniAppDto

    @GET("api/v1/bots/{bot}/miniapps/{name}")
    suspend fun getMiniAppByName(@Path("bot") botIdOrName: String, @Path("name") appName: String): MiniAppDto

    /**
     * The ids are sent as a bare JSON array.
     */
    @POST("api/v1/miniapps/batch")
    suspend fun batchRequestMiniApp(@Body appIds: List<String>): MiniAppResponse

    @GET("api/v1/dapps/{id}")
    suspend fun getDAppInfo(@Path("id") dAppId: String): DAppDto

    /**
     * The server's answer to a custom method the host did not handle.
     */
    @POST("api/v1/miniapps/custom-method")
    suspend fun invokeCustomMethod(@Body params: CustomMethodsParams): CustomMethodsResp

    /** Retrofit takes no @Path after a @Query, so the id comes first. */
    @GET("api/v1/dapps/{id}/launch")
    suspend fun requestDAppLaunchUrl(@Path("id") id: String, @Query("url") url: String): LaunchDAppDto

    /**
     * The map is sent as a flat JSON object of string values.
     */
    @POST("api/v1/share/links")
    suspend fun generateShareLink(@Body params: Map<String, String>): AppInviteDto

    /**
     * Takes the code from a share link, not an app id.
     */
    @GET("api/v1/share/{code}")
    suspend fun getAppInfoByShareCode(@Path("code") code: String): AppShareInfoResp

    /** The completion's text comes back as the response's result. */
    @POST("api/v1/ai/completions")
    suspend fun complete(@Body params: CompletionParams): CustomMethodsResp
}
