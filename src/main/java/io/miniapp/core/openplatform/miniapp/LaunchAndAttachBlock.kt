package io.miniapp.core.openplatform.miniapp

import android.view.ViewGroup
import android.widget.FrameLayout
import io.miniapp.core.openplatform.miniapp.ui.DefaultResourcesProvider
import io.miniapp.core.openplatform.miniapp.ui.DefaultWebViewFragment

internal class LaunchAndAttachBlock(
    private val config: WebAppLaunchWithParentParameters,
    private val impl: MiniAppServiceImpl,
    private val parameters: WebAppParameters,
    private val callback: (IMiniApp) -> Unit,
) {
    suspend fun run() {
        // Full-size backdrop behind the web view; a tap asks the web view to dismiss, and the backdrop goes with it.
        val parentView = FrameLayout(config.context)
        val webView = DefaultWebViewFragment(
            context = config.context,
            lifecycleOwner = config.owner,
            webAppParameters = parameters,
            parent = config.parent,
            resourcesProvider = impl.resourcesProvider ?: DefaultResourcesProvider,
            onDismiss = {
                config.parent?.removeView(parentView)
                config.onDismiss?.invoke()
            },
        )
        parentView.setOnClickListener {
            // If the web view refuses the dismissal, the backdrop stays in place.
            if (!webView.requestDismiss(false, false, false, null)) return@setOnClickListener
            config.parent?.removeView(parentView)
        }
        // The backdrop is added before the web view so the web view stacks above it.
        config.parent?.addView(parentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.prepare()
        config.parent?.addView(webView, config.layoutParams)
        webView.show()
        // The callback fires only after the web view is shown.
        callback(webView)
    }
}
