/*
 * Converts a MiniAppResponse to and from a JSON object whose one known key, "items", holds a list
 * of MiniAppDto. Each list element is handled by an adapter taken from the Moshi instance given to
 * the constructor. fromJson matches keys against a prebuilt options table and skips any others.
 * toJson always writes the "items" key, even when the list is null.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MiniAppResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MiniAppResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("items")

    private val listOfMiniAppDtoAdapter: JsonAdapter<List<MiniAppDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, MiniAppDto::class.java),
            emptySet(),
            "items"
        )

    /**
     * The capacity of 37 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 15 for the type name and 1 for ")".
     */
    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(").append("MiniAppResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): MiniAppResponse {
        var items: List<MiniAppDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> items = listOfMiniAppDtoAdapter.fromJson(reader)
                -1 -> {
                    // Index -1 means the key is not "items". Both the name and its value are
                    // skipped so that the reader stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "items" never appears, items stays null and the response is built with null.
        return MiniAppResponse(items)
    }

    override fun toJson(writer: JsonWriter, value: MiniAppResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("items")
        listOfMiniAppDtoAdapter.toJson(writer, value.items)
        writer.endObject()
    }
}
