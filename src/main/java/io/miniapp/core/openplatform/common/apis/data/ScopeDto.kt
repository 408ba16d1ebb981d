/*
 * Describes a scope by its type and optional chat and user ids, each nullable.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScopeDto(
    val type: String?,
    @Json(name = "chat_id")
    val chatId: String?,
    @Json(name = "user_id")
    val userId: String?
)
