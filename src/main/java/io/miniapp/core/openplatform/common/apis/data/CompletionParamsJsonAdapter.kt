/*
 * Converts CompletionParams to and from JSON, where both prompt_id and args must be present and
 * non-null. fromJson collects them in nullable locals and checks twice. A null value throws as
 * soon as it is read, and a key that never appears throws after the object closes.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CompletionParamsJsonAdapter(moshi: Moshi) : JsonAdapter<CompletionParams>() {

  private val options: JsonReader.Options = JsonReader.Options.of("prompt_id", "args")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "promptId")

  private val argsAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "args")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CompletionParams").append(')')
    }

  override fun fromJson(reader: JsonReader): CompletionParams {
    // Boxed as Int? so that null can mean not seen yet, distinct from a prompt id of 0.
    var promptId: Int? = null
    var args: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> promptId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promptId",
            "prompt_id", reader)
        1 -> args = argsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("args", "args",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input {"args":{}} promptId is still null here, so missingProperty throws and no object
    // is built.
    return CompletionParams(
        promptId = promptId ?: throw Util.missingProperty("promptId", "prompt_id", reader),
        args = args ?: throw Util.missingProperty("args", "args", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: CompletionParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("prompt_id")
    // promptId is written as a JSON number, and args becomes a nested object of string values.
    intAdapter.toJson(writer, value_.promptId)
    writer.name("args")
    argsAdapter.toJson(writer, value_.args)
    writer.endObject()
  }
}
