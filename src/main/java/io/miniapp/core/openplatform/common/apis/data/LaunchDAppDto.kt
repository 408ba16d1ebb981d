/*
 * Pairs a required redirect URL string with a risk flag, bound to the redirect_url and is_risk
 * keys.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LaunchDAppDto(
    @Json(name = "redirect_url")
    val redirectUrl: String,
    @Json(name = "is_risk")
    val isRisk: Boolean,
)
