/*
 * Converts DAppDto to and from JSON with one shared adapter per value type: strings, boxed longs
 * and boxed booleans. fromJson fills one local per field while scanning keys in any order and
 * matches them by their index in options, then builds the object, so a repeated key keeps its last
 * value. id is the only field that must be present and non-null. toJson writes all ten keys in the
 * order of options.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DAppDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DAppDto>() {

    /**
     * 29 equals the output length: 21 prefix characters, 7 for DAppDto and one parenthesis.
     */
    override fun toString() = buildString(29) {
        append("GeneratedJsonAdapter(").append("DAppDto").append(')')
    }

    /**
     * Indexes 0 to 9 in this list are the branch numbers in fromJson, so inserting or reordering a
     * name here must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "url", "description",
            "short_description", "icon_url", "banner_url", "create_at", "update_at",
            "is_share_enabled")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "id")

    /**
     * One adapter instance serves all six optional string fields, title through banner_url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "title")

    /**
     * javaObjectType asks for a boxed java.lang.Long, whose adapter can yield null, rather than a
     * primitive long; create_at and update_at share it.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet<Annotation>(), "createAt")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet<Annotation>(), "isShareEnabled")

    override fun fromJson(reader: JsonReader): DAppDto {
        var id: String? = null
        var title: String? = null
        var url: String? = null
        var description: String? = null
        var shortDescription: String? = null
        var iconUrl: String? = null
        var bannerUrl: String? = null
        var createAt: Long? = null
        var updateAt: Long? = null
        var isShareEnabled: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For example, {"id": null} throws here through unexpectedNull, while an object
                // with no id key gets through the loop and fails at the return.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> url = nullableStringAdapter.fromJson(reader)
                3 -> description = nullableStringAdapter.fromJson(reader)
                4 -> shortDescription = nullableStringAdapter.fromJson(reader)
                5 -> iconUrl = nullableStringAdapter.fromJson(reader)
                6 -> bannerUrl = nullableStringAdapter.fromJson(reader)
                7 -> createAt = nullableLongAdapter.fromJson(reader)
                8 -> updateAt = nullableLongAdapter.fromJson(reader)
                9 -> isShareEnabled = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} ends with every optional field null and throws missingProperty for
        // id.
        return DAppDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title,
                url = url,
                description = description,
                shortDescription = shortDescription,
                iconUrl = iconUrl,
                bannerUrl = bannerUrl,
                createAt = createAt,
                updateAt = updateAt,
                isShareEnabled = isShareEnabled
        )
    }

    override fun toJson(writer: JsonWriter, value: DAppDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("short_description")
        nullableStringAdapter.toJson(writer, value.shortDescription)
        writer.name("icon_url")
        nullableStringAdapter.toJson(writer, value.iconUrl)
        writer.name("banner_url")
        nullableStringAdapter.toJson(writer, value.bannerUrl)
        writer.name("create_at")
        nullableLongAdapter.toJson(writer, value.createAt)
        writer.name("update_at")
        nullableLongAdapter.toJson(writer, value.updateAt)
        writer.name("is_share_enabled")
        nullableBooleanAdapter.toJson(writer, value.isShareEnabled)
        writer.endObject()
    }
}
