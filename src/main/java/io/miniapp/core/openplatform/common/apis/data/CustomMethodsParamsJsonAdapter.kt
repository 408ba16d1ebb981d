/*
 * Converts CustomMethodsParams to and from a JSON object with the keys method, params and app_id.
 * Of these, method must be present and non-null, while the other two may be null or absent.
 * fromJson walks the object once and matches each key by its index in options, so a repeated key
 * keeps its last value, then builds the object. toJson writes all three keys in a fixed order.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CustomMethodsParamsJsonAdapter(moshi: Moshi) : JsonAdapter<CustomMethodsParams>() {

    /**
     * Capacity 41 is the exact length of the result: 21 characters of prefix, 19 of the type name
     * and one closing parenthesis.
     */
    override fun toString() = buildString(41) {
        append("GeneratedJsonAdapter(").append("CustomMethodsParams").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("method",
            "params",
            "app_id")

    private val methodAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "method")

    private val paramsAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "params")

    override fun fromJson(reader: JsonReader): CustomMethodsParams {
        var methodValue: String? = null
        var paramsValue: String? = null
        var appIdValue: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> methodValue = methodAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("method", "method", reader)
                1 -> paramsValue = paramsAdapter.fromJson(reader)
                // app_id reuses the nullable string adapter because it has the same String? type
                // as params.
                2 -> appIdValue = paramsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A present but null method already failed in the loop through unexpectedNull; a missing
        // method key fails only here, through missingProperty.
        return CustomMethodsParams(
                method = methodValue ?: throw Util.missingProperty("method", "method", reader),
                params = paramsValue,
                appId = appIdValue
        )
    }

    override fun toJson(writer: JsonWriter, value: CustomMethodsParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        methodAdapter.toJson(writer, value.method)
        writer.name("params")
        paramsAdapter.toJson(writer, value.params)
        writer.name("app_id")
        paramsAdapter.toJson(writer, value.appId)
        writer.endObject()
    }
}
