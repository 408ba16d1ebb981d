package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MiniAppDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MiniAppDto>() {

    override fun toString() = buildString(32) {
        append("GeneratedJsonAdapter(").append("MiniAppDto").append(')')
    }

    /**
     * Positions here are the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "identifier", "name",
            "title", "description", "short_description", "icon_url", "banner_url", "bot_id",
            "bot_name", "url", "settings", "create_at", "update_at")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "identifier")

    private val nullableAppSettingsAdapter: JsonAdapter<AppSettings?> =
            moshi.adapter(AppSettings::class.java, emptySet<Annotation>(), "settings")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet<Annotation>(), "createAt")

    override fun fromJson(reader: JsonReader): MiniAppDto {
        var id: String? = null
        val strings = arrayOfNulls<String>(10)
        var settings: AppSettings? = null
        var createAt: Long? = null
        var updateAt: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (val index = reader.selectName(options)) {
                // An explicit null id fails at once. An absent id fails after endObject.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                in 1..10 -> strings[index - 1] = nullableStringAdapter.fromJson(reader)
                11 -> settings = nullableAppSettingsAdapter.fromJson(reader)
                12 -> createAt = nullableLongAdapter.fromJson(reader)
                13 -> updateAt = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MiniAppDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                identifier = strings[0],
                name = strings[1],
                title = strings[2],
                description = strings[3],
                shortDescription = strings[4],
                iconUrl = strings[5],
                bannerUrl = strings[6],
                botId = strings[7],
                botName = strings[8],
                url = strings[9],
                settings = settings,
                createAt = createAt,
                updateAt = updateAt
        )
    }

    override fun toJson(writer: JsonWriter, value: MiniAppDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        val strings = listOf(value.identifier, value.name, value.title, value.description,
                value.shortDescription, value.iconUrl, value.bannerUrl, value.botId, value.botName,
                value.url)
        strings.forEachIndexed { index, string ->
            writer.name(options.strings()[index + 1])
            nullableStringAdapter.toJson(writer, string)
        }
        writer.name("settings")
        nullableAppSettingsAdapter.toJson(writer, value.settings)
        writer.name("create_at")
        nullableLongAdapter.toJson(writer, value.createAt)
        writer.name("update_at")
        nullableLongAdapter.toJson(writer, value.updateAt)
        writer.endObject()
    }
}
