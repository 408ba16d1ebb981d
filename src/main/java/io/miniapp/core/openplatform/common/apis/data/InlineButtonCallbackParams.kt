/*
 * Body of an inline button callback: four required strings, three ids plus the callback data,
 * mapped from snake_case JSON keys.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InlineButtonCallbackParams(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "bot_id") val botId: String,
    @Json(name = "message_id") val messageId: String,
    @Json(name = "callback_data") val callbackData: String
)
