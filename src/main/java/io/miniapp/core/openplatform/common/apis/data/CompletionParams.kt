/*
 * Request body for a completion, in which prompt_id and args are both required and non-null.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompletionParams(
    @Json(name = "prompt_id") val promptId: Int,
    val args: Map<String, String>,
)
