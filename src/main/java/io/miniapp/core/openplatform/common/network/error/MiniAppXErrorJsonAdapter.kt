/*
 * Reads and writes MiniAppXError as a JSON object with the keys code and error. code is required
 * and must not be null. error may be absent or null, and unknown keys are skipped. When writing, a
 * null error passes to the writer as a null value, which Moshi's JsonWriter leaves out together
 * with its name unless serializeNulls is on.
 */
package io.miniapp.core.openplatform.common.network.error

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MiniAppXErrorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MiniAppXError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "error")

  private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "code")

  private val errorAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "error")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MiniAppXError").append(')') }

  override fun fromJson(reader: JsonReader): MiniAppXError {
    var code: Int? = null
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        // There is no null check here, so a JSON null or a missing error key both leave the field
        // null.
        1 -> error = errorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"code": 404} gives MiniAppXError(404, null), while {"error": "x"} throws
    // missingProperty for code.
    return MiniAppXError(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value_: MiniAppXError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
