/*
 * Reads and writes MiniAppDto as a JSON object with snake_case keys. fromJson matches each name
 * against options by position, reads strings, a nested settings object and two Long timestamps,
 * skips names it does not know, and builds the DTO once the object is closed. id is the only
 * required key: an explicit null fails at once and an absent id fails after endObject. toJson
 * writes all fourteen keys in options order; whether nulls are written or left out follows the
 * writer's serializeNulls setting.
 */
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
     * Positions here are the branch numbers in fromJson: 0 is "id" and 13 is "update_at".
     * Changing the order here means changing the branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "identifier", "name",
            "title", "description", "short_description", "icon_url", "banner_url", "bot_id",
            "bot_name", "url", "settings", "create_at", "update_at")

    /**
     * Non-null String adapter, used only for id, so a value read through it can be checked against
     * null in fromJson.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "identifier")

    private val nullableAppSettingsAdapter: JsonAdapter<AppSettings?> =
            moshi.adapter(AppSettings::class.java, emptySet<Annotation>(), "settings")

    /**
     * The boxed Long type lets create_at and update_at be JSON null; a number with a fraction or
     * out of Long range fails while being read.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet<Annotation>(), "createAt")

    /**
     * Every field starts as null and is set only when its key appears; a key repeated in the
     * object is overwritten, so the last value wins.
     */
    override fun fromJson(reader: JsonReader): MiniAppDto {
        var id: String? = null
        var identifier: String? = null
        var name: String? = null
        var title: String? = null
        var description: String? = null
        var shortDescription: String? = null
        var iconUrl: String? = null
        var bannerUrl: String? = null
        var botId: String? = null
        var botName: String? = null
        var url: String? = null
        var settings: AppSettings? = null
        var createAt: Long? = null
        var updateAt: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id fails at once. An absent id fails after endObject.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> identifier = nullableStringAdapter.fromJson(reader)
                2 -> name = nullableStringAdapter.fromJson(reader)
                3 -> title = nullableStringAdapter.fromJson(reader)
                4 -> description = nullableStringAdapter.fromJson(reader)
                5 -> shortDescription = nullableStringAdapter.fromJson(reader)
                6 -> iconUrl = nullableStringAdapter.fromJson(reader)
                7 -> bannerUrl = nullableStringAdapter.fromJson(reader)
                8 -> botId = nullableStringAdapter.fromJson(reader)
                9 -> botName = nullableStringAdapter.fromJson(reader)
                10 -> url = nullableStringAdapter.fromJson(reader)
                // A nested settings object is parsed by the adapter Moshi supplies for
                // AppSettings; a JSON null leaves settings null.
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
        // Both the closing brace and the required-id check come after the loop, so an object
        // lacking id is read through to its end before it fails.
        reader.endObject()
        // missingProperty reports the absent id with the reader's path, as opposed to the
        // explicit-null case handled inside the loop.
        return MiniAppDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                identifier = identifier,
                name = name,
                title = title,
                description = description,
                shortDescription = shortDescription,
                iconUrl = iconUrl,
                bannerUrl = bannerUrl,
                botId = botId,
                botName = botName,
                url = url,
                settings = settings,
                createAt = createAt,
                updateAt = updateAt
        )
    }

    override fun toJson(writer: JsonWriter, value: MiniAppDto?) {
        // Writing null must go through nullSafe(), which handles it before this adapter is
        // reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("identifier")
        nullableStringAdapter.toJson(writer, value.identifier)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("short_description")
        nullableStringAdapter.toJson(writer, value.shortDescription)
        writer.name("icon_url")
        nullableStringAdapter.toJson(writer, value.iconUrl)
        writer.name("banner_url")
        nullableStringAdapter.toJson(writer, value.bannerUrl)
        writer.name("bot_id")
        nullableStringAdapter.toJson(writer, value.botId)
        writer.name("bot_name")
        nullableStringAdapter.toJson(writer, value.botName)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("settings")
        nullableAppSettingsAdapter.toJson(writer, value.settings)
        writer.name("create_at")
        nullableLongAdapter.toJson(writer, value.createAt)
        writer.name("update_at")
        nullableLongAdapter.toJson(writer, value.updateAt)
        writer.endObject()
    }
}
