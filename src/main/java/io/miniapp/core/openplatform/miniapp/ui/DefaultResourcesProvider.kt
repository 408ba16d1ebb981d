package io.miniapp.core.openplatform.miniapp.ui

import android.annotation.SuppressLint
import android.content.Context
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import java.util.Locale
import webview.DisplayUtils

/**
 * The library's texts (its string resources) and theme (the app's theme setting and the system's
 * night mode). It takes the application context from the first mini app view.
 */
object DefaultResourcesProvider : IResourcesProvider {
    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context

    val instance: DefaultResourcesProvider get() = this

    internal fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getLocale(): Locale = context.resources.configuration.locales[0]

    fun getLanguageCode(): String = getLocale().language

    /** The app's theme setting: "light", "dark" or "system". */
    fun getThemeKey(): String = DisplayUtils.getThemeName(context)

    fun isDark(): Boolean = when (getThemeKey()) {
        "dark" -> true
        "light" -> false
        else -> DisplayUtils.isNightMode(context.resources)
    }

    override val themes: Map<String, Any?>
        get() = if (isDark()) darkTheme else lightTheme

    override fun getString(key: String): String =
        context.getString(context.resources.getIdentifier(key, "string", context.packageName))

    private val lightTheme = mapOf(
        "bg_color" to "#ffffff",
        "secondary_bg_color" to "#f1f1f1",
        "text_color" to "#000000",
        "hint_color" to "#999999",
        "link_color" to "#2481cc",
        "button_color" to "#2481cc",
        "button_text_color" to "#ffffff",
    )

    private val darkTheme = mapOf(
        "bg_color" to "#1c1c1d",
        "secondary_bg_color" to "#2c2c2e",
        "text_color" to "#ffffff",
        "hint_color" to "#8e8e93",
        "link_color" to "#3e88f7",
        "button_color" to "#3e88f7",
        "button_text_color" to "#ffffff",
    )
}
