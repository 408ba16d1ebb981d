/*
 * Converts InlineButtonCallbackParams to and from a JSON object with four required string keys.
 * fromJson accepts the keys in any order and skips unknown ones. It collects each value into a
 * nullable local and builds the object only after endObject. toJson writes the keys in a fixed
 * order. One String adapter from the Moshi instance serves every field.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InlineButtonCallbackParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InlineButtonCallbackParams>() {
    /**
     * The position of each name here is the branch number that selectName returns in fromJson, so
     * reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("chat_id", "bot_id", "message_id", "callback_data")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "chatId")

    /**
     * Capacity 48 is the exact length of the result: 21 prefix characters, 26 for the class name
     * and one closing parenthesis.
     */
    override fun toString(): String =
        StringBuilder(48)
            .append("GeneratedJsonAdapter(")
            .append("InlineButtonCallbackParams")
            .append(')')
            .toString()

    override fun fromJson(reader: JsonReader): InlineButtonCallbackParams {
        var chatId: String? = null
        var botId: String? = null
        var messageId: String? = null
        var callbackData: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is not in options gives -1, and a repeated key simply overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                // A key that is present with JSON null fails here through unexpectedNull, which is
                // distinct from the missingProperty failure for an absent key.
                0 ->
                    chatId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "chatId",
                            "chat_id",
                            reader,
                        )
                1 ->
                    botId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "botId",
                            "bot_id",
                            reader,
                        )
                2 ->
                    messageId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "messageId",
                            "message_id",
                            reader,
                        )
                3 ->
                    callbackData =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "callbackData",
                            "callback_data",
                            reader,
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null and throws, naming both the Kotlin property and
        // the JSON key.
        return InlineButtonCallbackParams(
            chatId = chatId ?: throw Util.missingProperty("chatId", "chat_id", reader),
            botId = botId ?: throw Util.missingProperty("botId", "bot_id", reader),
            messageId = messageId ?: throw Util.missingProperty("messageId", "message_id", reader),
            callbackData =
                callbackData
                    ?: throw Util.missingProperty("callbackData", "callback_data", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: InlineButtonCallbackParams?,
    ) {
        // This adapter does not write JSON null itself, so nullable values need the nullSafe()
        // wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chat_id")
        stringAdapter.toJson(writer, value.chatId)
        writer.name("bot_id")
        stringAdapter.toJson(writer, value.botId)
        writer.name("message_id")
        stringAdapter.toJson(writer, value.messageId)
        writer.name("callback_data")
        stringAdapter.toJson(writer, value.callbackData)
        writer.endObject()
    }
}
