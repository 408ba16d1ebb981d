/*
 * Converts CommandDto to and from JSON objects, delegating strings, the options list and the
 * nested scope object to adapters looked up once from the Moshi instance. fromJson fills nullable
 * locals from keys in any order, skips unknown keys and builds the DTO even when keys are absent.
 * toJson writes all six keys in a fixed order.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CommandDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CommandDto>() {

  /**
   * Indices follow this order, so language_code is 5 in the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("command",
      "type",
      "description",
      "options",
      "scope",
      "language_code")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "command")

  private val optionsAdapter: JsonAdapter<List<OptionDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OptionDto::class.java),
      emptySet(), "options")

  private val scopeAdapter: JsonAdapter<ScopeDto?> = moshi.adapter(ScopeDto::class.java, emptySet(),
      "scope")

  /**
   * Capacity 32 is the exact length of the resulting text: 21 characters of prefix, 10 for
   * CommandDto and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("CommandDto").append(')')
    }

  override fun fromJson(reader: JsonReader): CommandDto {
    var command: String? = null
    var type: String? = null
    var description: String? = null
    // This local shadows the options field of the same name, so the selectName call must use
    // this.options; dropping the qualifier would pass the list variable and fail to compile.
    var options: List<OptionDto>? = null
    var scope: ScopeDto? = null
    var languageCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> command = stringAdapter.fromJson(reader)
        1 -> type = stringAdapter.fromJson(reader)
        2 -> description = stringAdapter.fromJson(reader)
        3 -> options = optionsAdapter.fromJson(reader)
        4 -> scope = scopeAdapter.fromJson(reader)
        5 -> languageCode = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CommandDto(
        command = command,
        type = type,
        description = description,
        options = options,
        scope = scope,
        languageCode = languageCode,
    )
  }

  override fun toJson(writer: JsonWriter, value_: CommandDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("command")
    stringAdapter.toJson(writer, value_.command)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("options")
    optionsAdapter.toJson(writer, value_.options)
    writer.name("scope")
    scopeAdapter.toJson(writer, value_.scope)
    writer.name("language_code")
    stringAdapter.toJson(writer, value_.languageCode)
    writer.endObject()
  }
}
