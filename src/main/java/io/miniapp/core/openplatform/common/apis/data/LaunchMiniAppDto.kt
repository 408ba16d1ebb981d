/*
 * Pairs a required URL with an optional MiniAppDto read from the miniapp_obj key.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LaunchMiniAppDto(
    val url: String,
    @Json(name = "miniapp_obj")
    val miniAppDto: MiniAppDto?,
)
