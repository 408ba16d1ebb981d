/*
 * Reads and writes LaunchDAppDto as a JSON object with the keys redirect_url and is_risk. fromJson
 * accepts the keys in any order, ignores unknown ones, and constructs the DTO only once the object
 * is closed. toJson always emits both keys, with redirect_url first.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LaunchDAppDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LaunchDAppDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("redirect_url", "is_risk")

    private val redirectUrlAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "redirectUrl")

    /**
     * isRisk is gathered into a nullable Boolean local in fromJson, so an absent is_risk key can
     * be told apart from false.
     */
    private val isRiskAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isRisk")

    /**
     * 35 equals 21 prefix characters, plus 13 for LaunchDAppDto, plus the closing parenthesis.
     */
    override fun toString(): String =
        StringBuilder(35)
            .append("GeneratedJsonAdapter(")
            .append("LaunchDAppDto")
            .append(')')
            .toString()

    override fun fromJson(reader: JsonReader): LaunchDAppDto {
        var redirectUrl: String? = null
        var isRisk: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    redirectUrl =
                        redirectUrlAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "redirectUrl",
                            "redirect_url",
                            reader,
                        )
                // JSON null for is_risk is rejected rather than read as false.
                1 ->
                    isRisk =
                        isRiskAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isRisk",
                            "is_risk",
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
        // Both fields are required: for input {"redirect_url":"x"} the loop ends with isRisk still
        // null, and missingProperty throws for is_risk.
        return LaunchDAppDto(
            redirectUrl = redirectUrl ?: throw Util.missingProperty("redirectUrl", "redirect_url", reader),
            isRisk = isRisk ?: throw Util.missingProperty("isRisk", "is_risk", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: LaunchDAppDto?,
    ) {
        // Writing null needs the nullSafe() wrapper, because this adapter throws instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("redirect_url")
        redirectUrlAdapter.toJson(writer, value.redirectUrl)
        writer.name("is_risk")
        isRiskAdapter.toJson(writer, value.isRisk)
        writer.endObject()
    }
}
