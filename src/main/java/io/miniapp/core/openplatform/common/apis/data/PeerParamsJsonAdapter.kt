/*
 * Maps PeerParams to and from JSON using the snake_case keys user_id, room_id and access_hash. A
 * single nullable string adapter handles all three properties. fromJson fills locals in whatever
 * key order the input uses and builds the object once endObject succeeds. toJson writes the keys
 * back in a fixed order. Neither direction checks whether a value is missing or blank.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PeerParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PeerParams>() {

    /**
     * The positions in this table are the indexes that selectName returns in fromJson. Reordering
     * the names would send values to the wrong property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("user_id", "room_id", "access_hash")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("PeerParams").append(')')
        }

    override fun fromJson(reader: JsonReader): PeerParams {
        var userId: String? = null
        var roomId: String? = null
        var accessHash: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats in the input, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> userId = nullableStringAdapter.fromJson(reader)
                1 -> roomId = nullableStringAdapter.fromJson(reader)
                2 -> accessHash = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // The name and the value are both skipped, so an unknown key does not break
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key absent from the input leaves its property null.
        return PeerParams(
            userId = userId,
            roomId = roomId,
            accessHash = accessHash
        )
    }

    override fun toJson(writer: JsonWriter, value: PeerParams?) {
        // A null PeerParams is refused here instead of being written as JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("user_id")
        nullableStringAdapter.toJson(writer, value.userId)
        writer.name("room_id")
        nullableStringAdapter.toJson(writer, value.roomId)
        writer.name("access_hash")
        nullableStringAdapter.toJson(writer, value.accessHash)
        writer.endObject()
    }
}
