package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.CustomMethodsParams
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.catch
import org.json.JSONObject
import kotlin.coroutines.resume

internal suspend fun DefaultWebViewFragment.processRequest(
    method: String,
    params: String?,
    appId: String,
    cont: CancellableContinuation<String>
) {
    if (method == "generateShareLink") {
        try {
            // A null params string parses as empty text, which throws and lands in the catch
            // below, where it is answered with status 400.
            val jsonObject = JSONObject(params ?: "")
            // app_id is added first, so a params key of the same name replaces it.
            val map = mutableMapOf("app_id" to appId)
            jsonObject.keys().forEach {
                map[it] = jsonObject.getString(it)
            }
            miniAppRepository.generateShareLink(map)
                .catch {
                    // A failed share link request is answered with the server's code and message.
                    val error = MiniAppServiceImpl.getInstance().parseApiErrorFromThrowable(it)
                    cont.resume(JSONObject().apply {
                        put("message", error.error)
                        put("status", error.code)
                    }.toString())
                }
                .collect {
                    // The success reply carries the short url and a fixed message and status of 200.
                    cont.resume(JSONObject().apply {
                        put("url", it.shortUrl)
                        put("message", "SUCCESS")
                        put("status", 200)
                    }.toString())
                }
        } catch (e: Exception) {
            e.printStackTrace()
            cont.resume(JSONObject().apply {
                put("message", e.message)
                put("status", BridgeError.Code.INVALID_PARAMS.value)
            }.toString())
        }
    } else {

        miniAppRepository.invokeCustomMethod(
            CustomMethodsParams(
                method, params, appId
            )
        ).catch {
            // A failure becomes a reply with its code and message, and empty data; one that is not
            // a BridgeError is made one first.
            val error = it as? BridgeError ?: BridgeError.of(it)
            cont.resume(JSONObject().apply {
                put("data", "")
                put("code", error.errorCode.value)
                put("message", error.errorMessage)
            }.toString())
        }.collect { response ->
            val reply = JSONObject().apply {
                put("code", 200)
                put("message", "SUCCESS")
                put("data", response)
            }.toString()
            cont.resume(reply)
        }
    }

}
