/*
 * Serializes ScopeDto as a JSON object with the keys type, chat_id and user_id, all handled by one
 * nullable string adapter. fromJson tolerates missing keys, which become null, as well as unknown
 * keys, which are skipped. It accepts any key order. toJson writes all three names in a fixed
 * order and leaves the writer to decide how nulls are emitted.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScopeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ScopeDto>() {

    /**
     * Index 0 maps to type, 1 to chat_id and 2 to user_id. The branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "chat_id", "user_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * 21 + 8 + 1 = 30 characters, which is exactly the capacity requested.
     */
    override fun toString(): String =
        buildString(30) {
            append("GeneratedJsonAdapter(").append("ScopeDto").append(')')
        }

    override fun fromJson(reader: JsonReader): ScopeDto {
        var type: String? = null
        var chatId: String? = null
        var userId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = nullableStringAdapter.fromJson(reader)
                1 -> chatId = nullableStringAdapter.fromJson(reader)
                2 -> userId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Both the name and the value are skipped to keep the reader positioned on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ScopeDto(
            type = type,
            chatId = chatId,
            userId = userId
        )
    }

    override fun toJson(writer: JsonWriter, value: ScopeDto?) {
        // Rejects a null ScopeDto. Callers must wrap the adapter with nullSafe to allow null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("chat_id")
        nullableStringAdapter.toJson(writer, value.chatId)
        writer.name("user_id")
        nullableStringAdapter.toJson(writer, value.userId)
        writer.endObject()
    }
}
