/*
 * Reads and writes LaunchMiniAppDto as a JSON object whose url is required and whose miniapp_obj
 * is optional. fromJson gathers both values in any key order and skips unknown keys. It delegates
 * the nested object to the MiniAppDto adapter obtained from the same Moshi instance.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LaunchMiniAppDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LaunchMiniAppDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url", "miniapp_obj")

    private val urlAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "url")

    private val miniAppDtoAdapter: JsonAdapter<MiniAppDto?> =
        moshi.adapter(MiniAppDto::class.java, emptySet(), "miniAppDto")

    /**
     * 38 is 21 prefix characters, 16 for LaunchMiniAppDto and one closing parenthesis.
     */
    override fun toString(): String =
        StringBuilder(38)
            .append("GeneratedJsonAdapter(")
            .append("LaunchMiniAppDto")
            .append(')')
            .toString()

    override fun fromJson(reader: JsonReader): LaunchMiniAppDto {
        var url: String? = null
        var miniAppDto: MiniAppDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    url =
                        urlAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "url",
                            "url",
                            reader,
                        )
                // Unlike url, this value gets no null check, so the nested object is whatever the
                // MiniAppDto adapter returns.
                1 ->
                    miniAppDto =
                        miniAppDtoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing url throws, while a missing miniapp_obj leaves miniAppDto null: for example,
        // {"url":"u"} yields LaunchMiniAppDto("u", null).
        return LaunchMiniAppDto(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            miniAppDto = miniAppDto,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: LaunchMiniAppDto?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        urlAdapter.toJson(writer, value.url)
        writer.name("miniapp_obj")
        // miniapp_obj is written on every call, including when miniAppDto is null.
        miniAppDtoAdapter.toJson(writer, value.miniAppDto)
        writer.endObject()
    }
}
