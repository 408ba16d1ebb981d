/*
 * Describes a bot parsed by Moshi, with metadata as a string map and its commands as nested
 * CommandDto entries.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BotDto(
    val id: String?,
    val name: String?,
    val token: String?,
    @Json(name = "user_id")
    val userId: String?,
    val provider: String?,
    val identifier: String?,
    val bio: String?,
    @Json(name = "avatar_url")
    val avatarUrl: String?,
    val metadata: Map<String, String>?,
    val commands: List<CommandDto>?,
    @Json(name = "created_at")
    val createdAt: String?,
    @Json(name = "updated_at")
    val updatedAt: String?,
)
