/*
 * Reads and writes LaunchParams as a JSON object. app_id and theme_params are required: an
 * explicit null fails as soon as it is read, and an absent key fails after endObject. platform,
 * language_code and tg_webapp_version are non-null with constructor defaults, so an absent key
 * keeps the default while an explicit null fails. start_params and peer may be null or missing.
 * toJson writes all seven keys in options order.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LaunchParamsJsonAdapter(moshi: Moshi) : JsonAdapter<LaunchParams>() {

    override fun toString() = buildString(34) {
        append("GeneratedJsonAdapter(").append("LaunchParams").append(')')
    }

    /**
     * Positions 0 to 6 here are the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_id", "start_params",
            "theme_params", "platform", "language_code", "peer", "tg_webapp_version")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "appId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet<Annotation>(), "startParams")

    /**
     * Values are arbitrary JSON, read by Moshi's general object adapter, so numbers arrive as
     * Double and nested objects as maps.
     */
    private val themeParamsAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet<Annotation>(), "themeParams")

    /**
     * A nested peer object is parsed by the adapter Moshi supplies for PeerParams; null or absent
     * leaves peer null.
     */
    private val nullablePeerParamsAdapter: JsonAdapter<PeerParams?> =
            moshi.adapter(PeerParams::class.java, emptySet<Annotation>(), "peer")

    override fun fromJson(reader: JsonReader): LaunchParams {
        var appId: String? = null
        var startParams: String? = null
        var themeParams: Map<String, Any?>? = null
        var platform: String? = null
        var languageCode: String? = null
        var peer: PeerParams? = null
        var tgWebappVersion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // unexpectedNull names both the Kotlin property and the JSON key, along with the
                // reader's path.
                0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
                        "app_id", reader)
                1 -> startParams = nullableStringAdapter.fromJson(reader)
                2 -> themeParams = themeParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "themeParams", "theme_params", reader)
                // The three fields with defaults reject an explicit null, as they are not nullable.
                3 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platform", "platform", reader)
                4 -> languageCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "languageCode", "language_code", reader)
                5 -> peer = nullablePeerParamsAdapter.fromJson(reader)
                6 -> tgWebappVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tgWebappVersion", "tg_webapp_version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // platform, languageCode and tgWebappVersion are left out of this call so the constructor
        // fills in its defaults. For example, {"app_id":"a","theme_params":{}} yields those three
        // defaults, and the copy below leaves them unchanged.
        val defaults = LaunchParams(
                appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
                startParams = startParams,
                themeParams = themeParams ?: throw Util.missingProperty("themeParams",
                        "theme_params", reader),
                peer = peer
        )
        // Absent keys keep the constructor's defaults.
        return defaults.copy(
                platform = platform ?: defaults.platform,
                languageCode = languageCode ?: defaults.languageCode,
                tgWebappVersion = tgWebappVersion ?: defaults.tgWebappVersion
        )
    }

    override fun toJson(writer: JsonWriter, value: LaunchParams?) {
        // A null value is rejected; callers wrap the adapter in nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("start_params")
        nullableStringAdapter.toJson(writer, value.startParams)
        writer.name("theme_params")
        themeParamsAdapter.toJson(writer, value.themeParams)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("language_code")
        stringAdapter.toJson(writer, value.languageCode)
        writer.name("peer")
        nullablePeerParamsAdapter.toJson(writer, value.peer)
        writer.name("tg_webapp_version")
        // tgWebappVersion is never null here, so a non-null String adapter writes it.
        stringAdapter.toJson(writer, value.tgWebappVersion)
        writer.endObject()
    }
}
