/*
 * JSON response body holding one optional string field named result.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CustomMethodsResp(
    val result: String?
)
