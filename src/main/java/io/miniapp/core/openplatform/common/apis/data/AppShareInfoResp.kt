/*
 * Wraps share details as a string-to-string map read from the JSON key share_info.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppShareInfoResp(
  @Json(name = "share_info") val shareInfo: Map<String, String>
)
