/*
 * Moshi adapter for fields marked @ForceToBoolean. It reads a JSON number as true when it is
 * non-zero, so 1 or 2 give true and 0 gives false. It passes JSON booleans through and writes
 * booleans back unchanged.
 */
package io.miniapp.core.openplatform.common.network.parsing

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import webview.AppLogger

/**
 * Converts API responses that return booleans as integers (non-zero meaning true) into actual booleans.
 */
internal class ForceToBooleanJsonAdapter {
    @ToJson
    fun toJson(@ForceToBoolean boolean: Boolean): Boolean = boolean

    @FromJson
    @ForceToBoolean
    fun fromJson(jsonReader: JsonReader): Boolean {
        return when (jsonReader.peek()) {
            JsonReader.Token.NUMBER -> {
                jsonReader.nextInt() != 0
            }
            JsonReader.Token.BOOLEAN -> {
                jsonReader.nextBoolean()
            }
            else -> {
                // Any other token, such as a string or null, is logged and skipped, so parsing
                // continues with false.
                val message = "Expecting a boolean or a int but get: ${jsonReader.peek()}"
                AppLogger.logger.log(message)
                jsonReader.skipValue()
                false
            }
        }
    }
}
