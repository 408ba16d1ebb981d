/*
 * Holds one command entry as read from JSON, with language_code mapped to languageCode and every
 * field allowed to be null.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommandDto(
    val command: String?,
    val type: String?,
    val description: String?,
    val options: List<OptionDto>?,
    val scope: ScopeDto?,
    @Json(name = "language_code") val languageCode: String?,
)
