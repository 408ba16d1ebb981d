/*
 * Reads and writes OptionDto as a flat JSON object with the keys name, type, required and
 * description. One nullable string adapter serves the three text fields, and a boxed Boolean
 * adapter serves the flag. fromJson collects fields in any key order into locals that start as
 * null, so an absent key gives a null property. toJson writes all four keys in a fixed order.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OptionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OptionDto>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "type", "required", "description")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * javaObjectType requests java.lang.Boolean rather than the primitive boolean, so a JSON null
     * can be read into required.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "required")

    /**
     * 21 + 9 + 1 = 31 characters, so the buffer never grows.
     */
    override fun toString(): String =
        buildString(31) {
            append("GeneratedJsonAdapter(").append("OptionDto").append(')')
        }

    override fun fromJson(reader: JsonReader): OptionDto {
        var name: String? = null
        var type: String? = null
        var required: Boolean? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The indexes follow the order given to Options.of: 0 is name, 1 is type, 2 is
            // required and 3 is description.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> type = nullableStringAdapter.fromJson(reader)
                2 -> required = nullableBooleanAdapter.fromJson(reader)
                3 -> description = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is consumed along with its value, which may be a whole nested
                    // object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OptionDto(
            name = name,
            type = type,
            required = required,
            description = description
        )
    }

    override fun toJson(writer: JsonWriter, value: OptionDto?) {
        // The adapter itself rejects a null OptionDto. Nullable callers need the nullSafe wrapper
        // the message refers to.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Null properties are still passed to the writer. Whether a null key is emitted follows
        // the writer's serializeNulls setting.
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("required")
        nullableBooleanAdapter.toJson(writer, value.required)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.endObject()
    }
}
