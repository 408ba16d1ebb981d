/*
 * Converts VerifierDto to and from a JSON object with the keys access_token, expires_at and
 * user_id, using Moshi's String and primitive long adapters for the values. fromJson scans the
 * object and keeps each field in a nullable local. It builds the DTO only after the closing brace,
 * so the keys may come in any order. toJson writes the three keys in a fixed order.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VerifierDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VerifierDto>() {
  /**
   * selectName returns the index of the matched key, so 0, 1 and 2 must stay in the same order as
   * the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "expires_at",
      "user_id")

  private val accessTokenAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val expiresAtAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expiresAt")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VerifierDto").append(')') }

  override fun fromJson(reader: JsonReader): VerifierDto {
    var accessToken: String? = null
    var expiresAt: Long? = null
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that is present with a JSON null throws unexpectedNull at once. A key that is absent
      // throws missingProperty only after the object ends. A repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> accessToken = accessTokenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "access_token", reader)
        1 -> expiresAt = expiresAtAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresAt",
            "expires_at", reader)
        // user_id is read through the same String adapter as access_token.
        2 -> userId = accessTokenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "user_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VerifierDto(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
        expiresAt = expiresAt ?: throw Util.missingProperty("expiresAt", "expires_at", reader),
        userId = userId ?: throw Util.missingProperty("userId", "user_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: VerifierDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    accessTokenAdapter.toJson(writer, value_.accessToken)
    writer.name("expires_at")
    expiresAtAdapter.toJson(writer, value_.expiresAt)
    writer.name("user_id")
    accessTokenAdapter.toJson(writer, value_.userId)
    writer.endObject()
  }
}
