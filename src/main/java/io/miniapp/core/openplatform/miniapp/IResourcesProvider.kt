package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

/**
 * The texts and theme a mini app view uses; a host may hand in its own.
 */
@Keep
interface IResourcesProvider {
    /** The theme parameters sent to the page, as name to colour value. */
    val themes: Map<String, Any?>

    /** The text for a string resource [key]. */
    fun getString(key: String): String
}
