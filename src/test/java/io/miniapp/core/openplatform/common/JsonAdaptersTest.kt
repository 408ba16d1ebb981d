/*
 * Checks the Moshi adapters that MoshiProvider builds. MiniAppDto and LaunchParams read snake_case
 * keys, skip unknown ones and leave absent optional fields at their defaults. They write JSON that
 * reads back to an equal object, and they throw JsonDataException when a required key is missing
 * or null. A Boolean marked ForceToBoolean accepts 1, 0 and true.
 */
package io.miniapp.core.openplatform.common

import com.squareup.moshi.JsonDataException
import io.miniapp.core.openplatform.common.apis.data.LaunchParams
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppResponse
import io.miniapp.core.openplatform.common.network.parsing.ForceToBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import webview.MoshiProvider

@RunWith(RobolectricTestRunner::class)
class JsonAdaptersTest {
    private val moshi = MoshiProvider.moshi

    @Test
    fun miniAppDtoNeedsOnlyItsIdAndSkipsUnknownKeys() {
        val adapter = moshi.adapter(MiniAppDto::class.java)
        // The nested unknown key extra must be skipped, and settings lacks view_style.
        val app = adapter.fromJson("""{"id":"a","bot_name":"b","extra":{"x":[1]},"settings":{"disable_cache":true},"create_at":5}""")!!
        assertEquals("b", app.botName)
        assertEquals(true, app.settings!!.disableCache)
        assertNull(app.settings!!.viewStyle)
        assertEquals(5L, app.createAt)
        assertNull(app.title)
        // Writing and reading back gives an equal object, so toJson uses the key names that
        // fromJson expects.
        assertEquals(app, adapter.fromJson(adapter.toJson(app)))
        // id is required and non-null: both a missing id and an explicit null throw.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"title":"t"}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"id":null}""") }
        // An empty response object still parses, with items left null.
        assertNull(moshi.adapter(MiniAppResponse::class.java).fromJson("{}")!!.items)
    }

    @Test
    fun launchParamsKeepTheirDefaultsWhenKeysAreAbsent() {
        val adapter = moshi.adapter(LaunchParams::class.java)
        val params = adapter.fromJson("""{"app_id":"a","theme_params":{"bg":"#fff"},"language_code":"de"}""")!!
        // Only languageCode and peer are named; the other omitted parameters keep their
        // constructor defaults.
        assertEquals(LaunchParams("a", null, mapOf("bg" to "#fff"), languageCode = "de", peer = null), params)
        assertEquals(params, adapter.fromJson(adapter.toJson(params)))
        // theme_params is required, and platform may be absent but not null.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"app_id":"a"}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"app_id":"a","theme_params":{},"platform":null}""") }
    }

    @Test
    fun forceToBooleanReadsIntegersAsBooleans() {
        val adapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, ForceToBoolean::class.java)
        assertEquals(true, adapter.fromJson("1"))
        assertEquals(false, adapter.fromJson("0"))
        assertEquals(true, adapter.fromJson("true"))
        // A string that is neither a number nor a boolean reads as false instead of throwing.
        assertEquals(false, adapter.fromJson("\"yes\""))
    }
}
