/*
 * Collects the settings for opening a mini app or dApp web view and derives the keys used to cache
 * it. Callers fill a Builder through chained with* calls, each of which returns the builder, and
 * then call build. build returns null when no owner or context was given, or when the identifying
 * values are set but empty. The resulting data class keeps the ids, names, miniAppDto and
 * autoExpand mutable, so getCacheId and getCacheKey read whatever those fields hold when they are
 * called. getCacheKey also folds in the current theme key and dark-mode flag from
 * DefaultResourcesProvider, so a theme change gives a different key.
 */
package io.miniapp.core.openplatform.miniapp

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import io.miniapp.bridge.BridgeProvider
import io.miniapp.core.openplatform.common.apis.data.DAppDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.miniapp.ui.DefaultResourcesProvider

/**
 * As a data class, its equals, hashCode and copy cover every constructor field, including the
 * lifecycle owner, the context and the callback lambdas.
 */
data class WebAppParameters(
    val owner: LifecycleOwner,
    val context: Context,
    var miniAppId: String?,
    var botId: String?,
    var botName: String?,
    var miniAppName: String?,
    val url: String?,
    val startParam: String?,
    val params: Map<String, String>?,
    val peer: Peer?,
    val type: Int,
    val useWeChatStyle: Boolean,
    var autoExpand: Boolean,
    val useModalStyle: Boolean,
    val useCustomNavigation: Boolean,
    val isLocal: Boolean,
    val isSystem: Boolean,
    val useCache: Boolean,

    val isDApp: Boolean,
    var miniAppDto: MiniAppDto?,
    val dAppDto: DAppDto?,


    val bridgeProvider: BridgeProvider?,
    val onErrorCallback: ((Int, String?) -> Unit)?,
    val actionBarBuilder: (((() -> Unit), (() -> Unit)) -> Pair<FrameLayout.LayoutParams, View>)?
) {
    /**
     * Every field is a public var, so it can be set directly as well as through the chained
     * setters; nothing is checked until build.
     */
    class Builder {
        /**
         * owner and context stay null until they are set, and build refuses to produce parameters
         * without both of them.
         */
        var owner: LifecycleOwner? = null
        var context: Context? = null
        var miniAppDto: MiniAppDto? = null
        var dAppDto: DAppDto? = null
        var miniAppId: String? = null
        var botId: String? = null
        var botName: String? = null
        var miniAppName: String? = null
        /**
         * Defaults: TYPE_SIMPLE_WEB_VIEW_BUTTON, WeChat style and cache on, everything else off or
         * null.
         */
        var type: Int = TYPE_SIMPLE_WEB_VIEW_BUTTON
        var url: String? = null
        var startParam: String? = null
        var params: Map<String, String>? = null
        var useWeChatStyle = true
        var useModalStyle = false
        var useCustomNavigation = false
        var isLocal = false
        var isSystem = false
        var useCache = true
        var autoExpand = false
        var isDApp = false
        var peer: Peer? = null
        var bridgeProvider: BridgeProvider? = null
        var onErrorCallback: ((Int, String?) -> Unit)? = null
        var actionBarBuilder: (((() -> Unit), (() -> Unit)) -> Pair<FrameLayout.LayoutParams, View>)? = null


        fun withOwner(owner: LifecycleOwner) = apply {
            this.owner = owner
        }

        fun withContext(context: Context) = apply {
            this.context = context
        }

        /**
         * A non-null dto overwrites botName, miniAppId, miniAppName and botId, and later
         * withBotId-style calls overwrite them again, so call order decides which value wins.
         * Passing null clears miniAppDto but leaves those four fields as they were.
         */
        fun withMiniAppDto(miniAppDto: MiniAppDto?) = apply {
            this.miniAppDto = miniAppDto
            if (miniAppDto != null) {
                this.botName = miniAppDto.botName
                this.miniAppId = miniAppDto.id
                this.miniAppName = miniAppDto.name
                this.botId = miniAppDto.botId
            }
        }

        fun withDAppDto(dAppDto: DAppDto?) = apply {
            this.dAppDto = dAppDto
        }

        fun withBotId(botId: String?) = apply {
            this.botId = botId
        }

        fun withBotName(botName: String?) = apply {
            this.botName = botName
        }

        fun withMiniAppId(miniAppId: String?) = apply {
            this.miniAppId = miniAppId
        }

        fun withMiniAppName(miniAppName: String?) = apply {
            this.miniAppName = miniAppName
        }

        fun withType(type: Int) = apply {
            this.type = type
        }

        fun withUseWeChatStyle(useWeChatStyle: Boolean) = apply {
            this.useWeChatStyle = useWeChatStyle
        }

        fun withUrl(url: String?) = apply {
            this.url = url
        }

        fun withStartParam(startParam: String?) = apply {
            this.startParam = startParam
        }

        fun withParams(params: Map<String, String>?) = apply {
            this.params = params
        }

        fun withUseModalStyle(useModalStyle: Boolean) = apply {
            this.useModalStyle = useModalStyle
        }

        fun withUseCustomNavigation(useCustomNavigation: Boolean) = apply {
            this.useCustomNavigation = useCustomNavigation
        }

        fun withIsLocal(isLocal: Boolean) = apply {
            this.isLocal = isLocal
        }

        fun withIsSystem(isSystem: Boolean) = apply {
            this.isSystem = isSystem
        }

        fun withUseCache(useCache: Boolean) = apply {
            this.useCache = useCache
        }

        fun withAutoExpand(autoExpand: Boolean) = apply {
            this.autoExpand = autoExpand
        }

        fun withIsDApp(isDApp: Boolean) = apply {
            this.isDApp = isDApp
        }

        fun withPeer(peer: Peer?) = apply {
            this.peer = peer
        }

        /**
         * The lambda receives two no-argument callbacks and must return the view together with the
         * FrameLayout.LayoutParams to lay it out with.
         */
        fun withActionBarBuilder(actionBarBuilder: (((() -> Unit), (() -> Unit)) -> Pair<FrameLayout.LayoutParams, View>)?) =
            apply {
                this.actionBarBuilder = actionBarBuilder
            }

        fun withBridgeProvider(bridgeProvider: BridgeProvider?) = apply {
            this.bridgeProvider = bridgeProvider
        }

        fun withOnErrorCallback(onErrorCallback: ((Int, String?) -> Unit)?) = apply {
            this.onErrorCallback = onErrorCallback
        }

        /**
         * Reports invalid input by returning null rather than throwing, so every caller has to
         * handle a missing result.
         */
        fun build(): WebAppParameters? {
            if (owner == null || context == null) {
                return null
            }
            // Only values that are set but empty reject the build
            if (miniAppId?.isEmpty() == true &&
                url?.isEmpty() == true &&
                (botName?.isEmpty() == true && botId?.isEmpty() == true || miniAppName?.isEmpty() == true)
            ) {
                // For example, miniAppId = "", url = "", botName = null and miniAppName = "" is
                // rejected through the miniAppName branch. The same input with miniAppName = null
                // passes, because null?.isEmpty() == true is false.
                return null
            }
            // The null check at the top makes the owner!! and context!! assertions hold, as long
            // as nothing changes the builder between that check and this read.
            return WebAppParameters(
                owner = owner!!,
                context = context!!,
                miniAppId = miniAppId,
                botId = botId,
                botName = botName,
                miniAppName = miniAppName,
                url = url,
                startParam = startParam,
                params = params,
                peer = peer,
                type = type,
                useWeChatStyle = useWeChatStyle,
                autoExpand = autoExpand,
                useModalStyle = useModalStyle,
                useCustomNavigation = useCustomNavigation,
                isLocal = isLocal,
                isSystem = isSystem,
                useCache = useCache,

                isDApp = isDApp,
                miniAppDto = miniAppDto,
                dAppDto = dAppDto,


                bridgeProvider = bridgeProvider,
                onErrorCallback = onErrorCallback,
                actionBarBuilder = actionBarBuilder
            )
        }
    }

    // Cache is keyed by the dApp url, the mini app id, or the bot and mini app names
    fun getCacheId(): String? {
        // isNullOrBlank treats whitespace-only values as missing, while build only tests for empty
        // strings.
        val appIdValid = !miniAppId.isNullOrBlank()
        val appNameValid = !miniAppName.isNullOrBlank()
        val botIdValid = !botId.isNullOrBlank()
        val botNameValid = !botName.isNullOrBlank()
        // The two ways of disabling the cache, the useCache flag and the dto's disableCache
        // setting, are checked before anything else. A dApp is then keyed by its url, even when
        // that url is null.
        return if (!this.useCache) {
            null
        } else if (miniAppDto?.settings?.disableCache == true) {
            null
        } else if (isDApp) {
            url
        } else if (appIdValid) {
            // A valid id is used as it is. Failing that, botId = null, botName = "bot" and
            // miniAppName = "app" yield "__null_bot_app", because string templates print null as
            // "null".
            miniAppId
        } else if (appNameValid && (botIdValid || botNameValid)) {
            "__${botId}_${botName}_${miniAppName}"
        } else null
    }

    /**
     * The key is built even when getCacheId returns null, and the text then begins with "null".
     * With id "42", startParam null, params {a=1, b=2}, theme key "T" and dark false, the key
     * reads "42_null_a_1_b_2T_false". The params follow the map's iteration order, and null params
     * print as "null".
     */
    fun getCacheKey(): String {
        return "${getCacheId()}_${startParam}_${params?.map { "${it.key}_${it.value}" }?.joinToString("_")}${DefaultResourcesProvider.getThemeKey()}_${DefaultResourcesProvider.isDark()}"
    }
}
