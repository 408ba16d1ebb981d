/*
 * Carries launch values under snake_case JSON keys: a required app id and theme map, an optional
 * start parameter and peer, and defaults of Android, en and 8.0.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LaunchParams(
    @Json(name = "app_id")
    val appId: String,
    @Json(name = "start_params")
    val startParams: String?,
    @Json(name = "theme_params")
    val themeParams: Map<String, Any?>,
    val platform: String = "Android",
    @Json(name = "language_code")
    val languageCode: String = "en",
    val peer: PeerParams?,
    @Json(name = "tg_webapp_version")
    val tgWebappVersion: String = "8.0",
)
