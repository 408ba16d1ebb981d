package webview

import com.squareup.moshi.Moshi
import io.miniapp.core.openplatform.common.network.annotation.SerializeNulls
import io.miniapp.core.openplatform.common.network.parsing.ForceToBooleanJsonAdapter

/**
 * The one Moshi the library uses. The DTOs' hand-written XxxJsonAdapter classes are found by
 * Moshi itself through their @JsonClass annotation.
 */
object MoshiProvider {
    val moshi: Moshi = Moshi.Builder()
        .add(SerializeNulls.factory)
        .add(ForceToBooleanJsonAdapter())
        .build()
}
