/*
 * Error payload with a numeric code and an optional message; it extends Throwable, so it can be
 * thrown.
 */
package io.miniapp.core.openplatform.common.network.error

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class MiniAppXError(
  public val code: Int,
  public val error: String?,
) : Throwable()
