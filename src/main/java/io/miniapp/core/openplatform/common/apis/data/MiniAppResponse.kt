package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonClass

/**
 * A missing "items" key leaves items null.
 */
@JsonClass(generateAdapter = true)
data class MiniAppResponse(
    val items: List<MiniAppDto>?,
)
