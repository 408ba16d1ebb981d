/*
 * Reads and writes AppSettings as a JSON object whose five keys are all optional. fromJson matches
 * each name against options by position, reads the value with the adapter for that field's type,
 * skips names it does not know and builds AppSettings from whatever was found. toJson writes all
 * five keys in a fixed order; whether a null field appears as null or is left out follows the
 * writer's serializeNulls setting.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<AppSettings>() {

    override fun toString() = buildString(33) {
        append("GeneratedJsonAdapter(").append("AppSettings").append(')')
    }

    /**
     * Positions 0 to 4 are the branch numbers in fromJson, so the two must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("view_style",
            "navigation_style", "allow_horizontal_swipe", "allow_vertical_swipe", "disable_cache")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "viewStyle")

    /**
     * The boxed Boolean type lets a JSON null come back as null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet<Annotation>(), "allowHorizontalSwipe")

    override fun fromJson(reader: JsonReader): AppSettings {
        var viewStyle: String? = null
        var navigationStyle: String? = null
        var allowHorizontalSwipe: Boolean? = null
        var allowVerticalSwipe: Boolean? = null
        var disableCache: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, and that branch consumes both the
            // name and its value so the loop stays in step.
            when (reader.selectName(options)) {
                // Every field is optional, so a JSON null or a missing key both leave it null.
                0 -> viewStyle = nullableStringAdapter.fromJson(reader)
                1 -> navigationStyle = nullableStringAdapter.fromJson(reader)
                2 -> allowHorizontalSwipe = nullableBooleanAdapter.fromJson(reader)
                3 -> allowVerticalSwipe = nullableBooleanAdapter.fromJson(reader)
                4 -> disableCache = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // A key repeated in the object is assigned again, so the last value wins.
        reader.endObject()
        return AppSettings(
                viewStyle = viewStyle,
                navigationStyle = navigationStyle,
                allowHorizontalSwipe = allowHorizontalSwipe,
                allowVerticalSwipe = allowVerticalSwipe,
                disableCache = disableCache
        )
    }

    override fun toJson(writer: JsonWriter, value: AppSettings?) {
        // Writing null must go through nullSafe(), which handles it before this adapter is
        // reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("view_style")
        nullableStringAdapter.toJson(writer, value.viewStyle)
        writer.name("navigation_style")
        nullableStringAdapter.toJson(writer, value.navigationStyle)
        writer.name("allow_horizontal_swipe")
        nullableBooleanAdapter.toJson(writer, value.allowHorizontalSwipe)
        writer.name("allow_vertical_swipe")
        nullableBooleanAdapter.toJson(writer, value.allowVerticalSwipe)
        writer.name("disable_cache")
        nullableBooleanAdapter.toJson(writer, value.disableCache)
        writer.endObject()
    }
}
