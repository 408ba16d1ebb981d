/*
 * A mini app as the server's JSON describes it, read through Moshi; the @Json names map the
 * server's snake_case keys, such as icon_url, onto these fields.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing or null id makes parsing throw; any other missing key leaves its field null.
 */
@JsonClass(generateAdapter = true)
data class MiniAppDto(
    val id: String,
    val identifier: String?,
    val name: String?,
    val title: String?,
    val description: String?,
    @Json(name = "short_description") val shortDescription: String?,
    @Json(name = "icon_url") val iconUrl: String?,
    @Json(name = "banner_url") val bannerUrl: String?,
    @Json(name = "bot_id") val botId: String?,
    @Json(name = "bot_name") val botName: String?,
    val url: String?,
    val settings: AppSettings?,
    @Json(name = "create_at") val createAt: Long?,
    @Json(name = "update_at") val updateAt: Long?,
)
