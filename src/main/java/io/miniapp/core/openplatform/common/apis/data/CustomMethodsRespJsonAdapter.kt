/*
 * Reads and writes CustomMethodsResp as a JSON object with a single nullable result key. fromJson
 * never fails on a missing or null result, which it leaves null, and it skips any other key.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CustomMethodsRespJsonAdapter(moshi: Moshi) : JsonAdapter<CustomMethodsResp>() {

    /**
     * 39 is the exact output length: 21 prefix characters, 17 for the type name and one
     * parenthesis.
     */
    override fun toString() = buildString(39) {
        append("GeneratedJsonAdapter(").append("CustomMethodsResp").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "result")

    override fun fromJson(reader: JsonReader): CustomMethodsResp {
        var result: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CustomMethodsResp(
                result = result
        )
    }

    override fun toJson(writer: JsonWriter, value: CustomMethodsResp?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        // With a null result, Moshi's writer drops both the name and the value unless
        // serializeNulls is set, which gives {}.
        nullableStringAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
