/*
 * A kept holder of bot details. Every field is nullable, so readers must handle any missing value,
 * including the metadata map and command list.
 */
package io.miniapp.core.openplatform.bot

import androidx.annotation.Keep

@Keep
class BotInfo(
    val id: String?,
    val name: String?,
    val token : String?,
    val userId: String?,
    val provider: String?,
    val identifier: String?,
    val bio: String?,
    val avatarUrl: String?,
    val metadata: Map<String, String>?,
    val command: List<CommandInfo>?,
    val createdAt: String?,
    val updatedAt: String?
)
