package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.CustomMethodsParams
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
            // below.
            val jsonObject = JSONObject(params ?: "")
            // app_id is added first, so a params key of the same name replaces it.
            val map = mutableMapOf("app_id" to appId)
            jsonObject.keys().forEach {
                map[it] = jsonObject.getString(it)
            }
            miniAppRepository.generateShareLink(map)
                .catch {
                    // Errors of the share link request are ignored here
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
        }
    } else {

        miniAppRepository.invokeCustomMethod(
            CustomMethodsParams(
                method, params, appId
            )
        ).catch {
            // A BridgeError becomes a reply with its code and message, and empty data.
            if (it is BridgeError) {
                cont.resume(JSONObject().apply {
                    put("data", "")
                    put("code", it.errorCode.value)
                    put("message", it.errorMessage)
                }.toString())
            }
        }.collect { response ->
            val errorMessage = JSONObject().apply {
                put("code", 200)
                put("message", "SUCCESS")
                put("data", response)
            }.toString()
            cont.resume(errorMessage)
        }
    }

}
