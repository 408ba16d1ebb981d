/*
 * Pairs a verifier with a map of nullable option values, keyed by property names.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter=true)
data class AuthParams(
  val verifier: String,
  val options: Map<String, Any?>,
)
