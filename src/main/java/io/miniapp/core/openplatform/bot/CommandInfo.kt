package io.miniapp.core.openplatform.bot

import androidx.annotation.Keep

/**
 * A command the bot offers. Every field may be null.
 */
@Keep
data class CommandInfo(
    val command: String?,
    val type: String?,
    val description: String?,
    val languageCode: String?,
)
