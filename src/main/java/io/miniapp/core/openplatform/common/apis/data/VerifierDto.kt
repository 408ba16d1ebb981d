/*
 * Holds an access token, an expires_at number and a user id, all non-null and mapped to snake_case
 * JSON keys.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifierDto(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "expires_at")
    val expiresAt: Long,
    @Json(name = "user_id")
    val userId: String
)
